/*
 * Header row for an add-friend list: it inflates a layout with four tappable entries (search, QR
 * scan, nearby users, invite friend) and sends taps on them to four abstract callbacks that a
 * subclass supplies. onBindViews looks the entries up and onSetViews attaches one shared listener
 * to them, so onSetViews must run after onBindViews or the fields are still null.
 */
package callara.client.android.petstar.ui.users.adapteritem;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterHeadItem;
import callara.client.android.uilibrary.utils.OnClickListener;

public abstract class AddFriendHeadItem extends AdapterHeadItem {

    private View searchView;
    private View qrcodeScanLayout;
    private View nearUserLayout;
    private View inviteFriendLayout;

    public AddFriendHeadItem(Context context, RecyclerView recyclerView) {
        super(context, recyclerView);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.invite_friend_list_head;
    }

    @Override
    public void onBindViews(View view) {
        // Each lookup must match an id in invite_friend_list_head; a missing id leaves the field
        // null, and onSetViews would then throw.
        searchView = view.findViewById(R.id.search_view);
        qrcodeScanLayout = view.findViewById(R.id.qrcode_scan_layout);
        nearUserLayout = view.findViewById(R.id.near_user_layout);
        inviteFriendLayout = view.findViewById(R.id.invite_friend_layout);
    }

    @Override
    public void onSetViews() {
        searchView.setOnClickListener(mOnClickListener);
        qrcodeScanLayout.setOnClickListener(mOnClickListener);
        nearUserLayout.setOnClickListener(mOnClickListener);
        inviteFriendLayout.setOnClickListener(mOnClickListener);
    }

    @Override
    public void onUpdateViews() {

    }

    /**
     * One listener serves all four entries and tells them apart by view id; a view with any other
     * id is ignored.
     */
    private OnClickListener mOnClickListener = new OnClickListener() {
        @Override
        public void onClickNotFast(View v) {
            if (v.getId() == R.id.search_view) {
                onClickSearch();
            } else if (v.getId() == R.id.qrcode_scan_layout) {
                onClickScanQrcode();
            } else if (v.getId() == R.id.near_user_layout) {
                onClickNearUsers();
            } else if (v.getId() == R.id.invite_friend_layout) {
                onClickInviteFriend();
            }
        }
    };

    public abstract void onClickScanQrcode();

    public abstract void onClickSearch();

    public abstract void onClickNearUsers();

    public abstract void onClickInviteFriend();
}
