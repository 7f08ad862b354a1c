/*
 * Shows a grid of Media items in a RecyclerView. Each cell is a square Fresco thumbnail decoded at
 * reduced size, with an optional selection checkmark and a video badge showing the duration. The
 * adapter holds two lists, the displayed items and the selected ones, and bindView reads both, so
 * a selection change only appears once the affected positions are notified. Taps on a cell go to
 * the abstract onClickItem. Taps on the checkmark area go to the owning MultiMediaSelectorFragment
 * through selectImageFromGrid(media, false).
 */
package callara.client.android.media.gallery.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import callara.client.android.library.entity.Media;
import callara.client.android.media.gallery.MultiMediaSelectorFragment;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.utils.TimeUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import yourpet.client.android.R;

public abstract class ImageGridAdapter extends RecyclerView.Adapter<ImageGridAdapter.ImageGridViewHodler> {

    /**
     * Read on every bind; changing it through showSelectIndicator sends no notify, so only cells
     * bound afterwards pick up the new value.
     */
    private boolean showSelectIndicator = true;

    /**
     * Order here defines adapter positions; getItem and getItemCount read this list directly.
     */
    private List<Media> mMedias = new ArrayList<>();
    /**
     * Membership is tested with contains, so Media.equals decides whether a cell is drawn as
     * selected.
     */
    private List<Media> mSelectedMedias = new ArrayList<>();

    private LayoutInflater mInflater;
    private MultiMediaSelectorFragment mMultiMediaSelectorFragment;

