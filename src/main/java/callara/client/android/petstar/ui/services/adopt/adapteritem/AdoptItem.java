/*
 * Shows one AdoptInfoBean as an adoption listing row: avatar, name with sex icon, age, breed
 * badge, introduction, creation time, distance and an adopted marker. All pet fields are read
 * through model.adoptInfo.pet, so adoptInfo and pet must be non-null whenever a row is updated.
 * The distance text is left to the abstract showDistance, which the subclass implements. The
 * status marker is set after that hook runs. Clicks and long clicks do nothing here.
 */
package callara.client.android.petstar.ui.services.adopt.adapteritem;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.AdoptInfoBean;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.publicview.PetstarTextView;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.utils.ViewUtils;
import callara.client.android.uilibrary.widget.RoundLetterView;
import callara.client.android.utils.Helper;
import callara.client.android.utils.TimeUtils;
import callara.client.android.utils.java.UriUtils;

import yourpet.client.android.corelibrary.ImageDisplayer;

public abstract class AdoptItem extends AdapterItem<AdoptInfoBean> {
    public SimpleDraweeView icon;
    public TextView name, age, time, distance;
    public RoundLetterView type;
    public PetstarTextView description;
    public ImageView statusIcon;

    @Override
    public int getLayoutResId() {
        return R.layout.adopt_pet_list_item;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        icon = (SimpleDraweeView) root.findViewById(R.id.icon);
        name = (TextView) root.findViewById(R.id.nickname);
        age = (TextView) root.findViewById(R.id.age);
        type = (RoundLetterView) root.findViewById(R.id.type);
        description = (PetstarTextView) root.findViewById(R.id.description_tv);
        time = (TextView) root.findViewById(R.id.time_tv);
        distance = (TextView) root.findViewById(R.id.distance_tv);
        statusIcon = (ImageView) root.findViewById(R.id.status_icon);
    }

    @Override
    public void onUpdateViews(AdoptInfoBean model, int position) {
        super.onUpdateViews(model, position);
        String avatar = model.adoptInfo.pet.icon;
        // The URL is rewritten only when it starts with "http", which includes https. Empty, null
        // or other values reach parseUri unchanged.
        if (!TextUtils.isEmpty(avatar) && avatar.indexOf("http") == 0) {
            avatar = ImageDisplayer.getWebP160PicUrl(avatar);
        }
        icon.setImageURI(UriUtils.parseUri(avatar));
        name.setText(model.adoptInfo.pet.name);
        age.setText(TimeUtils.getPetAge(model.adoptInfo.pet.birthday));
        ViewUtils.setRightDrawable(name, model.adoptInfo.pet.isBoy() ? R.drawable.space_pet_sex_boy : R.drawable.space_pet_sex_girl);
        // Without a breed the badge is hidden.
        if(model.adoptInfo.pet.breed != null) {
            type.setVisibility(View.VISIBLE);
            type.setTitleText(model.adoptInfo.pet.breed.name);
            // An unparseable or missing breed color falls back to the vi color resource, and it is
            // used for both the background and the title.
            type.setBackgroundColor(Helper.parseColor(model.adoptInfo.pet.breed.color, BaseApplication.app.getResources().getColor(R.color.vi)));
            type.setTitleColor(Helper.parseColor(model.adoptInfo.pet.breed.color, BaseApplication.app.getResources().getColor(R.color.vi)));
        } else {
            type.setVisibility(View.GONE);
        }

        // The introduction takes up space only when it is non-empty. Null or "" sets it to GONE.
        if (!TextUtils.isEmpty(model.adoptInfo.introduce)) {
            description.setVisibility(View.VISIBLE);
            description.setText(model.adoptInfo.introduce);
        } else {
            description.setVisibility(View.GONE);
        }

        // The time is formatted only for a positive createTime. For zero or a negative value
        // setText is never called, so the TextView keeps whatever text it already had.
        if (model.adoptInfo.createTime > 0) {
            time.setText(TimeUtils.timeFormat(model.adoptInfo.createTime));
        }

        // Called after the pet fields are filled and before the status marker, with the same model
        // and position.
        showDistance(model, position);

        // status 4: the pet has been adopted
        if (model.adoptInfo.status == 4) {
            // Any status other than 4 hides the marker, including values this class does not
            // otherwise handle.
            statusIcon.setVisibility(View.VISIBLE);
        } else {
            statusIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Must fill the distance view itself, because onUpdateViews never touches it.
     */
    public abstract void showDistance(AdoptInfoBean model, int position);

    @Override
    public void onClickItem(AdoptInfoBean model, int position) {
    }

    @Override
    public void onLongClickItem(AdoptInfoBean model, int position) {
    }
}
