/*
 * Builds and fills the header at the top of a moments list. It shows up to four ad banners, an
 * entry to all events, a "my circles" list that can collapse to three rows, and a list of
 * recommended circles. The subclass supplies the data and the current state through the abstract
 * hooks at the end, and it also handles the arrow tap and the join action. The calls run in order:
 * onBindViews looks up views and creates both adapters with null data, onSetViews attaches the
 * adapters and click listeners, and onUpdateViews pushes the current data into them. onUpdateViews
 * runs bindBannerData first, which also sets the visibility of the all-events entry, then
 * updateMyCircles, then updateRecommendCircles.
 */
package callara.client.android.petstar.ui.moments.adapteritem;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import callara.client.android.library.bean.AdBean;
import callara.client.android.library.bean.MomentsBean;
import callara.client.android.library.bean.MomentsMineBean;
import callara.client.android.library.bean.MomentsRecommendBean;
import callara.client.android.library.controller.StatisticsController;
import callara.client.android.library.http.bean.MomentsMainCirclesBean;
import callara.client.android.library.statistics.CommonStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.petstar.commandhandler.YourPetCommandHandlers;
import callara.client.android.petstar.ui.adapteritem.WithLoadingViewHeadItem;
import callara.client.android.petstar.ui.moments.MomentsDetailActivity;
import callara.client.android.petstar.ui.moments.MomentsListActivity;
import callara.client.android.petstar.ui.party.PartyMainActivity;
import callara.client.android.petstar.ui.publicview.OnCommonClickListener;
import callara.client.android.petstar.ui.skin.SkinManager;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.uilibrary.adapter.CommonAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.SimpleListView;
import callara.client.android.utils.IntentUtils;
import callara.client.android.utils.java.UriUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import yourpet.client.android.corelibrary.ImageDisplayer;

public abstract class MomentsMainHeadItem extends WithLoadingViewHeadItem {
    private TextView mAllPartys;
    private LinearLayout mAllPartysLy;
    private SimpleDraweeView[] mBannerImgs;
    private ImageView mExpandMoreIcon;
    private View mExpandView;
    /**
     * Public so outside code can reach it directly, alongside getMineCirclesData and
     * updateMineCirclesAdapterItem.
     */
    public MineCirclesAdapter mMineCirclesAdapter;
    private LinearLayout mMineCirclesLayout;
    private SimpleListView mMineCirclesListView;
    private TextView mMoreRecommendCircles;
    private SimpleListView mRecommendCirclesListView;
    public RecommondCirclesAdapter mRecommondCirclesAdapter;
    private View mRecommondCirclesLayout;

    /**
     * Shows the user's own circles, one row per MomentsMineBean, using data set by
     * bindMineCircleData. Taps are handled by the list view listener in onSetViews.
     */
    private class MineCirclesAdapter extends CommonAdapter<MomentsMineBean> {
        protected MineCirclesAdapter(List<MomentsMineBean> data) {
            super(data);
        }

        @Override
        public AdapterItem<MomentsMineBean> onCreateItem(int itemViewType) {
            return new AdapterItem<MomentsMineBean>() {
                private TextView content;
                private View divider;
                private SimpleDraweeView icon;
                private TextView postCount;
                private TextView title;

                public int getLayoutResId() {
                    return R.layout.moment_mine_item_view;
                }

                // Title and content colors are read from the current skin once, when the row's
                // views are bound, and not on each update.
                public void onBindViews(View root) {
                    super.onBindViews(root);
                    this.divider = root.findViewById(R.id.divider);
                    this.icon = (SimpleDraweeView) root.findViewById(R.id.icon);
                    this.title = (TextView) root.findViewById(R.id.title);
                    this.content = (TextView) root.findViewById(R.id.content);
                    this.postCount = (TextView) root.findViewById(R.id.post_count);
                    this.title.setTextColor(SkinManager.getInstance().getColor("skin_moments_main_txt", R.color.skin_moments_main_txt));
                    this.content.setTextColor(SkinManager.getInstance().getColor("skin_moments_content", R.color.skin_moments_content));
                }

                public void onUpdateViews(MomentsMineBean model, int position) {
                    super.onUpdateViews(model, position);
                    String avatar = model.circle.icon;
                    // Only icons whose string starts with "http" (which includes "https") are
                    // rewritten through getWebP160PicUrl. Any other non-empty value, or an empty
                    // one, goes to parseUri unchanged.
                    if (!TextUtils.isEmpty(avatar) && avatar.indexOf("http") == 0) {
                        avatar = ImageDisplayer.getWebP160PicUrl(avatar);
                    }
                    this.icon.setImageURI(UriUtils.parseUri(avatar));
                    this.title.setText(model.circle.circleName);
                    this.content.setText(model.circle.content);
                    // The post count fills the moment_post_count template, so a postCount of 12 is
                    // put into that string as the integer 12.
                    this.postCount.setText(String.format(PetStringUtil.getString(R.string.moment_post_count), new Object[]{Integer.valueOf(model.postCount)}));
                    // The divider is hidden only under the last row. With three rows, getCount() -
                    // 1 is 2, so the row at position 2 has no divider. This reads the outer
                    // mMineCirclesAdapter field, so the check matches only rows that belong to
                    // that adapter.
                    if (MomentsMainHeadItem.this.mMineCirclesAdapter.getCount() - 1 == position) {
                        this.divider.setVisibility(View.GONE);
                    } else {
                        this.divider.setVisibility(View.VISIBLE);
                    }
                }

                // Left empty because row taps go through the SimpleListView listener set in
                // onSetViews.
                public void onClickItem(MomentsMineBean model, int position) {
                }

                public void onLongClickItem(MomentsMineBean model, int position) {
                }
            };
        }
    }

