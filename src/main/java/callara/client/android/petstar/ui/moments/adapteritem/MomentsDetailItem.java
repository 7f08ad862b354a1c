/*
 * Renders the header card of a circle's detail list. It shows the circle's icon, name and
 * description, an optional ad banner, a short list of top posts, a join button, and member and
 * post counts. The item's lifecycle runs in order: onBindViews looks up the views and creates the
 * top-post adapter, onSetViews attaches the click listeners and that adapter, and onUpdateViews
 * fills everything from data. Data comes in and taps go out through abstract methods, so a
 * subclass supplies the detail bean and the top-post list and decides what each tap does.
 */
package callara.client.android.petstar.ui.moments.adapteritem;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.AdBean;
import callara.client.android.library.bean.MomentsDetailBean;
import callara.client.android.library.bean.MomentsPostBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.adapteritem.WithLoadingViewHeadItem;
import callara.client.android.petstar.ui.publicview.AdsView;
import callara.client.android.petstar.ui.publicview.CornersTextView;
import callara.client.android.uilibrary.adapter.CommonAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.widget.SimpleListView;
import callara.client.android.utils.Helper;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.java.UriUtils;

import java.util.List;

import yourpet.client.android.corelibrary.ImageDisplayer;

public abstract class MomentsDetailItem extends WithLoadingViewHeadItem {
    private View     topLayout;
    private SimpleDraweeView icon;
    private TextView name;
    private TextView content;
    private CornersTextView joinBtn;

    private AdsView  mAdsView;
    private View     bannerLineview;

    private SimpleListView headSimpleListView;
    private View     topLineview;

    private TextView memberNum;
    private TextView postNum;

    /**
     * Backs the rows of headSimpleListView; it is created empty in onBindViews and refilled on
     * every onUpdateViews.
     */
    private TopHelpsListViewAdapter topPostsListViewAdapter;

    public MomentsDetailItem(Context context, RecyclerView recyclerView) {
        super(context, recyclerView);
    }

    @Override
    public int getContentLayoutResId() {
        return R.layout.moments_detail_item;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        topLayout = root.findViewById(R.id.top_layout);
        icon = (SimpleDraweeView) root.findViewById(R.id.icon);
        name = (TextView) root.findViewById(R.id.name);
        content = (TextView) root.findViewById(R.id.content);
        joinBtn = (CornersTextView) root.findViewById(R.id.join_btn);

        mAdsView = (AdsView) root.findViewById(R.id.ad_view);
        bannerLineview = root.findViewById(R.id.banner_lineview);

        headSimpleListView = (SimpleListView) root.findViewById(R.id.simple_list_view);
        topLineview = root.findViewById(R.id.top_lineview);

        memberNum = (TextView) root.findViewById(R.id.member_num);
        postNum = (TextView) root.findViewById(R.id.post_num);

        // Created with null data so the adapter already exists when onSetViews attaches it; the
        // real posts arrive through setData in onUpdateViews.
        topPostsListViewAdapter = new TopHelpsListViewAdapter(null);
    }

