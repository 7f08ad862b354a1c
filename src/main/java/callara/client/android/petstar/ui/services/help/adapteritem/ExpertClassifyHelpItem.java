/*
 * Binds one row of a category-filtered help-post list from an ExpertHelpBean. onBindViews looks up
 * the row's views once and caps the title and name widths, and onUpdateViews fills the views on
 * each bind. The flag badges follow the post's flags and the category icon is always hidden. The
 * subclass decides through getCategoryType whether the time shown is the creation time or the
 * latest reply time. Both click hooks are empty.
 */
package callara.client.android.petstar.ui.services.help.adapteritem;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.ExpertHelpBean;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.publicview.UserAvatarView;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.TimeUtils;
import callara.client.android.utils.java.UriUtils;

import yourpet.client.android.corelibrary.ImageDisplayer;

/**
 * Subclasses supply only getCategoryType; the layout, view lookup and binding are shared.
 */
public abstract class ExpertClassifyHelpItem extends AdapterItem<ExpertHelpBean> {
    public TextView title;
    public ImageView isTop;
    public ImageView isNew;
    public ImageView isHot;
    public ImageView isEssence;
    public ImageView hasImg;
    public SimpleDraweeView classify;
    public UserAvatarView icon;
    public TextView name;
    public TextView reviewNum;
    public TextView time;

    @Override
    public int getLayoutResId() {
        return R.layout.expert_classify_help_list_item_post;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        title = (TextView) root.findViewById(R.id.title);
        isTop = (ImageView) root.findViewById(R.id.isTop);
        isNew = (ImageView) root.findViewById(R.id.isNew);
        isHot = (ImageView) root.findViewById(R.id.isHot);
        isEssence = (ImageView) root.findViewById(R.id.isEssence);
        hasImg = (ImageView) root.findViewById(R.id.hasImg);
        classify = (SimpleDraweeView) root.findViewById(R.id.classify);
        icon = (UserAvatarView) root.findViewById(R.id.icon);
        name = (TextView) root.findViewById(R.id.name);
        reviewNum = (TextView) root.findViewById(R.id.reviewNum);
        time = (TextView) root.findViewById(R.id.time);
        // 设置文本框最大宽度
        title.setMaxWidth(ScreenUtils.getScreenWidth(BaseApplication.app) - ScreenUtils.dp2px(BaseApplication.app,90));
        // The name gets a tighter cap than the title, 180 dp off the screen width instead of 90
        // dp; on a 1080 px screen where dp2px(180) returns 540, the name stops at 540 px.
        name.setMaxWidth(ScreenUtils.getScreenWidth(BaseApplication.app) - ScreenUtils.dp2px(BaseApplication.app,180));
    }

    @Override
    public void onUpdateViews(ExpertHelpBean model, int position) {
        super.onUpdateViews(model, position);
        // Each badge is set to VISIBLE or GONE on every bind and never left as it was, so a
        // recycled row cannot keep a badge from the post it showed before.
        if (model.isHot()) {
            isHot.setVisibility(View.VISIBLE);
        } else {
            isHot.setVisibility(View.GONE);
        }
        if (model.isNew()) {
            isNew.setVisibility(View.VISIBLE);
        } else {
            isNew.setVisibility(View.GONE);
        }
        if (model.isEssence()) {
            isEssence.setVisibility(View.VISIBLE);
        } else {
            isEssence.setVisibility(View.GONE);
        }
        if (model.isTop()) {
            isTop.setVisibility(View.VISIBLE);
        } else {
            isTop.setVisibility(View.GONE);
        }
        if (model.hasImage()) {
            hasImg.setVisibility(View.VISIBLE);
        } else {
            hasImg.setVisibility(View.GONE);
        }
        // In this list the category icon is hidden for every row, unlike ExpertHelpItem, which
        // looks up a per-type icon.
        classify.setVisibility(View.GONE);
        title.setText(model.title);
        reviewNum.setText(String.valueOf(model.reviewCount));
        // category type 2 shows the creation time, the others the latest reply time
        if (getCategoryType() == 2) {
            time.setText(TimeUtils.timeFormat(model.createTime));
        } else {
            time.setText(TimeUtils.timeFormat(model.newReplyTime));
        }
        // Name and avatar are filled only when the post carries a user; the avatar URL goes
        // through ImageDisplayer.getWebP160PicUrl and is passed together with both auth flags.
        if (model.user != null) {
            name.setText(model.user.nickName);
            icon.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(model.user.icon)),
                    model.user.isAuthFlag(), model.user.isAuthFlagSpecial());
        }
    }

    /**
     * Both click hooks are empty, so in this class a tap or long press on a row does nothing.
     */
    @Override
    public void onClickItem(ExpertHelpBean model, int position) {

    }

    @Override
    public void onLongClickItem(ExpertHelpBean model, int position) {

    }

    /**
     * Called on every bind, so it should return the same value for the whole list.
     */
    public abstract int getCategoryType();

}
