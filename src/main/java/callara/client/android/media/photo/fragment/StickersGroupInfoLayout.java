/*
 * Shows a sliding-up panel with one sticker group's icon, name and description, and its stickers
 * in a four-column grid. setUp expands the panel, fills the header from the given group bean at
 * once, then asks ResourceController for the group's info. The cached and fresh replies fill
 * mStickers and redraw the header from the info bean. Tapping a sticker collapses the panel and
 * reports the sticker to the listener. The close button reports a close request. The listener is
 * dropped on detach. release evicts the stickers' icon and image files from Fresco's memory cache
 * in a task posted to this view.
 */
package callara.client.android.media.photo.fragment;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.StickerBean;
import callara.client.android.library.bean.StickerGroupBean;
import callara.client.android.library.controller.ResourceController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.StickerGroupInfoBean;
import callara.client.android.utils.java.UriUtils;

import java.util.ArrayList;
import java.util.List;

import yourpet.client.android.R;

public class StickersGroupInfoLayout extends SlidingUpPanelLayout {
    private RecyclerView mGridView;
    private LayoutInflater mLayoutInflater;
    /**
     * Null-checked before each use. onDetachedFromWindow clears it, so it must be set again after
     * the view is re-attached.
     */
    private StickerGroupInfoFragmentListener mStickerGroupInfoFragmentListener;

    /**
     * Filled only by the info callbacks and read by the adapter. setUp empties it before each new
     * request.
     */
    private final List<StickerBean> mStickers = new ArrayList<StickerBean>();
    /**
     * Replaced on every setUp. The instance currently held marks which request is the latest.
     */
    private StickersGroupInfoLayout.StickerGroupsRecyclerAdapter mStickersRecyclerAdapter;

    private StickerGroupBean mStickerGroupBean;
    private StickerGroupInfoBean mStickerGroupInfoBean;
    private SimpleDraweeView mStickerGroupIcon;
    private TextView mStickerGroupName;
    private TextView mStickerGroupContent;
    private ImageView mClose;
    private long mStickerGroupId;

