/*
 * Fills a horizontal RecyclerView with video thumbnails laid out to line up with CropView's frame.
 * loadData works out how many thumbnails to show and at which seconds, clears cached thumbnails,
 * then asks VideoController for each distinct second. Each arrival refreshes the matching items,
 * and onBindViewHolder loads the file for that second. The adapter puts a black spacer at each
 * end, as wide as CropView's margin plus handle, so the thumbnails start and end between the
 * handles.
 */
package callara.client.android.media.video.crop.widget;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;

import callara.client.android.library.BaseActivity;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.controller.VideoController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.utils.ScreenUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import yourpet.client.android.R;

public class VideoPriViewList {
    
    /**
     * Second for each thumbnail, in adapter order; entry i is shown at position i + 1 because of
     * the leading spacer.
     */
    private List<Integer> mPreviewFrames;
    /**
     * Thumbnails needed for the whole video, possibly fractional. mPreviewCount is its ceiling,
     * and the fraction sizes the last item.
     */
    private float mPreviewCountFloat;
    private float mPreviewWidth;
    private String mVideoPath;
    private RecyclerView mRecyclerView;
    private int mPreviewCount;
    private Controller mLoadThumbController;
    private SampleBitmapAdapter mSampleBitmapAdapter;
    private Context mContext;
    //首尾空白项的宽度（边距+裁剪框把手宽度）
    private int mHeaderWith;
    
