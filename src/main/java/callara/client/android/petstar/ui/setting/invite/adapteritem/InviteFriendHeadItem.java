/*
 * Builds a list header from the invite_friend_head layout, keeping references to two text views
 * and routing taps on six areas to abstract hooks. onBindViews looks the views up under root, and
 * onSetViews attaches one shared listener to the six areas. The listener tells the areas apart by
 * view id and calls the matching hook, so a subclass supplies the behaviour. onUpdateViews does
 * nothing, so the owner fills the text through the two public fields.
 */
package callara.client.android.petstar.ui.setting.invite.adapteritem;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterHeadItem;
import callara.client.android.uilibrary.utils.OnClickListener;

/**
 * Abstract because the six click hooks have no body here; each concrete header decides what
 * copying the code or inviting through each channel does.
 */
public abstract class InviteFriendHeadItem extends AdapterHeadItem {

    /**
     * Public so the owner can set the text. It stays null until onBindViews has run on an inflated
     * root.
     */
    public TextView mCoinCountView;
    public TextView mInviteCodeView;
    
    public InviteFriendHeadItem(Context context, RecyclerView recyclerView) {
        super(context, recyclerView);
    }
    
    @Override
    public int getLayoutResId() {
        return R.layout.invite_friend_head;
    }

    @Override
    public void onBindViews(View root) {
        // The coin count view is looked up by the invite_text id, and the code view by
        // invite_code.
        mCoinCountView = (TextView) root.findViewById(R.id.invite_text);
        mInviteCodeView = (TextView) root.findViewById(R.id.invite_code);
    }

    @Override
    public void onSetViews() {
        // All six areas share one listener instance, so adding an area means giving it an id here
        // and a branch in onClickNotFast.
        root.findViewById(R.id.copy_invite_code_layout).setOnClickListener(mOnClickListener);
        root.findViewById(R.id.invite_friend_contact_layout).setOnClickListener(mOnClickListener);
        root.findViewById(R.id.invite_friend_sina_layout).setOnClickListener(mOnClickListener);
        root.findViewById(R.id.invite_friend_qq_layout).setOnClickListener(mOnClickListener);
        root.findViewById(R.id.invite_friend_weixin_layout).setOnClickListener(mOnClickListener);
        root.findViewById(R.id.invite_friend_weixin_monments_layout).setOnClickListener(mOnClickListener);
    }

    @Override
    public void onUpdateViews() {

    }
    
    private OnClickListener mOnClickListener = new OnClickListener() {

        @Override
        public void onClickNotFast(View v) {
            // Ids are compared one after another; a view whose id matches none of the six branches
            // is ignored.
            if (v.getId() == R.id.copy_invite_code_layout) {
                onClickInviteCode();
            } else if (v.getId() == R.id.invite_friend_contact_layout) {
                onClickInviteContactFriend();
            } else if (v.getId() == R.id.invite_friend_sina_layout) {
                onClickInviteWeiboFriend();
            } else if (v.getId() == R.id.invite_friend_qq_layout) {
                onClickInviteQQFriend();
            } else if (v.getId() == R.id.invite_friend_weixin_layout) {
                onClickInviteWechatFriend();
            } else if (v.getId() == R.id.invite_friend_weixin_monments_layout) {
                onClickInviteWechatMonmentFriend();
            }
        }
        
    };
    
    /**
     * Hook for the copy_invite_code_layout area; the other five hooks match the other five ids in
     * the same order.
     */
    public abstract void onClickInviteCode();
    
    public abstract void onClickInviteContactFriend();
    
    public abstract void onClickInviteWeiboFriend();
    
    public abstract void onClickInviteQQFriend();
    
    public abstract void onClickInviteWechatFriend();
    
    public abstract void onClickInviteWechatMonmentFriend();
}
