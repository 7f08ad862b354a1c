/*
 * Turns app-scheme links into a command name (the Uri host) and the parsed Uri for its query
 * parameters, and hands them to a subclass's onCommand. The Activity is held weakly, so a kept
 * handler does not hold a closed screen in memory. Once that screen is gone, the handler stops
 * running commands.
 */
package callara.client.android.petstar.commandhandler;

import android.app.Activity;
import android.net.Uri;

import java.lang.ref.WeakReference;

/**
 * Runs the app commands that web pages, ads and notices link to: "youchong://command?key=value"
 * (or "youchong:command?key=value"). A subclass says which commands it knows.
 */
public abstract class CommandHandlers {

    public static final String SCHEME = "youchong";

    private final WeakReference<Activity> mActivityRef;

    public CommandHandlers(Activity activity) {
        mActivityRef = new WeakReference<>(activity);
    }

    /**
     * Returns true when url was a command of this handler and it ran; false for anything else
     * (other links, unknown commands, bad parameters, a closed activity).
     */
    public boolean executeCommand(String url) {
        Activity activity = mActivityRef.get();
        // Leading and trailing spaces are ignored, and the scheme match is case-sensitive.
        if (activity == null || url == null || !url.trim().startsWith(SCHEME + ":")) {
            return false;
        }
        // Example: "youchong:web?url=x" becomes "web?url=x", then "//web?url=x", which parses with
        // host "web".
        String command = url.trim().substring(SCHEME.length() + 1);
        if (!command.startsWith("//")) {
            command = "//" + command;
        }
        Uri uri = Uri.parse(SCHEME + ":" + command);
        if (uri.getHost() == null) {
            return false;
        }
        try {
            // A NumberFormatException from a subclass parsing a parameter counts as not handled;
            // other exceptions still propagate.
            return onCommand(activity, uri.getHost(), uri);
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Runs command; parameters are uri's query parameters. Returns false if it is unknown.
     */
    protected abstract boolean onCommand(Activity activity, String command, Uri uri);

    /**
     * Lets a handler take the back key of the web page it serves; true when consumed.
     */
    public boolean onBackPressed() {
        return false;
    }
}
