package callara.client.android.petstar.ui.message.adapteritem;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.iwgang.simplifyspan.SimplifySpanBuild;
import cn.iwgang.simplifyspan.unit.SpecialTextUnit;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.NewsInfoBean;
import callara.client.android.library.bean.PictureTextInfoBean;
import callara.client.android.library.db.dao.ChatModel;
import callara.client.android.library.db.dao.MessageModel;
import callara.client.android.library.db.dao.NoticeModel;
import callara.client.android.library.entity.MapFaceMessage;
import callara.client.android.library.entity.NewsMessage;
import callara.client.android.library.entity.PictureTextMessage;
import callara.client.android.library.socket.bean.ReceiveUnReadMessageCountRequestBody;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.utils.BadgeUtils;
import callara.client.android.utils.Helper;
import callara.client.android.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * One row for a fixed system entry. The special chatter ids -999, -1000, -1001 and -2000 each pick
 * their own title and icon. Any other id only updates the badge and background.
 */
public class MessageSystemItem extends AdapterItem<ChatModel> {
    public View itemLayout;
    public ImageView icon;
    public TextView name;
    public TextView lastmsg;
    public TextView time;
    public RelativeLayout rootIconView;
    @Override
    public int getLayoutResId() {
        return R.layout.fragment_messages_system_list_item;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        itemLayout = root.findViewById(R.id.item_layout);
        rootIconView = root.findViewById(R.id.icon_root_view);
        name = root.findViewById(R.id.name);
        lastmsg = root.findViewById(R.id.lastmsg);
        time = root.findViewById(R.id.time);
        icon = root.findViewById(R.id.icon);
    }

    @Override
    public void onUpdateViews(ChatModel model, int position) {
        super.onUpdateViews(model, position);
        // Until an unread-count body has arrived, a placeholder is shown and the time is hidden.
        // After it arrives, the body's content and the chat time are shown.
        if (model.getChaterId() == ChatModel.CHATER_ID_COMMENT) {
            name.setText(PetStringUtil.getString(R.string.pet_text_67));
            icon.setImageResource(R.drawable.message_chat_list_comment_icon);
            ReceiveUnReadMessageCountRequestBody receiveUnReadMessageCountRequestBody = model.getReceiveUnReadMessageCountRequestBody();
            if (receiveUnReadMessageCountRequestBody == null) {
                lastmsg.setText(PetStringUtil.getString(R.string.pet_text_229));
                time.setVisibility(View.GONE);
            } else {
                lastmsg.setText(receiveUnReadMessageCountRequestBody.content);
                time.setText(TimeUtils.timeFormatForChats(model.getTime()));
                time.setVisibility(View.VISIBLE);
            }
        } else if (model.getChaterId() == ChatModel.CHATER_ID_LIKE) {
            name.setText(PetStringUtil.getString(R.string.pet_text_966));
            icon.setImageResource(R.drawable.message_chat_list_like_icon);
            ReceiveUnReadMessageCountRequestBody receiveUnReadMessageCountRequestBody = model.getReceiveUnReadMessageCountRequestBody();
            if (receiveUnReadMessageCountRequestBody == null) {
                lastmsg.setText(PetStringUtil.getString(R.string.pet_text_929));
                time.setVisibility(View.GONE);
            } else {
                lastmsg.setText(receiveUnReadMessageCountRequestBody.content);
                time.setText(TimeUtils.timeFormatForChats(model.getTime()));
                time.setVisibility(View.VISIBLE);
            }
        } else if (model.getChaterId() == ChatModel.CHATER_ID_NOTICE) {
            name.setText(PetStringUtil.getString(R.string.pet_text_540));
            icon.setImageResource(R.drawable.message_chat_list_notice_icon);
            // The notice entry takes its preview from the NoticeModel instead of the unread-count
            // body.
            NoticeModel noticeModel = model.getNoticeModel();
            if (noticeModel == null) {
                lastmsg.setText(PetStringUtil.getString(R.string.pet_text_212));
                time.setVisibility(View.GONE);
            } else {
                lastmsg.setText(noticeModel.getContent());
                time.setText(TimeUtils.timeFormatForChats(model.getTime()));
                time.setVisibility(View.VISIBLE);
            }
        } else if (model.getChaterId() == ChatModel.CHATER_ID_UNATTENTION) {
            name.setText(PetStringUtil.getString(R.string.pet_text_1453));
            icon.setImageResource(R.drawable.chat_unattentiom_icon);

            // A draft replaces the last message. The draft label is colored and the draft time is
            // hidden when it is 0 or less.
            if (model.draft != null) {
                if (model.draft.time > 0) {
                    time.setText(TimeUtils.timeFormatForChats(model.draft.time));
                    time.setVisibility(View.VISIBLE);
                } else {
                    time.setVisibility(View.GONE);
                }

                SimplifySpanBuild simplifySpanBuild = new SimplifySpanBuild(BaseApplication.app, lastmsg);
                simplifySpanBuild.appendSpecialUnit(new SpecialTextUnit(PetStringUtil.getString(R.string.pet_text_460)).setSpecialTextColor(BaseApplication.app.getResources().getColor(R.color.draft_color)));
                simplifySpanBuild.appendNormalText(model.draft.content);

                lastmsg.setText(simplifySpanBuild.build());
            } else {
                if (model.getTime() > 0) {
                    time.setText(TimeUtils.timeFormatForChats(model.getTime()));
                    time.setVisibility(View.VISIBLE);
                } else {
                    time.setVisibility(View.GONE);
                }

                MessageModel messageModel = model.getMessageModel();
                if (messageModel != null) {
                    setLastMsg(lastmsg, messageModel, model, true);
                } else {
                    // The text is cleared explicitly so a recycled row does not show stale text.
                    lastmsg.setText("");
                }
            }
        }
        // The badge and background are applied for every id, including ids that match no branch
        // above.
        BadgeUtils.setCount(rootIconView, model.unReadCount,
                BaseApplication.app.getResources().getDimensionPixelSize(R.dimen.margin_11),
                BaseApplication.app.getResources().getDimensionPixelSize(R.dimen.margin_8));

        // The non-pinned background is reset explicitly because rows are recycled.
        if (model.isTop()) {
            itemLayout.setBackgroundColor(BaseApplication.app.getResources().getColor(R.color.cf7f8fc));
        } else {
            itemLayout.setBackgroundDrawable(BaseApplication.app.getResources().getDrawable(R.drawable.select_item_drawable));
        }
    }

