/*
 * Renders a recommended-user row: the avatar, the nickname with a gender badge, an optional city
 * and up to four pet thumbnails in a UserPetListView. onBindViews finds the views and limits the
 * pet list to four entries. onUpdateViews clears the list, then fills it through a new
 * UserPetsAdapter built from the item's model field. Unlike the nearby row, no pet tap listener is
 * set, and row clicks and long clicks do nothing.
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
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.publicview.UserAvatarView;
import callara.client.android.petstar.ui.publicview.UserPetListView;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.utils.ViewUtils;
import callara.client.android.utils.java.UriUtils;

import java.util.ArrayList;
import java.util.List;

import yourpet.client.android.corelibrary.ImageDisplayer;

public class RecommentUserItem extends AdapterItem<UserBean> {

    public UserAvatarView icon;

    public TextView nickname;

    public TextView location;

    public UserPetListView horizontalPetListLayout;

    @Override
    public int getLayoutResId() {
        return R.layout.recomment_user_list_item;
    }

    @Override
    public void onBindViews(View view) {
        super.onBindViews(view);
        icon = (UserAvatarView) view.findViewById(R.id.icon);
        nickname = (TextView) view.findViewById(R.id.nickname);
        location = (TextView) view.findViewById(R.id.location);
        horizontalPetListLayout = (UserPetListView) view.findViewById(R.id.horizontal_pet_list);
        // Set once per view; the adapter below also trims its copy to four pets, so both limits
        // match.
        horizontalPetListLayout.setMaxCount(4);
    }

    @Override
    public void onUpdateViews(UserBean user, int position) {
        super.onUpdateViews(user, position);
        icon.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(user.icon)), user.isAuthFlag(), user.isAuthFlagSpecial());
        nickname.setText(user.nickName);
        ViewUtils.setRightDrawable(nickname, user.isBoy() ? R.drawable.icon_space_boy : R.drawable.icon_space_girl);
        // A city shows only when it has both a non-empty name and a positive id; a name with id 0
        // stays hidden.
        if (!TextUtils.isEmpty(user.cityName) && user.cityId > 0) {
            location.setText(user.cityName);
            location.setVisibility(View.VISIBLE);
        } else {
            location.setVisibility(View.GONE);
        }
        // Old child views are removed before the visibility and adapter are decided, so a user
        // without pets leaves no thumbnails behind.
        horizontalPetListLayout.removeAllViews();
        if (user.pets == null || user.pets.isEmpty()) {
            horizontalPetListLayout.setVisibility(View.GONE);
        } else {
            horizontalPetListLayout.setVisibility(View.VISIBLE);
            horizontalPetListLayout.setDividerView(R.layout.simple_layout_divider);
            horizontalPetListLayout.setAdapter(new UserPetsAdapter());
        }
    }

    @Override
    public void onClickItem(UserBean model, int position) {

    }

    @Override
    public void onLongClickItem(UserBean model, int position) {

    }

    /**
     * Copies at most four pets from the outer item's model when constructed, and draws each slot
     * as a fresh view.
     */
    private class UserPetsAdapter extends BaseAdapter {
        /**
         * One inflater per adapter, reused by every getView call.
         */
        private LayoutInflater layoutInflater = LayoutInflater.from(BaseApplication.app);
        private List<PetBean> pets;

        public UserPetsAdapter() {
            if (pets != null) {
                pets.clear();
            } else {
                pets = new ArrayList<PetBean>();
            }
            if (model.pets != null && !model.pets.isEmpty()) {
                for (PetBean pet : model.pets) {
                    pets.add(pet);
                    // With six pets the copy stops at four, so getCount is 4: three pet images
                    // plus the more icon at position 3.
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
                // A new view is inflated on every call, and convertView is not reused. Inflating
                // without a parent leaves getLayoutParams null, so the branch below supplies an
                // img_size_26 square. The root of this layout must be an ImageView for the cast
                // that sets the icon.
                item = layoutInflater.inflate(R.layout.space_pet_list_item_more, null);
                layout = (LinearLayout.LayoutParams) item.getLayoutParams();
                if (layout == null) {
                    layout = new LinearLayout.LayoutParams(BaseApplication.app.getResources().getDimensionPixelSize(R.dimen.img_size_26), BaseApplication.app
                            .getResources().getDimensionPixelSize(R.dimen.img_size_26));
                } else {
                    layout.width = BaseApplication.app.getResources().getDimensionPixelSize(R.dimen.img_size_26);
                    layout.height = BaseApplication.app.getResources().getDimensionPixelSize(R.dimen.img_size_26);
                }
                // The more icon takes no right margin; only pet slots get margin_4.
                item.setLayoutParams(layout);
                ((ImageView) item).setImageResource(R.drawable.icon_more);
            } else {
                // The root of this layout must be a SimpleDraweeView, because the pet image is set
                // through that cast.
                item = layoutInflater.inflate(R.layout.space_pet_list_item, null);
                layout = (LinearLayout.LayoutParams) item.getLayoutParams();
                if (layout == null) {
                    layout = new LinearLayout.LayoutParams(BaseApplication.app.getResources().getDimensionPixelSize(R.dimen.img_size_26), BaseApplication.app
                            .getResources().getDimensionPixelSize(R.dimen.img_size_26));
                } else {
                    layout.width = BaseApplication.app.getResources().getDimensionPixelSize(R.dimen.img_size_26);
                    layout.height = BaseApplication.app.getResources().getDimensionPixelSize(R.dimen.img_size_26);
                }
                layout.rightMargin = BaseApplication.app.getResources().getDimensionPixelSize(R.dimen.margin_4);
                item.setLayoutParams(layout);
                ((SimpleDraweeView) item).setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(pets.get(position).icon)));
            }
            return item;
        }
    }
}
