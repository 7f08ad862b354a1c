package callara.client.android.petstar.ui.message.adapteritem;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.db.dao.NoticeModel;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.publicview.UserAvatarView;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.TimeUtils;
import callara.client.android.utils.java.UriUtils;

import yourpet.client.android.corelibrary.ImageDisplayer;

/**
 * A notice row for an attention event. Taps on the avatar are passed to onClickIcon.
 */
public abstract class NoticeAttentionItem extends AdapterItem<NoticeModel> {
    public UserAvatarView icon;
    public TextView name;
    public TextView time;
    public TextView content;
    public TextView location;

    @Override
    public int getLayoutResId() {
        return R.layout.notice_list_item_attention;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        icon = root.findViewById(R.id.icon);
        name = root.findViewById(R.id.name);
        time = root.findViewById(R.id.time);
        content = root.findViewById(R.id.content);
        location = root.findViewById(R.id.location);
        // The name's width is capped at the screen width minus 200dp. On a 360dp-wide screen that
        // leaves 160dp.
        name.setMaxWidth(ScreenUtils.getScreenWidth(BaseApplication.app) - ScreenUtils.dp2px(BaseApplication.app, 200));
        icon.setOnClickListener(mOnClickListener);
    }

    @Override
    public void onUpdateViews(NoticeModel model, int position) {
        super.onUpdateViews(model, position);
        UserBean userBean = model.getUserBean();
        // With no user bean, nothing in the row is updated, so a recycled view keeps the previous
        // notice's text.
        if (userBean != null) {
            name.setText(userBean.nickName);
            icon.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(userBean.icon)), userBean.isAuthFlag(), userBean.isAuthFlagSpecial());

            time.setText(TimeUtils.timeFormat(model.getTime()));
            content.setText(PetStringUtil.getString(R.string.pet_text_816));

            // The city is shown only when it has a name and a positive id. Otherwise it is hidden
            // so recycled rows do not show a stale city.
            if (!TextUtils.isEmpty(userBean.cityName) && userBean.cityId > 0) {
                location.setText(userBean.cityName);
                location.setVisibility(View.VISIBLE);
            } else {
                location.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClickItem(NoticeModel model, int position) {

    }

    @Override
    public void onLongClickItem(NoticeModel model, int position) {

    }

    /**
     * onClickNotFast is used, and the view is compared to icon so that only avatar taps reach
     * onClickIcon. model is the item currently bound.
     */
    private OnClickListener mOnClickListener = new OnClickListener() {
        @Override
        public void onClickNotFast(View v) {
            if (v == icon) {
                onClickIcon(model);
            }
        }
    };

    public abstract void onClickIcon(NoticeModel model);

}
