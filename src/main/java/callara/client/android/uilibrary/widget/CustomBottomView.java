/*
 * Shows a text and a confirm button in a sheet pinned to the bottom of the screen. The Builder
 * collects the content and the outside-touch flag. show() stores them in the fragment's arguments
 * bundle under ARG_CONTENT and ARG_OUTSIDE, and onCreateDialog reads them back to build the views
 * in code. Keeping the values in arguments instead of fields lets the fragment manager rebuild the
 * dialog from the same bundle when it recreates the fragment.
 */
package callara.client.android.uilibrary.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import callara.client.android.uilibrary.R;

/**
 * A sheet at the bottom of the screen showing a text (styled text keeps its styles and links)
 * above a confirm button that closes it.
 */
public class CustomBottomView extends DialogFragment {
    /**
     * These keys are shared by Builder.show(), which writes the arguments, and onCreateDialog,
     * which reads them.
     */
    private static final String ARG_CONTENT = "content";
    private static final String ARG_OUTSIDE = "outside";

    public static Builder createBuilder(Context context, FragmentManager fragmentManager) {
        return new Builder(fragmentManager);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The arguments are expected to come from Builder.show(), and the reads below assume they
        // are present.
        Bundle args = getArguments();
        Dialog dialog = new Dialog(getActivity(), R.style.ActionSheetDialog);
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundResource(R.drawable.actionsheet_single_normal);
        int padding = getResources().getDimensionPixelSize(R.dimen.custom_bottom_view_padding);
        layout.setPadding(padding, padding, padding, padding);

        TextView content = new TextView(getActivity());
        content.setId(R.id.custom_bottom_view_content);
        content.setText(args.getCharSequence(ARG_CONTENT));
        // LinkMovementMethod makes clickable spans in the content respond to taps.
        content.setMovementMethod(LinkMovementMethod.getInstance());
        ScrollView scroll = new ScrollView(getActivity());
        scroll.addView(content);
        // Weight 1 gives the scroll view the height left after the button, so a long text scrolls
        // inside it.
        layout.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

        Button confirm = new Button(getActivity());
        confirm.setId(R.id.custom_bottom_view_confirm);
        confirm.setText(R.string.custom_bottom_view_confirm);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        layout.addView(confirm, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.actionsheet_button_height)));

        dialog.setContentView(layout);
        // Builder always writes this flag, and it is true unless the caller changed it.
        dialog.setCanceledOnTouchOutside(args.getBoolean(ARG_OUTSIDE));
        Window window = dialog.getWindow();
        // Bottom gravity plus a full-width layout turns the window into a bottom sheet.
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return dialog;
    }

    public static class Builder {
        private final FragmentManager mFragmentManager;
        private CharSequence mContent;
        /**
         * This defaults to true, so a tap outside closes the sheet unless
         * setCancelableOnTouchOutside(false) is called.
         */
        private boolean mCancelableOnTouchOutside = true;

        private Builder(FragmentManager fragmentManager) {
            mFragmentManager = fragmentManager;
        }

        public Builder setContent(CharSequence content) {
            mContent = content;
            return this;
        }

        public Builder setCancelableOnTouchOutside(boolean cancelable) {
            mCancelableOnTouchOutside = cancelable;
            return this;
        }

        public CustomBottomView show() {
            CustomBottomView view = new CustomBottomView();
            Bundle args = new Bundle();
            args.putCharSequence(ARG_CONTENT, mContent);
            args.putBoolean(ARG_OUTSIDE, mCancelableOnTouchOutside);
            view.setArguments(args);
            // Every call creates a new fragment, so calling show() twice shows two sheets under
            // the same tag.
            view.show(mFragmentManager, "customBottomView");
            return view;
        }
    }
}
