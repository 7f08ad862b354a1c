/*
 * Renders one of the user's own adoption posts as a list row: the pet's avatar, name, sex icon,
 * age and breed badge, the first post image, the text, the time and a status marker. onBindViews
 * looks up the views once and fixes the width caps; onUpdateViews fills everything from the
 * PosterBean's adoption payload and picks the status marker from data.status. Clicks and long
 * clicks do nothing here.
 */
package callara.client.android.petstar.ui.person.me.adapteritem;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.AdoptDetailBean;
import callara.client.android.library.bean.PosterBean;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.utils.ViewUtils;
import callara.client.android.uilibrary.widget.RoundLetterView;
import callara.client.android.utils.Helper;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.TimeUtils;
import callara.client.android.utils.java.UriUtils;

import yourpet.client.android.corelibrary.ImageDisplayer;

public class MyPosterAdoptItem extends AdapterItem<PosterBean> {
    private SimpleDraweeView mIcon;
    private SimpleDraweeView mImage;
    private TextView mName;
    private TextView mAge;
    private RoundLetterView mType;
    private TextView mContent;
    private TextView mTime;
    private ImageView mStatusIcon;
    private TextView mVerify;

    @Override
    public int getLayoutResId() {
        return R.layout.my_poster_list_item_adopt;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        mIcon = (SimpleDraweeView) root.findViewById(R.id.icon);
        mImage = (SimpleDraweeView) root.findViewById(R.id.image);
        mName = (TextView) root.findViewById(R.id.nickname);
        // The name and the content text may each use at most the screen width minus 180 dp; on a
        // 1080 px screen where 180 dp is 540 px, that leaves 540 px.
        mName.setMaxWidth(ScreenUtils.getScreenWidth(BaseApplication.app) - ScreenUtils.dp2px(BaseApplication.app, 180));
        mAge = (TextView) root.findViewById(R.id.age);
        mType = (RoundLetterView) root.findViewById(R.id.type);
        mContent = (TextView) root.findViewById(R.id.content);
        mContent.setMaxWidth(ScreenUtils.getScreenWidth(BaseApplication.app) - ScreenUtils.dp2px(BaseApplication.app, 180));
        mTime = (TextView) root.findViewById(R.id.time);
        mStatusIcon = (ImageView) root.findViewById(R.id.status_icon);
        mVerify = (TextView) root.findViewById(R.id.verify);
    }

    @Override
    public void onUpdateViews(PosterBean model, int position) {
        super.onUpdateViews(model, position);
        AdoptDetailBean data = model.getAdoptDetailBean();
        // With no adoption payload none of the views are set.
        if (data != null) {
            String avatar = data.pet.icon;
            if (!TextUtils.isEmpty(avatar) && avatar.indexOf("http") == 0) {
                avatar = ImageDisplayer.getWebP160PicUrl(avatar);
            }
            mIcon.setImageURI(UriUtils.parseUri(avatar));
            mName.setText(data.pet.name);
            mAge.setText(TimeUtils.getPetAge(data.pet.birthday));
            // isBoy picks the boy sex drawable on the right of the name; any other value gets the
            // girl drawable.
            ViewUtils.setRightDrawable(mName, data.pet.isBoy() ? R.drawable.space_pet_sex_boy : R.drawable.space_pet_sex_girl);
            // Without a breed the type badge is hidden.
            if (data.pet.breed != null) {
                mType.setVisibility(View.VISIBLE);
                mType.setTitleText(data.pet.breed.name);
                // Background and title share one colour parsed from the breed's color string, with
                // the vi colour resource passed as the fallback argument.
                mType.setBackgroundColor(Helper.parseColor(data.pet.breed.color, BaseApplication.app.getResources().getColor(R.color.vi)));
                mType.setTitleColor(Helper.parseColor(data.pet.breed.color, BaseApplication.app.getResources().getColor(R.color.vi)));
            } else {
                mType.setVisibility(View.GONE);
            }
            mTime.setText(TimeUtils.timeFormat(data.createTime));
            // Only the first image is shown; with none, the view is cleared.
            if (data.imageUrls != null && data.imageUrls.size() > 0) {
                mImage.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(data.imageUrls.get(0))));
            } else {
                mImage.setImageURI((Uri) null);
            }
            mContent.setText(data.content);

            // Exactly one of the verify label and the status icon can show: status 1 shows the
            // label, 3 and 4 each show the icon with their own drawable, and any other value hides
            // both. Each branch sets both views, because a reused row may still show the previous
            // row's marker.
            if (data.status == 1) {
                mVerify.setVisibility(View.VISIBLE);
                mStatusIcon.setVisibility(View.GONE);
            } else if (data.status == 3) {
                mVerify.setVisibility(View.GONE);
                mStatusIcon.setBackgroundResource(R.drawable.adopt_in_review_fail);
                mStatusIcon.setVisibility(View.VISIBLE);
            } else if (data.status == 4) {
                mVerify.setVisibility(View.GONE);
                mStatusIcon.setBackgroundResource(R.drawable.adopt_deal);
                mStatusIcon.setVisibility(View.VISIBLE);
            } else {
                mVerify.setVisibility(View.GONE);
                mStatusIcon.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClickItem(PosterBean model, int position) {

    }

    @Override
    public void onLongClickItem(PosterBean model, int position) {

    }
}
