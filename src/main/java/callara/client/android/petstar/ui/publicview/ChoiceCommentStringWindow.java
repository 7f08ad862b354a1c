/*
 * Shows a full-screen single-wheel picker over a fixed string array and reports the confirmed
 * index and string to an OnChoiceWeightListener. The array comes from the constructor and is
 * reused on every show(). show() loads it into the picker and preselects an index, and the Done
 * button maps the wheel position back into the same array. Tapping the root area or Cancel only
 * closes the popup.
 */
package callara.client.android.petstar.ui.publicview;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import callara.client.android.petstar.R;
import callara.client.android.uilibrary.picker.CharacterPickerView;
import callara.client.android.uilibrary.utils.OnClickListener;

import java.util.Arrays;

public class ChoiceCommentStringWindow {
    private Context mContext;

    private View mContentView;
    private PopupWindow mPopupWindow;
    private CharacterPickerView mCommonPicker;

    /**
     * The array is kept by reference and is also the source for bounds checks in the Done handler,
     * so its length must match what show() last gave the picker.
     */
    private String[] mData;
    private OnChoiceWeightListener mOnChoiceWeightListener;

    public ChoiceCommentStringWindow(Context context, String[] strings) {
        mContext = context;
        mData = strings;
        LayoutInflater inflater = LayoutInflater.from(mContext);
        mContentView = inflater.inflate(R.layout.choice_common_string_window, null);
        mPopupWindow = new PopupWindow(mContentView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(false);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setAnimationStyle(R.style.Popup_Windowanimation);

        mCommonPicker = (CharacterPickerView) mContentView.findViewById(R.id.picker);
        mContentView.findViewById(R.id.pop_root_layout).setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                dismiss();
            }
        });
        mContentView.findViewById(R.id.cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                dismiss();
            }
        });
        mContentView.findViewById(R.id.done).setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                // Any position outside 0..length-1, including a negative one from an unset wheel,
                // closes the popup without a callback.
                int index = mCommonPicker.getCurrentItems()[0];
                if (index < 0 || index >= mData.length) {
                    dismiss();
                    return;
                }
                String choiceString = mData[index];
                if (mOnChoiceWeightListener != null) {
                    mOnChoiceWeightListener.onChoice(ChoiceCommentStringWindow.this, index
                            , choiceString);
                }
                dismiss();
            }
        });
    }

    public void setOnChoiceWeightListener(OnChoiceWeightListener listener) {
        this.mOnChoiceWeightListener = listener;
    }

    /**
     * defaultWeight is an index into the array, not a value from it; for example, 2 preselects
     * strings[2].
     */
    public void show(View parent, int defaultWeight) {
        // Arrays.asList gives a list view over mData, so the picker is rebuilt from the current
        // array contents each time the popup opens.
        mCommonPicker.setPicker(Arrays.asList(mData));
        mCommonPicker.setSelectOptions(defaultWeight);
        try {
            mPopupWindow.showAsDropDown(parent);
        } catch (Exception e) {
        }
    }

    /**
     * Exceptions from dismissing are swallowed, and calling this while the popup is hidden does
     * nothing.
     */
    public void dismiss() {
        try {
            if (mPopupWindow != null && mPopupWindow.isShowing()) {
                mPopupWindow.dismiss();
            }
        } catch (Exception e) {
        }
    }

    public interface OnChoiceWeightListener {
        void onChoice(ChoiceCommentStringWindow window, int index, String choice);
    }
}
