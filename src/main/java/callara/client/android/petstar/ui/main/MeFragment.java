package callara.client.android.petstar.ui.main;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.Account;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarFragment;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.title.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.utils.java.UriUtils;

/**
 * The "me" tab: the logged-in account's avatar and nickname, and logging out, which ends the
 * session on the server and then the app's logged-in state (back to the start screen).
 */
public class MeFragment extends PetstarFragment {

    private SimpleDraweeView mAvatarView;
    private TextView mNickNameView;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main_me, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TitleBar titleBar = (TitleBar) view.findViewById(R.id.titleBar);
        titleBar.setLeftViewIsGone();
        titleBar.setRightViewIsGone();
        titleBar.setTitleView(PetStringUtil.getString(R.string.main_tab_me));
        mAvatarView = (SimpleDraweeView) view.findViewById(R.id.profile_image);
        mNickNameView = (TextView) view.findViewById(R.id.nickname_text);
        view.findViewById(R.id.logout_layout).setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                UserController.getInstance().logout(getLoginAccount(), null);
                BaseApplication.app.logout(null);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The account may have changed its profile on another screen.
        Account account = getLoginAccount();
        mNickNameView.setText(account.getDisplayName());
        mAvatarView.setImageURI(UriUtils.parseUri(account.getAvatar()));
    }
}
