/*
 * Wires an array of check boxes so that exactly one stays checked, by giving every box the same
 * kind of change listener. Each listener either re-checks its box when it would leave none checked
 * or unchecks every other box.
 */
package callara.client.android.uilibrary.utils;

import android.widget.CheckBox;
import android.widget.CompoundButton;

public class CheckBoxUtils {

    private CheckBoxUtils() {
    }

    /**
     * Makes the boxes act as one radio group: the box at selected starts checked, and checking one
     * box unchecks the others. A checked box cannot be unchecked by tapping it again.
     */
    public static void makeCheckBoxGroup(final CheckBox[] boxes, int selected) {
        for (int i = 0; i < boxes.length; i++) {
            // State is set before this box's listener is attached, so setup triggers none of the
            // group's callbacks. A selected index outside the array leaves every box unchecked.
            boxes[i].setChecked(i == selected);
            boxes[i].setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // An uncheck is undone only when no other box is checked. When another box's
                    // listener unchecks this one, the other box is already checked, so this path
                    // just returns.
                    if (!isChecked) {
                        boolean other = false;
                        for (CheckBox box : boxes) {
                            other |= box != buttonView && box.isChecked();
                        }
                        if (!other) {
                            buttonView.setChecked(true);
                        }
                        return;
                    }
                    for (CheckBox box : boxes) {
                        if (box != buttonView) {
                            // Each uncheck re-enters that box's listener with false, which sees
                            // buttonView checked and returns without further changes.
                            box.setChecked(false);
                        }
                    }
                }
            });
        }
    }
}
