/*
 * A two-call contract with no arguments or results; any state lives in the implementation.
 */
package callara.client.android.petstar.ui.anim;

/**
 * An animation a screen starts when it shows and stops when it goes away.
 */
public interface IAnim {

    void start();

    void stop();
}
