/*
 * Keeps activities in creation order, with the newest last. Every method is synchronized on the
 * single instance, so reads and edits from different threads do not interleave. The close methods
 * loop over a copy of the list, because removing from the live list inside the loop would break
 * the iteration. context() gives static helpers a context without one being passed in.
 */
package callara.client.android.utils;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * The app's own stack of live activities, oldest first. BaseActivity adds itself when created and
 * removes itself when destroyed; screens use it to find, reuse or close other screens.
 */
public class ActivitiesHelper {

    /**
     * The instance is created lazily on the first getInstance call.
     */
    private static ActivitiesHelper sInstance;

    private final LinkedList<Activity> mActivities = new LinkedList<Activity>();

    public static synchronized ActivitiesHelper getInstance() {
        if (sInstance == null) {
            sInstance = new ActivitiesHelper();
        }
        return sInstance;
    }

    public synchronized void addActivity(Activity activity) {
        // Removing first keeps each activity in the list only once and moves a re-added one to the
        // top.
        mActivities.remove(activity);
        mActivities.add(activity);
    }

    public synchronized void removeActivity(Activity activity) {
        mActivities.remove(activity);
    }

    public synchronized Activity getTopActivity() {
        return mActivities.isEmpty() ? null : mActivities.getLast();
    }

    /** The activity just below the top one, or null. */
    public synchronized Activity getSecondActivity() {
        return mActivities.size() < 2 ? null : mActivities.get(mActivities.size() - 2);
    }

    /** Every live activity of the class, oldest first, or null when there is none. */
    public synchronized List<Activity> getTargetActivity(Class<?> cls) {
        List<Activity> list = new ArrayList<Activity>();
        for (Activity activity : mActivities) {
            // This is an exact class match, so subclasses of cls are not counted.
            if (activity.getClass() == cls) {
                list.add(activity);
            }
        }
        // Callers must check for null, not for an empty list.
        return list.isEmpty() ? null : list;
    }

    public synchronized Activity getTopTargetActivity(Class<?> cls) {
        // The walk starts from the newest end, so the most recent instance of the class wins.
        for (int i = mActivities.size() - 1; i >= 0; i--) {
            if (mActivities.get(i).getClass() == cls) {
                return mActivities.get(i);
            }
        }
        return null;
    }

    public synchronized boolean hasActivity(Class<?> cls) {
        return getTopTargetActivity(cls) != null;
    }

    public synchronized void closeAll() {
        // Looping over a copy means the live list is never changed during the loop.
        for (Activity activity : new ArrayList<Activity>(mActivities)) {
            activity.finish();
        }
        // The list is cleared here instead of waiting for each activity to remove itself, so it is
        // empty when this method returns.
        mActivities.clear();
    }

    /** Finishes every activity that is not of the class. */
    public synchronized void closeExcept(Class<?> cls) {
        for (Activity activity : new ArrayList<Activity>(mActivities)) {
            if (activity.getClass() != cls) {
                activity.finish();
                mActivities.remove(activity);
            }
        }
    }

    /** Finishes every activity of the class. */
    public synchronized void closeTarget(Class<?> cls) {
        for (Activity activity : new ArrayList<Activity>(mActivities)) {
            if (activity.getClass() == cls) {
                activity.finish();
                mActivities.remove(activity);
            }
        }
    }

    /** Finishes every activity above the target, so the target comes back to the top. */
    public synchronized void closeToTarget(Activity target) {
        int index = mActivities.indexOf(target);
        if (index < 0) {
            return;
        }
        // For example, with five activities and the target at index 1, the three above it are
        // popped and finished, newest first, leaving two.
        while (mActivities.size() > index + 1) {
            mActivities.removeLast().finish();
        }
    }

    /** The top activity, or else the application (found through the platform) as a context. */
    static Context context() {
        Activity top = getInstance().getTopActivity();
        if (top != null) {
            return top;
        }
        try {
            // This calls the platform's internal ActivityThread through reflection. Any failure,
            // including a missing class or method, gives null, so callers must handle a null
            // context.
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }
}
