/*
 * A single callback that a long task calls repeatedly as its work advances.
 */
package callara.client.android.library.controller.core;

/**
 * Receives the progress of a long controller task, as a fraction from 0 to 1.
 */
public interface ProgressListener {
    void onProgress(Controller controller, float value);
}
