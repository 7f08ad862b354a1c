/*
 * Shows the users who liked one share by hosting a UsersListFragment in likes_framelayout. The
 * screen is launched with either a share id or a serialized ShareBean, and onCreate closes it when
 * neither is usable. onPostCreate then reuses a fragment restored by the fragment manager, or
 * creates one for the share. The title bar's back button only finishes the activity.
 */
package callara.client.android.petstar.ui.shares;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import callara.client.android.library.bean.ShareBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.users.UsersListFragment;
import callara.client.android.uilibrary.title.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;

public class ShareLikesActivity extends PetstarActivity {
    private TitleBar mTitleBar;

    private long mShareId;
    private ShareBean mShareBean;

    private UsersListFragment mUsersListFragment;

    public static void launch(Activity activity, long shareId) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, ShareLikesActivity.class)
                    .putExtra("shareId", shareId));
        }
    }

    public static void launch(Activity activity, ShareBean share) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, ShareLikesActivity.class)
                    .putExtra("share", share));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // -1 is the default when the extra is absent, so any id of zero or below is treated as
        // missing.
        mShareId = getIntent().getLongExtra("shareId", -1);
        mShareBean = (ShareBean) getIntent().getSerializableExtra("share");
        // The bean launch leaves mShareId at -1 but supplies a bean, so the screen still opens; it
        // closes only when both sources are empty.
        if (mShareId <= 0 && mShareBean == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_share_likes);
        initTitleBar();
    }

    @Override
    protected void onPostCreate() {
        super.onPostCreate();
        // After recreation the fragment manager has already restored the list fragment, so it is
        // reused instead of adding a second copy on top.
        if (getSupportFragmentManager().findFragmentById(R.id.likes_framelayout) instanceof UsersListFragment) {
            mUsersListFragment = (UsersListFragment) getSupportFragmentManager().findFragmentById(R.id.likes_framelayout);
            return;
        }
        // A bean's id takes priority over the plain id extra, so the bean launch never depends on
        // the -1 default.
        mUsersListFragment = UsersListFragment.newLikeShareUsersInstance(mShareBean != null ? mShareBean.id : mShareId);
        // State loss is tolerated here because the list fragment is rebuilt from the intent
        // whenever no restored one is present.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.likes_framelayout, mUsersListFragment).commitAllowingStateLoss();
    }
    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_1210));
        mTitleBar.setRightViewIsGone();
        mTitleBar.setLeftViewOnClickListener(new OnClickListener(){
            @Override
            public void onClickNotFast(View v) {
                finish();
            }
        });
    }

}
