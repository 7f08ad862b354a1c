/*
 * Extends UsersListFragment for choosing whom to forward a chat message to. The factories set the
 * list type through withArgs and add messageModelId and messagePreview to the same arguments.
 * toRow turns each AttentionUserBean into its UserBean, getUserItemType sorts special users into
 * view type 1, and both row kinds lead to confirm. The search box starts a search activity for a
 * result, and a user chosen there is handed straight up to this screen's caller.
 */
package callara.client.android.petstar.ui.users;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.library.bean.AttentionUserBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.users.adapteritem.MessageSystemUserForwardItem;
import callara.client.android.petstar.ui.users.adapteritem.MessageUserForwardItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.utils.OnClickListener;

/**
 * The logged-in user's fans, follows or friends to forward a chat message to, system users in rows
 * of their own. A tap asks to confirm with the message preview; on yes the user and the message id
 * go back to the caller. The search box above the list searches this list's users
 * (ForwardMessageSearchUserByTypeActivity), whose choice goes back the same way.
 */
public class ForwardMessageUsersListFragment extends UsersListFragment {
    /**
     * Matches only the result of the search activity started below.
     */
    private static final int REQUEST_CODE_CHOICE_USER = 2448;
    /** The search types of the user search for friends, follows and fans (as the contacts tab uses them). */
    private static final int SEARCH_FRIENDS = 4, SEARCH_ATTENTIONS = 2, SEARCH_FANS = 3;

    public static ForwardMessageUsersListFragment newFansUsersInstance(long messageModelId, String messagePreview) {
        return forward(TYPE_FANS, messageModelId, messagePreview);
    }

    public static ForwardMessageUsersListFragment newAttentionUsersInstance(long messageModelId, String messagePreview) {
        return forward(TYPE_ATTENTION, messageModelId, messagePreview);
    }

    public static ForwardMessageUsersListFragment newFriendUsersInstance(long messageModelId, String messagePreview) {
        return forward(TYPE_FRIENDS, messageModelId, messagePreview);
    }

    private static ForwardMessageUsersListFragment forward(int type, long messageModelId, String messagePreview) {
        // Depends on withArgs having set the arguments, since the next lines add to them.
        ForwardMessageUsersListFragment fragment = withArgs(new ForwardMessageUsersListFragment(), type, 0);
        fragment.getArguments().putLong("messageModelId", messageModelId);
        fragment.getArguments().putString("messagePreview", messagePreview);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This layout holds the search view above the list.
        return inflater.inflate(R.layout.fragment_forward_users_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.search_view).setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                // Friends map to 4 and follows to 2; any other type, fans included, maps to 3.
                int searchType = mType == TYPE_FRIENDS ? SEARCH_FRIENDS : mType == TYPE_ATTENTION ? SEARCH_ATTENTIONS : SEARCH_FANS;
                ForwardMessageSearchUserByTypeActivity.launchForResult(ForwardMessageUsersListFragment.this, REQUEST_CODE_CHOICE_USER,
                        searchType, getArguments().getLong("messageModelId"), getArguments().getString("messagePreview"));
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful search result that carries a user closes this screen; a cancel, or a
        // result without a user, leaves the list open.
        if (requestCode == REQUEST_CODE_CHOICE_USER && resultCode == Activity.RESULT_OK && data != null
                && data.getSerializableExtra("user") != null) {
            // The search activity's intent is passed up unchanged, so the caller gets whatever
            // extras the search set.
            getActivity().setResult(Activity.RESULT_OK, data);
            getActivity().finish();
        }
    }

    @Override
    protected Object toRow(AttentionUserBean user) {
        // Rows are UserBean objects, which is why getUserItemType casts each row to UserBean.
        return user.user;
    }

    @Override
    protected int getUserItemType(Object row) {
        // Special users get view type 1 and their own row item; all others get type 0.
        return UserController.getInstance().isSpecialUser(((UserBean) row).uid) ? 1 : 0;
    }

    @Override
    protected AdapterItem onCreateUserItem(int viewType) {
        if (viewType == 1) {
            return new MessageSystemUserForwardItem() {
                @Override
                public void onClickItem(UserBean user, int position) {
                    confirm(user);
                }
            };
        }
        // Every other view type uses the ordinary forward row.
        return onCreateUserItem();
    }

    @Override
    protected AdapterItem onCreateUserItem() {
        return new MessageUserForwardItem() {
            @Override
            public void onClickItem(final UserBean user, int position) {
                confirm(user);
            }
        };
    }

    private void confirm(final UserBean user) {
        // The dialog title names the user and its content is the message preview; a result is set
        // only inside the callback passed here.
        getDialogModule().showTwoButtonDialog(String.format(PetStringUtil.getString(R.string.pet_text_1105), user.getDisplayName()),
                getArguments().getString("messagePreview"), PetStringUtil.getString(R.string.pet_text_1172),
                PetStringUtil.getString(R.string.pet_text_802), new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // The message id comes from the arguments rather than the row, so every
                        // choice forwards the same message.
                        getActivity().setResult(Activity.RESULT_OK, new Intent().putExtra("user", user)
                                .putExtra("messageModelId", getArguments().getLong("messageModelId")));
                        // Finishing returns the result to whoever started this activity for a
                        // result.
                        getActivity().finish();
                    }
                }, null);
    }
}
