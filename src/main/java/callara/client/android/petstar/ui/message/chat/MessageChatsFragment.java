/*
 * Shows the logged-in account's chat records in a list, loaded through ChatController and reloaded
 * whenever the message event bus reports a record change. Records with a positive chater id are
 * drawn as user chats and all others as system rows, and each kind opens its own screen on tap. A
 * header row appears while the network is down or the message receiver is not logged in, and it is
 * refreshed on connect and login events. Long-pressing a row offers pin or unpin and delete, which
 * are carried out through ChatController and MessagingController.
 */
package callara.client.android.petstar.ui.message.chat;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.library.BaseActivity;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.ChatController;
import callara.client.android.library.controller.MessagingController;
import callara.client.android.library.controller.StatisticsController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.db.dao.ChatModel;
import callara.client.android.library.events.message.ChatRecordChangeEvent;
import callara.client.android.library.events.message.ConnectMessageServiceEvent;
import callara.client.android.library.events.message.LoginMessageServiceEvent;
import callara.client.android.library.message.MessageReceiverImpl;
import callara.client.android.library.statistics.CommonStatistics;
import callara.client.android.library.store.local.sharepre.utils.ChatPreferencesStore;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarFragment;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.message.CommentMessagesActivity;
import callara.client.android.petstar.ui.message.NoticeMessagesActivity;
import callara.client.android.petstar.ui.message.ShareLikeMessagesActivity;
import callara.client.android.petstar.ui.message.UserMessageActivity;
import callara.client.android.petstar.ui.message.adapteritem.MessageChatItem;
import callara.client.android.petstar.ui.message.adapteritem.MessageSystemItem;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterHeadItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.stickyrecyclerview.DividerDecoration;
import callara.client.android.utils.NetworkUtils;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import yourpet.client.android.corelibrary.EventBusUtil;

public class MessageChatsFragment extends PetstarFragment {
    private RecyclerView mRecyclerView;
    private RecordListAdapter mRecordsListAdapter;

    /**
     * Shared callback for every getChats call. The cached result and each later result both
     * replace the adapter's whole list, and results are dropped once the fragment no longer has an
     * activity.
     */
    private Listener<List<ChatModel>> mMessagingListener = new Listener<List<ChatModel>>() {
        @Override
        public void onCacheComplete(Controller controller, List<ChatModel> result) {
            if (getActivity() != null) {
                mRecordsListAdapter.setData(result);
            }
        }

        @Override
        public void onNext(Controller controller, List<ChatModel> result) {
            if (getActivity() != null) {
                mRecordsListAdapter.setData(result);
            }
        }
    };

    public static MessageChatsFragment newInstance() {
        return new MessageChatsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_messages, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.listview_messages);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.addItemDecoration(new DividerDecoration(getContext(), 0xFFCCCCCC));
        // With no item animator, replacing the list through setData does not animate rows.
        mRecyclerView.setItemAnimator(null);

        // Starts with no data; rows arrive only through mMessagingListener after
        // reLoadMessageData.
        mRecordsListAdapter = new RecordListAdapter(null);
        mRecyclerView.setAdapter(mRecordsListAdapter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Calls the connect handler directly so the header state is computed once before any bus
        // event arrives, since registration happens later in onPostCreate.
        onEventMainThread(new ConnectMessageServiceEvent());
    }

    @Override
    protected void onPostCreate() {
        super.onPostCreate();
        // Registered here and unregistered in onRelease, so the three onEventMainThread handlers
        // receive bus events only between those two calls.
        EventBusUtil.getInstance().getMessageEventBus().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads only when a list is already shown. The first load into an empty list is left to
        // onCheckData, so between them both cases are covered.
        if(!mRecordsListAdapter.isDataEmpty()){
            reLoadMessageData();
        }
    }

    @Override
    protected void onCheckData() {
        super.onCheckData();
        if(mRecordsListAdapter.isDataEmpty()){
            reLoadMessageData();
        }
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        EventBusUtil.getInstance().getMessageEventBus().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hands the adapter to the base class for release when the fragment is destroyed.
        releaseCommonAdapter(mRecordsListAdapter);
    }

