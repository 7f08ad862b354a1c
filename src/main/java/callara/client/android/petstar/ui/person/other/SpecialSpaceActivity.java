/*
 * Shows a read-only profile page for low-numbered uids, with a button that starts a chat with that
 * account. launch sends uids from 1 to 20000 here and every other uid to UserSpaceActivity.
 * onCreate reads the uid and an optional UserBean from the intent and binds the views; onCheckData
 * then requests a SysUserInfoBean for the uid unless one is already held. Each fetch callback
 * either stores the result and fills the views through refreshView, or shows a toast and closes
 * the page. The message button reads the same mSysUserInfoBean field, so the bean it sends depends
 * on whether a fetch has finished.
 */
package callara.client.android.petstar.ui.person.other;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.SysUserInfoBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.message.UserMessageActivity;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.petstar.ui.publicview.UserAvatarView;
import callara.client.android.uilibrary.title.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.java.UriUtils;

import yourpet.client.android.corelibrary.ImageDisplayer;

public class SpecialSpaceActivity extends PetstarActivity {

    /**
     * Uid of the shown account; it is -1 when the intent carried none, and onCreate then closes
     * the page.
     */
    private long mUid;

    /**
     * Profile loaded by onCheckData; it stays null until a fetch callback delivers a result, and
     * both refreshView and the message button read it.
     */
    private SysUserInfoBean mSysUserInfoBean;

    /**
     * Optional user passed by the caller, used only as a fallback chat target while no profile has
     * loaded.
     */
    private UserBean mUser;

    private TitleBar mTitleBar;

    private UserAvatarView mIconView;
    private TextView mNameView;
    private TextView mIntroduceView;
    private TextView mContentView;
    private LinearLayout mSendMsgView;


    /**
     * Does nothing for a null activity. Example: uid 500 opens this page with both extras, while
     * uid 0 or 20001 goes to UserSpaceActivity instead.
     */
    public static void launch(Activity activity, long uid, UserBean user) {

        if (activity != null) {
            // uids in this range belong to system accounts
            if (uid >= 1L && uid <= 20000L) {
                activity.startActivity(new Intent(activity, SpecialSpaceActivity.class).putExtra("uid", uid).putExtra("user", user));
            } else {
                UserSpaceActivity.launch(activity, uid, user);
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUid = getIntent().getLongExtra("uid", -1);
        mUser = (UserBean) getIntent().getSerializableExtra("user");
        // A missing uid extra yields -1 here, so the page closes without inflating the layout or
        // binding any views.
        if (mUid < 0) {
            finish();
        } else {
            setContentView(R.layout.activity_special_space);
            initTitleBar();
            mIconView = (UserAvatarView) findViewById(R.id.icon);
            mNameView = (TextView) findViewById(R.id.name);
            mIntroduceView = (TextView) findViewById(R.id.introduce);
            mContentView = (TextView) findViewById(R.id.content);
            mSendMsgView = (LinearLayout) findViewById(R.id.send_msg_layout);
            // Accounts that the controller reports as not chattable get no message button.
            if (UserController.getInstance().isSpecialUserNotChat(mUid)) {
                mSendMsgView.setVisibility(View.GONE);
            }
            mSendMsgView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClickNotFast(View v) {
                    // Chat target preference: first a bean built from the loaded profile, then the
                    // caller's user, and last a minimal bean with only the uid, an empty nickname
                    // and attention set.
                    if(mSysUserInfoBean != null){
                        UserBean userBean = mSysUserInfoBean.makeUserBean();
                        UserMessageActivity.launch(getActivity(), userBean);
                    }else if(mUser != null){
                        UserMessageActivity.launch(getActivity(), mUser);
                    }else {
                        UserBean userBean = new UserBean();
                        userBean.uid = mUid;
                        userBean.nickName = "";
                        userBean.setAttention(true);
                        UserMessageActivity.launch(getActivity(), userBean);
                    }
                }
            });
        }

    }

    @Override
    protected void onCheckData() {
        super.onCheckData();
        // Skips the request once a profile is held, so repeated checks don't fetch again.
        if (mSysUserInfoBean == null) {
            UserController.getInstance().getSysUserInfo(getLoginAccount(), true, mUid, new Listener<SysUserInfoBean>() {
                @Override
                public void onNext(Controller controller, SysUserInfoBean result) {
                    // A null result from the network is treated as fatal: a toast is shown and the
                    // page closes.
                    if (result != null) {
                        mSysUserInfoBean = result;
                        refreshView();
                    } else {
                        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1083));
                        finish();
                    }
                }

                @Override
                public void onCacheComplete(Controller controller, SysUserInfoBean result) {
                    // The cached result takes the same path as the network result: a non-null bean
                    // fills the views, and null closes the page.
                    if (result != null) {
                        mSysUserInfoBean = result;
                        refreshView();
                    } else {
                        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1083));
                        finish();
                    }
                }
            });
        }
    }

    /**
     * Expects mSysUserInfoBean to be non-null and the views to be bound; each fetch callback
     * assigns the field just before calling this. ImageDisplayer turns the icon into its 160 WebP
     * URL before the URL is parsed.
     */
    private void refreshView() {
        mIconView.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(mSysUserInfoBean.icon)), false, true);
        mNameView.setText(mSysUserInfoBean.name);
        mIntroduceView.setText(mSysUserInfoBean.job);
        mContentView.setText(mSysUserInfoBean.content);
    }

    /**
     * 初始化标题栏
     */
    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_245));
        // The back button only closes the page; nothing is returned to the caller.
        mTitleBar.setLeftViewOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                finish();
            }
        });
    }
}
