/*
 * Renders a search-result user row: the avatar, the nickname with a gender badge, and a formatted
 * uid line, with the first match of the search keyword highlighted in both texts. onBindViews
 * looks up the views, onSetViews caps the name width, and onUpdateViews fills them for each user
 * and attaches the shared avatar listener. Subclasses supply the keyword through getKeyword and
 * handle avatar taps in onClickIcon; row clicks and long clicks do nothing.
 */
package callara.client.android.petstar.ui.users.adapteritem;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.publicview.UserAvatarView;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.ViewUtils;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.java.UriUtils;

import yourpet.client.android.corelibrary.ImageDisplayer;

public abstract class SearchUserItem extends AdapterItem<UserBean> {

    public UserAvatarView icon;

    public TextView name;

    public TextView uid;

    /**
     * One listener is reused for every bound user; it passes the item's model field as it stands
     * when onClickNotFast fires.
     */
    private OnClickListener mIconOnClickListener = new OnClickListener() {

        @Override
        public void onClickNotFast(View v) {
            onClickIcon(model);
        }
    };

    @Override
    public int getLayoutResId() {
        return R.layout.search_user_list_item;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        icon = (UserAvatarView) root.findViewById(R.id.icon);
        name = (TextView) root.findViewById(R.id.nickname);
        uid = (TextView) root.findViewById(R.id.uid);
    }

    @Override
    public void onSetViews() {
        super.onSetViews();
        // Uses name, so it depends on onBindViews having run first; 140 dp of the screen width is
        // kept back from the name.
        name.setMaxWidth(ScreenUtils.getScreenWidth(BaseApplication.app) - ScreenUtils.dp2px(BaseApplication.app, 140));
    }

    @Override
    public void onUpdateViews(UserBean model, int position) {
        super.onUpdateViews(model, position);
        icon.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(model.icon)), model.isAuthFlag(), model.isAuthFlagSpecial());
        icon.setOnClickListener(mIconOnClickListener);

        ViewUtils.setRightDrawable(name, model.isBoy() ? R.drawable.icon_space_boy : R.drawable.icon_space_girl);

        // Read on every update, so a changed keyword takes effect as rows are bound again.
        String keyword = getKeyword();
        if (!TextUtils.isEmpty(keyword)) {
            SpannableString nameSpan;
            String nameStr = model.nickName;
            nameSpan = new SpannableString(nameStr);
            // String.indexOf is case-sensitive and finds only the first match. For the nickname
            // Lucky12 and the keyword 12, the index is 5 and the span covers characters 5 to 7,
            // end exclusive.
            int index = nameStr.indexOf(keyword);
            if (index != -1) {
                nameSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#fe6d4e")), index, index + keyword.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            name.setText(nameSpan);

            // The keyword is searched in the whole formatted uid text, so it can also match text
            // that the pet_text_199 format adds around the number.
            SpannableString uidSpan = new SpannableString(String.format(PetStringUtil.getString(R.string.pet_text_199), model.uid));
            index = uidSpan.toString().indexOf(keyword);
            if (index != -1) {
                uidSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#fe6d4e")), index, index + keyword.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            uid.setText(uidSpan);
        } else {
            // Without a keyword both lines are set as plain strings with no highlight spans.
            name.setText(model.nickName);
            uid.setText(String.format(PetStringUtil.getString(R.string.pet_text_199), model.uid));
        }
    }

    @Override
    public void onClickItem(UserBean model, int position) {

    }

    @Override
    public void onLongClickItem(UserBean model, int position) {

    }

    public abstract void onClickIcon(UserBean model);

    public abstract String getKeyword();
}
