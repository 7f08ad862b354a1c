package callara.client.android.petstar.ui.users;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.library.bean.AttentionUserBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.users.adapteritem.MessageUserForwardItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;

/**
 * The logged-in user's fans, follows or friends to forward a chat message to. A tap asks to confirm
 * with the message preview; on yes the user and the message id go back to the caller.
 */
public class ForwardMessageUsersListFragment extends UsersListFragment {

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
        ForwardMessageUsersListFragment fragment = withArgs(new ForwardMessageUsersListFragment(), type, 0);
        fragment.getArguments().putLong("messageModelId", messageModelId);
        fragment.getArguments().putString("messagePreview", messagePreview);
        return fragment;
    }

    @Override
    protected Object toRow(AttentionUserBean user) {
        return user.user;
    }

    @Override
    protected AdapterItem onCreateUserItem() {
        return new MessageUserForwardItem() {
            @Override
            public void onClickItem(final UserBean user, int position) {
                getDialogModule().showTwoButtonDialog(String.format(PetStringUtil.getString(R.string.pet_text_1105), user.getDisplayName()),
                        getArguments().getString("messagePreview"), PetStringUtil.getString(R.string.pet_text_1172),
                        PetStringUtil.getString(R.string.pet_text_802), new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                getActivity().setResult(Activity.RESULT_OK, new Intent().putExtra("user", user)
                                        .putExtra("messageModelId", getArguments().getLong("messageModelId")));
                                getActivity().finish();
                            }
                        }, null);
            }
        };
    }
}
