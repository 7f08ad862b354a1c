/*
 * Binds one comment on a share into a list row: avatar, nickname, body text and formatted time,
 * with replies shown as a prefix string, a tappable target nickname and then the body. A subclass
 * supplies the click behavior through three abstract callbacks. onBindViews looks up the views
 * once, onSetViews attaches content click and long-click handlers, and onUpdateViews refills the
 * avatar, name, content and time from the bound ShareReviewBean and re-attaches the listeners for
 * avatar, name and content taps.
 */
package callara.client.android.petstar.ui.shares.adapteritem;

import android.view.View;
import android.widget.TextView;

import cn.iwgang.simplifyspan.SimplifySpanBuild;
import cn.iwgang.simplifyspan.other.OnClickableSpanListener;
import cn.iwgang.simplifyspan.unit.SpecialClickableUnit;
import cn.iwgang.simplifyspan.unit.SpecialTextUnit;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.ShareReviewBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.InterceptUtils;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.publicview.UserAvatarView;
import callara.client.android.petstar.ui.skin.SkinManager;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.TimeUtils;
import callara.client.android.utils.java.UriUtils;

import yourpet.client.android.corelibrary.ImageDisplayer;

public abstract class ShareReviewItem extends AdapterItem<ShareReviewBean> {
    public UserAvatarView commentIcon;
    public TextView commentName;
    public TextView commentContent;
    public TextView commentTime;
    public View commentLine;

    /**
     * Click handler for the target nickname span in a reply; it reads model and position at tap
     * time, so it reports the row the item is currently bound to, and passes model.atUser rather
     * than the comment's author.
     */
    private SpecialClickableUnit mSpecialClickableUnit = new SpecialClickableUnit(new OnClickableSpanListener() {
        @Override
        public void onClick(TextView tv, String clickText) {
            onClickAtUser(model, position, model.atUser);
        }
    });

    /**
     * Avatar taps go straight to onClickUser, without the checks the name listener applies.
     */
    private OnClickListener mIconOnClickListener = new OnClickListener() {
        @Override
        public void onClickNotFast(View v) {
            onClickUser(model, position, model.user);
        }
    };
    private OnClickListener mNameOnClickListener = new OnClickListener() {
        @Override
        public void onClickNotFast(View v) {
            // onClickReview fires only when InterceptUtils does not intercept, the comment has an
            // author, and that author is not the signed-in account; tapping one's own comment does
            // nothing.
            if (!InterceptUtils.interceptAvatar() && model.user != null && model.user.uid != AccountManager.getInstance().getLoginAccount().getUid()) {
                onClickReview(model, position, model.user);
            }
        }
    };

    public ShareReviewItem() {
        super();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.share_detail_list_item;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        commentIcon = ((UserAvatarView) root.findViewById(R.id.comment_icon));
        commentName = ((TextView) root.findViewById(R.id.comment_user));
        commentContent = ((TextView) root.findViewById(R.id.comment_content));
        commentTime = ((TextView) root.findViewById(R.id.comment_time));
        commentLine = root.findViewById(R.id.line);
        // Caps the name at the screen width less 140dp; for example, on a 1080px screen where
        // 140dp converts to 420px, the name is limited to 660px.
        commentName.setMaxWidth(ScreenUtils.getScreenWidth(BaseApplication.app) - ScreenUtils.dp2px(BaseApplication.app, 140));
    }

    @Override
    public void onSetViews() {
        super.onSetViews();
        // onUpdateViews later sets mNameOnClickListener on commentContent, which replaces this
        // listener, so after a bind content taps reach onClickReview rather than onClickItem.
        commentContent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                ShareReviewItem.this.onClickItem(model, ShareReviewItem.this.position);
            }
        });
        commentContent.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ShareReviewItem.this.onLongClickItem(model, ShareReviewItem.this.position);
                // Returning true consumes the long press, so Android does not also deliver a
                // normal click when the finger lifts.
                return true;
            }
        });

    }

    @Override
    public void onUpdateViews(final ShareReviewBean model, final int position) {
        super.onUpdateViews(model, position);

        // With no user, the avatar is hidden and the name cleared, so a recycled view shows
        // nothing stale.
        if (model.user != null) {
            commentIcon.setVisibility(View.VISIBLE);
            commentIcon.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(model.user.icon)), model.user.isAuthFlag(), model.user.isAuthFlagSpecial());
            commentName.setText(model.user.nickName);
        } else {
            commentIcon.setVisibility(View.INVISIBLE);
            commentName.setText("");
        }

        // The color is looked up from SkinManager by key on every bind, with the resource color
        // passed alongside, so rebound rows pick up the current skin.
        commentName.setTextColor(SkinManager.getInstance().getColor("skin_share_review_name_more", R.color.skin_share_review_name_more));
        commentIcon.setOnClickListener(mIconOnClickListener);
        commentName.setOnClickListener(mNameOnClickListener);
        commentContent.setOnClickListener(mNameOnClickListener);
        // Only type 2 with a non-null atUser gets the reply layout: the pet_text_186 string, the
        // target's nickname as a colored clickable span, then " : " and the body; type 2 without
        // atUser shows the plain body.
        if (model.type == 2 && model.atUser != null) {
            SimplifySpanBuild spanBuild = new SimplifySpanBuild(BaseApplication.app, commentContent);
            spanBuild.appendNormalText(PetStringUtil.getString(R.string.pet_text_186));
            spanBuild.appendSpecialUnit(new SpecialTextUnit(model.atUser.nickName)
                    .setSpecialClickableUnit(mSpecialClickableUnit).setSpecialTextColor(SkinManager.getInstance().getColor("skin_share_review_name_more", R.color.skin_share_review_name_more)));
            spanBuild.appendNormalText(" : " + model.content);

            commentContent.setText(spanBuild.build());
        } else {
            commentContent.setText(model.content);
        }
        commentTime.setText(TimeUtils.timeFormat(model.createTime));
    }

    @Override
    public void onClickItem(ShareReviewBean model, int position) {
    }

    @Override
    public void onLongClickItem(ShareReviewBean model, int position) {

    }

    /**
     * Called for avatar taps with the comment's author, which may be null.
     */
    public abstract void onClickUser(ShareReviewBean review, int position, UserBean user);

    /**
     * Called for name and content taps only after the checks in mNameOnClickListener pass, so user
     * is non-null here.
     */
    public abstract void onClickReview(ShareReviewBean review, int position, UserBean user);

    /**
     * Called when the reply target's nickname span is tapped, with model.atUser as user.
     */
    public abstract void onClickAtUser(ShareReviewBean review, int position, UserBean user);
}
