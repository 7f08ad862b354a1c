/*
 * Binds one pet to a list row. onBindViews looks up the row's views once and caps the name width,
 * then onUpdateViews fills those views from a PetBean for each position. Subclasses answer
 * isChooseMode and getChoosePetId, which decide whether the right icon is a check mark on one
 * selected pet or the same icon on every row. Subclasses also override the empty click handlers to
 * react to taps.
 */
package callara.client.android.petstar.ui.pet.adapteritem;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.PetBean;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.utils.ViewUtils;
import callara.client.android.uilibrary.widget.RoundLetterView;
import callara.client.android.utils.Helper;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.TimeUtils;
import callara.client.android.utils.java.UriUtils;

import yourpet.client.android.corelibrary.ImageDisplayer;

public abstract class PetItem extends AdapterItem<PetBean> {
    public SimpleDraweeView icon;
    public TextView name;
    public TextView age;
    public ImageView rightIcon;
    public RoundLetterView type;

    @Override
    public int getLayoutResId() {
        return R.layout.pet_list_item;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        icon = (SimpleDraweeView) root.findViewById(R.id.icon);
        name = (TextView) root.findViewById(R.id.nickname);
        age = (TextView) root.findViewById(R.id.age);
        type = (RoundLetterView) root.findViewById(R.id.type);
        rightIcon = (ImageView) root.findViewById(R.id.right_point_icon);

        // The name may use the screen width less 140 dp. On a 1080 px screen at 3x density, 140 dp
        // is 420 px, so the name is capped at 660 px.
        name.setMaxWidth(ScreenUtils.getScreenWidth(BaseApplication.app) - ScreenUtils.dp2px(BaseApplication.app, 140.0F));
    }

    @Override
    public void onUpdateViews(PetBean model, int position) {
        super.onUpdateViews(model, position);
        String avatar = model.icon;
        // Only addresses that start with "http" are rewritten through getWebP160PicUrl. Empty
        // values and any other strings go to parseUri unchanged.
        if (!TextUtils.isEmpty(avatar) && avatar.indexOf("http") == 0) {
            avatar = ImageDisplayer.getWebP160PicUrl(avatar);
        }
        icon.setImageURI(UriUtils.parseUri(avatar));
        name.setText(model.name);
        ViewUtils.setRightDrawable(name, model.isBoy() ? R.drawable.space_pet_sex_boy : R.drawable.space_pet_sex_girl);
        age.setText(TimeUtils.getPetAge(model.birthday));

        // Without a breed, the tag is hidden. Background and title
        // use the same colour, with 0 if parsing fails.
        if (model.breed != null) {
            type.setVisibility(View.VISIBLE);
            type.setTitleText(model.breed.name);
            type.setBackgroundColor(Helper.parseColor(model.breed.color, 0));
            type.setTitleColor(Helper.parseColor(model.breed.color, 0));
        } else {
            type.setVisibility(View.GONE);
        }

        // In choose mode the check mark appears only on the row whose id equals getChoosePetId,
        // and every other row hides the icon. Outside choose mode every row shows
        // icon_point_newpaget.
        if (isChooseMode()) {
            if (getChoosePetId() == model.id) {
                rightIcon.setVisibility(View.VISIBLE);
                rightIcon.setBackgroundResource(R.drawable.space_gender_check_light);
            } else {
                rightIcon.setVisibility(View.GONE);
            }
        } else {
            rightIcon.setVisibility(View.VISIBLE);
            rightIcon.setBackgroundResource(R.drawable.icon_point_newpaget);
        }
    }

    /**
     * Taps and long presses do nothing here; subclasses override these to act on the row's
     * PetBean.
     */
    @Override
    public void onClickItem(PetBean model, int position) {

    }

    @Override
    public void onLongClickItem(PetBean model, int position) {

    }

    /**
     * Both abstract methods are read on every update, so a change in mode shows once the rows are
     * rebound.
     */
    public abstract boolean isChooseMode();

    public abstract long getChoosePetId();
}
