/*
 * Shows one header item with the user's invite code and a button for each way to invite. A
 * CommonRcvAdapter with no data and a head view holds that item, so the list is a single row. Each
 * button builds its text with inviteText for its channel and hands it to the third-party share
 * module. Every channel but text messages shares one listener that shows a toast on success or
 * failure.
 */
package callara.client.android.petstar.ui.setting.invite;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.setting.invite.adapteritem.InviteFriendHeadItem;
import callara.client.android.sharelib.ShareUtils;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterHeadItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.title.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.Helper;

/**
 * Invites friends with the user's invite code: copies the code, or sends the invitation by text
 * message, Weibo, QQ, WeChat or WeChat Moments, each with the site's link for that channel.
 */
public class InviteFriendActivity extends PetstarActivity {
    /** ShareSDK's type for a web page shared to WeChat. */
    private static final int WECHAT_SHARE_WEBPAGE = 4;
    private RecyclerView mRecyclerView;

    public static void launch(Activity activity) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, InviteFriendActivity.class));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_friend);
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.invite_friend_title));
        titleBar.setRightViewIsGone();
        titleBar.setLeftViewOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                finish();
            }
        });
        mRecyclerView = (RecyclerView) findViewById(R.id.invite_list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // With null data the list has no item rows beside the header, so onCreateItem returns
        // null.
        mRecyclerView.setAdapter(new CommonRcvAdapter<Object>(null) {
            @Override
            public boolean hasHeadView() {
                return true;
            }

            @Override
            public AdapterHeadItem onCreateHeadItem() {
                return newHeadItem();
            }

            @Override
            public AdapterItem onCreateItem(int viewType) {
                return null;
            }
        });
    }

    /**
     * Fills the invite_friend_text format with the invite code first, then the site link for the
     * given channel constant.
     */
    private String inviteText(int from) {
        return String.format(PetStringUtil.getString(R.string.invite_friend_text), getLoginAccount().getInviteCode(),
                WebUrlConfig.getSiteIndexUrl(from));
    }

    private InviteFriendHeadItem newHeadItem() {
        // Shared by the Weibo, QQ, WeChat and Moments buttons; a cancelled share shows nothing.
        final ShareUtils.PlatformShareListener listener = new ShareUtils.PlatformShareListener() {
            @Override
            public void onComplete(String platformName) {
                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_867));
            }

            @Override
            public void onError(String platformName, Throwable throwable) {
                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_761));
            }

            @Override
            public void onCancel(String platformName) {
            }
        };
        InviteFriendHeadItem item = new InviteFriendHeadItem(getContext(), mRecyclerView) {
            @Override
            public void onClickInviteCode() {
                // Copies the same code the header shows to the clipboard.
                Helper.setPrimaryClip(getContext(), getLoginAccount().getInviteCode());
                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.invite_code_copied));
            }

            @Override
            public void onClickInviteContactFriend() {
                // Text messages get no listener, so no toast follows them.
                getThirdShareModule().shareToShortMessage("", inviteText(WebUrlConfig.SHARE_FROM_WEIBO));
            }

            @Override
            public void onClickInviteWeiboFriend() {
                getThirdShareModule().shareToWeibo(inviteText(WebUrlConfig.SHARE_FROM_WEIBO), null, listener);
            }

            @Override
            public void onClickInviteQQFriend() {
                // The channel's link goes both into the text and in as its own argument.
                getThirdShareModule().shareToQQ(PetStringUtil.getString(R.string.invite_friend_title), inviteText(WebUrlConfig.SHARE_FROM_QQ),
                        null, WebUrlConfig.getSiteIndexUrl(WebUrlConfig.SHARE_FROM_QQ), false, listener);
            }

            @Override
            public void onClickInviteWechatFriend() {
                // Shared with the web page type and the WeChat channel's link.
                getThirdShareModule().shareToWechat(PetStringUtil.getString(R.string.invite_friend_title), inviteText(WebUrlConfig.SHARE_FROM_WECHAT),
                        null, WebUrlConfig.getSiteIndexUrl(WebUrlConfig.SHARE_FROM_WECHAT), WECHAT_SHARE_WEBPAGE, listener);
            }

            @Override
            public void onClickInviteWechatMonmentFriend() {
                // Moments uses its own channel constant for both the link in the text and the page
                // link.
                getThirdShareModule().shareToWechatMoments(PetStringUtil.getString(R.string.invite_friend_title),
                        inviteText(WebUrlConfig.SHARE_FROM_WECHAT_MONENTS), null,
                        WebUrlConfig.getSiteIndexUrl(WebUrlConfig.SHARE_FROM_WECHAT_MONENTS), WECHAT_SHARE_WEBPAGE, listener);
            }
        };
        // The views are filled once, when the header item is made.
        item.mInviteCodeView.setText(getLoginAccount().getInviteCode());
        item.mCoinCountView.setText(PetStringUtil.getString(R.string.invite_friend_hint));
        return item;
    }
}
