/*
 * DialogFragment showing the share panel. Builder.show stores the outside-tap flag in the
 * arguments and shows the fragment. onCreateDialog inflates the panel and routes every clickable
 * view to onClick, which closes the panel and turns the view id into a platform position or a
 * cancel. The listener is set on the returned view, not through the builder.
 */
package callara.client.android.sharelib;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;

/**
 * The share panel at the bottom of the screen: Weibo, QQ, QZone, WeChat, WeChat Moments and a
 * cancel button over a dimmed background. A tap on a platform closes the panel and reports its
 * position; cancel, the back key or (when allowed) a tap on the background report onCancle.
 */
public class ActionShareView extends DialogFragment implements View.OnClickListener {

    private static final String ARG_OUTSIDE = "outside";

    /** Platform views in the order of the positions reported to onItemClick. */
    private static final int[] ITEM_IDS = {R.id.sina_layout, R.id.qq_layout, R.id.qq_zone_layout,
            R.id.wechat_layout, R.id.wechat_circle_layout};

    /**
     * May be null; clicks then only close the panel.
     */
    private ActionShareListener mListener;

    /**
     * onItemClick gets 0 Weibo, 1 QQ, 2 QZone, 3 WeChat, 4 WeChat Moments.
     */
    public static abstract class ActionShareListener {

        public abstract void onItemClick(int position);

        public void onCancle() {
        }
    }

    public static Builder createBuilder(Context context, FragmentManager fragmentManager) {
        return new Builder(fragmentManager);
    }

    public void setActionShareListener(ActionShareListener listener) {
        mListener = listener;
    }

    /**
     * False before the dialog exists and after it has gone.
     */
    public boolean isShowing() {
        return getDialog() != null && getDialog().isShowing();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A translucent, title-less dialog lets the inflated layout draw its own dimmed background
        // across the whole screen.
        Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.share_view_layout, null);
        for (int id : ITEM_IDS) {
            view.findViewById(id).setOnClickListener(this);
        }
        view.findViewById(R.id.cancle).setOnClickListener(this);
        // Without this listener a tap on the background does nothing, so only the cancel button
        // and the back key close the panel.
        if (getArguments().getBoolean(ARG_OUTSIDE)) {
            view.findViewById(R.id.actionsheet_bg_view_id).setOnClickListener(this);
        }
        dialog.setContentView(view);
        return dialog;
    }

    @Override
    public void onClick(View v) {
        // dismiss() does not pass through onCancel, so onClick itself must report the cancel for
        // the cancel button and the background.
        dismiss();
        if (mListener == null) {
            return;
        }
        // Example: a tap on R.id.wechat_layout matches index 3 and reports onItemClick(3); cancel
        // or background matches nothing and falls through to onCancle.
        for (int i = 0; i < ITEM_IDS.length; i++) {
            if (ITEM_IDS[i] == v.getId()) {
                mListener.onItemClick(i);
                return;
            }
        }
        mListener.onCancle();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (mListener != null) {
            mListener.onCancle();
        }
    }

    public static class Builder {
        private final FragmentManager mFragmentManager;
        private boolean mCancelableOnTouchOutside;

        private Builder(FragmentManager fragmentManager) {
            mFragmentManager = fragmentManager;
        }

        public Builder setCancelableOnTouchOutside(boolean cancelable) {
            mCancelableOnTouchOutside = cancelable;
            return this;
        }

        public ActionShareView show() {
            ActionShareView view = new ActionShareView();
            Bundle args = new Bundle();
            args.putBoolean(ARG_OUTSIDE, mCancelableOnTouchOutside);
            view.setArguments(args);
            view.show(mFragmentManager, "actionShare");
            return view;
        }
    }
}