    /**
     * Row drawing comes from MomentsItem; only the join hook is overridden here.
     */
    private class RecommondCirclesAdapter extends CommonAdapter<MomentsRecommendBean> {
        protected RecommondCirclesAdapter(List<MomentsRecommendBean> data) {
            super(data);
        }

        public AdapterItem<MomentsRecommendBean> onCreateItem(int itemViewType) {
            return new MomentsItem() {
                public void onClickJoin(MomentsRecommendBean model) {
                    // Forwards to onJoinMoment only for a non-null model that is not yet joined,
                    // so tapping join on an already joined circle does nothing.
                    if (model != null && !model.isJoin()) {
                        MomentsMainHeadItem.this.onJoinMoment(model);
                    }
                }
            };
        }
    }

    public MomentsMainHeadItem(Context context, RecyclerView recyclerView) {
        super(context, recyclerView);
    }

    public int getContentLayoutResId() {
        return R.layout.fragment_moments_head_view;
    }

    public void onBindViews(View itemView) {
        super.onBindViews(itemView);
        // There are always exactly four banner slots. bindBannerData loops with a fixed bound of 4
        // over this array, so the array size and the four image view ids must stay in step.
        this.mBannerImgs = new SimpleDraweeView[4];
        this.mBannerImgs[0] = (SimpleDraweeView) itemView.findViewById(R.id.img1);
        this.mBannerImgs[1] = (SimpleDraweeView) itemView.findViewById(R.id.img2);
        this.mBannerImgs[2] = (SimpleDraweeView) itemView.findViewById(R.id.img3);
        this.mBannerImgs[3] = (SimpleDraweeView) itemView.findViewById(R.id.img4);
        this.mAllPartys = (TextView) itemView.findViewById(R.id.more_party);
        this.mAllPartysLy = (LinearLayout) itemView.findViewById(R.id.more_party_ly);
        this.mExpandMoreIcon = (ImageView) itemView.findViewById(R.id.card_more_icon);
        this.mExpandView = itemView.findViewById(R.id.expand_view);
        this.mMineCirclesLayout = (LinearLayout) itemView.findViewById(R.id.mine_layout);
        this.mMineCirclesListView = (SimpleListView) itemView.findViewById(R.id.mine_list_view);
        this.mRecommondCirclesLayout = itemView.findViewById(R.id.recommend_layout);
        this.mRecommendCirclesListView = (SimpleListView) itemView.findViewById(R.id.recommend_list);
        this.mMoreRecommendCircles = (TextView) itemView.findViewById(R.id.find_more);
        // Both adapters start with null data and are filled later by updateMyCircles and
        // updateRecommendCircles.
        this.mMineCirclesAdapter = new MineCirclesAdapter(null);
        this.mRecommondCirclesAdapter = new RecommondCirclesAdapter(null);
    }

