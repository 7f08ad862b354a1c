/*
 * Shows the sticker groups in a grid and reports taps to a listener. newInstance stores the
 * high-screen flag in the arguments, onViewCreated reads it and wires the back button, the grid
 * and its adapter, and onActivityCreated asks ResourceController for the groups. The loader's
 * callbacks fill mStickerGroups, which the adapter reads directly. Choices and close requests go
 * to the listener set through setStickersFragmentListener, which onDestroy drops. release evicts
 * each group's icon from Fresco's memory cache and empties the list.
 */
package callara.client.android.media.photo.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;

import callara.client.android.library.bean.StickerGroupBean;
import callara.client.android.library.controller.ResourceController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.GetStickerGroupBean;
import callara.client.android.petstar.PetstarFragment;
import callara.client.android.utils.java.UriUtils;

import java.util.ArrayList;
import java.util.List;

import yourpet.client.android.R;

public class StickerGroupsFragment extends PetstarFragment {
    private GridView mGridView;
    /**
     * May be null at any time; every call site checks it first, and onDestroy clears it.
     */
    private StickerGroupsFragmentListener mStickerGroupsFragmentListener;

    /**
     * Written by both loader callbacks and read by the adapter. The grid only reflects a change
     * after notifyDataSetChanged.
     */
    private final List<StickerGroupBean> mStickerGroups = new ArrayList<StickerGroupBean>();
    private StickerGroupsRecyclerAdapter mStickerGroupsRecyclerAdapter;

    /**
     * Kept from onCreateView so the adapter's getView can inflate rows. Rows can only be built
     * after onCreateView has run.
     */
    private LayoutInflater mLayoutInflater;

    /**
     * When true, the back button keeps the visibility its layout gives it and gets no click
     * handler.
     */
    private boolean isHighScreenMode;

    /**
     * onViewCreated reads this flag from the arguments, so the fragment must be created here. A
     * bare constructor leaves getArguments null. Arguments also survive the framework recreating
     * the fragment.
     */
    public static StickerGroupsFragment newInstance(boolean isHighScreenMode) {
        StickerGroupsFragment fragment = new StickerGroupsFragment();
        Bundle args = new Bundle();
        args.putBoolean("isHighScreenMode", isHighScreenMode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mLayoutInflater = inflater;
        return inflater.inflate(R.layout.fragment_camera_stickers, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        isHighScreenMode = getArguments().getBoolean("isHighScreenMode");
        if(!isHighScreenMode){
            view.findViewById(R.id.back).setVisibility(View.VISIBLE);
            view.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mStickerGroupsFragmentListener != null){
                        mStickerGroupsFragmentListener.onCloseStickers();
                    }
                }
            });
        }
        mGridView = (GridView) view.findViewById(R.id.gridView);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mStickerGroupsFragmentListener != null) {
                    // The item comes from the adapter, which is backed by mStickerGroups, so
                    // position indexes that list.
                    StickerGroupBean stickerGroupBean = (StickerGroupBean) parent.getAdapter().getItem(position);
                    mStickerGroupsFragmentListener.onChoiceStickerGroup(stickerGroupBean);
                }
            }
        });

        // The adapter holds no copy of the data. It reads mStickerGroups on every call.
        mStickerGroupsRecyclerAdapter = new StickerGroupsRecyclerAdapter();
        mGridView.setAdapter(mStickerGroupsRecyclerAdapter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Sent from onActivityCreated, which runs after onViewCreated, so the adapter already
        // exists when a callback calls notifyDataSetChanged.
        ResourceController.getInstance().getStickerGroups(getLoginAccount(), new Listener<GetStickerGroupBean>() {
            @Override
            public void onCacheComplete(Controller controller, GetStickerGroupBean bean) {
                // A reply that arrives after the fragment has left its activity is dropped.
                if (getActivity() == null) {
                    return;
                }
                // Cached groups are appended. A null or empty cache changes nothing, but the grid
                // is still notified.
                if (bean != null && bean.categoryList != null && !bean.categoryList.isEmpty()) {
                    mStickerGroups.addAll(bean.categoryList);
                }
                mStickerGroupsRecyclerAdapter.notifyDataSetChanged();
            }

            @Override
            public void onNext(Controller controller, GetStickerGroupBean result) {
                if (getActivity() == null) {
                    return;
                }
                // A fresh reply replaces everything, cached entries included. A null or empty
                // result leaves the grid empty.
                mStickerGroups.clear();
                if (result != null && result.categoryList != null && !result.categoryList.isEmpty()) {
                    mStickerGroups.addAll(result.categoryList);
                }
                mStickerGroupsRecyclerAdapter.notifyDataSetChanged();
            }

        });
    }

    public void release() {
        for (StickerGroupBean stickerGroupBean : mStickerGroups) {
            Fresco.getImagePipeline().evictFromMemoryCache(
                    new Uri.Builder().scheme("file").path(stickerGroupBean.icon).build());
        }
        mStickerGroups.clear();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mStickerGroupsFragmentListener = null;
    }

    public void setStickersFragmentListener(StickerGroupsFragmentListener stickerGroupsFragmentListener) {
        this.mStickerGroupsFragmentListener = stickerGroupsFragmentListener;
    }

    public interface StickerGroupsFragmentListener {

        void onChoiceStickerGroup(StickerGroupBean stickerGroupBean);

        void onCloseStickers();

    }

    /**
     * The holder is stored as the row's tag so that recycled rows skip the findViewById lookups.
     * An aspect ratio of 1 keeps each icon square.
     */
    private class StickerViewHolder {

        public SimpleDraweeView icon;
        public ImageView newFlag;
        public TextView name;

        public StickerViewHolder(View itemView) {
            icon = (SimpleDraweeView) itemView.findViewById(R.id.icon);
            newFlag = (ImageView) itemView.findViewById(R.id.new_flag);
            name = (TextView) itemView.findViewById(R.id.name);
            icon.setAspectRatio(1);
        }
    }

    private class StickerGroupsRecyclerAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mStickerGroups == null ? 0 : mStickerGroups.size();
        }

        @Override
        public StickerGroupBean getItem(int position) {
            return mStickerGroups.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            StickerViewHolder holder;
            // With no view to recycle, a new row is inflated with its holder attached. Otherwise
            // the holder is taken back from the tag.
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.sticker_group_item_view, parent, false);
                holder = new StickerViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (StickerViewHolder) convertView.getTag();
            }

            StickerGroupBean stickerGroupBean = getItem(position);
            holder.icon.setImageURI(UriUtils.parseUri(stickerGroupBean.icon));
            holder.name.setText(stickerGroupBean.name);
            return convertView;
        }

    }

}
