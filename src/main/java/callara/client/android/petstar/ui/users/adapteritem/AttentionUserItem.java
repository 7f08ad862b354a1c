/*
 * Row for a followed user: an avatar, the nickname with a gender icon, an optional city, a strip
 * of up to four pet slots and an optional "more" entry, each reported through abstract callbacks.
 * onBindViews finds the views and wires the more entry. onUpdateViews rebinds everything from an
 * AttentionUserBean and builds a fresh UserPetsAdapter from the bound model each time. The
 * subclass decides, for each position, whether the more entry shows, and a tap on a pet passes the
 * bound row model together with the tapped PetBean.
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
import callara.client.android.library.bean.AttentionUserBean;
import callara.client.android.library.bean.PetBean;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.publicview.UserAvatarView;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.ViewUtils;
import callara.client.android.uilibrary.widget.SimpleListView;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.java.UriUtils;

import java.util.ArrayList;
import java.util.List;

import yourpet.client.android.corelibrary.ImageDisplayer;

public abstract class AttentionUserItem extends AdapterItem<AttentionUserBean> {
    public UserAvatarView icon;
    public TextView name;
    public TextView location;
    public SimpleListView horizontalPetListLayout;
    public View moreLayout;

    @Override
    public int getLayoutResId() {
        return R.layout.user_list_item;
    }

    @Override
    public void onBindViews(View view) {
        super.onBindViews(view);
        icon = (UserAvatarView) view.findViewById(R.id.icon);
        name = (TextView) view.findViewById(R.id.nickname);
        location = (TextView) view.findViewById(R.id.location);
        horizontalPetListLayout = (SimpleListView) view.findViewById(R.id.horizontal_pet_list);
        moreLayout = view.findViewById(R.id.more_layout);

        // The more entry is wired once, when the views are bound; its listener takes no model, so
        // onClickMoreCommon receives no row data.
        moreLayout.setOnClickListener(onClickListener);
    }

    @Override
    public void onSetViews() {
        super.onSetViews();
        // Reserves 140dp of the screen width for the rest of the row; for example, 1080px at
        // density 3 gives 1080 - 420 = 660px for the name.
        name.setMaxWidth(ScreenUtils.getScreenWidth(BaseApplication.app
        ) - ScreenUtils.dp2px(BaseApplication.app, 140));
    }

    @Override
    public void onUpdateViews(AttentionUserBean model, int position) {
        super.onUpdateViews(model, position);
        icon.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(model.user.icon)), model.user.isAuthFlag(), model.user.isAuthFlagSpecial());
        name.setText(model.user.nickName);
        ViewUtils.setRightDrawable(name, model.user.isBoy() ? R.drawable.icon_space_boy : R.drawable.icon_space_girl);
        if (!TextUtils.isEmpty(model.user.cityName) && model.user.cityId > 0) {
            location.setText(model.user.cityName);
            location.setVisibility(View.VISIBLE);
        } else {
            location.setVisibility(View.GONE);
        }
        // Old pet views are cleared on every bind, including when the new user has no pets and the
        // strip is only hidden.
        horizontalPetListLayout.removeAllViews();
        if (model.user.pets == null || model.user.pets.isEmpty()) {
            horizontalPetListLayout.setVisibility(View.GONE);
        } else {
            horizontalPetListLayout.setVisibility(View.VISIBLE);
            horizontalPetListLayout.setDividerView(R.layout.simple_layout_divider);
            // A new adapter is made on each bind; its constructor reads the inherited model field,
            // not the model parameter passed to this method.
            horizontalPetListLayout.setAdapter(new UserPetsAdapter());
            horizontalPetListLayout.setOnItemClickListener(onItemClickListener);
        }

        // The subclass decides visibility for each position on every bind, so a reused row takes
        // on the state of its new position.
        if (isShowClickMoreCommon(position)) {
            moreLayout.setVisibility(View.VISIBLE);
        } else {
            moreLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClickItem(AttentionUserBean model, int position) {

    }

    @Override
    public void onLongClickItem(AttentionUserBean model, int position) {

    }

    public abstract boolean isShowClickMoreCommon(int position);

    public abstract void onClickMoreCommon();

    private SimpleListView.OnItemClickListener onItemClickListener = new SimpleListView.OnItemClickListener() {

        @Override
        public void onItemClick(Object model, View view, int position) {
            // Pet taps are dropped while no row model is bound; otherwise the row model, the
            // tapped pet and its index in the strip go to onClickPet.
            if (AttentionUserItem.this.model != null) {
                onClickPet(AttentionUserItem.this.model, (PetBean) model, position);
            }
        }
    };

    public abstract void onClickPet(AttentionUserBean model, PetBean pet, int position);

    private OnClickListener onClickListener = new OnClickListener() {
        @Override
        public void onClickNotFast(View v) {
            onClickMoreCommon();
        }
    };

    /**
     * Feeds the pet strip: it holds at most four pets, taken in order from the bound user's list,
     * and getView draws the first three as thumbnails and the fourth slot as a fixed more icon.
     */
    private class UserPetsAdapter extends BaseAdapter {
        private LayoutInflater layoutInflater;
        private List<PetBean> pets;

        public UserPetsAdapter() {
            super();
            layoutInflater = LayoutInflater.from(BaseApplication.app);
            if (pets != null) {
                pets.clear();
            } else {
                pets = new ArrayList<>();
            }
            // Copying stops at four pets: a user with 6 pets yields 4 entries (three thumbnails
            // plus the more icon), and a user with 3 pets yields 3 thumbnails and no icon.
            if (model.user.pets != null && !model.user.pets.isEmpty()) {
                for (PetBean pet : model.user.pets) {
                    pets.add(pet);
                    if (pets.size() == 4) {
                        break;
                    }
                }
            }
        }

        @Override
        public int getCount() {
            return this.pets.size();
        }

        @Override
        public PetBean getItem(int index) {
            return this.pets.get(index);
        }

        @Override
        public long getItemId(int position) {
            // Every item reports id 0, so ids cannot tell the pets apart.
            return 0;
        }

        @Override
        @SuppressWarnings({"deprecation", "unused"})
        public View getView(int i, View convertView, ViewGroup parent) {
            View view = null;
            // Positions 0 to 2 get a pet thumbnail and position 3 gets the more icon; the pet
            // stored at index 3 is never drawn, though getItem still returns it.
            if (i < 3) {
                SimpleDraweeView itemView = (SimpleDraweeView) this.layoutInflater
                        .inflate(R.layout.space_pet_list_item, null);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) itemView.getLayoutParams();
                // Inflating with a null parent yields a view without layout params, so a square
                // sized by img_size_26 is built here; otherwise the existing params are resized to
                // the same square.
                if (layoutParams == null) {
                    layoutParams = new LinearLayout.LayoutParams(BaseApplication.app
                            .getResources().getDimensionPixelSize(R.dimen.img_size_26),
                            BaseApplication.app.getResources().getDimensionPixelSize(R.dimen.img_size_26));
                } else {
                    layoutParams.width = BaseApplication.app.getResources().getDimensionPixelSize(R.dimen.img_size_26);
                    layoutParams.height = BaseApplication.app.getResources()
                            .getDimensionPixelSize(R.dimen.img_size_26);
                }
                layoutParams.rightMargin = BaseApplication.app.getResources()
                        .getDimensionPixelSize(R.dimen.margin_4);
                itemView.setLayoutParams(layoutParams);
                String url = pets.get(i).icon;
                // Only values that start with "http" are turned into a sized thumbnail URL; any
                // other value goes to parseUri unchanged.
                if (!TextUtils.isEmpty(url) && url.indexOf("http") == 0) {
                    url = ImageDisplayer.getS60PicUrl(url);
                }
                itemView.setImageURI(UriUtils.parseUri(url));
                view = itemView;
            } else {
                ImageView viewExtend = (ImageView) this.layoutInflater
                        .inflate(R.layout.space_pet_list_item_more, null);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) viewExtend.getLayoutParams();
                if (layoutParams == null) {
                    layoutParams = new LinearLayout.LayoutParams(BaseApplication.app
                            .getResources().getDimensionPixelSize(R.dimen.img_size_26),
                            BaseApplication.app.getResources().getDimensionPixelSize(R.dimen.img_size_26));
                } else {
                    layoutParams.width = BaseApplication.app.getResources().getDimensionPixelSize(R.dimen.img_size_26);
                    layoutParams.height = BaseApplication.app.getResources().getDimensionPixelSize(R.dimen.img_size_26);
                }
                viewExtend.setLayoutParams(layoutParams);
                // The more slot always shows the same drawable, whatever pet sits at that index.
                viewExtend.setImageResource(R.drawable.icon_more);
                view = viewExtend;
            }
            return view;
        }

    }
}
