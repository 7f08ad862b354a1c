/*
 * Helpers for the soft keyboard: hiding and showing it through the InputMethodManager, and
 * watching a view's window to report when the keyboard appears, changes height or goes away.
 * listenKeyBoard puts a global-layout listener on the view's tree observer and records it in a
 * static weak map keyed by that view. clearKeyBoardListener later finds the listener there and
 * detaches it. Each listen call first clears any earlier listener for the same view, so a view has
 * at most one listener registered through this class.
 */
package callara.client.android.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

public class KeyBoardUtils {

    public interface OnKeyBoardListener {
        void onKeyBoardShow(int keyboardHeight);

        void onKeyBoardHide();
    }

    // The listener holds its view, so the map holds it weakly too: the view's own tree observer
    // keeps it alive, and a screen that never clears it is still let go.
    private static final Map<View, WeakReference<ViewTreeObserver.OnGlobalLayoutListener>> sListeners =
            new WeakHashMap<View, WeakReference<ViewTreeObserver.OnGlobalLayoutListener>>();

    /**
     * Returns the first child of the content frame, which is the layout given to setContentView;
     * it is null when no content has been set.
     */
    public static View getActivityRoot(Activity activity) {
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    public static void hideSoftInput(Activity activity) {
        View focus = activity.getCurrentFocus();
        // With nothing focused, the decor view is used instead, because any view attached to the
        // window carries the window token that the manager needs.
        hideSoftInput(activity, focus != null ? focus : activity.getWindow().getDecorView());
    }

    public static void hideSoftInput(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // A missing manager or view makes the call a silent no-op.
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void showSoftInput(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && view != null) {
            // Focus is requested first, because the input method only serves the focused view.
            view.requestFocus();
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Watches the layouts of the view's window: when the visible part shrinks by more than a
     * quarter of the root, the keyboard is up by that much; the listener hears each change once.
     */
    public static void listenKeyBoard(final View view, final OnKeyBoardListener listener) {
        // Clearing first keeps one listener per view; otherwise a second call would leave the old
        // listener attached, and both would report.
        clearKeyBoardListener(view);
        ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            private boolean mShown;
            private int mHeight;

            @Override
            public void onGlobalLayout() {
                Rect visible = new Rect();
                view.getWindowVisibleDisplayFrame(visible);
                int rootHeight = view.getRootView().getHeight();
                int keyboardHeight = rootHeight - visible.bottom;
                // The quarter threshold keeps system bars from counting as a keyboard. Example:
                // with a root of 1920 and a visible bottom of 1200, the height is 720, which is
                // above 480, so the keyboard is shown. With a bottom of 1860, the height is 60, so
                // it is hidden.
                boolean shown = keyboardHeight > rootHeight / 4;
                // Show fires on the first appearance and again whenever the height changes while
                // shown. Hide fires only on the change from shown to hidden.
                if (shown && (!mShown || keyboardHeight != mHeight)) {
                    listener.onKeyBoardShow(keyboardHeight);
                } else if (!shown && mShown) {
                    listener.onKeyBoardHide();
                }
                mShown = shown;
                mHeight = keyboardHeight;
            }
        };
        sListeners.put(view, new WeakReference<ViewTreeObserver.OnGlobalLayoutListener>(layoutListener));
        view.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    public static void clearKeyBoardListener(View view) {
        // Removing the entry first drops it even when the listener has already been collected.
        WeakReference<ViewTreeObserver.OnGlobalLayoutListener> watched = sListeners.remove(view);
        ViewTreeObserver.OnGlobalLayoutListener listener = watched == null ? null : watched.get();
        if (listener != null) {
            view.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
        }
    }
}
