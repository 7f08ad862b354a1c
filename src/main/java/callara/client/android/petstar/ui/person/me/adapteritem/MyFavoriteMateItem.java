/*
 * Renders a favorited pet-mating post in a collection list: a time stamp, the poster's avatar and
 * display name, the post's first image and its text. In edit mode a check box replaces the avatar
 * and mirrors the mark that isDelete returns. Toggling it calls delete or unDelete and then
 * refreshAllCheckedButtonStatus. Each bind asks the subclass again for the edit flag and the mark,
 * so a recycled row always shows the current selection.
 */
package callara.client.android.petstar.ui.person.me.adapteritem;

import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.CollectBean;
import callara.client.android.library.bean.MateDetailBean;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.publicview.UserAvatarView;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.TimeUtils;
import callara.client.android.utils.java.UriUtils;

import yourpet.client.android.corelibrary.ImageDisplayer;

public abstract class MyFavoriteMateItem extends AdapterItem<CollectBean> {

    public UserAvatarView icon;
    public CheckBox checkBox;
    public TextView title;
    public TextView content;
    public TextView time;
    public SimpleDraweeView image;

    @Override
    public int getLayoutResId() {
        return R.layout.my_facorite_list_item_mate;
    }

    @Override
    public void onBindViews(View view) {
        super.onBindViews(view);
        icon = (UserAvatarView) view.findViewById(R.id.icon);
        checkBox = (CheckBox) view.findViewById(R.id.check);
        title = (TextView) view.findViewById(R.id.title);
        content = (TextView) view.findViewById(R.id.content);
        time = (TextView) view.findViewById(R.id.time);
        // Title width is screen width minus 130 dp. On a 1080 px screen where 130 dp is 390 px,
        // the cap is 690 px.
        title.setMaxWidth(ScreenUtils.getScreenWidth(BaseApplication.app)
                - ScreenUtils.dp2px(BaseApplication.app, 130));
        image = (SimpleDraweeView) view.findViewById(R.id.image);
    }

    @Override
    public void onUpdateViews(CollectBean model, int position) {
        super.onUpdateViews(model, position);
        time.setText(TimeUtils.timeFormat(model.createTime));
        // setChecked below triggers any attached listener, so the listener is removed first.
        // Otherwise rebinding would call delete or unDelete as if the user had tapped.
        checkBox.setOnCheckedChangeListener(null);
        if (isEditMode()) {
            checkBox.setVisibility(View.VISIBLE);
            // INVISIBLE instead of GONE keeps the avatar's space, so the check box appears without
            // shifting the text.
            icon.setVisibility(View.INVISIBLE);
            if (isDelete(model)) {
                checkBox.setChecked(true);
            } else {
                checkBox.setChecked(false);
            }
            checkBox.setOnCheckedChangeListener(mOnCheckedChangeListener);
        } else {
            checkBox.setVisibility(View.INVISIBLE);
            icon.setVisibility(View.VISIBLE);
        }
        // A bean with no mating detail leaves the avatar, title, image and content as the recycled
        // view last showed them.
        MateDetailBean data = model.getMateDetailBean();
        if (data != null) {
            // The avatar is drawn together with the user's two auth flags, and the title shows the
            // user's display name.
            icon.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(model.user.icon)), 
                    model.user.isAuthFlag(), model.user.isAuthFlagSpecial());
            title.setText(model.user.getDisplayName());
            // Only the first image is shown; with none, the previous row's picture is cleared.
            if (data.imageUrls != null && data.imageUrls.size() > 0) {
                image.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(data.imageUrls.get(0))));
            } else {
                image.setImageURI((Uri) null);
            }
            // The post text goes into content, below the user's name in title.
            content.setText(data.content);
        }
    }

    /**
     * Row taps and long presses are ignored.
     */
    @Override
    public void onClickItem(CollectBean model, int position) {

    }

    @Override
    public void onLongClickItem(CollectBean model, int position) {

    }

    /**
     * Uses the inherited model at toggle time, so the mark goes to the entry this row currently
     * shows. The subclass then refreshes anything that depends on the full selection.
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

    /**
     * Provided by the list owner: the mark and unmark calls, the mark lookup used on rebind, and
     * the edit-mode flag that swaps avatar and check box.
     */
    public abstract void refreshAllCheckedButtonStatus();

    public abstract void delete(CollectBean model);

    public abstract boolean isDelete(CollectBean model);

    public abstract boolean isEditMode();

    public abstract void unDelete(CollectBean model);
}
