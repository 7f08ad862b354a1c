/*
 * Starts the local stub server and runs the nested Robolectric test through JUnitCore, then prints
 * each failure's stack trace. It stops the server and exits with a status that reflects the
 * result. The test launches the app and lets queued main-thread work finish. It then walks the
 * view tree to print visible texts and renders the decor view into a bitmap written as PNG.
 */
package callara.client.android.petstar;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.StubServer;

/**
 * The app's start (README): runs the stand-in server on loopback, launches the launcher screen under
 * Robolectric (passing the version guide it shows at a version's first start), prints the texts it
 * shows and saves it as target/start-screen.png.
 */
public class StartApp {

    public static void main(String[] args) throws Exception {
        StubServer.start();
        // JUnitCore runs Screen as an ordinary JUnit class, so its RobolectricTestRunner supplies
        // the Android environment that main itself does not have.
        Result result = new JUnitCore().run(Screen.class);
        for (Failure failure : result.getFailures()) {
            failure.getException().printStackTrace();
        }
        StubServer.stop();
        // The exit status is 0 only when every test passed; failures were already printed above.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Screen {
        @Test
        public void show() throws Exception {
            Activity activity = AppFlow.start();
            // Running the pending main-thread work lays the window out before its size is read; a
            // width or height of 0 would make createBitmap throw IllegalArgumentException.
            ShadowLooper.idleMainLooper();
            View root = activity.getWindow().getDecorView();
            System.out.println("== " + activity.getClass().getSimpleName());
            printTexts(root);
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File("target", "start-screen.png");
            // The path is relative to the working directory; mkdirs creates target when it is
            // absent.
            png.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(png)) {
                // PNG is lossless, so the quality value 100 has no effect here.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("== saved " + png.getAbsolutePath());
        }

        /**
         * Pre-order, depth-first walk. A view that is not VISIBLE returns before its children are
         * visited, so a hidden container hides its whole subtree. Only non-empty TextView texts
         * are printed.
         */
        private static void printTexts(View view) {
            if (view.getVisibility() != View.VISIBLE) {
                return;
            }
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                System.out.println(((TextView) view).getText());
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    printTexts(((ViewGroup) view).getChildAt(i));
                }
            }
        }
    }
}
