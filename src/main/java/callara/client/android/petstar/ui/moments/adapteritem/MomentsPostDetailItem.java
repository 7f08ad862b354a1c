/*
 * Renders the header of a moment post's detail page from the post the subclass returns: author
 * avatar and name, creation time, view and review counts, text, images and an optional circle row.
 * The views are found once in onBindViews, listeners are attached in onSetViews, and onUpdateViews
 * refills the views on each refresh, doing nothing while getMomentsPostBean returns null. Taps and
 * long presses are not handled here but passed to abstract callbacks, so each subclass decides
 * what a click on the user, circle, image or text does. Images go into a vertical SimpleListView
 * through a nested adapter that sizes each image from its stored dimensions and loads it with
 * Fresco.
 */
package callara.client.android.petstar.ui.moments.adapteritem;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.ImageUrlBean;
import callara.client.android.library.bean.MomentsPostBean;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.adapteritem.WithLoadingViewHeadItem;
import callara.client.android.petstar.ui.publicview.UserAvatarView;
import callara.client.android.uilibrary.adapter.CommonAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.ViewUtils;
import callara.client.android.uilibrary.widget.SimpleListView;
import callara.client.android.utils.LogUtils;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.TimeUtils;
import callara.client.android.utils.java.UriUtils;

import java.util.List;

import yourpet.client.android.corelibrary.ImageDisplayer;

public abstract class MomentsPostDetailItem extends WithLoadingViewHeadItem {

    public MomentsPostDetailItem(Context context, RecyclerView recyclerView) {
        super(context, recyclerView);
    }

    @Override
    public int getContentLayoutResId() {
        return R.layout.moments_post_detail_head;
    }

