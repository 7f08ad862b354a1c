/*
 * Runs the dex installation from onCreate on a named background thread. The thread calls
 * MultiDex.install, reports through installFinish, then posts finish to the main thread, so the
 * activity closes only after the report.
 */
package callara.client.android.petstar.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.multidex.MultiDex;

import callara.client.android.petstar.PetstarApplication;
import callara.client.android.petstar.R;

/**
 * Shown in its own ":mini" process while the main process waits in
 * PetstarApplication.waitForDexopt: it installs (and so optimises) the secondary dex off the main
 * thread, records the digest through installFinish, which ends the wait, and closes. It is a plain
 * Activity because only classes of the primary dex are at hand here.
 */
public class LoadDexActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_load_dex);
        // Installing can take long enough to block the main thread past its response limit, so it
        // runs on a thread of its own.
        new Thread(new Runnable() {
            @Override
            public void run() {
                MultiDex.install(getApplication());
                ((PetstarApplication) getApplication()).installFinish(getApplication());
                // finish is posted back to the UI thread rather than called from the worker
                // thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                });
            }
        }, "LoadDex").start();
    }

    /** The wait cannot be left halfway. */
    @Override
    public void onBackPressed() {
    }
}