    public void onSetViews() {
        super.onSetViews();
        // The label is the localized string followed by " >>".
        this.mAllPartys.setText(PetStringUtil.getString(R.string.moment_all_events) + " >>");
        Drawable leftDrawable = SkinManager.getInstance().getDrawableByName("skin_moment_banner_flag_icon");
        // If the skin has no flag drawable, the label keeps whatever compound drawable it already
        // had. onSkinChange repeats this step.
        if (!(leftDrawable == null || this.mAllPartys == null)) {
            this.mAllPartys.setCompoundDrawablesWithIntrinsicBounds(leftDrawable, null, null, null);
        }
        this.mAllPartysLy.setOnClickListener(new OnClickListener() {
            public void onClickNotFast(View v) {
                // Reports a statistics event for the tap before opening the events screen with the
                // activity from the subclass.
                StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(30320002));
                PartyMainActivity.launch(MomentsMainHeadItem.this.getCurrentActivity());
            }
        });
        this.mMineCirclesListView.setAdapter(this.mMineCirclesAdapter);
        this.mMineCirclesListView.setOnItemClickListener(new SimpleListView.OnItemClickListener() {
            @Override
            public void onItemClick(Object momentsBean, View parentView, int position) {
                // Rows with no bean or no circle are ignored. Otherwise a statistics event is sent
                // with the circle id under "type", and the detail screen opens with that circle
                // and its post count.
                if (momentsBean != null) {
                    MomentsBean circleBean = ((MomentsMineBean) momentsBean).circle;
                    if (circleBean != null) {
                        HashMap<String, Object> params = new HashMap();
                        params.put("type", circleBean.id);
                        StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(3021002, params));
                        MomentsDetailActivity.launch(MomentsMainHeadItem.this.getCurrentActivity(), ((MomentsMineBean) momentsBean).circle, ((MomentsMineBean) momentsBean).postCount);
                    }
                }
            }
        });
        // A divider layout is set between recommended rows here; the my-circles rows draw their
        // own divider instead.
        this.mRecommendCirclesListView.setDividerView(R.layout.simple_layout_divider_line);
        this.mRecommendCirclesListView.setAdapter(this.mRecommondCirclesAdapter);
        this.mMoreRecommendCircles.setTextColor(SkinManager.getInstance().getColor("skin_moments_content", R.color.skin_moments_content));
        this.mRecommendCirclesListView.setOnItemClickListener(new SimpleListView.OnItemClickListener() {
            @Override
            public void onItemClick(Object momentsBean, View parentView, int position) {
                // The same null guard is used for recommended rows. These send an event with no
                // parameters before opening the circle's detail screen.
                if (momentsBean != null && ((MomentsRecommendBean) momentsBean).circle != null) {
                    StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(3021015));
                    MomentsDetailActivity.launch(MomentsMainHeadItem.this.getCurrentActivity(), ((MomentsRecommendBean) momentsBean).circle, ((MomentsRecommendBean) momentsBean).postCount);
                }
            }
        });
        this.mMoreRecommendCircles.setOnClickListener(new OnCommonClickListener() {
            public void onClickNotFast(View v) {
                // The "find more" tap reports its event and then opens the full moments list.
                StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(3021017));
                MomentsListActivity.launch(MomentsMainHeadItem.this.getCurrentActivity());
            }
        });
    }

    public void onUpdateViews() {
        super.onUpdateViews();
        bindBannerData(getAdsData());
        updateMyCircles();
        updateRecommendCircles();
    }

    public void updateMyCircles() {
        // If the bean is null, nothing changes, so the section keeps its earlier visibility. If
        // the list is null or empty, the section is hidden. Any other list goes to
        // bindMineCircleData, which makes the section visible.
        MomentsMainCirclesBean circlesBean = getMomentsMainHeadBean();
        if (circlesBean != null) {
            if (circlesBean.myCircles == null || circlesBean.myCircles.isEmpty()) {
                this.mMineCirclesLayout.setVisibility(View.GONE);
                return;
            }
            bindMineCircleData(circlesBean.myCircles);
        }
    }

    public void updateRecommendCircles() {
        MomentsMainCirclesBean circlesBean = getMomentsMainHeadBean();
        if (circlesBean != null) {
            if (circlesBean.recommendCircles == null || circlesBean.recommendCircles.isEmpty()) {
                this.mRecommondCirclesLayout.setVisibility(View.GONE);
                return;
            }
            this.mRecommondCirclesLayout.setVisibility(View.VISIBLE);
            // The list is rebound only when the hash codes differ. A new list with equal contents
            // therefore does not trigger setData.
            if (circlesBean.recommendCircles.hashCode() != this.mRecommondCirclesAdapter.getData().hashCode()) {
                this.mRecommondCirclesAdapter.setData(circlesBean.recommendCircles);
            }
        }
    }

    public void bindBannerData(final List<AdBean> ads) {
        // Runs first so the all-events entry is updated even when the method returns early for
        // empty ads.
        setAllPartyEnterVisible();
        // With no ads, all four slots become GONE, so the banner row takes no space.
        if (ads == null || ads.isEmpty()) {
            for (int i = 0; i < 4; i++) {
                this.mBannerImgs[i].setVisibility(View.GONE);
            }
            return;
        }
        // Slots past the number of ads become INVISIBLE, so they still hold their space. With two
        // ads, slots 0 and 1 show images and slots 2 and 3 stay blank. Ads after the fourth are
        // never shown.
        for (int i = 0; i < 4; i++) {
            if (ads == null || i >= ads.size()) {
                this.mBannerImgs[i].setVisibility(View.INVISIBLE);
            } else {
                final AdBean adBean = ads.get(i);
                this.mBannerImgs[i].setVisibility(View.VISIBLE);
                // Each visible banner is drawn at 1.8 times as wide as it is tall.
                this.mBannerImgs[i].setAspectRatio(1.8f);
                this.mBannerImgs[i].setImageURI(UriUtils.parseUri(ImageDisplayer.getWebPWh640PicUrl(adBean.imageUrl)));
                // The listener captures this slot's adBean, and each rebind replaces it with the
                // current ad.
                this.mBannerImgs[i].setOnClickListener(new OnCommonClickListener() {
                    public void onClickNotFast(View v) {
                        HashMap<String, Object> params = new HashMap();
                        params.put("bannerId", String.valueOf(adBean.id));
                        params.put("openType", String.valueOf(adBean.openType));
                        StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(30320001, params));
                        // openType selects the action: 1 opens redirectUrl in the in-app web view
                        // together with the ad content; 2 runs redirectUrl as a command; 3 opens
                        // it as an external link. Any other value only reports the statistics
                        // event.
                        if (adBean.openType == 1) {
                            PublicWebViewActivity.launch(MomentsMainHeadItem.this.getCurrentActivity(), adBean.redirectUrl, adBean.content);
                        } else if (adBean.openType == 2) {
                            if (MomentsMainHeadItem.this.getCurrentActivity() != null) {
                                new YourPetCommandHandlers(MomentsMainHeadItem.this.getCurrentActivity()).executeCommand(adBean.redirectUrl);
                            }
                        } else if (adBean.openType == 3 && MomentsMainHeadItem.this.getCurrentActivity() != null) {
                            Intent intent = IntentUtils.openLink(adBean.redirectUrl);
                            // If no installed activity can handle the link intent, a toast is
                            // shown instead of starting it.
                            if (IntentUtils.isIntentAvailable(MomentsMainHeadItem.this.getCurrentActivity(), intent)) {
                                MomentsMainHeadItem.this.getCurrentActivity().startActivity(intent);
                            } else {
                                ToastUtils.show(MomentsMainHeadItem.this.getCurrentActivity(), PetStringUtil.getString(R.string.pet_text_714));
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * The entry is visible whenever either circle list has items. When the bean is null, or both
     * lists are null or empty, it is visible only if there are ads. For example, no circles and no
     * ads gives GONE, while no circles and one ad gives VISIBLE.
     */
    private void setAllPartyEnterVisible() {
        MomentsMainCirclesBean circlesBean = getMomentsMainHeadBean();
        if (circlesBean == null || ((circlesBean.myCircles == null || circlesBean.myCircles.isEmpty()) && (circlesBean.recommendCircles == null || circlesBean.recommendCircles.isEmpty()))) {
            List<AdBean> ads = getAdsData();
            if (ads == null || ads.isEmpty()) {
                this.mAllPartysLy.setVisibility(View.GONE);
                return;
            } else {
                this.mAllPartysLy.setVisibility(View.VISIBLE);
                return;
            }
        }
        this.mAllPartysLy.setVisibility(View.VISIBLE);
    }

    /**
     * list must be non-null because its size is read at once. updateMyCircles only passes a
     * non-empty list.
     */
    public void bindMineCircleData(List<MomentsMineBean> list) {
        this.mMineCirclesLayout.setVisibility(View.VISIBLE);
        // More than three circles: show only the first three unless expanded
        if (list.size() > 3) {
            this.mExpandView.setVisibility(View.VISIBLE);
            // This three-row preview is used when the section is collapsed. With five circles
            // collapsed, only the first three rows are shown.
            List<MomentsMineBean> miniList = new ArrayList();
            miniList.add(list.get(0));
            miniList.add(list.get(1));
            miniList.add(list.get(2));
            // isShowAllCircles chooses between the full list with the up arrow and the preview
            // with the down arrow. If the skin lacks the arrow drawable, the icon keeps its
            // previous background.
            if (isShowAllCircles()) {
                if (list.hashCode() != this.mMineCirclesAdapter.getData().hashCode()) {
                    this.mMineCirclesAdapter.setData(list);
                }
                Drawable expandUp = SkinManager.getInstance().getDrawableByName("skin_more_up_blue");
                if (expandUp != null) {
                    this.mExpandMoreIcon.setBackgroundDrawable(expandUp);
                }
            } else {
                if (miniList.hashCode() != this.mMineCirclesAdapter.getData().hashCode()) {
                    this.mMineCirclesAdapter.setData(miniList);
                }
                Drawable expandDown = SkinManager.getInstance().getDrawableByName("skin_more_down_blue");
                if (expandDown != null) {
                    this.mExpandMoreIcon.setBackgroundDrawable(expandDown);
                }
            }
            // The listener is reattached on every bind. It reports "type" "1" when the list is
            // expanded and "2" when it is collapsed, then calls onClickArrow. This class reads the
            // new state only on the next call to bindMineCircleData.
            this.mExpandView.setOnClickListener(new OnClickListener() {
                public void onClickNotFast(View v) {
                    if (MomentsMainHeadItem.this.isShowAllCircles()) {
                        HashMap<String, Object> params = new HashMap();
                        params.put("type", "1");
                        StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(3021001, params));
                    } else {
                        HashMap<String, Object> params = new HashMap();
                        params.put("type", "2");
                        StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(3021001, params));
                    }
                    MomentsMainHeadItem.this.onClickArrow();
                }
            });
            return;
        }
        // With three or fewer circles, the arrow is hidden and the list is set without the
        // hash-code check.
        this.mExpandView.setVisibility(View.GONE);
        this.mMineCirclesAdapter.setData(list);
    }

    /**
     * Before onBindViews has run, this returns a new empty list that is not tied to any adapter.
     */
    public List<MomentsRecommendBean> getRecommondCirclesData() {
        if (this.mRecommondCirclesAdapter == null) {
            return new ArrayList();
        }
        return this.mRecommondCirclesAdapter.getData();
    }

    public List<MomentsMineBean> getMineCirclesData() {
        if (this.mMineCirclesAdapter == null) {
            return new ArrayList();
        }
        return this.mMineCirclesAdapter.getData();
    }

    /**
     * Redraws one recommended row at the given index in the adapter's data. Nothing happens if the
     * adapter has not been created yet.
     */
    public void updateRecommondCirclesAdapterItem(int position) {
        if (this.mRecommondCirclesAdapter != null) {
            this.mRecommondCirclesAdapter.updateItem(position);
        }
    }

    /**
     * Does the same for one my-circles row.
     */
    public void updateMineCirclesAdapterItem(int position) {
        if (this.mMineCirclesAdapter != null) {
            this.mMineCirclesAdapter.updateItem(position);
        }
    }

    /**
     * Reapplies the skin-dependent pieces. The arrow is chosen to match the current expanded
     * state, the all-events flag icon is reset, and both lists are asked to redraw their rows.
     */
    public void onSkinChange() {
        Drawable expandDrawable;
        if (!isShowAllCircles()) {
            expandDrawable = SkinManager.getInstance().getDrawableByName("skin_more_down_blue");
        } else {
            expandDrawable = SkinManager.getInstance().getDrawableByName("skin_more_up_blue");
        }
        if (!(expandDrawable == null || this.mExpandMoreIcon == null)) {
            this.mExpandMoreIcon.setBackgroundDrawable(expandDrawable);
        }
        Drawable leftDrawable = SkinManager.getInstance().getDrawableByName("skin_moment_banner_flag_icon");
        if (!(leftDrawable == null || this.mAllPartys == null)) {
            this.mAllPartys.setCompoundDrawablesWithIntrinsicBounds(leftDrawable, null, null, null);
        }
        this.mMineCirclesAdapter.notifyDataSetChanged();
        this.mRecommondCirclesAdapter.notifyDataSetChanged();
    }

    /**
     * Expanded state of the my-circles section, read on each bind, on arrow taps and on skin
     * changes.
     */
    public abstract boolean isShowAllCircles();

    /**
     * Source of both circle lists. A null result leaves the circle sections unchanged and falls
     * back to ads for the all-events entry.
     */
    public abstract MomentsMainCirclesBean getMomentsMainHeadBean();

    /**
     * Banner ads. Only the first four are shown, and an empty or null list hides the banner row.
     */
    public abstract List<AdBean> getAdsData();

    /**
     * Called after an arrow tap has been reported, once the header has shown more than three of
     * the user's circles.
     */
    public abstract void onClickArrow();

    /**
     * Called only for a recommended circle that is not yet joined.
     */
    public abstract void onJoinMoment(MomentsRecommendBean momentsRecommendBean);

    /**
     * Activity used to launch screens and show toasts. Banner types 2 and 3 check it for null,
     * while the other launches pass it on as it is.
     */
    public abstract Activity getCurrentActivity();
}
