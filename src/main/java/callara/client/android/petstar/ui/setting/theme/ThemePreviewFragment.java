/*
 * Shows one theme read from the "theme" argument: its name, a row of preview images, and an action
 * button whose label comes from the theme's state and SkinManager's current skin. The host
 * activity must implement OnFragmentInteractionListener; onAttach stores it and onDetach drops it.
 * A button tap hands the theme to the host and dismisses the dialog, and every dismissal then
 * calls onBack, so the host gets onDownLoadTheme followed by onBack.
 */
package callara.client.android.petstar.ui.setting.theme;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import callara.client.android.library.bean.ThemeBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.skin.SkinManager;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.java.UriUtils;

/**
 * A theme's preview pictures side by side with its name, and one button that does what fits the
 * theme: use it, download it, or get it (for its price). The button hands the theme to the screen
 * below, which does the work; leaving the preview tells that screen too.
 */
public class ThemePreviewFragment extends DialogFragment {

    /**
     * onDownLoadTheme receives the theme whatever the button said (use, download or get), so the
     * host must work out the right action from the theme's own fields.
     */
    public interface OnFragmentInteractionListener {
        void onDownLoadTheme(ThemeBean themeBean);

        void onBack();
    }

    private OnFragmentInteractionListener mListener;

    public static ThemePreviewFragment newInstance(ThemeBean themeBean) {
        ThemePreviewFragment fragment = new ThemePreviewFragment();
        Bundle args = new Bundle();
        args.putSerializable("theme", themeBean);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException when the activity does not implement the listener.
        mListener = (OnFragmentInteractionListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only arguments built by newInstance carry "theme"; without them this line throws.
        final ThemeBean theme = (ThemeBean) getArguments().getSerializable("theme");
        View view = inflater.inflate(R.layout.fragment_theme_preview, container, false);
        ((TextView) view.findViewById(R.id.theme_name)).setText(theme.themeName);
        LinearLayout images = (LinearLayout) view.findViewById(R.id.preview_images);
        // Each image is half the screen wide and 16:9 tall, computed in integers with the multiply
        // first: a 1080 px screen gives 540 x (540 * 16 / 9) = 540 x 960.
        int width = ScreenUtils.getScreenWidth(getContext()) / 2;
        // With no URLs the image row stays empty and the rest of the preview still shows.
        if (theme.imageUrls != null) {
            for (String url : theme.imageUrls) {
                SimpleDraweeView image = new SimpleDraweeView(getContext());
                images.addView(image, new LinearLayout.LayoutParams(width, width * 16 / 9));
                image.setImageURI(UriUtils.parseUri(url));
            }
        }
        TextView action = (TextView) view.findViewById(R.id.theme_action);
        // The in-use check comes first so the current skin is never offered again; its button is
        // disabled and so never fires.
        if (SkinManager.getInstance().isCurrTheme(theme)) {
            action.setText(PetStringUtil.getString(R.string.theme_in_use));
            action.setEnabled(false);
        } else if (theme.isDefault == 1 || (theme.status == ThemeBean.STATUS_BUY && theme.downloadStatus == ThemeBean.DOWNLOAD_STATUS_COMPLETE)) {
            action.setText(PetStringUtil.getString(R.string.theme_use));
        } else if (theme.status == ThemeBean.STATUS_BUY || theme.consumeType == ThemeBean.CONSUME_TYPE_FREE) {
            action.setText(PetStringUtil.getString(R.string.theme_download));
        } else {
            // Any remaining theme is paid and not yet bought, so its consumeCount is formatted
            // into the "get for" label.
            action.setText(String.format(PetStringUtil.getString(R.string.theme_get_for), theme.consumeCount));
        }
        action.setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                mListener.onDownLoadTheme(theme);
                // This dismissal also runs onDismiss, so onBack follows onDownLoadTheme.
                dismissAllowingStateLoss();
            }
        });
        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Dismissal can come after onDetach has already cleared the listener.
        if (mListener != null) {
            mListener.onBack();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }
}
