/*
 * Draws the night's sleep on a HealthChartView: setLightSleepPercent stores a share and marks
 * progress as present, setNoProgress clears that mark, and getParts turns this state into pairs of
 * fraction and colour.
 */
package callara.client.android.petstar.ui.hardware.beibei.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

/** The night's sleep: the share given to setLightSleepPercent, the rest in the other colour. */
public class PetSleepView extends HealthChartView {
    private float mLightSleepPercent;
    /**
     * False until setLightSleepPercent is first called, so a new view returns no parts.
     */
    private boolean mHasProgress;

    public PetSleepView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLightSleepPercent(float percent) {
        mLightSleepPercent = percent;
        mHasProgress = true;
        invalidate();
    }

    /** No sleep recorded: only the empty ring. */
    public void setNoProgress() {
        mHasProgress = false;
        invalidate();
    }

    @Override
    protected float[][] getParts() {
        if (!mHasProgress) {
            return new float[0][];
        }
        // The two parts always add up to 1: a share of 0.3 gives parts of 0.3 and 0.7.
        return new float[][]{{mLightSleepPercent, Color.parseColor("#5788FF")}, {1 - mLightSleepPercent, Color.parseColor("#B4C8FF")}};
    }
}
