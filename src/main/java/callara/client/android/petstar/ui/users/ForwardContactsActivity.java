/*
 * Lets the user pick a contact to forward a message to and returns the pick to the caller through
 * setResult. onCheckData loads chats from ChatController. mMessagingListener then keeps only
 * type-1 chats that have a user and feeds them to a ListView adapter. The list sits below a header
 * with a search shortcut and friends, following and fans shortcuts. Tapping a chat asks for
 * confirmation in a two-button dialog. Each shortcut instead opens a child screen for result under
 * REQUEST_CODE_CHOICE_USER, which onActivityResult relays. Both paths finish with RESULT_OK and
 * "user" and "messageModelId" extras.
 */
package callara.client.android.petstar.ui.users;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.ChatController;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.db.dao.ChatModel;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.publicview.UserAvatarView;
import callara.client.android.uilibrary.title.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.utils.ViewUtils;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.java.UriUtils;

import java.util.ArrayList;
import java.util.List;

import yourpet.client.android.corelibrary.ImageDisplayer;

/**
 * 通讯录页签
 */

public class ForwardContactsActivity extends PetstarActivity {
    /**
     * Every header shortcut uses this one code, so onActivityResult treats results from the search
     * and list screens alike.
     */
    private static final int REQUEST_CODE_CHOICE_USER = 2448;
    private TitleBar mTitleBar;
    private ListView mRecyclerView;
    private LayoutInflater mLayoutInflater;
    private UsersRecyclerAdapter mUsersRecyclerAdapter;
    /**
     * Filtered chats. It is emptied in onNext before refilling and in onRelease, and its emptiness
     * decides whether onCheckData refetches.
     */
    private final List<ChatModel> mChatRecordListBean = new ArrayList<> ();
    /**
     * Id of the message being forwarded, -1 when the extra is missing. It is passed to each child
     * screen and returned in the dialog result.
     */
    private long mMessageModelId;
    private String mMessagePreview;


