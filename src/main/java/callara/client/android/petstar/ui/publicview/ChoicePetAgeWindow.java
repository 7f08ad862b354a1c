/*
 * Wraps ChoiceFeedMonthWindow. show passes the starting month, and the listener set through
 * setOnChoiceCityListener closes the window, then reports the months with text built from the
 * month or the year unit string.
 */
package callara.client.android.petstar.ui.publicview;

import android.content.Context;
import android.view.View;

import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;

/**
 * Age picker of the age converter: the picker of ChoiceFeedMonthWindow (1 to 11 months, then 1
 * to 99 years) reporting the age in months with its shown text, and closing on the choice.
 */
public class ChoicePetAgeWindow {

    private final ChoiceFeedMonthWindow mWindow;

    public ChoicePetAgeWindow(Context context) {
        mWindow = new ChoiceFeedMonthWindow(context);
    }

    public void setOnChoiceCityListener(final OnChoiceBirthMonthListener listener) {
        mWindow.setChoiceWeightListener(new ChoiceFeedMonthWindow.OnChoiceMothListener() {
            @Override
            public void onChoiceMonth(int month) {
                // Dismissed on every choice, even when no listener is set.
                mWindow.dismiss();
                if (listener != null) {
                    // The same text the picker row shows: "11" + month unit, or "2" + year unit for 24.
                    String age = month < 12 ? month + PetStringUtil.getString(R.string.pet_text_1127)
                            : month / 12 + PetStringUtil.getString(R.string.pet_text_1189);
                    // month goes out unchanged as a count of months. From 12 up, the text uses
                    // month / 12, so 36 reads as 3 with the year unit.
                    listener.onChoice(ChoicePetAgeWindow.this, month, age);
                }
            }
        });
    }

    /**
     * currentMonth 0 (nothing chosen yet) opens the picker on one month.
     */
    public void show(View view, int currentMonth) {
        mWindow.show(view, Math.max(1, currentMonth));
    }

    public interface OnChoiceBirthMonthListener {
        void onChoice(ChoicePetAgeWindow pannel, int month, String choiceAge);
    }
}