    private UserAvatarView icon;
    private TextView name;
    private TextView time;
    private TextView content;
    private SimpleListView imgs;
    private SimpleDraweeView infoIcon;
    private TextView infoName;
    private TextView watchNum;
    private TextView reviewNum;

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        icon = (UserAvatarView) root.findViewById(R.id.icon);
        name = (TextView) root.findViewById(R.id.name);
        time = (TextView) root.findViewById(R.id.time);
        content = (TextView) root.findViewById(R.id.content);
        imgs = (SimpleListView) root.findViewById(R.id.imgs);
        infoIcon = (SimpleDraweeView) root.findViewById(R.id.info_icon);
        infoName = (TextView) root.findViewById(R.id.info_name);
        watchNum = (TextView) root.findViewById(R.id.tv_watch_num);
        reviewNum = (TextView) root.findViewById(R.id.tv_review_num);
    }

    @Override
    public void onSetViews() {
        super.onSetViews();
        // The loading view takes the same grey as the page background.
        getLoadingView().setLoadingViewBackgroundColor(getLoadingView().getResources().getColor(R.color.page_grey_bg));

        // vertical
        imgs.setOrientation(LinearLayout.VERTICAL);
        // The list reports the tapped row's position, which is the image's index in the post's
        // imageUrls because the adapter is filled from that list in order.
        imgs.setOnItemClickListener(new SimpleListView.OnItemClickListener() {
            @Override
            public void onItemClick(Object sender, View itemView, int position) {
                onClickImage(position);
            }
        });

        icon.setOnClickListener(mUserOnClickListener);
        name.setOnClickListener(mUserOnClickListener);
        // Returning true marks the long press as consumed.
        content.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                onLongClickContent();
                return true;
            }
        });
    }

    /**
     * This listener is attached only in onUpdateViews, and only when the circle row is shown; the
     * library listener calls onClickNotFast rather than onClick.
     */
    private OnClickListener mCircleOnClickListener = new OnClickListener() {
        @Override
        public void onClickNotFast(View v) {
            onClickCircle();
        }
    };

    /**
     * Shared by the avatar and the name, so a tap on either reaches onClickUser.
     */
    private OnClickListener mUserOnClickListener = new OnClickListener() {
        @Override
        public void onClickNotFast(View v) {
            onClickUser();
        }
    };

    /**
     * Created on the first update whose post has images; later updates find it non-null and reuse
     * it as it is.
     */
    private ImageRecyclerAdapter imageRecyclerAdapter;

    @Override
    public void onUpdateViews() {
        super.onUpdateViews();
        MomentsPostBean momentsPostBean = getMomentsPostBean();
        if(momentsPostBean != null) {
            time.setText(TimeUtils.timeFormat(momentsPostBean.createTime));
            watchNum.setText(String.valueOf(momentsPostBean.pageViews));
            reviewNum.setText(String.valueOf(momentsPostBean.reviewCount));
            // TextUtils.isEmpty is true for both null and zero-length text, so a post with no text
            // hides the content view entirely.
            if(TextUtils.isEmpty(momentsPostBean.content)) {
                content.setVisibility(View.GONE);
            } else {
                content.setVisibility(View.VISIBLE);
                content.setText(momentsPostBean.content);
            }
            if(momentsPostBean.hasImage()) {
                // The data is handed to the adapter only when the adapter is first built.
                if(imageRecyclerAdapter == null) {
                    imageRecyclerAdapter = new ImageRecyclerAdapter(null);
                    imageRecyclerAdapter.setData(momentsPostBean.imageUrls);
                    imgs.setAdapter(imageRecyclerAdapter);
                    imgs.setVisibility(View.VISIBLE);
                }
            } else {
                imgs.setVisibility(View.GONE);
            }

            // With no user on the post, the avatar and name keep whatever they showed before.
            if(momentsPostBean.user != null) {
                // The avatar uses the 160 WebP variant of the user's icon URL, and the two flags
                // tell the avatar view which authentication mark to draw.
                icon.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(momentsPostBean.user.icon)), momentsPostBean.user.isAuthFlag(), momentsPostBean.user.isAuthFlagSpecial());
                name.setText(momentsPostBean.user.getDisplayName());
            }
            // The circle row shows only when the subclass enables it and the post has a circle;
            // otherwise both its views are hidden.
            if(isShowCircleInfo() && momentsPostBean.circle != null) {
                infoIcon.setVisibility(View.VISIBLE);
                infoName.setVisibility(View.VISIBLE);
                infoIcon.setImageURI(UriUtils.parseUri(ImageDisplayer.getS60PicUrl(momentsPostBean.circle.icon)));
                infoName.setText(momentsPostBean.circle.circleName);
                infoIcon.setOnClickListener(mCircleOnClickListener);
                infoName.setOnClickListener(mCircleOnClickListener);
            } else {
                infoIcon.setVisibility(View.GONE);
                infoName.setVisibility(View.GONE);
            }
        }
    }

    public abstract boolean isShowCircleInfo();

    /**
     * May return null, in which case onUpdateViews leaves every view unchanged.
     */
    public abstract MomentsPostBean getMomentsPostBean();

    public abstract void onClickCircle();

    public abstract void onClickUser();

    /**
     * Receives the index of the tapped image in the post's imageUrls list.
     */
    public abstract void onClickImage(int position);

    public abstract void onLongClickContent();

    /**
     * Built with null data and filled later through setData by onUpdateViews; item clicks are left
     * to the list's own listener.
     */
    private static class ImageRecyclerAdapter extends CommonAdapter<ImageUrlBean> {

        protected ImageRecyclerAdapter(List<ImageUrlBean> data) {
            super(data);
        }

        @Override
        public AdapterItem<ImageUrlBean> onCreateItem(int attachType) {
            return new AdapterItem<ImageUrlBean>() {

                public SimpleDraweeView img;

                @Override
                public int getLayoutResId() {
                    return R.layout.moments_post_detail_list_item_image_item;
                }

                @Override
                public void onBindViews(View root) {
                    super.onBindViews(root);
                    img = (SimpleDraweeView) root.findViewById(R.id.img);
                }

                @Override
                public void onUpdateViews(ImageUrlBean model, int position) {
                    super.onUpdateViews(model, position);
                    // Index 0 is treated as the width and index 1 as the height; both are compared
                    // against pixel sizes from ScreenUtils.
                    int[] size = model.getSize();
                    ViewGroup.LayoutParams layoutParams = img.getLayoutParams();
                    // A missing dimension gives a fixed 128dp square and keeps the ratios below
                    // from dividing by zero. Otherwise, on a 1080px screen at density 3 the limit
                    // is 1080 - 72 = 1008: a 1200x800 image fills the width with ratio 1.5, while
                    // a 600x900 image stays 600px wide with ratio about 0.667.
                    if (size[0] == 0 || size[1] == 0) {
                        layoutParams.width = ScreenUtils.dp2px(BaseApplication.app, 128);
                        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        img.setAspectRatio(1);
                    } else if (size[0] > ScreenUtils.getScreenWidth(BaseApplication.app) - ScreenUtils.dp2px(BaseApplication.app, 24)) {
                        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        img.setAspectRatio(size[0] * 1f / size[1]);
                    } else {
                        layoutParams.width = size[0];
                        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        img.setAspectRatio(size[0] * 1f / size[1]);
                    }
                    img.setLayoutParams(layoutParams);
                    Uri imageUri;
                    // Values starting with "http" (https included) go through the WebP URL helper;
                    // any other value, such as a local path, is parsed as it is.
                    if(model.image != null && model.image.startsWith("http")) {
                        imageUri = UriUtils.parseUri(ImageDisplayer.getWebPPicUrl(model.image));
                    } else {
                        imageUri = UriUtils.parseUri(model.image);
                    }
                    // The placeholder is set before the request starts, so it is already in place
                    // while the image loads or if loading fails.
                    setDefaultImage(size[0]);
                    if(imageUri != null) {
                        ImageRequest imageRequest = ImageRequestBuilder
                                .newBuilderWithSource(imageUri)
                                .build();
                        // Passing the view's current controller lets Fresco reuse it when a
                        // recycled item gets a new image.
                        DraweeController controller = Fresco.newDraweeControllerBuilder()
                                .setImageRequest(imageRequest)
                                .setOldController(img.getController())
                                .build();
                        img.setController(controller);
                    } else {
                        // With no usable URI, an empty one is set so the view drops the previous
                        // image and shows the placeholder.
                        img.setImageURI(Uri.EMPTY);
                    }
                }

                // Picks the placeholder and failure drawables from ViewUtils by the image width.
                // It builds a full hierarchy with centred images on a grey background if the view
                // has none, and otherwise swaps only the two drawables; any exception is printed
                // and swallowed so the image load still goes ahead.
                private void setDefaultImage(int width) {
                    try {
                        GenericDraweeHierarchy genericDraweeHierarchy = img.getHierarchy();
                        if(genericDraweeHierarchy == null) {
                            LogUtils.e("genericDraweeHierarchy == null set");
                            GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(BaseApplication.app.getResources());
                            genericDraweeHierarchy =
                                    builder
                                            .setPlaceholderImage(BaseApplication.app.getResources().getDrawable(ViewUtils.getDefaultImageResId(width)))
                                            .setPlaceholderImageScaleType(ScalingUtils.ScaleType.CENTER)
                                            .setFailureImage(BaseApplication.app.getResources().getDrawable(ViewUtils.getDefaultImageResId(width)))
                                            .setFailureImageScaleType(ScalingUtils.ScaleType.CENTER)
                                            .setBackground(BaseApplication.app.getResources().getDrawable(R.color.eeeeee))
                                            .build();
                            img.setHierarchy(genericDraweeHierarchy);
                        } else {
                            LogUtils.e("genericDraweeHierarchy reset placeholder failureImage");
                            genericDraweeHierarchy.setPlaceholderImage(BaseApplication.app.getResources().getDrawable(ViewUtils.getDefaultImageResId(width)));
                            genericDraweeHierarchy.setFailureImage(BaseApplication.app.getResources().getDrawable(ViewUtils.getDefaultImageResId(width)));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Left empty because image taps arrive through the SimpleListView listener set in
                // onSetViews.
                @Override
                public void onClickItem(ImageUrlBean model, int position) {
                }

                @Override
                public void onLongClickItem(ImageUrlBean model, int position) {
                }
            };
        }
    }
}