    @Override
    public void onClickItem(ChatModel model, int position) {

    }

    @Override
    public void onLongClickItem(ChatModel model, int position) {

    }

    /**
     * Same type-to-preview mapping as the chat row. Here it is called with isShowName set to true,
     * so the preview gets a sender prefix.
     */
    private void setLastMsg(TextView lastmsg, MessageModel model, ChatModel chatModel, boolean isShowName) {
        // The gray color is reset every time because type 11 changes it and views are reused.
        lastmsg.setTextColor(BaseApplication.app.getResources().getColor(R.color.c999999));
        if (model.getType() == 1) {
            lastmsg.setText(model.getMsg());
        } else if (model.getType() == 2) {
            lastmsg.setText(PetStringUtil.getString(R.string.pet_text_950));
        } else if (model.getType() == 3) {
            lastmsg.setText(PetStringUtil.getString(R.string.pet_text_599));
        } else if (model.getType() == 4) {
            lastmsg.setText(PetStringUtil.getString(R.string.pet_text_1037));
        } else if (model.getType() == 5) {
            lastmsg.setText(PetStringUtil.getString(R.string.pet_text_1077));
        } else if (model.getType() == 6) {
            NewsMessage newsMessage = model.getNewsMessageBean();
            // newsList must be non-null, otherwise the copy throws before the empty check.
            List<NewsInfoBean> newsList = new ArrayList<>(newsMessage.newsList);
            if (!newsList.isEmpty()) {
                NewsInfoBean newsBean = newsList.get(0);
                lastmsg.setText(Helper.fromHtml(newsBean.title));
            } else {
                lastmsg.setText(PetStringUtil.getString(R.string.pet_text_1267));
            }
        } else if (model.getType() == 7) {
            lastmsg.setText(PetStringUtil.getString(R.string.pet_text_156));
        } else if (model.getType() == 9) {
            MapFaceMessage mapFaceMessage = model.getMapFaceMessageBean();
            lastmsg.setText("[" + mapFaceMessage.name + "]");
        } else if (model.getType() == 8) {
            PictureTextMessage pictureTextMessage = model.getPictureTextMessageBean();
            List<PictureTextInfoBean> articles = pictureTextMessage.articles;
            if (articles != null && !articles.isEmpty()) {
                lastmsg.setText(articles.get(0).title);
            } else {
                lastmsg.setText(PetStringUtil.getString(R.string.pet_text_1108));
            }
        } else if (model.getType() == 10) {
            lastmsg.setText(PetStringUtil.getString(R.string.pet_text_1040));
        } else if (model.getType() == 11) {
            lastmsg.setTextColor(BaseApplication.app.getResources().getColor(R.color.c507daf));
            lastmsg.setText(PetStringUtil.getString(R.string.message_chat_gift_title));
        } else {
            lastmsg.setText(PetStringUtil.getString(R.string.pet_text_331));
        }

        // When this device sent the message, pet_text_242 takes the one argument, the content.
        // Otherwise somebody_s takes the chatter name and then the content. Spans from earlier in
        // this method are dropped.
        if (isShowName) {
            String lastmsgContent = lastmsg.getText().toString();
            if (model.getIsSend() == 1) {
                lastmsg.setText(String.format(PetStringUtil.getString(R.string.pet_text_242), lastmsgContent));
            } else {
                lastmsg.setText(String.format(PetStringUtil.getString(R.string.somebody_s), chatModel.getChaterName(), lastmsgContent));
            }
        }

    }

}
