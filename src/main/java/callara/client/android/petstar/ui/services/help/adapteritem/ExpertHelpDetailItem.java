/*
 * Renders the header of a help-post detail list: author, location, time, text, review count,
 * attached images, the author's first pet with its care fields, and a list of related posts.
 * onBindViews looks up the views and creates the related-post adapter, onSetViews wires taps to
 * abstract hooks and attaches that adapter, and onUpdateViews pulls the post and the related list
 * from the subclass. Two inner adapters feed the image RecyclerView and the SimpleListView, and
 * taps in them go back through onClickImage and onSimListItemClick. The image list is configured
 * at most once, on the first update that sees images.
 */
package callara.client.android.petstar.ui.services.help.adapteritem;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.ExpertHelpBean;
import callara.client.android.library.bean.PetBean;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.adapteritem.WithLoadingViewHeadItem;
import callara.client.android.petstar.ui.publicview.UserAvatarView;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.stickyrecyclerview.GridSpacesItemDecoration;
import callara.client.android.uilibrary.stickyrecyclerview.ListDividerDecoration;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.widget.RoundLetterView;
import callara.client.android.uilibrary.widget.SimpleListView;
import callara.client.android.utils.Helper;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.TimeUtils;
import callara.client.android.utils.java.UriUtils;

import java.util.ArrayList;
import java.util.List;

import yourpet.client.android.corelibrary.ImageDisplayer;

/**
 * The subclass supplies the post and its related posts, and handles every tap, long press and
 * load-failure click.
 */
public abstract class ExpertHelpDetailItem extends WithLoadingViewHeadItem {

    private View rootLayout;
    private UserAvatarView iconView;
    private View petLayout;
    private TextView nameView;
    private TextView locationView;
    private TextView timeView;
    private TextView contentView;
    private TextView reviewNumView;

    private SimpleDraweeView petIconView;
    private ImageView petSexView;
    private TextView petNameView;
    private RoundLetterView petTypeView;
    private TextView petAgeView;
    private View petInfoLayout;

    private TextView immunity;
    private TextView inDisinfestation;
    private TextView outDisinfestation;
    private TextView sterilization;

    /**
     * Attached images; the layout manager, the decoration and the adapter are chosen on the first
     * update that has images.
     */
    private RecyclerView postDetailImagesRecyclerView;

    private View mRelativeHelpsContent;
    private SimpleListView mSimpleListView;
    /**
     * Created in onBindViews and attached to mSimpleListView in onSetViews, so onSetViews needs
     * onBindViews to have run first.
     */
    private HelpRelativeAdapter mAdapter;

    public ExpertHelpDetailItem(Context context, RecyclerView recyclerView) {
        super(context, recyclerView);
    }

    @Override
    public int getContentLayoutResId() {
        return R.layout.expert_help_detail_list_head;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);

        rootLayout = root.findViewById(R.id.root_layout);

        iconView = (UserAvatarView) root.findViewById(R.id.icon);
        petLayout = root.findViewById(R.id.pet_layout);
        nameView = (TextView) root.findViewById(R.id.name);
        locationView = (TextView) root.findViewById(R.id.location);
        timeView = (TextView) root.findViewById(R.id.time);
        contentView = (TextView) root.findViewById(R.id.content);
        reviewNumView = (TextView) root.findViewById(R.id.reviewNum);

        petIconView = (SimpleDraweeView) root.findViewById(R.id.pet_icon);
        petSexView = (ImageView) root.findViewById(R.id.pet_sex_icon);
        petNameView = (TextView) root.findViewById(R.id.pet_name);
        petTypeView = (RoundLetterView) root.findViewById(R.id.pet_type);
        petAgeView = (TextView) root.findViewById(R.id.pet_age);
        petInfoLayout = root.findViewById(R.id.pet_info_layout);
        immunity = (TextView) root.findViewById(R.id.immunity);
        inDisinfestation = (TextView) root.findViewById(R.id.inDisinfestation);
        outDisinfestation = (TextView) root.findViewById(R.id.outDisinfestation);
        sterilization = (TextView) root.findViewById(R.id.sterilization);

        postDetailImagesRecyclerView = (RecyclerView) root.findViewById(R.id.imgs_recycler_view);