    public VideoPriViewList(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
        mContext = recyclerView.getContext();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext(), LinearLayoutManager.HORIZONTAL, false));
        mRecyclerView.setHorizontalScrollBarEnabled(false);
        mSampleBitmapAdapter = new SampleBitmapAdapter(mContext);
        mRecyclerView.setAdapter(mSampleBitmapAdapter);
        // Equals CropView's 12dp margin plus its handle width, which is where the crop frame's
        // inner edge starts.
        mHeaderWith = ScreenUtils.dp2px(recyclerView.getContext(), 12) + CropView._drawableWidth;
    }
    
    private float calculatePreviewCountFloat(int previewCount, int duration) {
        // Up to 60 seconds the video fills one frame's worth of thumbnails; longer videos get
        // proportionally more. For example, 90 s with 9 per frame gives 13.5, so one frame covers
        // 60 s and the strip scrolls.
        return duration < 60 ? previewCount : (duration * previewCount / 60.0f);
    }
    
    /**
     * 单张预览图的宽度
     */
    private int calculatePreviewWidth(Context context, int previewCount) {
        // Matches CropView.getCropFrameWidth when the crop view spans the screen; integer division
        // drops the remainder.
        int totalWidth = ScreenUtils.getScreenWidth(context) - CropView._drawableWidth * 2 - ScreenUtils.dp2px(context, 12) * 2;
        return totalWidth / previewCount;
    }
    
    /**
     * 计算出需要截图的时间戳，秒单位
     */
    private List<Integer> getPreviewMills(int duration, float previewCountFloat) {
        List<Integer> list = new ArrayList<Integer>();
        //没有添加0s
        for (int i = 1; i < previewCountFloat; i++) {
            if (i < previewCountFloat) {
                // i * duration is an int divided by a float, then truncated. For 90 s over 13.5
                // this gives 6, 13, 20 and so on; for a 5 s video over 9 it gives 0, 1, 1, 2, 2,
                // 3, 3, 4, hence the duplicates.
                list.add((int) (i * duration / previewCountFloat));
            }
        }
        //添加最后一帧的时间戳
        list.add(duration);
        return list;
    }
    
    /**
     * Keeps the first occurrence of each second, in order, so each second is requested once.
     */
    private List<Integer> getDistinctList(List<Integer> list) {
        List<Integer> needLoad = new ArrayList<Integer>();
        for (Integer i : list) {
            if (!needLoad.contains(i)) {
                needLoad.add(i);
            }
        }
        return needLoad;
    }
    
    public void loadData(final BaseActivity activity, final String videoPath, int duration) {
        // Thumbnails that fit in one frame, one per 40dp of screen width; 1080 px at 3x density
        // gives 9.
        int previewCount = ScreenUtils.getScreenWidth(activity) / ScreenUtils.dp2px(activity, 40);
        mPreviewCountFloat = calculatePreviewCountFloat(previewCount, duration);
        mPreviewCount = (int) Math.ceil(mPreviewCountFloat);
        // Uses the integer per-frame count, not the float, so every full thumbnail has the same
        // width.
        mPreviewWidth = calculatePreviewWidth(activity, previewCount);
        mPreviewFrames = getPreviewMills(duration, mPreviewCountFloat);
        
            mVideoPath = videoPath;
            // Cached thumbnails are cleared first, and the new requests start only in that call's
            // completion callback.
            VideoController
                    .getInstance()
                    .clearAllVideoThumbs(activity.getLoginAccount(), new Listener<Boolean>() {

                        @Override
                        public void onComplete(Controller controller) {
                            super.onComplete(controller);
                            mLoadThumbController = VideoController
                                    .getInstance()
                                    .getVideoThumbs(activity.getLoginAccount(), videoPath,
                                            getDistinctList(mPreviewFrames), new Listener<Integer>() {


                                                @Override
                                                public void onStart(Controller controller) {
                                                }


                                                @Override
                                                public void onNext(Controller controller, Integer result) {
                                                    // One second can back several positions, so every
                                                    // match is refreshed, each shifted by one for the
                                                    // spacer.
                                                    for (int i = 0; i < mPreviewFrames.size(); i++) {
                                                        final int sec = mPreviewFrames.get(i);
                                                        if (sec == result) {
                                                            mSampleBitmapAdapter.notifyItemChanged(i + 1);
                                                        }
                                                    }
                                                }


                                                @Override
                                                public void onComplete(Controller controller) {
                                                    super.onComplete(controller);
                                                }
                                            });
                        }
                    });
    }
    
    public void release() {
        if (mLoadThumbController != null) {
            // Only the thumbnail request is held, so this cancels that request once it has
            // started.
            mLoadThumbController.cancelController();
        }
    }
    
    /**
     * 获取滑动距离
     */
    public int getScrollOffset() {
        // Returns 0 while nothing is laid out.
        if (mRecyclerView.getChildCount() > 0) {
            LinearLayoutManager layoutManager = ( LinearLayoutManager ) mRecyclerView.getLayoutManager(); 
            int left_position = layoutManager.findFirstCompletelyVisibleItemPosition();
            View firstChild = layoutManager.findViewByPosition(left_position);
            if (left_position == 0) {
                // Position 0 is the spacer, so the scroll is simply how far it sits left of the
                // start.
                return -firstChild.getLeft();
            } else {
                // The item's content x is the spacer width plus (position - 1) thumbnail widths,
                // minus where it sits on screen. For example, spacer 66, thumbnails 104 and
                // position 3 at left 20 give 66 + 208 - 20 = 254. This takes the earlier
                // thumbnails to be as wide as this child.
                return (mHeaderWith + firstChild.getWidth() * (left_position - 1)) - firstChild.getLeft();
            }
        }
        return 0;
    }
    
    private static class SampleBitmapAdapterViewHolder extends RecyclerView.ViewHolder {

        private SimpleDraweeView imageView;

        public SampleBitmapAdapterViewHolder(View itemView) {
            super(itemView);
            this.imageView = (SimpleDraweeView) itemView;
        }
    }
    
    private static class EmptyHolder extends RecyclerView.ViewHolder {

        public EmptyHolder(View itemView) {
            super(itemView);
        }
    }
    
    private class SampleBitmapAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private Context mContext;
        
        public SampleBitmapAdapter(Context context) {
            mContext = context;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Type 1 is a spacer; types 2 and 3 fall through to a thumbnail view.
            if (viewType != 2) {
                if (viewType == 1) {
                    View header = new View(parent.getContext());
                    header.setBackgroundColor(parent.getResources().getColor(R.color.black));
                    RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(mHeaderWith, CropView._drawableHeight);
                    header.setLayoutParams(params);
                    return new EmptyHolder(header);
                }
            }

            SimpleDraweeView imageView = new SimpleDraweeView(mContext);
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams((int) mPreviewWidth, CropView._drawableHeight);
            imageView.setLayoutParams(params);
            // Type 3 is the last thumbnail when the count is fractional, and its width is that
            // fraction of a full width. For example, 13.5 rounded up to 14 gives 0.5 of a full
            // width, and CENTER_CROP fills the narrower box.
            if (viewType == 3) {
                GenericDraweeHierarchyBuilder mHierarchyBuilder = GenericDraweeHierarchyBuilder.newInstance(parent.getResources());
                mHierarchyBuilder.setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
                imageView.setHierarchy(mHierarchyBuilder.build());
                params = new RecyclerView.LayoutParams( (int) (mPreviewWidth * (mPreviewCountFloat + 1 - mPreviewCount)), CropView._drawableHeight);
                imageView.setLayoutParams(params);
            }
            return new SampleBitmapAdapterViewHolder(imageView);
        }

        @Override
        public int getItemViewType(int position) {
            // Both ends are spacers; before loadData the count is 0, so the adapter holds only
            // these two.
            if (position == 0 || position == getItemCount() - 1) {
                return 1;
            }
            if (!checkLastFrame() && position == getItemCount() - 2) {
                //按整数截取图片，最后一张会比预览框的图片窄
                return 3;
            }
            return 2;
        }
        
        private boolean checkLastFrame() {
            // True when the float count is whole, in which case no item is narrowed.
            return mPreviewCountFloat - mPreviewCount == 0;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof SampleBitmapAdapterViewHolder) {
                SampleBitmapAdapterViewHolder smHolder = (SampleBitmapAdapterViewHolder) holder;
                // position - 1 skips the leading spacer. The file is looked up by second, so an
                // item bound before its thumbnail arrives gets Uri.EMPTY and is refreshed later by
                // onNext.
                File thumbFIle = VideoController.getInstance().getVideoThumb(AccountManager.getInstance().getLoginAccount(), mVideoPath, mPreviewFrames.get(position - 1));
                if (thumbFIle != null && thumbFIle.exists()) {
                    smHolder.imageView.setImageURI(Uri.fromFile(thumbFIle));
                } else {
                    smHolder.imageView.setImageURI(Uri.EMPTY);
                }
            }
        }

        @Override
        public int getItemCount() {
            //首尾添加两个空项，用于中间对齐
            return mPreviewCount + 2;
        }
    }
}
