/*
 * Renders a nearby-user row: the avatar, the nickname with a gender badge, a formatted distance,
 * an optional signature and a strip of up to four pet thumbnails. onBindViews looks up the views,
 * and onUpdateViews fills them and sets a fresh UserPetsAdapter on the strip. The shared
 * mOnItemClickListener turns taps on the strip into calls to the abstract onClickPet or
 * onClickMorePet. The adapter and the listener both read the item's model field, so a tap goes to
 * the user the row holds at that time.
 */
package callara.client.android.petstar.ui.users.adapteritem;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.NearUserBean;
import callara.client.android.library.bean.PetBean;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.publicview.UserAvatarView;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.utils.ViewUtils;
import callara.client.android.uilibrary.widget.SimpleListView;
import callara.client.android.utils.LocationUtils;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.java.UriUtils;

import java.util.ArrayList;
import java.util.List;

import yourpet.client.android.corelibrary.ImageDisplayer;

public abstract class NearUserItem extends AdapterItem<NearUserBean> {

    public UserAvatarView icon;

    public TextView nickname;

    public TextView distance;

    public TextView sign;

    public SimpleListView horizontalPetListLayout;

    /**
     * Position 3 is the more slot that UserPetsAdapter draws, so it maps to onClickMorePet; any
     * other position holds a PetBean from the adapter, which is cast and passed to onClickPet.
     */
    private SimpleListView.OnItemClickListener mOnItemClickListener = new SimpleListView.OnItemClickListener() {

        @Override
        public void onItemClick(Object item, View view, int position) {
            if (position == 3) {
                onClickMorePet(model);
            } else {
                onClickPet(model, (PetBean) item);
            }
        }
    };

    @Override
    public int getLayoutResId() {
        return R.layout.near_user_list_item;
    }

    @Override
    public void onBindViews(View view) {
        super.onBindViews(view);
        icon = (UserAvatarView) view.findViewById(R.id.icon);
        nickname = (TextView) view.findViewById(R.id.nickname);
        distance = (TextView) view.findViewById(R.id.distance);
        sign = (TextView) view.findViewById(R.id.sign);
        horizontalPetListLayout = (SimpleListView) view.findViewById(R.id.horizontal_pet_list);
        // Keeps 160 dp of the screen width back from the nickname; on a 1080-pixel screen where
        // 160 dp comes to 480 pixels, it stops at 600 pixels.
        nickname.setMaxWidth(ScreenUtils.getScreenWidth(BaseApplication.app) - ScreenUtils.dp2px(BaseApplication.app, 160));
    }

    @Override
    public void onUpdateViews(NearUserBean user, int position) {
        super.onUpdateViews(user, position);
        icon.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(user.icon)), user.isAuthFlag(), user.isAuthFlagSpecial());
        nickname.setText(user.nickName);
        ViewUtils.setRightDrawable(nickname, user.isBoy() ? R.drawable.icon_space_boy : R.drawable.icon_space_girl);
        // LocationUtils turns the raw distance value into the text shown.
        distance.setText(LocationUtils.covertSelfDistance(user.distance));
        // A null or empty signature hides the line instead of leaving a blank gap.
        if (TextUtils.isEmpty(user.signText)) {
            sign.setVisibility(View.GONE);
        } else {
            sign.setVisibility(View.VISIBLE);
            sign.setText(user.signText);
        }
        // With no pets the strip is only hidden and keeps its earlier adapter; otherwise a new
        // adapter and the click listener are set on every update so the thumbnails match this
        // user.
        if (user.pets == null || user.pets.isEmpty()) {
            horizontalPetListLayout.setVisibility(View.GONE);
        } else {
            horizontalPetListLayout.setVisibility(View.VISIBLE);
            horizontalPetListLayout.setDividerView(R.layout.simple_layout_divider);
            horizontalPetListLayout.setAdapter(new UserPetsAdapter());
            horizontalPetListLayout.setOnItemClickListener(mOnItemClickListener);
        }
    }

    @Override
    public void onClickItem(NearUserBean model, int position) {

    }

    @Override
    public void onLongClickItem(NearUserBean model, int position) {

    }

    public abstract void onClickMorePet(NearUserBean user);

    public abstract void onClickPet(NearUserBean user, PetBean pet);

    /**
     * Inner class so it can read the outer item's model; it copies up to four of that user's pets
     * when constructed, so later changes to the outer list are not seen.
     */
    private class UserPetsAdapter extends BaseAdapter {
        private List<PetBean> pets = new ArrayList<>();

        public UserPetsAdapter() {
            pets.clear();
            if (model.pets != null && !model.pets.isEmpty()) {
                for (PetBean pet : model.pets) {
                    pets.add(pet);
                    // Copying stops at four. With five pets, positions 0 to 2 show pets and
                    // position 3 shows the more icon; with two pets the count is 2 and no more
                    // icon appears.
                    if (pets.size() == 4) {
                        break;
                    }
                }
            }
        }

        @Override
        public int getCount() {
            return pets.size();
        }

        @Override
        public PetBean getItem(int position) {
            return pets.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every item reports the id 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View item;
            LinearLayout.LayoutParams layout;
            // The fourth slot shows a "more" icon instead of a pet
            if (position == 3) {
                // A new view is inflated on every call and convertView is ignored. Inflating with
                // a null parent leaves the view without layout params, which is why the null case
                // builds an img_size_26 square. The root of this layout must be an ImageView for
                // the cast below.
                item = LayoutInflater.from(BaseApplication.app).inflate(R.layout.space_pet_list_item_more, null);
                layout = (LinearLayout.LayoutParams) item.getLayoutParams();
                if (layout == null) {
                    layout = new LinearLayout.LayoutParams(BaseApplication.app.getResources().getDimensionPixelSize(R.dimen.img_size_26), BaseApplication.app
                            .getResources().getDimensionPixelSize(R.dimen.img_size_26));
                } else {
                    layout.width = BaseApplication.app.getResources().getDimensionPixelSize(R.dimen.img_size_26);
                    layout.height = BaseApplication.app.getResources().getDimensionPixelSize(R.dimen.img_size_26);
                }
                // The more slot gets no right margin, unlike the pet slots.
                item.setLayoutParams(layout);
                ((ImageView) item).setImageResource(R.drawable.icon_more_2);
            } else {
                // The root of this layout must be a SimpleDraweeView, because the pet image is set
                // through that cast.
                item = LayoutInflater.from(BaseApplication.app).inflate(R.layout.space_pet_list_item, null);
                layout = (LinearLayout.LayoutParams) item.getLayoutParams();
                if (layout == null) {
                    layout = new LinearLayout.LayoutParams(BaseApplication.app.getResources().getDimensionPixelSize(R.dimen.img_size_26), BaseApplication.app
                            .getResources().getDimensionPixelSize(R.dimen.img_size_26));
                } else {
                    layout.width = BaseApplication.app.getResources().getDimensionPixelSize(R.dimen.img_size_26);
                    layout.height = BaseApplication.app.getResources().getDimensionPixelSize(R.dimen.img_size_26);
                }
                // Pet thumbnails are spaced by margin_4 on the right, on top of the divider layout
                // set on the strip.
                layout.rightMargin = BaseApplication.app.getResources().getDimensionPixelSize(R.dimen.margin_4);
                item.setLayoutParams(layout);
                ((SimpleDraweeView) item).setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(pets.get(position).icon)));
            }
            return item;
        }
    }
}
