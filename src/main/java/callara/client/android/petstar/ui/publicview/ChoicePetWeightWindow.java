/*
 * Wraps ChoiceWeightWindow and turns its integer weight into a listener call with both the number
 * and its kg text. show forwards the starting weight, raised to at least 1.
 */
package callara.client.android.petstar.ui.publicview;

import android.content.Context;
import android.view.View;

/**
 * Weight picker of the age converter: the weight picker of ChoiceWeightWindow (1 to 100 kg) that
 * also reports the text shown for the choice, e.g. "5kg".
 */
public class ChoicePetWeightWindow {

    private final ChoiceWeightWindow mWindow;

    public ChoicePetWeightWindow(Context context) {
        mWindow = new ChoiceWeightWindow(context);
    }

    public void setOnChoiceWeightListener(final OnChoiceWeightListener listener) {
        mWindow.setChoiceWeightListener(new ChoiceWeightWindow.OnChoiceWeightListener() {
            @Override
            public void onChoiceWeight(ChoiceWeightWindow choiceWeightWindow, int weight) {
                // Unlike ChoicePetAgeWindow, this wrapper does not dismiss the window itself on a
                // choice.
                if (listener != null) {
                    // For example, a weight of 12 is reported as 12 and "12kg".
                    listener.onChoice(ChoicePetWeightWindow.this, weight, weight + "kg");
                }
            }
        });
    }

    /**
     * currentWeight 0 (nothing chosen yet) opens the picker on the lightest weight.
     */
    public void show(View view, int currentWeight) {
        mWindow.show(view, Math.max(1, currentWeight));
    }

    public interface OnChoiceWeightListener {
        void onChoice(ChoicePetWeightWindow pannel, int weight, String choiceWeightName);
    }
}
