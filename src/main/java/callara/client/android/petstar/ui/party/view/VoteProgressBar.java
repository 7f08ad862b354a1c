/*
 * Shows one vote option's share as a horizontal bar from 0 to 100. After construction the caller
 * picks the plain or the voted tint by calling one of the two colour setters.
 */
package callara.client.android.petstar.ui.party.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import callara.client.android.petstar.R;

/**
 * A horizontal bar for one vote option's share (0 to 100), grey for an option the user did not
 * choose and in the highlight colour for the one he voted for.
 */
public class VoteProgressBar extends ProgressBar {

    public VoteProgressBar(Context context, AttributeSet attrs) {
        // Passing the horizontal style as the default style attribute makes the bar fill left to
        // right instead of spinning.
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        setMax(100);
    }

    public void setProgressColor() {
        getProgressDrawable().setColorFilter(getResources().getColor(R.color.c666666), PorterDuff.Mode.SRC_IN);
    }

    public void setVotedProgressColor() {
        getProgressDrawable().setColorFilter(getResources().getColor(R.color.c6786f4), PorterDuff.Mode.SRC_IN);
    }
}
