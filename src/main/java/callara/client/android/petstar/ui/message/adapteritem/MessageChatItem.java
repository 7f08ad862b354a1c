package callara.client.android.petstar.ui.message.adapteritem;

import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.iwgang.simplifyspan.SimplifySpanBuild;
import cn.iwgang.simplifyspan.unit.SpecialTextUnit;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.NewsInfoBean;
import callara.client.android.library.bean.PictureTextInfoBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.db.dao.ChatModel;
import callara.client.android.library.db.dao.MessageModel;
import callara.client.android.library.entity.MapFaceMessage;
import callara.client.android.library.entity.NewsMessage;
import callara.client.android.library.entity.PictureTextMessage;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.publicview.UserAvatarView;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.utils.BadgeUtils;
import callara.client.android.uilibrary.utils.ViewUtils;
import callara.client.android.utils.Helper;
import callara.client.android.utils.TimeUtils;
import callara.client.android.utils.java.UriUtils;

import java.util.ArrayList;
import java.util.List;

import yourpet.client.android.corelibrary.ImageDisplayer;

/**
 * Binds one conversation row of the message list. Subclasses decide through isUnAttention()
 * whether the chatter's gender, age and city are shown.
 */
public abstract class MessageChatItem extends AdapterItem<ChatModel> {
    public View itemLayout;
    public UserAvatarView icon;
    public TextView name;
    public TextView age;
    public TextView location;
    public TextView lastmsg;
    public TextView time;
    public View otherInfoLayout;
    public RelativeLayout rootIconView;

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_messages_list_item;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        itemLayout = root.findViewById(R.id.item_layout);
        otherInfoLayout = root.findViewById(R.id.other_info_layout);
        rootIconView = root.findViewById(R.id.icon_root_view);
        name = root.findViewById(R.id.name);
        age = root.findViewById(R.id.age);
        location = root.findViewById(R.id.location);
        lastmsg = root.findViewById(R.id.lastmsg);
        time = root.findViewById(R.id.time);
        icon = root.findViewById(R.id.icon);
    }

    @Override
    public void onUpdateViews(ChatModel model, int position) {
        super.onUpdateViews(model, position);

        // Both flags stay false when the chatter bean is null, so the avatar is drawn without an
        // auth badge.
        boolean isAuthFlag = false;
        boolean isAuthFlagSpecial = false;
        UserBean userBean = model.getChaterBean();

        if (userBean != null) {
            isAuthFlag = userBean.isAuthFlag();
            isAuthFlagSpecial = userBean.isAuthFlagSpecial();
        }

        icon.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(model.getChaterIcon())), isAuthFlag, isAuthFlagSpecial);
        name.setText(model.getChaterName());

        // Unlike the avatar code above, this branch reads getChaterBean() with no null check, so
        // it needs a non-null chatter bean.
        if (isUnAttention()) {
            ViewUtils.setRightDrawable(name, model.getChaterBean().isBoy() ? R.drawable.icon_space_boy : R.drawable.icon_space_girl);
            // A birthday of 0 or less counts as unknown and hides the age. otherInfoLayout is only
            // ever turned visible here and never hidden again in this branch, so a recycled row
            // keeps whatever state it had before.
            if (model.getChaterBean().birthday > 0) {
                otherInfoLayout.setVisibility(View.VISIBLE);
                age.setVisibility(View.VISIBLE);
                age.setText(TimeUtils.getPetAge(model.getChaterBean().birthday));
            } else {
                age.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(model.getChaterBean().cityName)) {
                otherInfoLayout.setVisibility(View.VISIBLE);
                location.setVisibility(View.VISIBLE);
                location.setText(model.getChaterBean().cityName);
            } else {
                location.setVisibility(View.GONE);
            }
        } else {
            // Hiding the whole info block is enough, so age and location keep their last
            // visibility until this row is next bound as unattended.
            otherInfoLayout.setVisibility(View.GONE);
        }

        // A saved draft takes the place of the last message. The row then shows the draft's time
        // and the draft text behind a colored draft label, and any real message is ignored.
        if (model.draft != null) {
            // A time of 0 or less hides the time view instead of formatting an empty timestamp.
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
                setLastMsg(lastmsg, messageModel, model, false);
            } else {
                // The text is cleared explicitly so a recycled row does not keep the previous
                // conversation's preview.
                lastmsg.setText("");
            }
        }

        // Both branches set the left drawable, so a recycled row never keeps another row's
        // failed-send icon.
        if (model.isSendFail) {
            ViewUtils.setLeftDrawable(lastmsg, R.drawable.icon_message_unsend);
        } else {
            ViewUtils.setLeftDrawable(lastmsg, null);
        }

        // The badge offsets come from the margin_11 and margin_8 dimensions. How a count of zero
        // is handled is left to BadgeUtils.
        BadgeUtils.setCount(rootIconView, model.unReadCount,
                BaseApplication.app.getResources().getDimensionPixelSize(R.dimen.margin_11),
                BaseApplication.app.getResources().getDimensionPixelSize(R.dimen.margin_8));

        // Pinned chats get a flat background color. Other chats get the selector drawable back,
        // because a reused view may still carry the pinned color.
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
     * Writes a one-line preview for a message type. The text color is reset first because type 11
     * switches it, and a recycled view would keep that color. This class always passes isShowName
     * as false.
     */
    private void setLastMsg(TextView lastmsg, MessageModel model, ChatModel chatModel, boolean isShowName) {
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
            // The copy still needs newsList to be non-null. A null list throws here, before the
            // empty check runs.
            List<NewsInfoBean> newsList = new ArrayList<>(newsMessage.newsList);
            if (!newsList.isEmpty()) {
                NewsInfoBean newsBean = newsList.get(0);
                // Only the first item is shown, and its title is rendered as HTML.
                lastmsg.setText(Helper.fromHtml(newsBean.title));
            } else {
                lastmsg.setText(PetStringUtil.getString(R.string.pet_text_1267));
            }
        } else if (model.getType() == 7) {
            lastmsg.setText(PetStringUtil.getString(R.string.pet_text_156));
        } else if (model.getType() == 9) {
            MapFaceMessage mapFaceMessage = model.getMapFaceMessageBean();
            // The face name is wrapped in brackets, for example "[smile]".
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

        // The prefix is built from the plain text already set. Any spans, such as the HTML styling
        // from type 6, are lost when it is reformatted.
        if (isShowName) {
            String lastmsgContent = lastmsg.getText().toString();
            if (model.getIsSend() == 1) {
                lastmsg.setText(String.format(PetStringUtil.getString(R.string.pet_text_242), lastmsgContent));
            } else {
                lastmsg.setText(String.format(PetStringUtil.getString(R.string.somebody_s), chatModel.getChaterName(), lastmsgContent));
            }
        }

    }

    public abstract boolean isUnAttention();

}
