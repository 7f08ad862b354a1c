/*
 * Draws the day's energy use as two parts of a HealthChartView chart. Each setter stores its
 * percent and redraws, and getParts hands both to the base chart as pairs of fraction and colour.
 */
package callara.client.android.petstar.ui.hardware.beibei.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

/** The day's energy use: the base part and the sport part, each as a fraction of its maximum. */
public class PetConsumeView extends HealthChartView {
    private float mBasePercent;
    private float mSportPercent;

    public PetConsumeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBasePercent(float percent) {
        mBasePercent = percent;
        invalidate();
    }

    public void setSportPercent(float percent) {
        mSportPercent = percent;
        invalidate();
    }

    @Override
    protected float[][] getParts() {
        // Each percent is halved, so both at full fill the whole: a base of 0.6 and a sport of 1.0
        // give parts of 0.3 and 0.5.
        return new float[][]{{mBasePercent / 2, Color.parseColor("#6DA1DA")}, {mSportPercent / 2, Color.parseColor("#F29C51")}};
    }
}