        mRelativeHelpsContent = root.findViewById(R.id.relative_helps_content);
        mSimpleListView = (SimpleListView) root.findViewById(R.id.simple_list_view);

        mAdapter = new HelpRelativeAdapter();
    }

    @Override
    public void onSetViews() {
        super.onSetViews();

        // Taps on the avatar and the pet icon are routed to abstract hooks, so the subclass
        // decides what they open.
        iconView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                onClickUser();
            }
        });
        // A null item animator turns off the RecyclerView's default add and change animations for
        // the image list.
        postDetailImagesRecyclerView.setItemAnimator(null);
        // Name and pet name are capped at the screen width minus 130 dp and 210 dp; on a 1080 px
        // screen where dp2px(130) returns 390, the name stops at 690 px.
        nameView.setMaxWidth(ScreenUtils.getScreenWidth(BaseApplication.app) - ScreenUtils.dp2px(BaseApplication.app,130));
        petNameView.setMaxWidth(ScreenUtils.getScreenWidth(BaseApplication.app) - ScreenUtils.dp2px(BaseApplication.app,210));
        petIconView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                onClickPet();
            }
        });
        contentView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                onLongClickContent();
                // Returning true consumes the long press, so no ordinary click follows it on the
                // content text.
                return true;
            }
        });

        // The dashed divider layout is placed between related-post rows.
        mSimpleListView.setDividerView(R.layout.simple_layout_divider_dash);
        mSimpleListView.setAdapter(mAdapter);
        mSimpleListView.setOnItemClickListener(new SimpleListView.OnItemClickListener() {
            @Override
            public void onItemClick(Object item, View view, int position) {
                // The instanceof check also rules out null, so only ExpertHelpBean rows reach
                // onSimListItemClick.
                if (item != null && item instanceof ExpertHelpBean) {
                    onSimListItemClick((ExpertHelpBean) item);
                }
            }
        });
    }

    @Override
    public void onUpdateViews() {
        super.onUpdateViews();

        // The header shows only when the post and its user are both present; otherwise rootLayout
        // is hidden and no other view is touched.
        ExpertHelpBean expertHelpBean = getExpertHelpBean();
        if (expertHelpBean != null && expertHelpBean.user != null) {
            rootLayout.setVisibility(View.VISIBLE);
            reviewNumView.setText(String.valueOf(expertHelpBean.reviewCount));
            iconView.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(expertHelpBean.user.icon)),
                    expertHelpBean.user.isAuthFlag(), expertHelpBean.user.isAuthFlagSpecial());
            nameView.setText(expertHelpBean.user.nickName);
            // Location needs both a non-empty city name and a positive cityId; a user with a city
            // name but cityId 0 gets no location line.
            if (!TextUtils.isEmpty(expertHelpBean.user.cityName) && expertHelpBean.user.cityId > 0) {
                locationView.setText(expertHelpBean.user.cityName);
                locationView.setVisibility(View.VISIBLE);
            } else {
                locationView.setVisibility(View.GONE);
            }
            timeView.setText(TimeUtils.timeFormat(expertHelpBean.createTime));
            contentView.setText(expertHelpBean.content);
            // Related posts are read again from the subclass on every update. A null or empty list
            // hides the section, and a non-empty one replaces the adapter's rows.
            List<ExpertHelpBean> relativeExpertHelps = getRelativeExpertHelpBean();
            if (relativeExpertHelps == null || relativeExpertHelps.isEmpty()) {
                // HelpRelativeAdapter.setData ignores null, so this call leaves the adapter's
                // earlier rows in place while the section is hidden.
                mAdapter.setData(null);
                mRelativeHelpsContent.setVisibility(View.GONE);
            } else {
                mAdapter.setData(relativeExpertHelps);
                mRelativeHelpsContent.setVisibility(View.VISIBLE);
            }

            // No images hides the list. Otherwise setup runs only while imageRecyclerAdapter is
            // null, so later updates do not add another item decoration and leave the first image
            // list as it is.
            if (expertHelpBean.imageUrls == null || expertHelpBean.imageUrls.isEmpty()) {
                postDetailImagesRecyclerView.setVisibility(View.GONE);
            } else if (imageRecyclerAdapter == null){
                //设置图片列表
                if (expertHelpBean.imageUrls.size() > 4) {
                    // More than four images use a three-column grid spaced by margin_10; for
                    // example, 7 images fill rows of 3, 3 and 1. Four or fewer sit in one
                    // horizontal row with the item_decoration_h_8 divider.
                    postDetailImagesRecyclerView.setLayoutManager(new GridLayoutManager(BaseApplication.app, 3));
                    postDetailImagesRecyclerView.addItemDecoration(new GridSpacesItemDecoration(BaseApplication.app.getResources().getDimensionPixelSize(R.dimen.margin_10), 3));
                } else {
                    postDetailImagesRecyclerView.setLayoutManager(new LinearLayoutManager(BaseApplication.app, LinearLayoutManager.HORIZONTAL, false));
                    postDetailImagesRecyclerView.addItemDecoration(new ListDividerDecoration(BaseApplication.app, LinearLayoutManager.HORIZONTAL, R.drawable.item_decoration_h_8));
                }
                // The adapter starts empty and is filled by setData; once assigned, it also marks
                // the image list as configured.
                imageRecyclerAdapter = new ImageRecyclerAdapter(null);
                postDetailImagesRecyclerView.setAdapter(imageRecyclerAdapter);
                imageRecyclerAdapter.setData(expertHelpBean.imageUrls);
                postDetailImagesRecyclerView.setVisibility(View.VISIBLE);
            }

            // Pet details come from the first pet in the user's list; with a null or empty list
            // this whole block is skipped.
            if (expertHelpBean.user.pets != null && !expertHelpBean.user.pets.isEmpty()) {
                petLayout.setVisibility(View.VISIBLE);
                PetBean petBean = expertHelpBean.user.pets.get(0);
                petIconView.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(petBean.icon)));
                petNameView.setText(petBean.name);
                // Only isBoy() true gives the boy icon; every other case gets the girl icon.
                if(petBean.isBoy()){
                    petSexView.setBackgroundResource(R.drawable.space_pet_sex_boy);
                }
                else {
                    petSexView.setBackgroundResource(R.drawable.space_pet_sex_girl);
                }
                // The breed tag is set only when a breed exists; its color string is parsed with 0
                // as the background fallback and Color.BLACK as the title fallback.
                if (petBean.breed != null) {
                    petTypeView.setTitleText(petBean.breed.name);
                    petTypeView.setBackgroundColor(Helper.parseColor(petBean.breed.color, 0));
                    petTypeView.setTitleColor(Helper.parseColor(petBean.breed.color, Color.BLACK));
                }
                petAgeView.setText(TimeUtils.getPetAge(petBean.birthday));
                petInfoLayout.setVisibility(View.VISIBLE);
                // Each care field from the post is shown with its text when non-empty and set to
                // GONE otherwise.
                if (TextUtils.isEmpty(expertHelpBean.getImmunity())) {
                    immunity.setVisibility(View.GONE);
                } else {
                    immunity.setVisibility(View.VISIBLE);
                    immunity.setText(expertHelpBean.getImmunity());
                }
                if (TextUtils.isEmpty(expertHelpBean.getInDisinfestation())) {
                    inDisinfestation.setVisibility(View.GONE);
                } else {
                    inDisinfestation.setVisibility(View.VISIBLE);
                    inDisinfestation.setText(expertHelpBean.getInDisinfestation());
                }
                if (TextUtils.isEmpty(expertHelpBean.getOutDisinfestation())) {
                    outDisinfestation.setVisibility(View.GONE);
                } else {
                    outDisinfestation.setVisibility(View.VISIBLE);
                    outDisinfestation.setText(expertHelpBean.getOutDisinfestation());
                }
                if (TextUtils.isEmpty(expertHelpBean.getSterilization())) {
                    sterilization.setVisibility(View.GONE);
                } else {
                    sterilization.setVisibility(View.VISIBLE);
                    sterilization.setText(expertHelpBean.getSterilization());
                }
            }
        } else {
            rootLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public abstract void onClickLoadFailView();

    /**
     * Receives the related post that was tapped in the SimpleListView.
     */
    public abstract void onSimListItemClick(ExpertHelpBean expertHelpBean);

    /**
     * Returning null, or a post whose user is null, hides the whole header.
     */
    public abstract ExpertHelpBean getExpertHelpBean();

    /**
     * Returning null or an empty list hides the related-posts section.
     */
    public abstract List<ExpertHelpBean> getRelativeExpertHelpBean();

    public abstract void onClickUser();

    public abstract void onClickPet();

    public abstract void onLongClickContent();

    /**
     * Receives the image string as stored in imageUrls, before any WebP rewrite, together with its
     * position.
     */
    public abstract void onClickImage(String imageUrl, int position);

    /**
     * Null until the first update with images; it doubles as the flag that the image list has been
     * configured.
     */
    private ImageRecyclerAdapter imageRecyclerAdapter;
    private class ImageRecyclerAdapter extends CommonRcvAdapter<String> {

        protected ImageRecyclerAdapter(List<String> data) {
            super(data);
        }

        @Override
        public AdapterItem<String> onCreateItem(int itemViewType) {
            // Each image cell is a fixed 64 dp square, and its Fresco request is resized to the
            // same 64 dp, so the decoded bitmap is no larger than the cell.
            return new AdapterItem<String>() {
                public SimpleDraweeView img;

                @Override
                public int getLayoutResId() {
                    return R.layout.expert_help_detail_list_item_image_item;
                }

                @Override
                public void onBindViews(View root) {
                    super.onBindViews(root);
                    img = (SimpleDraweeView) root.findViewById(R.id.img);
                    img.setLayoutParams(new RelativeLayout.LayoutParams(ScreenUtils.dp2px(BaseApplication.app, 64), ScreenUtils.dp2px(BaseApplication.app, 64)));
                }

                @Override
                public void onUpdateViews(String model, int position) {
                    super.onUpdateViews(model, position);
                    Uri imageUri;
                    // Strings starting with "http", which also covers https, go through
                    // getWebP160PicUrl; any other string is parsed as it is.
                    if (model.startsWith("http")) {
                        imageUri = UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(model.toString()));
                    } else {
                        imageUri = UriUtils.parseUri(model);
                    }
                    // When parsing yields null, the cell is cleared with Uri.EMPTY instead of
                    // building a request.
                    if (imageUri != null) {
                        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(imageUri)
                                .setResizeOptions(new ResizeOptions(ScreenUtils.dp2px(BaseApplication.app, 64), ScreenUtils.dp2px(BaseApplication.app, 64)))
                                .build();
                        // Passing the old controller lets Fresco reuse it when the cell is bound
                        // again.
                        DraweeController controller = Fresco.newDraweeControllerBuilder()
                                .setImageRequest(imageRequest)
                                .setOldController(img.getController())
                                .build();
                        img.setController(controller);
                    } else {
                        img.setImageURI(Uri.EMPTY);
                    }
                }

                @Override
                public void onClickItem(String model, int position) {
                    // A tap passes the raw model string and its position up to onClickImage.
                    onClickImage(model, position);
                }

                @Override
                public void onLongClickItem(String model, int position) {

                }
            };
        }
    }

    private class HelpRelativeAdapter extends BaseAdapter {

        /**
         * Rows are copied into this list with addAll, so later changes to the caller's list do not
         * show here until setData runs again.
         */
        private List<ExpertHelpBean> helpBeanList = new ArrayList<>();
        private LayoutInflater inflate;

        public HelpRelativeAdapter() {
            inflate = LayoutInflater.from(BaseApplication.app);
        }

        public void setData(List<ExpertHelpBean> relativeBeanList) {
            // Null or empty input is ignored, so the previous rows and count stay.
            if (relativeBeanList != null && !relativeBeanList.isEmpty()) {
                helpBeanList.clear();
                helpBeanList.addAll(relativeBeanList);
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return helpBeanList.size();
        }

        @Override
        public ExpertHelpBean getItem(int position) {
            return helpBeanList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call; passing mSimpleListView with false gives the
            // row that parent's layout params without attaching it.
            View view = inflate.inflate(R.layout.item_expert_help_relative_list, mSimpleListView, false);
            ItemViewHolder holder = new ItemViewHolder(view);
            view.setTag(holder);
            ExpertHelpBean bean = getItem(position);
            holder.title.setText(bean.title);
            return view;
        }
    }

    /**
     * Holds the title view of one related-post row.
     */
    private class ItemViewHolder {
        public TextView title;

        public ItemViewHolder(View view) {
            this.title = (TextView) view.findViewById(R.id.title);
        }
    }

}
