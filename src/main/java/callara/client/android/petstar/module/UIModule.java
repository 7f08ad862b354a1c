/*
 * Offers helpers for the owner's screen. The id-based click setup finds its view in the activity
 * window reached through ModuleManager and wraps the caller's listener in one that filters taps by
 * elapsed time. parseColor turns loose colour strings into ARGB ints with a fallback. The
 * lifecycle callbacks do nothing, and the module keeps no state beyond each wrapper's last tap
 * time.
 */
package callara.client.android.petstar.module;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;

/**
 * Small view helpers for screens: click listeners that ignore repeated taps, and colour parsing
 * of server colour strings.
 */
public class UIModule extends BaseModule {

    /**
     * Taps on an inert view within this many milliseconds of the last accepted one are dropped.
     */
    private static final long INERT_INTERVAL = 800;

    private ModuleManager mModuleManager;

    public UIModule(ModuleManager moduleManager) {
        mModuleManager = moduleManager;
    }

    /**
     * Sets a listener on the owner's view with this id that lets through only the first of
     * several quick taps, so one double tap does not open a screen twice.
     */
    public void setViewInertOnClickListener(int viewId, final View.OnClickListener listener) {
        // Searches the whole window, so the content view must already be set; the first view with
        // the id is used.
        setViewInertOnClickListener(mModuleManager.getActivity().getWindow().getDecorView(), viewId, listener);
    }

    /** The same for the view with this id inside parent, e.g. a list's head view. */
    public void setViewInertOnClickListener(View parent, int viewId, final View.OnClickListener listener) {
        View view = parent.findViewById(viewId);
        // An id missing from parent leaves nothing set and reports nothing.
        if (view == null) {
            return;
        }
        // A null listener clears any listener already on the view.
        view.setOnClickListener(listener == null ? null : new View.OnClickListener() {
            // Kept per wrapper, so each view times its own taps; 0 means no tap has been accepted
            // yet.
            private long mLastClickTime;

            @Override
            public void onClick(View v) {
                // elapsedRealtime counts from boot and does not jump when the wall clock is
                // changed.
                long now = SystemClock.elapsedRealtime();
                // Dropped taps do not move the mark. Example: taps at 1000, 1500 and 1900 ms run
                // the listener at 1000 and at 1900 (900 ≥ 800), but not at 1500.
                if (mLastClickTime == 0 || now - mLastClickTime >= INERT_INTERVAL) {
                    mLastClickTime = now;
                    listener.onClick(v);
                }
            }
        });
    }

    /**
     * Parses a colour like "#ff8800", "ff8800" or "#80ff8800"; an empty or bad string gives gray.
     */
    public int parseColor(String color) {
        return parseColor(color, Color.GRAY);
    }

    public int parseColor(String color, int defaultColor) {
        if (TextUtils.isEmpty(color)) {
            return defaultColor;
        }
        String value = color.trim();
        if (!value.startsWith("#")) {
            // Color.parseColor needs the leading "#": " ff8800 " becomes "#ff8800" and parses to
            // 0xFFFF8800.
            value = "#" + value;
        }
        try {
            return Color.parseColor(value);
        } catch (IllegalArgumentException e) {
            return defaultColor;
        }
    }

    @Override
    public void onActivityCreateView(View contentView) {
    }

    @Override
    public void onActivityCreate() {
    }

    @Override
    public void onActivityRestoreInstanceState(Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResume() {
    }

    @Override
    public void onActivityPause() {
    }

    @Override
    public void onActivityFinish() {
    }

    @Override
    public void onActivitySaveInstanceState(Bundle outState) {
    }

    @Override
    public void onActivityRelease() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public String getModuleName() {
        return "UIModule";
    }
}
