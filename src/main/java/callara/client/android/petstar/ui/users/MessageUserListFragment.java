/*
 * Builds the contact tabs on top of UsersListFragment. Each factory stores its list type with id
 * 0, and the base class turns that id into the logged-in user's uid once the view exists; the
 * attention and fans tabs also store a "choose" flag. Rows are turned into plain UserBean objects
 * through toRow, and a tap on a row reads the flag to decide between returning the user to the
 * caller and opening a chat.
 */
package callara.client.android.petstar.ui.users;

import android.app.Activity;
import android.content.Intent;

import callara.client.android.library.bean.AttentionUserBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.petstar.ui.message.UserMessageActivity;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.petstar.ui.users.adapteritem.MessageContactUserItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;

/**
 * A tab of the logged-in user's contacts (friends, follows or fans). A tap on a row opens the chat
 * with that user, or, when the list picks a user, hands him back to the screen as "user".
 */
public class MessageUserListFragment extends UsersListFragment {

    public static MessageUserListFragment newFriendsInstance() {
        // No "choose" key is stored here, and Bundle.getBoolean reads a missing key as false, so
        // tapping a friend always opens the chat.
        return withArgs(new MessageUserListFragment(), TYPE_FRIENDS, 0);
    }

    public static MessageUserListFragment newAttentionsInstance(boolean isChoose) {
        return choosing(withArgs(new MessageUserListFragment(), TYPE_ATTENTION, 0), isChoose);
    }

    public static MessageUserListFragment newFansInstance(boolean isChoose) {
        return choosing(withArgs(new MessageUserListFragment(), TYPE_FANS, 0), isChoose);
    }

    private static MessageUserListFragment choosing(MessageUserListFragment fragment, boolean isChoose) {
        // This must run after withArgs, because the Bundle it writes into is the one withArgs set
        // on the fragment.
        fragment.getArguments().putBoolean("choose", isChoose);
        return fragment;
    }

    @Override
    protected Object toRow(AttentionUserBean user) {
        // Keeping only the UserBean makes the row model match the UserBean that
        // MessageContactUserItem's click methods take; the rest of the AttentionUserBean is
        // dropped.
        return user.user;
    }

    @Override
    protected AdapterItem onCreateUserItem() {
        return new MessageContactUserItem(false) {
            @Override
            public void onClickItem(UserBean model, int position) {
                if (getArguments().getBoolean("choose")) {
                    // The picked user goes back under the "user" extra with RESULT_OK, and the
                    // screen closes so the caller receives it.
                    getActivity().setResult(Activity.RESULT_OK, new Intent().putExtra("user", model));
                    getActivity().finish();
                } else {
                    UserMessageActivity.launch(getActivity(), model);
                }
            }

            @Override
            public void onClickIcon(UserBean model, int position) {
                // A tap on the avatar opens the user's space whether or not the list picks a user.
                UserSpaceActivity.launch(getActivity(), model.uid, model);
            }
        };
    }
}