    public StickersGroupInfoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    protected void onFinishInflate() {
        // Children exist only once inflation finishes. setUp uses mGridView, so it must not be
        // called before this method.
        super.onFinishInflate();
        mGridView = (RecyclerView) findViewById(R.id.sticker_group_item_gridView);
        mGridView.setLayoutManager(new GridLayoutManager(getContext(), 4));

        mStickerGroupIcon = (SimpleDraweeView) findViewById(R.id.sticker_group_icon);
        mStickerGroupName = (TextView) findViewById(R.id.sticker_group_name);
        mStickerGroupContent = (TextView) findViewById(R.id.sticker_group_content);

        mClose = (ImageView) findViewById(R.id.sticker_group_close);
        mClose.setOnClickListener(new callara.client.android.uilibrary.utils.OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                if (mStickerGroupInfoFragmentListener != null) {
                    mStickerGroupInfoFragmentListener.onCloseStickersPannel();
                }
            }
        });
    }

    public void setUp(long stickerGroupId, StickerGroupBean bean) {
        mStickerGroupId = stickerGroupId;
        mStickerGroupBean = bean;
        // Cleared before the new adapter is attached, so the grid for a new group starts empty and
        // never shows the previous group's stickers.
        mStickers.clear();
        setPanelState(PanelState.EXPANDED);
        // The header shows the passed bean until info arrives. A null bean leaves whatever the
        // header showed before.
        refreshInfo(mStickerGroupBean);
        mStickersRecyclerAdapter = new StickersGroupInfoLayout.StickerGroupsRecyclerAdapter();
        mGridView.setAdapter(mStickersRecyclerAdapter);
        // Captured as final so each callback can compare it with the field. After a later setUp
        // the field holds a different instance.
        final StickersGroupInfoLayout.StickerGroupsRecyclerAdapter adapter = mStickersRecyclerAdapter;
        Account loginAccount = AccountManager.getInstance().getLoginAccount();
        // Callbacks have no detached check; they write into this view even if it was removed. A
        // reply for an earlier group is ignored once setUp has been called again.
        ResourceController.getInstance().getStickerGroupInfo(loginAccount, mStickerGroupId,
                new Listener<StickerGroupInfoBean>() {
                    @Override
                    public void onCacheComplete(Controller controller, StickerGroupInfoBean bean) {
                        if (adapter != mStickersRecyclerAdapter) {
                            return;
                        }
                        mStickerGroupInfoBean = bean;
                        // Appends to the list that setUp emptied. A null or empty sticker list
                        // leaves the grid empty but still redraws it.
                        if (bean != null && mStickerGroupInfoBean.stickers != null && !mStickerGroupInfoBean.stickers.isEmpty()) {
                            mStickers.addAll(mStickerGroupInfoBean.stickers);
                        }
                        mStickersRecyclerAdapter.notifyDataSetChanged();
                        // The info bean's icon, name and content overwrite the header. A null bean
                        // leaves the header from the group bean in place.
                        refreshInfo(mStickerGroupInfoBean);
                    }

                    @Override
                    public void onNext(Controller controller, StickerGroupInfoBean result) {
                        if (adapter != mStickersRecyclerAdapter) {
                            return;
                        }
                        mStickerGroupInfoBean = result;
                        // Cleared first so stickers already added from the cache are not listed
                        // twice.
                        mStickers.clear();
                        if (result != null && mStickerGroupInfoBean.stickers != null && !mStickerGroupInfoBean.stickers.isEmpty()) {
                            mStickers.addAll(mStickerGroupInfoBean.stickers);
                        }
                        mStickersRecyclerAdapter.notifyDataSetChanged();
                        refreshInfo(mStickerGroupInfoBean);
                    }
                });
    }

    /**
     * There are two overloads. The compiler picks one by the argument's static type: the group
     * bean from setUp, or the info bean from the callbacks. Both skip null.
     */
    private void refreshInfo(StickerGroupBean bean) {
        if (bean != null) {
            mStickerGroupIcon.setImageURI(UriUtils.parseUri(bean.icon));
            mStickerGroupName.setText(bean.name);
            mStickerGroupContent.setText(bean.content);
        }

    }

    private void refreshInfo(StickerGroupInfoBean bean) {
        if (bean != null) {
            mStickerGroupIcon.setImageURI(UriUtils.parseUri(bean.icon));
            mStickerGroupName.setText(bean.name);
            mStickerGroupContent.setText(bean.content);
        }

    }

    public void release() {
        // The loop runs later on the UI thread as a posted task, not during this call, so
        // mStickers is emptied only when the task runs.
        post(new Runnable() {
            @Override
            public void run() {
                for (StickerBean stickerBean : mStickers) {
                    Fresco.getImagePipeline().evictFromMemoryCache(
                            new Uri.Builder().scheme("file").path(stickerBean.icon).build());
                    Fresco.getImagePipeline().evictFromMemoryCache(
                            new Uri.Builder().scheme("file").path(stickerBean.image).build());
                }
                mStickers.clear();
            }
        });

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mStickerGroupInfoFragmentListener = null;
    }

    public void setStickersFragmentListener(StickerGroupInfoFragmentListener stickersFragmentListener) {
        this.mStickerGroupInfoFragmentListener = stickersFragmentListener;
    }

    public interface StickerGroupInfoFragmentListener {

        void onChoiceSticker(StickerBean stickerBean);

        void onCloseStickersPannel();

    }

    private class StickerViewHolder extends RecyclerView.ViewHolder {

        public SimpleDraweeView icon;

        public StickerViewHolder(View itemView) {
            super(itemView);
            icon = (SimpleDraweeView) itemView.findViewById(R.id.icon);
            icon.setAspectRatio(1);
        }

        /**
         * The click handler is set again on every bind because a recycled holder can show a
         * different sticker.
         */
        public void bindData(final StickerBean stickerBean) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The panel collapses before the listener is told which sticker was chosen.
                    setPanelState(PanelState.COLLAPSED);
                    if (mStickerGroupInfoFragmentListener != null) {
                        mStickerGroupInfoFragmentListener.onChoiceSticker(stickerBean);
                    }
                }
            });
            icon.setImageURI(UriUtils.parseUri(stickerBean.icon));
        }

    }

    private class StickerGroupsRecyclerAdapter extends RecyclerView.Adapter<StickersGroupInfoLayout.StickerViewHolder> {

        public StickerBean getItem(int position) {
            return mStickers.get(position);
        }

        @Override
        public StickerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new StickerViewHolder(mLayoutInflater.inflate(R.layout.sticker_item_view, parent, false));
        }

        @Override
        public void onBindViewHolder(StickerViewHolder holder, int position) {
            StickerBean stickerBean = getItem(position);
            holder.bindData(stickerBean);
        }

        @Override
        public long getItemId(int position) {
            // Each row's id is the sticker's own id taken from the bean at that position.
            return mStickers.get(position).id;
        }

        @Override
        public int getItemCount() {
            return mStickers.size();
        }

    }

}