    @Override
    public void onSetViews() {
        super.onSetViews();
        topLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                onClickTopLayout();
            }
        });

        headSimpleListView.setDividerView(R.layout.simple_layout_divider_line);
        headSimpleListView.setAdapter(topPostsListViewAdapter);
        // Rows whose item is not a MomentsPostBean are ignored, and matching rows are passed to
        // onClickTopPost.
        headSimpleListView.setOnItemClickListener(new SimpleListView.OnItemClickListener() {
            @Override
            public void onItemClick(Object item, View view, int position) {
                if (item != null && item instanceof MomentsPostBean) {
                    onClickTopPost((MomentsPostBean)item);
                }
            }
        });

        joinBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                onClickJoinButton();
            }
        });
    }

    @Override
    public void onUpdateViews() {
        super.onUpdateViews();

        // When the subclass returns null, no view is touched, so whatever an earlier bind showed
        // stays on screen.
        MomentsDetailBean momentsDetailBean = getMomentsDetailBean();
        if (momentsDetailBean != null) {
            // Icon, name and description are set only when circle is present; the icon loads the
            // 160 WebP variant of the stored URL.
            if (momentsDetailBean.circle != null) {
                icon.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(momentsDetailBean.circle.icon)));
                name.setText(momentsDetailBean.circle.circleName);
                content.setText(momentsDetailBean.circle.content);
            }

            // A null banner list and an empty one are treated alike and only hide the banner
            // divider; the ad view is bound, with taps routed to onClickAdView, only when at least
            // one banner exists.
            if (momentsDetailBean.banners == null || momentsDetailBean.banners.isEmpty()) {
                bannerLineview.setVisibility(View.GONE);
            }else{
                bannerLineview.setVisibility(View.VISIBLE);
                mAdsView.bindData(momentsDetailBean.banners, new AdsView.OnAdsViewClickListener() {
                    @Override
                    public void onClick(AdBean adModel) {
                        onClickAdView(adModel);
                    }
                });
            }

            // Visibility follows the adapter's own emptiness check after setData, so a null or
            // empty list hides both the list and its divider line.
            final List<MomentsPostBean> topPostList = getTopMomentsPost();
            topPostsListViewAdapter.setData(topPostList);
            if (!topPostsListViewAdapter.isDataEmpty()) {
                headSimpleListView.setVisibility(View.VISIBLE);
                topLineview.setVisibility(View.VISIBLE);
            }else{
                headSimpleListView.setVisibility(View.GONE);
                topLineview.setVisibility(View.GONE);
            }

            // Joined circles show the grey joined label, and the others show the add icon with the
            // join label.
            if (momentsDetailBean.isJoin()) {
                joinBtn.setTextGrey(PetStringUtil.getString(R.string.moment_joined));
            }else{
                joinBtn.setTextVi(R.drawable.share_addfriend_avatar, PetStringUtil.getString(R.string.moment_joins));
            }

            // The count is filled into the placeholder of the localized template; postNum below
            // works the same way with postCount.
            memberNum.setText(String.format(PetStringUtil.getString(R.string.moments_detail_item_membernum), momentsDetailBean.memberCount));
            postNum.setText(String.format(PetStringUtil.getString(R.string.moments_detail_item_postnum), momentsDetailBean.postCount));
        }
    }

    /**
     * Read on each onUpdateViews; returning null leaves the views unchanged.
     */
    public abstract MomentsDetailBean getMomentsDetailBean();
    /**
     * A null or empty result hides the top-post list and its divider.
     */
    public abstract List<MomentsPostBean> getTopMomentsPost();

    /**
     * Called when the view with id top_layout is tapped.
     */
    public abstract void onClickTopLayout();

    public abstract void onClickAdView(AdBean adModel);

    public abstract void onClickTopPost(MomentsPostBean momentsPostBean);

    public abstract void onClickJoinButton();

    /**
     * Each row shows only the post content, passed through Helper.fromHtml. Row taps are handled
     * by the SimpleListView listener set in onSetViews, because the item's own click hooks are
     * empty.
     */
    private class TopHelpsListViewAdapter extends CommonAdapter<MomentsPostBean> {

        protected TopHelpsListViewAdapter(List<MomentsPostBean> data) {
            super(data);
        }

        @Override
        public AdapterItem<MomentsPostBean> onCreateItem(int Type) {
            return new AdapterItem<MomentsPostBean>() {
                TextView title;

                @Override
                public int getLayoutResId() {
                    return R.layout.moments_detail_head_top_list_item;
                }

                @Override
                public void onBindViews(View root) {
                    super.onBindViews(root);
                    title = (TextView) root.findViewById(R.id.title);

                    // Caps the title width at the screen width minus 60dp; on a 1080px-wide screen
                    // at density 3 that is 1080 - 180 = 900px.
                    title.setMaxWidth(ScreenUtils.getScreenWidth(BaseApplication.app)-ScreenUtils.dp2px(BaseApplication.app, 60.0F));
                }

                @Override
                public void onUpdateViews(MomentsPostBean model, int position) {
                    super.onUpdateViews(model, position);

                    title.setText(Helper.fromHtml(model.content));
                }

                @Override
                public void onClickItem(MomentsPostBean momentsPostBean, int position) {

                }

                @Override
                public void onLongClickItem(MomentsPostBean momentsPostBean, int position) {

                }
            };
        }
    }

}
