package callara.client.android.petstar.ui.message.chat;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.ChatController;
import callara.client.android.library.controller.MessagingController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.db.dao.ChatModel;
import callara.client.android.library.events.message.ChatRecordChangeEvent;
import callara.client.android.library.store.local.sharepre.utils.ChatPreferencesStore;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.message.UserMessageActivity;
import callara.client.android.petstar.ui.message.adapteritem.MessageChatItem;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.stickyrecyclerview.DividerDecoration;
import callara.client.android.uilibrary.title.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import yourpet.client.android.corelibrary.EventBusUtil;

/**
 * Lists the chats from users the account does not follow; the screen closes itself once that list
 * is empty.
 */
public class UnAttentionChatsActivity extends PetstarActivity {

    public static void launch(Activity activity) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, UnAttentionChatsActivity.class));
        }
    }

    private TitleBar mTitleBar;

    private RecordListAdapter mRecordsListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_unattention_chat);
        initTitleBar();

        RecyclerView mRecordsListView = (RecyclerView) findViewById(R.id.listview_messages);
        mRecordsListView.setLayoutManager(new LinearLayoutManager(getContext()));

        mRecordsListView.addItemDecoration(new DividerDecoration(getContext(), Color.LTGRAY));
        // Item animations are turned off because the whole list is swapped on every reload.
        mRecordsListView.setItemAnimator(null);

        // The adapter starts with no data; rows come from reLoadMessageData in onResume.
        mRecordsListAdapter = new RecordListAdapter(null);
        mRecordsListView.setAdapter(mRecordsListAdapter);
    }

    @Override
    protected void onPostCreate() {
        super.onPostCreate();
        // Registration happens here and unregistration in onRelease; keep the two paired so the
        // bus never holds this activity after release.
        EventBusUtil.getInstance().getMessageEventBus().register(this);
    }

    private void initTitleBar() {
        mTitleBar = (TitleBar)findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_1453));
        mTitleBar.setRightView(PetStringUtil.getString(R.string.pet_text_78));
        mTitleBar.setRightViewOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                // With nothing listed there is nothing to mark read, so the call is skipped. The
                // list is copied so the controller gets a snapshot that later setData calls cannot
                // change under it.
                if (!mRecordsListAdapter.isDataEmpty()) {
                    //全部已读
                    MessagingController.getInstance().setReadedUnAttention(getLoginAccount(), new ArrayList<>(mRecordsListAdapter.getData()), null);
                }
            }
        });
        mTitleBar.setLeftViewOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume picks up reads and deletes made in a chat opened from this
        // list.
        reLoadMessageData();
    }

    @Override
    public void onRelease() {
        super.onRelease();
        EventBusUtil.getInstance().getMessageEventBus().unregister(this);
    }

    public void reLoadMessageData() {
        ChatController.getInstance().getUnAttentionChats(getLoginAccount(), mMessagingListener);
    }

    /**
     * Any change to chat records reloads the list, so actions from the dialog show up without a
     * manual refresh.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ChatRecordChangeEvent event) {
        reLoadMessageData();
    }

    private Listener<List<ChatModel>> mMessagingListener = new Listener<List<ChatModel>>() {
        @Override
        public void onNext(Controller controller, List<ChatModel> result) {
            // The data is set before the empty check, so the check sees the new result. An empty
            // result closes the screen, including right after "mark all read" or a delete clears
            // the last chat.
            mRecordsListAdapter.setData(result);
            if (mRecordsListAdapter.isDataEmpty()) {
                finish();
            }
        }
    };

    private class RecordListAdapter extends CommonRcvAdapter<ChatModel> {

        protected RecordListAdapter(List<ChatModel> data) {
            super(data);
        }

        @Override
        public AdapterItem<ChatModel> onCreateItem(int itemViewType) {
            return new MessageChatItem() {
                @Override
                public void onClickItem(ChatModel chatModel, int position) {
                    // Only rows with a positive chater id and chater type 1 open a user chat; any
                    // other row does nothing on tap.
                    if (chatModel.getChaterId() > 0 && chatModel.getChaterType() == 1) {
                        UserBean user = chatModel.getChaterBean();
                        UserMessageActivity.launch(getActivity(), user);
                    }
                }

                @Override
                public void onLongClickItem(ChatModel chatModel, int position) {
                    // Long press here offers delete only; pinning is not offered on this screen.
                    longOnClick(chatModel, true, false);
                }

                @Override
                public boolean isUnAttention() {
                    return true;
                }
            };
        }

        private void longOnClick(final ChatModel chatModel, boolean canDelete, boolean canTop) {
            long topTime;
            // Id -2000 marks the aggregate row, whose pin time is kept in preferences rather than
            // on the model.
            if (chatModel.getChaterId() == ChatModel.CHATER_ID_UNATTENTION) {
                topTime = ChatPreferencesStore.getUnAttentionChatIsTop(getLoginAccount());
            } else {
                topTime = chatModel.getIsTop();
            }
            String topText;
            // A positive pin time counts as pinned, so the first option reads as unpin; zero or
            // negative reads as pin.
            if (topTime > 0) {
                topText = PetStringUtil.getString(R.string.pet_text_234);
            } else {
                topText = PetStringUtil.getString(R.string.pet_text_1264);
            }
            String[] items = null;
            if (canDelete && canTop) {
                items = new String[]{topText, PetStringUtil.getString(R.string.pet_text_48)};
            } else if (canTop) {
                items = new String[]{topText};
            } else if(canDelete) {
                items = new String[]{PetStringUtil.getString(R.string.pet_text_48)};
            }
            // With both flags false no items are built and no dialog is shown.
            if (items != null && items.length != 0) {
                // The pin time is captured so the dialog callback acts on the state seen when the
                // dialog was opened.
                final long capturedTopTime = topTime;
                new MaterialDialog.Builder(getActivity())
                        .items(items)
                        .itemsCallback(new MaterialDialog.ListCallback() {
                            @Override
                            public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                // The choice is told apart by its label text, so the delete string
                                // must differ from both pin strings.
                                if (PetStringUtil.getString(R.string.pet_text_48).equals(text)) {
                                    // For the aggregate row, delete fetches the current list and
                                    // deletes every chat in it, not just this row.
                                    if (chatModel.getChaterId() == ChatModel.CHATER_ID_UNATTENTION) {
                                        //全部删除
                                        ChatController.getInstance().getUnAttentionChats(getLoginAccount(),new Listener<List<ChatModel>>() {
                                            @Override
                                            public void onNext(Controller controller, List<ChatModel> result) {
                                                for (ChatModel chatModel:result) {
                                                    deleteChatRecord(chatModel);
                                                }
                                            }
                                        });
                                    } else {
                                        //删除当前聊天
                                        deleteChatRecord(chatModel);
                                    }
                                } else {
                                    if (chatModel.getChaterId() == ChatModel.CHATER_ID_UNATTENTION) {
                                        // The captured pin time is passed on unchanged; the
                                        // controller decides how to toggle it.
                                        ChatController.getInstance().setUnAttentionChatIsTop(getLoginAccount(), capturedTopTime, null);
                                    } else {
                                        // Passing true pins when the chat was unpinned (time <=
                                        // 0), so the option flips the current state.
                                        ChatController.getInstance().setChatIsTop(getLoginAccount(), chatModel, capturedTopTime <= 0, null);
                                    }
                                }
                            }
                        }).show();
            }
        }

        private void deleteChatRecord(ChatModel chatModel) {
            // Both the chat record and its messages are removed. The messages call always passes
            // target type 1, whatever the chater type.
            ChatController.getInstance().deleteChatRecord(getLoginAccount(), chatModel.getChaterType(), chatModel.getChaterId(), null);
            MessagingController.getInstance().deleteMessagesByTarget(getLoginAccount(), 1, chatModel.getChaterId(), null);
        }
    }
}
