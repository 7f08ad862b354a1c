/*
 * Shows the level as centred, single-line white text built from the level_format string, and
 * starts at level 0 so the badge is never blank before data arrives.
 */
package callara.client.android.petstar.ui.publicview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import callara.client.android.petstar.R;

/**
 * Small badge that shows a user's level ("Lv.12") on the level background.
 */
public class LevelView extends TextView {

    public LevelView(Context context) {
        this(context, null);
    }

    public LevelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setSingleLine(true);
        setTextSize(10);
        setTextColor(0xFFFFFFFF);
        setBackgroundResource(R.drawable.level_view_background);
        setLevel(0);
    }

    /**
     * The text comes from the level_format resource, with the clamped number as its only argument.
     */
    public void setLevel(int level) {
        // Levels below 0 come from missing data and are shown as level 0.
        setText(getContext().getString(R.string.level_format, Math.max(0, level)));
    }
}