    public ImageGridAdapter(Context context, MultiMediaSelectorFragment multiMediaSelectorFragment) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMultiMediaSelectorFragment = multiMediaSelectorFragment;
    }

    @Override
    public ImageGridViewHodler onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attach=false gives the cell the grid's layout params while
        // leaving the RecyclerView to attach the view itself.
        return new ImageGridViewHodler(mInflater.inflate(R.layout.list_item_image, parent, false));
    }

    @Override
    public void onBindViewHolder(ImageGridViewHodler holder, int position) {
        holder.bindView(getItem(position));
    }

    /**
     * Views are looked up once per holder and the click listener is registered once; per-item data
     * reaches the shared listeners only through the view tags set in bindView.
     */
    class ImageGridViewHodler extends RecyclerView.ViewHolder {
        public SimpleDraweeView imageView;
        public ImageView indicator;
        public RelativeLayout indicatorLayout;
        public View mask;
        public View videoInfoView;
        public TextView videoDuration;

        public ImageGridViewHodler(View itemView) {
            super(itemView);
            imageView = (SimpleDraweeView) itemView.findViewById(R.id.image);
            indicator = (ImageView) itemView.findViewById(R.id.checkmark);
            indicatorLayout = (RelativeLayout) itemView.findViewById(R.id.checkmark_layout);
            mask = itemView.findViewById(R.id.mask);

            videoInfoView = itemView.findViewById(R.id.video_info);
            videoDuration = (TextView) itemView.findViewById(R.id.duration);

            // An aspect ratio of 1 forces square cells whatever width the grid gives each column.
            imageView.setAspectRatio(1);
            // One listener instance serves every cell and recovers its Media from the item view's
            // tag, so bindView must set that tag before any click can arrive.
            itemView.setOnClickListener(mItemOnClickListener);
        }

        public void bindView(Media media) {
            itemView.setTag(media);

            if(showSelectIndicator) {
                indicatorLayout.setVisibility(View.VISIBLE);
                // An equal but distinct Media instance in the selection still shows as selected,
                // because contains compares with equals.
                if(mSelectedMedias.contains(media)) {
                    indicator.setBackgroundResource(R.drawable.preview_image_selection);
                    mask.setVisibility(View.VISIBLE);
                } else {
                    indicator.setBackgroundResource(R.drawable.preview_image_unselection);
                    mask.setVisibility(View.GONE);
                }

                // Recycled holders get the new item's tag on each bind, so the shared indicator
                // listener always sees the item currently shown.
                indicatorLayout.setTag(media);
                indicatorLayout.setOnClickListener(mIndicatorOnClickListener);
            } else {
                indicatorLayout.setVisibility(View.GONE);
            }

            videoInfoView.setVisibility(media.isVideo() ? View.VISIBLE : View.GONE);
            // The duration text is set even for images; it stays hidden there only because its
            // container is GONE.
            videoDuration.setText(TimeUtils.getVideoTimeString(media.duration));

            // Videos always load from path. Images prefer thumb when it is non-null: an image with
            // thumb "t" and path "p" loads "t", and a video with both loads "p".
            String path = null;
            if(media.isVideo()) {
                path = media.path;
            } else {
                if(media.thumb != null) {
                    path = media.thumb;
                } else {
                    path = media.path;
                }
            }

            // Fresco downsamples the decode to about 150x150, which keeps grid memory low;
            // auto-rotate applies the file's orientation tag.
            ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.fromFile(new File(path)))
                    .setResizeOptions(new ResizeOptions(150, 150))
                    .setAutoRotateEnabled(true)
                    .build();

            PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder();
            builder.setImageRequest(imageRequest);
            // Handing over the recycled view's old controller lets Fresco reuse it instead of
            // building a fresh one for each bind.
            builder.setOldController(imageView.getController());
            imageView.setController(builder.build());
        }

    }

    public void showSelectIndicator(boolean b) {
        showSelectIndicator = b;
    }

    /**
     * Adds the item at most once, then refreshes every position holding an equal item, so
     * duplicates in the grid all redraw.
     */
    public void select(Media media) {
        if(!mSelectedMedias.contains(media)) {
            mSelectedMedias.add(media);
        }
        int count = mMedias.size();
        for(int i = 0; i < count; i++) {
            Media img = mMedias.get(i);
            if(img.equals(media)) {
                notifyItemChanged(i);
            }
        }
    }

    public void unSelect(Media media) {
        // Removes the first equal entry; select never adds duplicates, so this clears the
        // selection for that item.
        mSelectedMedias.remove(media);
        int count = mMedias.size();
        for(int i = 0; i < count; i++) {
            Media img = mMedias.get(i);
            if(img.equals(media)) {
                notifyItemChanged(i);
            }
        }
    }

    /**
     * Replaces the whole selection, and null or empty input simply clears it; a full refresh
     * follows because any cell may have changed.
     */
    public void setDefaultSelected(ArrayList<Media> resultList) {
        mSelectedMedias.clear();
        if(resultList != null && resultList.size() > 0) {
            mSelectedMedias.addAll(resultList);
        }
        notifyDataSetChanged();
    }

    /**
     * Also resets the selection and copies the input, so later changes to the caller's list do not
     * reach the adapter.
     */
    public void setData(List<Media> imagesList) {
        mSelectedMedias = new ArrayList<>();
        if(imagesList != null && imagesList.size() > 0) {
            mMedias = new ArrayList<>(imagesList);
        } else {
            mMedias = new ArrayList<>();
        }
        notifyDataSetChanged();
    }

    /**
     * Appends and notifies from the old size. With 10 items and 5 added, lastPosition is 9 and the
     * inserted range is positions 10 to 14. Null or empty input does nothing, and the selection is
     * kept.
     */
    public void addData(List<Media> imagesList) {
        if(imagesList != null && imagesList.size() > 0) {
            int lastPosition = mMedias.size() - 1;
            mMedias.addAll(imagesList);
            notifyItemRangeInserted(lastPosition + 1, imagesList.size());
        }
    }

    public List<Media> getData() {
        // Returns a copy, so callers cannot change the adapter's list behind its notifications.
        return new ArrayList<>(mMedias);
    }

    /**
     * Only the items are dropped; mSelectedMedias keeps its entries.
     */
    public void clearData() {
        mMedias = new ArrayList<>();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mMedias.size();
    }

    public Media getItem(int i) {
        return mMedias.get(i);
    }

    public abstract void onClickItem(Media media);

    /**
     * Field initializers run before the constructor body, so both listeners exist by the time
     * holders are created.
     */
    private OnClickListener mIndicatorOnClickListener = new OnClickListener() {
        @Override
        public void onClickNotFast(View v) {
            Media media = (Media) v.getTag();
            mMultiMediaSelectorFragment.selectImageFromGrid(media, false);
        }
    };

    private OnClickListener mItemOnClickListener = new OnClickListener() {
        @Override
        public void onClickNotFast(View v) {
            Media media = (Media) v.getTag();
            onClickItem(media);
        }
    };
}
