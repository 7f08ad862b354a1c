/*
 * DialogFragment that builds its buttons in code. Builder.show puts the titles and the outside-tap
 * flag into the arguments, sets the listener on the new instance and marks it as not yet
 * dismissed. onCreateDialog reads the arguments back into a vertical column of buttons. onDismiss
 * reports the close once, with mCancel telling whether an other button caused it.
 */
package callara.client.android.uilibrary.actionsheet;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import callara.client.android.uilibrary.R;

/**
 * A sheet of buttons at the bottom of the screen: the other buttons in order, then the cancel
 * button. A tap on an other button reports its index, then the sheet closes; onDismiss says whether
 * the sheet closed without a choice.
 */
public class ActionSheet extends DialogFragment {
    /**
     * Argument keys; the titles travel in the arguments so onCreateDialog can rebuild the dialog
     * from them.
     */
    private static final String ARG_CANCEL = "cancel";
    private static final String ARG_OTHERS = "others";
    private static final String ARG_OUTSIDE = "outside";

    public interface ActionSheetListener {
        /**
         * isCancel is true after the cancel button, the back key or an outside tap, and false
         * after an other button.
         */
        void onDismiss(ActionSheet actionSheet, boolean isCancel);

        /**
         * index is the position within the titles given to setOtherButtonTitles, counting from 0.
         */
        void onOtherButtonClick(ActionSheet actionSheet, int index);
    }

    private ActionSheetListener mListener;
    /**
     * True until Builder.show marks the sheet as live; onDismiss sets it back, so the listener
     * hears of one close only.
     */
    private boolean mDismissed = true;
    /**
     * Cleared by an other-button tap before dismiss(), so onDismiss can tell a choice from a
     * cancel.
     */
    private boolean mCancel = true;

    public static Builder createBuilder(Context context, FragmentManager fragmentManager) {
        return new Builder(fragmentManager);
    }

    /**
     * True before show and after the first dismissal.
     */
    public boolean ismDismissed() {
        return mDismissed;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        Dialog dialog = new Dialog(getActivity(), R.style.ActionSheetDialog);
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        String[] others = args.getStringArray(ARG_OTHERS);
        // Null titles give a sheet with the cancel button alone.
        for (int i = 0; others != null && i < others.length; i++) {
            // The loop index is copied into a final local so each click handler reports its own
            // position.
            final int index = i;
            addButton(layout, others[i], R.drawable.actionsheet_middle_normal).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Must precede dismiss(), because onDismiss reads mCancel.
                    mCancel = false;
                    dismiss();
                    if (mListener != null) {
                        mListener.onOtherButtonClick(ActionSheet.this, index);
                    }
                }
            });
        }
        // The cancel button is always added last and leaves mCancel true.
        Button cancel = addButton(layout, args.getString(ARG_CANCEL), R.drawable.actionsheet_single_normal);
        cancel.setId(R.id.actionsheet_cancel_button_id);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        dialog.setContentView(layout);
        // Outside taps close the sheet only when the builder allowed it, and such a close counts
        // as a cancel.
        dialog.setCanceledOnTouchOutside(args.getBoolean(ARG_OUTSIDE));
        Window window = dialog.getWindow();
        // Anchored to the bottom of the screen at full width, as tall as its buttons.
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return dialog;
    }

    private Button addButton(LinearLayout layout, String text, int background) {
        Button button = new Button(getActivity());
        button.setText(text);
        button.setBackgroundResource(background);
        // Every button fills the width and takes its fixed height from actionsheet_button_height.
        layout.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.actionsheet_button_height)));
        return button;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Example: show() sets mDismissed false, and the first onDismiss flips it to true and
        // reports; any later onDismiss finds true and stays silent.
        if (!mDismissed) {
            mDismissed = true;
            if (mListener != null) {
                mListener.onDismiss(this, mCancel);
            }
        }
    }

    public static class Builder {
        private final FragmentManager mFragmentManager;
        private String mCancelButtonTitle;
        private String[] mOtherButtonTitles;
        private boolean mCancelableOnTouchOutside;
        private ActionSheetListener mListener;

        private Builder(FragmentManager fragmentManager) {
            mFragmentManager = fragmentManager;
        }

        public Builder setCancelButtonTitle(String title) {
            mCancelButtonTitle = title;
            return this;
        }

        public Builder setOtherButtonTitles(String... titles) {
            mOtherButtonTitles = titles;
            return this;
        }

        public Builder setCancelableOnTouchOutside(boolean cancelable) {
            mCancelableOnTouchOutside = cancelable;
            return this;
        }

        public Builder setListener(ActionSheetListener listener) {
            mListener = listener;
            return this;
        }

        public ActionSheet show() {
            ActionSheet sheet = new ActionSheet();
            Bundle args = new Bundle();
            args.putString(ARG_CANCEL, mCancelButtonTitle);
            args.putStringArray(ARG_OTHERS, mOtherButtonTitles);
            args.putBoolean(ARG_OUTSIDE, mCancelableOnTouchOutside);
            sheet.setArguments(args);
            // The listener goes straight onto the instance and is not stored in the arguments.
            sheet.mListener = mListener;
            sheet.mDismissed = false;
            sheet.show(mFragmentManager, "actionSheet");
            return sheet;
        }
    }
}
