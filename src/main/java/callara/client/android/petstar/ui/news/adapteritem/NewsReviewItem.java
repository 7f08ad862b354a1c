/*
 * Binds one review of a news entry into a list row and leaves the responses to a subclass.
 * onBindViews caches the views, sets the row background and the name width, and attaches listeners
 * for the content long-press, the reply button, the avatar and the like count. Those listeners
 * read the item's current model and position fields. onUpdateViews fills the row from a
 * NewsReviewBean. When the review answers another user, it builds clickable spans for that user's
 * name and for the text. Every action ends in one of the five abstract callbacks.
 */
package callara.client.android.petstar.ui.news.adapteritem;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.iwgang.simplifyspan.SimplifySpanBuild;
import cn.iwgang.simplifyspan.other.OnClickableSpanListener;
import cn.iwgang.simplifyspan.unit.SpecialClickableUnit;
import cn.iwgang.simplifyspan.unit.SpecialTextUnit;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.NewsReviewBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.InterceptUtils;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.publicview.UserAvatarView;
import callara.client.android.petstar.ui.shares.SharesUtil;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.TimeUtils;
import callara.client.android.utils.java.UriUtils;

public abstract class NewsReviewItem extends AdapterItem<NewsReviewBean> {

    public TextView name;
    public TextView floor;
    public TextView time;
    public TextView city;
    public TextView like;
    public UserAvatarView icon;
    public TextView receiveButton;
    public TextView receiveContent;
    public View bottomLine;
    public View rootView;

    @Override
    public int getLayoutResId() {
        return R.layout.item_news_review_detail_list;
    }

    @Override
    public void onBindViews(View view) {
        super.onBindViews(view);
        rootView = view.findViewById(R.id.rl_layout);
        rootView.setBackgroundResource(R.color.f4f4f4);
        icon = (UserAvatarView) view.findViewById(R.id.icon);
        name = (TextView) view.findViewById(R.id.name);
        floor = (TextView) view.findViewById(R.id.floor);
        time = (TextView) view.findViewById(R.id.time);
        city = (TextView) view.findViewById(R.id.city);
        like = (TextView) view.findViewById(R.id.like);
        receiveButton = (TextView) view.findViewById(R.id.receive_button);
        receiveContent = (TextView) view.findViewById(R.id.receive_content);
        bottomLine = view.findViewById(R.id.line);
        // The name can take the screen width minus the dp2px value of 140. For example, on a
        // 1080-pixel screen where 140 converts to 420, the name is capped at 660 pixels.
        name.setMaxWidth(ScreenUtils.getScreenWidth(BaseApplication.app) - ScreenUtils.dp2px(BaseApplication.app, 140.0F));

        receiveContent.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A null model is skipped. Otherwise the raw content string, not the styled span
                // text, is passed on.
                if (model != null) {
                    onLongClickContent(model.content);
                }
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });
        receiveButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                // onClickReceiveBtn runs only when InterceptUtils.interceptAvatar() returns false.
                if(!InterceptUtils.interceptAvatar()){
                    onClickReceiveBtn(model, position);
                }
            }
        });
        icon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                // Like the long-press handler, this checks model and model.user for null.
                if (model != null && model.user != null) {
                    onClickAtUser(model.user.uid, model.user);
                }
            }
        });

        like.setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                // The current model is handed to the subclass, which decides what a like tap does.
                onClickLike(model);
            }
        });
    }

    /**
     * These hooks are left empty. Unlike the news items, this class does not override onSetViews
     * to wire row taps to them.
     */
    @Override
    public void onClickItem(NewsReviewBean model, int position) {

    }

    @Override
    public void onLongClickItem(NewsReviewBean model, int position) {

    }

    @Override
    public void onUpdateViews(final NewsReviewBean model, final int position) {
        super.onUpdateViews(model, position);
        // With no user, the avatar, name and city are not updated for this entry.
        if (model.user != null) {
            icon.setImageURI(UriUtils.parseUri(SharesUtil.getHeadDisplayUrlWebP160(model.user.icon)), model.user.isAuthFlag(), model.user.isAuthFlagSpecial());
            name.setText(model.user.getDisplayName());
            // The city shows only when there is a city name and a positive cityId; an id of 0
            // hides it even when a name is present.
            if (!TextUtils.isEmpty(model.user.cityName) && model.user.cityId > 0) {
                city.setText(model.user.cityName);
                city.setVisibility(View.VISIBLE);
            } else {
                city.setVisibility(View.GONE);
            }
        }
        // The floor number is followed directly by a string resource. The like text formats
        // likeNum into another resource, and the like view's selected state mirrors isLiked().
        floor.setText(model.floor + PetStringUtil.getString(R.string.pet_text_232));
        time.setText(TimeUtils.timeFormat(model.reviewTime));
        like.setText(String.format(PetStringUtil.getString(R.string.pet_text_1074), model.likeNum));
        like.setSelected(model.isLiked());
        // With no at-user, or one whose uid is 0, the review is plain and shown as its raw
        // content.
        if (model.atUser == null || model.atUser.uid == 0) {
            receiveContent.setText(model.content);
        } else {
            // The reply text is a fixed prefix, then the at-user's nickname as a clickable span
            // that calls onClickAtUser, then " : ", then the content as a clickable span that
            // calls onClickReply. Both spans use the clickoverlay colour while pressed.
            SimplifySpanBuild spanBuild1 = new SimplifySpanBuild(BaseApplication.app, receiveContent);
            spanBuild1.appendNormalText(PetStringUtil.getString(R.string.pet_text_186));
            SpecialTextUnit specialReceiveNameUnit1 = new SpecialTextUnit(model.atUser.nickName)
                    .setSpecialClickableUnit(new SpecialClickableUnit(new OnClickableSpanListener() {
                        @Override
                        public void onClick(TextView tv, String clickText) {
                            onClickAtUser(model.atUser.uid, model.atUser);
                        }
                    }).setPressBgColor(BaseApplication.app.getResources().getColor(R.color.clickoverlay)))
                    .setSpecialTextColor(BaseApplication.app.getResources().getColor(R.color.c507daf));
            spanBuild1.appendSpecialUnit(specialReceiveNameUnit1);
            spanBuild1.appendNormalText(" : ");
            SpecialTextUnit specialContentUnit1 = new SpecialTextUnit(model.content)
                    .setSpecialClickableUnit(new SpecialClickableUnit(new OnClickableSpanListener() {
                        @Override
                        public void onClick(TextView tv, String clickText) {
                            onClickReply(position, model);
                        }
                    }).setPressBgColor(BaseApplication.app.getResources().getColor(R.color.clickoverlay)))
                    .setSpecialTextColor(BaseApplication.app.getResources().getColor(R.color.black));
            spanBuild1.appendSpecialUnit(specialContentUnit1);
            receiveContent.setText(spanBuild1.build());
        }

    }

    /**
     * The subclass callbacks handle like taps, avatar or at-name taps with the user's uid,
     * reply-button taps, taps on the reply content, and long-presses on the content.
     */
    public abstract void onClickLike(NewsReviewBean model);

    public abstract void onClickAtUser(long uid, UserBean user);

    public abstract void onClickReceiveBtn(NewsReviewBean model, int position);

    public abstract void onClickReply(int position, NewsReviewBean model);

    public abstract void onLongClickContent(String content);

}
