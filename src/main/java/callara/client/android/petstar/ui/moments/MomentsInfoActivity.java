/*
 * Shows the details of one moments circle passed in through the launch intent and lets the user
 * join or quit it. onCreate reads the serialized MomentsDetailBean, closes the screen if it has no
 * circle with a positive id, then binds the views and draws them through refeshUI. The join button
 * only sends a request through MomentsController and toasts the result. The bean's join flag and
 * the button's look change only when a MomentsJoinEvent or MomentsQuitEvent reaches this activity
 * on the common event bus, which it registers in onPostCreate and unregisters in onRelease.
 */
package callara.client.android.petstar.ui.moments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.MomentsDetailBean;
import callara.client.android.library.controller.MomentsController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.MomentsJoinEvent;
import callara.client.android.library.events.MomentsQuitEvent;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.publicview.UserAvatarView;
import callara.client.android.uilibrary.title.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.java.UriUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import yourpet.client.android.corelibrary.EventBusUtil;
import yourpet.client.android.corelibrary.ImageDisplayer;

public class MomentsInfoActivity extends PetstarActivity {
    /**
     * Detail of the shown circle, read from the intent. Its join flag alone decides which button
     * style refeshUI draws and which request a tap sends, and only the bus event handlers change
     * it.
     */
    private MomentsDetailBean mMomentsDetailBean;

    private SimpleDraweeView mMomentsIcon;
    private TextView mMomentsName;
    private TextView mMomentsButton;
    private TextView mMomentsContent;
    private UserAvatarView mMomentsAdminIcon;
    private TextView mMomentsAdminName;
    private TextView mMomentsMemberNum;

    /**
     * Passes the bean as a Serializable extra under the key that onCreate reads back. A null
     * activity does nothing.
     */
    public static void launch(Activity activity, MomentsDetailBean momentsDetailBean) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, MomentsInfoActivity.class)
                    .putExtra("momentsDetailBean", momentsDetailBean));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMomentsDetailBean = (MomentsDetailBean) getIntent().getSerializableExtra("momentsDetailBean");
        // A missing bean, a missing circle or a non-positive circle id ends the screen before any
        // layout is set, so the rest of the class can read circle without null checks.
        if (mMomentsDetailBean == null || mMomentsDetailBean.circle == null || mMomentsDetailBean.circle.id <= 0) {
            finish();
            return;
        }

        setContentView(R.layout.activity_moments_info);

        initTitleBar();

        initView();

        refeshUI();
    }

    @Override
    protected void onPostCreate() {
        super.onPostCreate();

        EventBusUtil.getInstance().getCommonEventBus().register(this);
    }

    @Override
    protected void onRelease() {
        super.onRelease();

        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.moments_info_title));
        titleBar.setLeftViewOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                finish();
            }
        });
    }

    private void initView() {
        mMomentsIcon = (SimpleDraweeView) findViewById(R.id.icon);
        mMomentsName = (TextView) findViewById(R.id.name);
        mMomentsButton = (TextView) findViewById(R.id.join_btn);
        mMomentsContent = (TextView) findViewById(R.id.content);
        mMomentsAdminIcon = (UserAvatarView) findViewById(R.id.admin_icon);
        mMomentsAdminName = (TextView) findViewById(R.id.admin_name);
        mMomentsMemberNum = (TextView) findViewById(R.id.membernum);

        mMomentsButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View view) {
                // Chooses quit or join from the current join flag. Quit passes the bean's
                // postCount while join passes dayNewPostCount. Neither callback touches the flag
                // or the button; that is left to the event handlers at the end of the class.
                if (mMomentsDetailBean.isJoin()) {
                    MomentsController.getInstance().quitMoments(getLoginAccount(),
                            mMomentsDetailBean.circle, mMomentsDetailBean.postCount, new Listener<Boolean>() {
                                @Override
                                public void onComplete(Controller controller) {
                                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.moments_quit_success));
                                }

                                @Override
                                public void onError(Controller controller, ClientException exception) {
                                    ToastUtils.show(getContext(), exception.getDetail());
                                }
                            });
                } else {
                    MomentsController.getInstance().joinMoments(getLoginAccount(),
                            mMomentsDetailBean.circle, mMomentsDetailBean.dayNewPostCount, new Listener<Boolean>() {
                                @Override
                                public void onComplete(Controller controller) {
                                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.moments_join_success));
                                }

                                @Override
                                public void onError(Controller controller, ClientException exception) {
                                    ToastUtils.show(getContext(), exception.getDetail());
                                }
                            });
                }
            }
        });
    }

    /**
     * Redraws every bound view from mMomentsDetailBean. It runs again after each join or quit
     * event, so each branch below must set every button property the other branch changes.
     */
    private void refeshUI() {
        mMomentsIcon.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(mMomentsDetailBean.circle.icon)));
        mMomentsName.setText(mMomentsDetailBean.circle.circleName);
        mMomentsContent.setText(mMomentsDetailBean.circle.content);
        mMomentsMemberNum.setText(String.format(PetStringUtil.getString(R.string.moment_member_num), mMomentsDetailBean.memberCount));
        // Without an admin user, the admin avatar and name keep whatever the layout gives them.
        if (mMomentsDetailBean.circle.user != null) {
            mMomentsAdminIcon.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(mMomentsDetailBean.circle.user.icon)),
                    mMomentsDetailBean.circle.user.isAuthFlag(), mMomentsDetailBean.circle.user.isAuthFlagSpecial());
            mMomentsAdminName.setText(mMomentsDetailBean.circle.user.getDisplayName());
        }
        if (mMomentsDetailBean.isJoin()) {
            // Clears the add icon and its padding set by the not-joined branch, because the same
            // button is restyled in place on each refresh.
            mMomentsButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            mMomentsButton.setCompoundDrawablePadding(0);
            mMomentsButton.setText(PetStringUtil.getString(R.string.moment_quit));
            mMomentsButton.setTextColor(BaseApplication.app.getResources().getColor(R.color.c507daf));
            mMomentsButton.setBackgroundResource(R.drawable.corners_stroke_507daf_transparent_bg_small);
        } else {
            Drawable drawable = BaseApplication.app.getResources().getDrawable(R.drawable.share_addfriend_avatar);
            mMomentsButton.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            // Puts a 4 dp gap between the add icon and the label, converted to pixels for the
            // screen density.
            mMomentsButton.setCompoundDrawablePadding(ScreenUtils.dp2px(BaseApplication.app, 4));
            mMomentsButton.setText(PetStringUtil.getString(R.string.moment_joins));
            mMomentsButton.setTextColor(BaseApplication.app.getResources().getColor(R.color.vi));
            mMomentsButton.setBackgroundResource(R.drawable.corners_stroke_vi_transparent_bg_small);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MomentsJoinEvent event) {
        // The event's payload is not read, so any MomentsJoinEvent marks this screen's circle as
        // joined. The destroyed check keeps a finished activity from being redrawn.
        if (!isDestroyedActivity()) {
            mMomentsDetailBean.setJoin(true);
            refeshUI();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MomentsQuitEvent event) {
        // As with joining, any MomentsQuitEvent flips this circle to not joined, whatever circle
        // the event names.
        if (!isDestroyedActivity()) {
            mMomentsDetailBean.setJoin(false);
            refeshUI();
        }
    }
}