    /**
     * Does nothing for a null activity. The preview later becomes the message text of the
     * confirmation dialog.
     */
    public static void launchForResult(Activity activity, int requestCode, long messageModelId, String messagePreview) {
        if (activity != null) {
            activity.startActivityForResult(new Intent(activity , ForwardContactsActivity.class)
                    .putExtra("messageModelId" ,messageModelId)
                    .putExtra("messagePreview",messagePreview), requestCode);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_message_forward_choice_contact);
        initData();
        initTitleBar();
        this.mLayoutInflater = LayoutInflater.from(this);

        mRecyclerView = (ListView) findViewById(R.id.search_listview);
        mRecyclerView.setDrawingCacheEnabled(false);
        mRecyclerView.setHeaderDividersEnabled(false);
        View headView = mLayoutInflater.inflate(R.layout.forward_contacts_list_head, null);

        // Each header shortcut opens a child screen for result, carrying the message id and
        // preview along so the child can confirm and answer the same way.
        getUIModule().setViewInertOnClickListener(headView,R.id.search_view, new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                ForwardMessageSearchUserActivity.launchForResult(getActivity(), REQUEST_CODE_CHOICE_USER, mMessageModelId,mMessagePreview);
            }
        });
        getUIModule().setViewInertOnClickListener(headView,R.id.friend_user_layout, new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                // The list screen gets 2 from the friends row, 0 from the following row and 1 from
                // the fans row, plus the same request code, message id and preview.
                ForwardMessageUsersListActivity.launchForResult(getActivity(), REQUEST_CODE_CHOICE_USER,2,mMessageModelId,mMessagePreview);
            }
        });
        getUIModule().setViewInertOnClickListener(headView,R.id.attention_user_layout, new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                ForwardMessageUsersListActivity.launchForResult(getActivity(), REQUEST_CODE_CHOICE_USER,0,mMessageModelId,mMessagePreview);

            }
        });
        getUIModule().setViewInertOnClickListener(headView,R.id.fans_user_layout, new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {

                ForwardMessageUsersListActivity.launchForResult(getActivity(), REQUEST_CODE_CHOICE_USER,1,mMessageModelId,mMessagePreview);
            }
        });

        mRecyclerView.addHeaderView(headView);
        mUsersRecyclerAdapter = new UsersRecyclerAdapter();
        mRecyclerView.setAdapter(mUsersRecyclerAdapter);
        mRecyclerView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position >= 0 || position < parent.getAdapter().getCount()) {
                    final ChatModel chatModel = (ChatModel) parent.getAdapter().getItem(position);
                    // parent.getAdapter() is the ListView's wrapper that includes the header, and
                    // the header was added without data. Its row therefore yields null from
                    // getItem, and this check skips it along with any chat lacking a user.
                    if(chatModel != null && chatModel.getChaterBean() != null){
                        // The title formats the chat's name into a string resource, with the
                        // preview as the message. The one non-null callback returns the chat's
                        // user and mMessageModelId with RESULT_OK and closes the screen.
                        getDialogModule().showTwoButtonDialog(
                                String.format(PetStringUtil.getString(R.string.pet_text_1105),chatModel.getChaterName()),
                                mMessagePreview,
                                PetStringUtil.getString(R.string.pet_text_1172),
                                PetStringUtil.getString(R.string.pet_text_802),
                                new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                            Intent newIntent = new Intent();
                                            newIntent.putExtra("user", chatModel.getChaterBean());
                                            newIntent.putExtra("messageModelId",mMessageModelId);
                                            setResult(RESULT_OK, newIntent);
                                            finish();
                                    }
                                },null);
                    }
                }
            }
        });
    }

    private void initData() {
        // Defaults to -1 when the caller gave no id.
        mMessageModelId = getIntent().getLongExtra("messageModelId" ,-1);
        mMessagePreview = getIntent().getStringExtra("messagePreview");
    }

    @Override
    protected void onCheckData() {
        super.onCheckData();
        // Chats are requested only while the filtered list is empty, so the next check reloads
        // after onRelease clears it. A reply that the filter leaves empty also causes a refetch on
        // each check.
        if(mChatRecordListBean.isEmpty()) {
            ChatController.getInstance().getChats(getLoginAccount(),mMessagingListener);
        }
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        if(mChatRecordListBean != null){
            // Clearing here makes the next onCheckData fetch the chats again.
            mChatRecordListBean.clear();
        }
    }

    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_846));
        mTitleBar.setRightViewIsGone();
        mTitleBar.setLeftViewOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                ForwardContactsActivity.this.finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_CHOICE_USER: {
                // Relays a child's pick as it is, forwarding the child's messageModelId (-1 if
                // absent) rather than mMessageModelId. A cancelled result, a null intent or a
                // missing user keeps this screen open.
                if (resultCode == RESULT_OK && data != null) {
                    UserBean user = (UserBean) data.getSerializableExtra("user");
                    long messageModelId = data.getLongExtra("messageModelId",-1);
                    if (user != null) {
                        Intent newIntent = new Intent();
                        newIntent.putExtra("user", user);
                        newIntent.putExtra("messageModelId",messageModelId);
                        setResult(RESULT_OK,newIntent);
                        finish();
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    private class UsersRecyclerAdapter extends BaseAdapter {

        private List<ChatModel> mAdapterUserBeans;

        public void setData(List<ChatModel> users) {
            if(users == null) {
                mAdapterUserBeans = new ArrayList<> ();
            } else {
                // Copies the list, so clearing mChatRecordListBean in onNext or onRelease does not
                // empty what the ListView shows.
                mAdapterUserBeans = new ArrayList<> (users);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Zero until setData first runs.
            return mAdapterUserBeans == null ? 0 : mAdapterUserBeans.size();
        }

        @Override
        public ChatModel getItem(int position) {
            return mAdapterUserBeans.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; the item click handler does not use it.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            UserViewHolder holder = null;
            // Reuses a recycled row's holder from its tag and inflates a new row only when none is
            // given.
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.forward_connects_user_list_item, parent, false);
                holder = new UserViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (UserViewHolder) convertView.getTag();
            }
            ChatModel user = getItem(position);
            // getChaterBean is non-null here because mMessagingListener drops chats without one.
            // The avatar gets its URL from ImageDisplayer.getS60PicUrl plus both auth flags of
            // that user.
            holder.icon.setImageURI(UriUtils.parseUri(ImageDisplayer.getS60PicUrl(user.getChaterIcon())),user.getChaterBean().isAuthFlag(),user.getChaterBean().isAuthFlagSpecial());
            holder.nickname.setText(user.getChaterName());
            // Shows the boy icon when isBoy is true and the girl icon otherwise.
            ViewUtils.setRightDrawable(holder.nickname, user.getChaterBean().isBoy() ? R.drawable.icon_space_boy : R.drawable.icon_space_girl);
            return convertView;
        }

        private class UserViewHolder {
            public UserAvatarView icon;
            public TextView nickname;

            public UserViewHolder(View convertView) {
                icon = (UserAvatarView) convertView.findViewById(R.id.icon);
                nickname = (TextView) convertView.findViewById(R.id.nickname);
                // The nickname is capped at the screen width minus 180dp. Example: if 180dp
                // converts to 540px on a 1080px-wide screen, names are limited to 540px.
                int width = ScreenUtils.getScreenWidth(getContext()) - ScreenUtils.dp2px(getContext(), 180.0F);
                nickname.setMaxWidth(width);
            }
        }
    }
    private Listener<List<ChatModel>> mMessagingListener = new Listener<List<ChatModel>>() {
        @Override
        public void onNext(Controller controller,List<ChatModel> result) {
            // Returns early once the activity is gone, so a late reply touches neither the list
            // nor the adapter.
            if (getActivity() == null) {
                return;
            }
            mChatRecordListBean.clear();
            if (result != null && !result.isEmpty()) {
                for(ChatModel chatModel : result) {
                    // A chat is kept only if its chater id is positive, its chater type is 1,
                    // isSpecialUserNotChat is false for that id, and it has a user bean.
                    if ((chatModel.getChaterId()  > 0) &&
                            (chatModel.getChaterType() == 1) &&
                            !UserController.getInstance().isSpecialUserNotChat(chatModel.getChaterId())&&
                            chatModel.getChaterBean() != null) {
                        mChatRecordListBean.add(chatModel);
                    }
                }
            }
            // Passes the filtered list even when it is empty, which clears any rows shown before.
            mUsersRecyclerAdapter.setData(mChatRecordListBean);
        }

        @Override
        public void onError(Controller controller,ClientException error) {
            if (getActivity() == null) {
                return;
            }
            // Errors only show a toast. The list stays empty, so the next onCheckData retries.
            ToastUtils.show(getContext(), error.getDetail());
        }
    };
}