    /**
     * Requires onViewCreated to have run, because mRecyclerView is assigned there.
     */
    public void jumpToListHead() {
        mRecyclerView.smoothScrollToPosition(0);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ChatRecordChangeEvent event) {
        // Ignores changes while detached or once the hosting BaseActivity is destroyed.
        if (getActivity() != null && !((BaseActivity)getActivity()).isDestroyedActivity()) {
            reLoadMessageData();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ConnectMessageServiceEvent event) {
        // Re-evaluates hasHeadView and the header text after the connection state or the login
        // state changes.
        mRecordsListAdapter.updateHeaderAndFooter();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(LoginMessageServiceEvent event) {
        mRecordsListAdapter.updateHeaderAndFooter();
    }

    public void reLoadMessageData() {
        // Asynchronous: results come back through mMessagingListener, which replaces the list.
        ChatController.getInstance().getChats(getLoginAccount(), mMessagingListener);
    }

    private class RecordListAdapter extends CommonRcvAdapter<ChatModel> {

        protected RecordListAdapter(List<ChatModel> data) {
            super(data);
        }

        @Override
        public int getItemType(int position, ChatModel entity) {
            // A positive id gives type 0, a user chat; zero and negative ids give type 1, a system
            // row. For example, id 42 gives 0 and id -1 gives 1.
            return entity.getChaterId() > 0 ? 0 : 1;
        }

        @Override
        public boolean hasHeadView() {
            // The header is shown if either the network is unavailable or the receiver is not
            // logged in.
            return !NetworkUtils.isNetworkAvailable(getContext()) || !MessageReceiverImpl.getInstance().isLogin();
        }

        @Override
        public AdapterHeadItem onCreateHeadItem() {
            return new AdapterHeadItem(getContext(), mRecyclerView) {
                private TextView mConnectStateView;

                @Override
                public int getLayoutResId() {
                    return R.layout.fragment_message_list_head_item;
                }

                @Override
                public void onBindViews(View root) {
                    mConnectStateView = (TextView) root.findViewById(R.id.connect_state);
                }

                @Override
                public void onUpdateViews() {
                    // With network but no login, one text is set; without network, another text is
                    // set regardless of login. With both present, the text is left unchanged,
                    // although hasHeadView is then false.
                    if (NetworkUtils.isNetworkAvailable(getContext())) {
                        if (!MessageReceiverImpl.getInstance().isLogin()) {
                            mConnectStateView.setText(PetStringUtil.getString(R.string.pet_text_449));
                        }
                    } else {
                        mConnectStateView.setText(PetStringUtil.getString(R.string.pet_text_1028));
                    }
                }
            };
        }

        @Override
        public AdapterItem<ChatModel> onCreateItem(int itemViewType) {
            if (itemViewType == 0) {
                return new MessageChatItem() {
                    @Override
                    public void onClickItem(ChatModel data, int position) {
                        // Only chater type 1 with a positive id opens the one-to-one chat; rows of
                        // other types do nothing on tap.
                        if (data.getChaterId() > 0 && data.getChaterType() == 1) {
                            UserBean userBean = data.getChaterBean();
                            // One specific uid also records a statistics event before the chat
                            // opens.
                            if (userBean.uid == 11007) {
                                StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(3070015));
                            }
                            UserMessageActivity.launch(getActivity(), userBean);
                        }
                    }

                    @Override
                    public void onLongClickItem(ChatModel data, int position) {
                        // Positive ids may be pinned and deleted, the unfollowed-users group may
                        // only be deleted, and every other system row may only be pinned.
                        if (data.getChaterId() > 0) {
                            longOnClick(data, true, true);
                        } else if (data.getChaterId() == ChatModel.CHATER_ID_UNATTENTION) {
                            longOnClick(data, true, false);
                        } else {
                            longOnClick(data, false, true);
                        }
                    }

                    @Override
                    public boolean isUnAttention() {
                        return false;
                    }
                };
            } else if (itemViewType == 1) {
                return new MessageSystemItem() {
                    @Override
                    public void onClickItem(ChatModel data, int position) {
                        // Non-positive ids are system entries: -999 comments, -1000 shares/likes,
                        // -1001 notices, -2000 chats from users not followed
                        if (data.getChaterId() == ChatModel.CHATER_ID_COMMENT) {
                            CommentMessagesActivity.launch(getActivity());
                        } else if (data.getChaterId() == ChatModel.CHATER_ID_LIKE) {
                            ShareLikeMessagesActivity.launch(getActivity());
                        } else if (data.getChaterId() == ChatModel.CHATER_ID_NOTICE) {
                            NoticeMessagesActivity.launch(getActivity());
                        } else if (data.getChaterId() == ChatModel.CHATER_ID_UNATTENTION) {
                            UnAttentionChatsActivity.launch(getActivity());
                        }
                    }

                    @Override
                    public void onLongClickItem(ChatModel data, int position) {
                        if (data.getChaterId() > 0) {
                            longOnClick(data, true, true);
                        } else if (data.getChaterId() == ChatModel.CHATER_ID_UNATTENTION) {
                            longOnClick(data, true, false);
                        } else {
                            longOnClick(data, false, true);
                        }
                    }
                };
            }
            // Any view type other than 0 and 1 yields no item.
            return null;
        }

        private void longOnClick(final ChatModel chatModel, final boolean canDelete, final boolean canTop) {
            // A value above 0 means the row is pinned. The unfollowed-users group keeps this value
            // in per-account preferences, while other rows keep it on the model.
            final long setTopTime ;
            if (chatModel.getChaterId() == ChatModel.CHATER_ID_UNATTENTION) {
                setTopTime = ChatPreferencesStore.getUnAttentionChatIsTop(getLoginAccount());
            } else {
                setTopTime = chatModel.getIsTop();
            }

            // The first menu label is chosen by whether the row is currently pinned.
            String isTopText = setTopTime > 0 ? PetStringUtil.getString(R.string.pet_text_234) : PetStringUtil.getString(R.string.pet_text_1264);

            String[] menus = null;
            if (canDelete && canTop) {
                menus = new String[]{isTopText, PetStringUtil.getString(R.string.pet_text_48)};
            } else if (canTop) {
                menus = new String[]{isTopText};
            } else if (canDelete) {
                menus = new String[]{PetStringUtil.getString(R.string.pet_text_48)};
            }

            // No dialog is shown when neither action is allowed.
            if (menus == null || menus.length == 0) {
                return;
            }

            new MaterialDialog.Builder(getActivity())
                    .items(menus)
                    .itemsCallback(new MaterialDialog.ListCallback() {
                        @Override
                        public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                            // The choice is identified by its label: matching the delete text
                            // means delete, and any other entry is the pin toggle.
                            if (PetStringUtil.getString(R.string.pet_text_48).equals(text)) {
                                if (chatModel.getChaterId() == ChatModel.CHATER_ID_UNATTENTION) {
                                    // Deleting the group first fetches every unfollowed chat and
                                    // then deletes each one; only onNext is handled.
                                    ChatController.getInstance().getUnAttentionChats(getLoginAccount(), new Listener<List<ChatModel>>() {
                                        @Override
                                        public void onNext(Controller controller, List<ChatModel> result) {
                                            for (ChatModel item : result) {
                                                deleteChatRecord(item);
                                            }
                                        }
                                    });
                                } else {
                                    deleteChatRecord(chatModel);
                                }
                            } else {
                                if (chatModel.getChaterId() == ChatModel.CHATER_ID_UNATTENTION) {
                                    // Passes the stored pin value itself rather than a boolean
                                    // flag.
                                    ChatController.getInstance().setUnAttentionChatIsTop(getLoginAccount(), setTopTime, null);
                                } else {
                                    // Passes the opposite of the current state: a setTopTime of 0
                                    // gives true (pin), and a positive setTopTime gives false
                                    // (unpin).
                                    ChatController.getInstance().setChatIsTop(getLoginAccount(), chatModel, setTopTime <= 0, null);
                                }
                            }
                        }
                    }).show();
        }

        private void deleteChatRecord(ChatModel chatModel) {
            // Removes the list entry by chater type and id, then the stored messages for that id,
            // with no callbacks on either call.
            ChatController.getInstance().deleteChatRecord(getLoginAccount(), chatModel.getChaterType(), chatModel.getChaterId(), null);
            MessagingController.getInstance().deleteMessagesByTarget(getLoginAccount(), 1, chatModel.getChaterId(), null);
        }
    }
}
