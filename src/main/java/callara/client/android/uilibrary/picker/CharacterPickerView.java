/*
 * Shows up to three NumberPicker wheels whose entries depend on the choices to their left.
 * setPicker stores the nested lists and refills every wheel. itemsOf picks a wheel's list from the
 * current values of the wheels before it, and fill loads that list or hides the wheel. Change
 * listeners on the first two wheels refill the wheels to their right and reset them to index 0.
 */
package callara.client.android.uilibrary.picker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.List;

/**
 * One to three linked wheels of texts: the second wheel lists the entries belonging to the first
 * wheel's choice, the third those of the first two.
 */
public class CharacterPickerView extends LinearLayout {
    /**
     * There are always three wheels; each takes an equal share of the width, and one stays GONE
     * while it has no entries.
     */
    private final NumberPicker[] mWheels = new NumberPicker[3];
    private List<String> mFirst;
    private List<List<String>> mSecond;
    private List<List<List<String>>> mThird;

    public CharacterPickerView(Context context) {
        this(context, null);
    }

    public CharacterPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        for (int i = 0; i < mWheels.length; i++) {
            mWheels[i] = new NumberPicker(context);
            // Keeps the wheel's text field from taking focus, so the values can't be typed in.
            mWheels[i].setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
            mWheels[i].setVisibility(GONE);
            addView(mWheels[i], new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        mWheels[0].setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                fill(1, 0);
                fill(2, 0);
            }
        });
        mWheels[1].setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                fill(2, 0);
            }
        });
    }

    public void setPicker(List<String> first) {
        setPicker(first, null, null);
    }

    public void setPicker(List<String> first, List<List<String>> second) {
        setPicker(first, second, null);
    }

    public void setPicker(List<String> first, List<List<String>> second, List<List<List<String>>> third) {
        mFirst = first;
        mSecond = second;
        mThird = third;
        fill(0, 0);
        fill(1, 0);
        fill(2, 0);
    }

    private List<String> itemsOf(int wheel) {
        int a = mWheels[0].getValue();
        if (wheel == 0) {
            return mFirst;
        } else if (wheel == 1) {
            // Entry a of mSecond is the list for first-wheel index a; a missing or too short list
            // gives null, which hides the wheel.
            return mSecond == null || a >= mSecond.size() ? null : mSecond.get(a);
        }
        int b = mWheels[1].getValue();
        return mThird == null || a >= mThird.size() || b >= mThird.get(a).size() ? null : mThird.get(a).get(b);
    }

    private void fill(int wheel, int selected) {
        List<String> items = itemsOf(wheel);
        NumberPicker picker = mWheels[wheel];
        if (items == null || items.isEmpty()) {
            picker.setVisibility(GONE);
            return;
        }
        // Clearing the displayed values before changing the range keeps NumberPicker from looking
        // up labels past the end of the old, shorter array, as when 3 entries grow to 5.
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(items.size() - 1);
        picker.setDisplayedValues(new ArrayList<>(items).toArray(new String[0]));
        // Out-of-range indexes are clamped: asking for 7 in a 3-entry list selects index 2, and a
        // negative index selects 0.
        picker.setValue(Math.max(0, Math.min(selected, items.size() - 1)));
        picker.setVisibility(VISIBLE);
    }

    /**
     * Selects entries by index, first wheel first.
     */
    public void setSelectOptions(int... options) {
        // Wheels are filled first to last because itemsOf reads the values of earlier wheels, so
        // each wheel sees the choices just made; wheels past the given indexes go to 0.
        for (int i = 0; i < options.length && i < mWheels.length; i++) {
            fill(i, options[i]);
        }
        for (int i = options.length; i < mWheels.length; i++) {
            fill(i, 0);
        }
    }

    /**
     * The chosen index of each wheel.
     */
    public int[] getCurrentItems() {
        // A hidden wheel still reports its last value, so the result alone does not show which
        // levels are in use.
        return new int[]{mWheels[0].getValue(), mWheels[1].getValue(), mWheels[2].getValue()};
    }
}
