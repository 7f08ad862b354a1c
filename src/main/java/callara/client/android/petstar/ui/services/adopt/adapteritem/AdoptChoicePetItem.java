/*
 * Shows one PetBean as a row in a pet-choice list. onBindViews looks up the row's views, and
 * onUpdateViews fills them from the model: avatar, name with a sex icon, age, and a breed badge.
 * Remote avatars are switched to a smaller WebP URL. After the fields are filled, the abstract
 * checkAdopted lets a subclass mark the row. Clicks and long clicks do nothing here.
 */
package callara.client.android.petstar.ui.services.adopt.adapteritem;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.PetBean;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.utils.ViewUtils;
import callara.client.android.uilibrary.widget.RoundLetterView;
import callara.client.android.utils.Helper;
import callara.client.android.utils.TimeUtils;
import callara.client.android.utils.java.UriUtils;

import yourpet.client.android.corelibrary.ImageDisplayer;

public abstract class AdoptChoicePetItem extends AdapterItem<PetBean> {
    public SimpleDraweeView icon;
    public TextView name;
    public TextView age;
    public RoundLetterView type;

    @Override
    public int getLayoutResId() {
        return R.layout.adopt_choice_pet_list_item;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        icon = (SimpleDraweeView) root.findViewById(R.id.icon);
        name = (TextView) root.findViewById(R.id.nickname);
        age = (TextView) root.findViewById(R.id.age);
        type = (RoundLetterView) root.findViewById(R.id.type);
    }

    @Override
    public void onUpdateViews(PetBean model, int position) {
        super.onUpdateViews(model, position);
        String avatar = model.icon;
        if (!TextUtils.isEmpty(avatar) && avatar.indexOf("http") == 0) {
            avatar = ImageDisplayer.getWebP160PicUrl(avatar);
        }
        icon.setImageURI(UriUtils.parseUri(avatar));
        name.setText(model.name);
        age.setText(TimeUtils.getPetAge(model.birthday));
        ViewUtils.setRightDrawable(name, model.isBoy() ? R.drawable.space_pet_sex_boy : R.drawable.space_pet_sex_girl);
        // With no breed the badge is hidden.
        if(model.breed != null) {
            type.setVisibility(View.VISIBLE);
            type.setTitleText(model.breed.name);
            // The breed color string is parsed with the vi color resource as fallback, and the
            // same color is used for both the badge background and its title.
            type.setBackgroundColor(Helper.parseColor(model.breed.color, BaseApplication.app.getResources().getColor(R.color.vi)));
            type.setTitleColor(Helper.parseColor(model.breed.color, BaseApplication.app.getResources().getColor(R.color.vi)));
        } else {
            // Visibility is set in both branches, so the badge never keeps a state left over from
            // an earlier bind.
            type.setVisibility(View.GONE);
        }

        // Runs last, after every standard field is set, so a subclass can still change any of
        // them.
        checkAdopted(model, position);
    }

    /**
     * Subclass hook, called at the end of every onUpdateViews with the same model and position.
     */
    public abstract void checkAdopted(PetBean model, int position);

    @Override
    public void onClickItem(PetBean model, int position) {
    }

    @Override
    public void onLongClickItem(PetBean model, int position) {
    }
}
