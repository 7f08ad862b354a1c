/*
 * A screen that only displays the network error layout; launch starts it from a given activity and
 * does nothing when that activity is null.
 */
package callara.client.android.petstar.ui.exception;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;

public class NetWorkExceptionActivity extends PetstarActivity {

    public static void launch(Activity context) {
        if (null != context) {
            context.startActivity(new Intent(context, NetWorkExceptionActivity.class));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exception_network);
    }
}
