/*
 * Renders one favourited news article as a row in a selectable favourites list, showing the
 * poster's avatar and name, the article title, a thumbnail and the time it was favourited.
 * onBindViews finds the views once and onUpdateViews fills them from the CollectBean's news
 * payload. In edit mode a checkbox replaces the avatar, its tick comes from the subclass through
 * isDelete, and the shared listener sends every change back through delete or unDelete followed by
 * refreshAllCheckedButtonStatus.
 */
package callara.client.android.petstar.ui.person.me.adapteritem;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.CollectBean;
import callara.client.android.library.bean.NewsInfoBean;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.publicview.UserAvatarView;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.TimeUtils;
import callara.client.android.utils.java.UriUtils;

import yourpet.client.android.corelibrary.ImageDisplayer;

/**
 * 资讯收藏
 */
public abstract class MyFavoriteNewsItem extends AdapterItem<CollectBean> {
    /**
     * Shown outside edit mode and made INVISIBLE, keeping its space, while editing.
     */
    public UserAvatarView icon;
    public CheckBox checkBox;
    public TextView title;
    public TextView content;
    public TextView time;
    public SimpleDraweeView image;

    @Override
    public int getLayoutResId() {
        return R.layout.my_facorite_list_item_news;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        icon = (UserAvatarView) root.findViewById(R.id.icon);
        checkBox = (CheckBox) root.findViewById(R.id.check);
        title = (TextView) root.findViewById(R.id.title);
        content = (TextView) root.findViewById(R.id.content);
        time = (TextView) root.findViewById(R.id.time);
        // Title width is capped at the screen width minus 130 dp; on a 1080 px screen where 130 dp
        // is 390 px, the cap is 690 px.
        title.setMaxWidth(ScreenUtils.getScreenWidth(BaseApplication.app) - ScreenUtils.dp2px(BaseApplication.app, 130));
        image = (SimpleDraweeView) root.findViewById(R.id.image);
    }

    @Override
    public void onUpdateViews(CollectBean model, int position) {
        super.onUpdateViews(model, position);
        time.setText(TimeUtils.timeFormat(model.createTime));
        // Must run before setChecked below: setChecked fires an attached listener, and without the
        // detach a reused row would call delete or unDelete during binding. Outside edit mode no
        // listener is attached again.
        checkBox.setOnCheckedChangeListener(null);

        if(isEditMode()) {
            checkBox.setVisibility(View.VISIBLE);
            icon.setVisibility(View.INVISIBLE);

            // The tick reflects the subclass's record via isDelete, so a reused view never keeps
            // the previous row's tick.
            if(isDelete(model)){
                checkBox.setChecked(true);
            }else {
                checkBox.setChecked(false);
            }

            checkBox.setOnCheckedChangeListener(mOnCheckedChangeListener);
        } else {
            checkBox.setVisibility(View.INVISIBLE);
            icon.setVisibility(View.VISIBLE);
        }

        // When the favourite has no news payload, none of the avatar, image, title or content is
        // set.
        NewsInfoBean data = model.getNewsInfoBean();
        if(data != null) {
            // Avatar address goes through the 160-size WebP helper, and the two auth flags are
            // passed to the avatar view with it.
            icon.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(model.user.icon)),
                    model.user.isAuthFlag(),
                    model.user.isAuthFlagSpecial());

            // An empty image address clears the view, so a recycled row does not keep an
            // older image.
            if(!TextUtils.isEmpty(data.image)) {
                image.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(data.image)));
            } else {
                image.setImageURI((Uri) null);
            }

            // The row's title line shows the user's display name, while the content line below
            // shows the article's own title.
            title.setText(model.user.getDisplayName());
            content.setText(data.title);
        }

    }

    @Override
    public void onClickItem(CollectBean model, int position) {

    }

    @Override
    public void onLongClickItem(CollectBean model, int position) {

    }

    /**
     * 是否是处于编辑模式
     */
    public abstract boolean isEditMode();

    /**
     * 是否处于删除状态
     */
    public abstract boolean isDelete(CollectBean model);

    /**
     * 标记是否被删除
     */
    public abstract void delete(CollectBean model);

    /**
     * 过滤被删除状态
     */
    public abstract void unDelete(CollectBean model);

    /**
     * 标记为删除/取消删除后，刷新全选“Button”显示状态
     */
    public abstract void refreshAllCheckedButtonStatus();


    /**
     * A single listener for all binds; it reads the inherited model field when the user clicks, so
     * it always works on the most recently bound CollectBean. Ticked calls delete, unticked calls
     * unDelete, and refreshAllCheckedButtonStatus runs after either.
     */
    private CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                delete(model);
            } else {
                unDelete(model);
            }

            refreshAllCheckedButtonStatus();
        }
    };
}
