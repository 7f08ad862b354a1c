/*
 * Fills one list row from a MateInfoBean for a list adapter, using the adopt_pet_list_item layout.
 * onBindViews looks up the row's child views once and keeps them in public fields. onUpdateViews
 * then writes the pet's icon, name, age, sex, breed badge, post text and time into those fields on
 * every bind, so onBindViews must have run first. Distance display is left to subclasses through
 * showDistance, which onUpdateViews calls, and clicks and long presses do nothing here.
 */
package callara.client.android.petstar.ui.services.mate.adapteritem;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.MateInfoBean;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.publicview.PetstarTextView;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.utils.ViewUtils;
import callara.client.android.uilibrary.widget.RoundLetterView;
import callara.client.android.utils.Helper;
import callara.client.android.utils.TimeUtils;
import callara.client.android.utils.java.UriUtils;

import yourpet.client.android.corelibrary.ImageDisplayer;

public abstract class MateItem extends AdapterItem<MateInfoBean> {

    /**
     * View references set in onBindViews; they stay null until it runs and are reused for every
     * model bound to this item afterwards.
     */
    public SimpleDraweeView icon;
    public TextView name;
    public TextView age;
    public RoundLetterView type;
    public PetstarTextView description;
    public TextView time;
    public TextView distance;
    public ImageView statusIcon;

    /**
     * Called from onUpdateViews after the shared views are filled, so a subclass sets the distance
     * text from the same model and position.
     */
    public abstract void showDistance(MateInfoBean model, int position);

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
    public void onUpdateViews(MateInfoBean model, int position) {
        super.onUpdateViews(model, position);
        String url = model.mateInfo.pet.icon;
        // Only a non-empty URL that starts with "http" is rewritten to the resized WebP form;
        // empty or relative values reach parseUri unchanged.
        if (!TextUtils.isEmpty(url) && url.indexOf("http") == 0) {
            url = ImageDisplayer.getWebP160PicUrl(url);
        }
        icon.setImageURI(UriUtils.parseUri(url));
        
        name.setText(model.mateInfo.pet.name);
        age.setText(TimeUtils.getPetAge(model.mateInfo.pet.birthday));
        // Any pet for which isBoy() is false gets the girl drawable.
        ViewUtils.setRightDrawable(name, model.mateInfo.pet.isBoy() ? R.drawable.space_pet_sex_boy : R.drawable.space_pet_sex_girl);
        // Without a breed the type badge is hidden.
        if (model.mateInfo.pet.breed != null) {
            type.setVisibility(View.VISIBLE);
            type.setTitleText(model.mateInfo.pet.breed.name);
            // Background and title both take the same colour, parsed from the breed's colour
            // string with the vi colour as the second argument.
            type.setBackgroundColor(Helper.parseColor(model.mateInfo.pet.breed.color, BaseApplication.app.getResources().getColor(R.color.vi)));
            type.setTitleColor(Helper.parseColor(model.mateInfo.pet.breed.color, BaseApplication.app.getResources().getColor(R.color.vi)));
        } else {
            type.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(model.mateInfo.content)) {
            description.setVisibility(View.VISIBLE);
            description.setText(model.mateInfo.content);
        } else {
            description.setVisibility(View.GONE);
        }
        // A createTime of zero or less leaves the time view untouched, so it keeps whatever text
        // it showed for an earlier model.
        if (model.mateInfo.createTime > 0) {
            time.setText(TimeUtils.timeFormat(model.mateInfo.createTime));
        }
        showDistance(model, position);
        // This runs after showDistance, so the status icon ends hidden on every bind even if a
        // subclass showed it there.
        statusIcon.setVisibility(View.GONE);
    }

    /**
     * Taps and long presses are left empty; a subclass can override them.
     */
    @Override
    public void onClickItem(MateInfoBean model, int position) {
        
    }

    @Override
    public void onLongClickItem(MateInfoBean model, int position) {

    }
}
