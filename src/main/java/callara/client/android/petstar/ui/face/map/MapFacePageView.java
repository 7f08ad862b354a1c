/*
 * Reads a pack's pictures from the account's face cache directory once, in the constructor, and
 * turns each file with a numeric name into a FaceChildBean kept in mFaces. A four-column
 * RecyclerView adapter binds those beans to Fresco views, each as tall as mItemSize. On a tap it
 * passes the pack and the bean to the listener. mFaces never changes after construction, so files
 * added later do not show until a new view is built.
 */
package callara.client.android.petstar.ui.face.map;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.FaceChildBean;
import callara.client.android.library.bean.FaceSourceBean;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The pictures of one face (sticker) pack unpacked on the device, 4 a row; a tap picks one. A
 * picture's id is its file name without the extension.
 */
public class MapFacePageView extends FrameLayout {

    public interface OnMapFaceListener {
        void onMapFaceClicked(FaceSourceBean sourceBean, FaceChildBean faceBean);
    }

    private final FaceSourceBean mSourceBean;
    private final List<FaceChildBean> mFaces = new ArrayList<FaceChildBean>();
    private OnMapFaceListener mOnMapFaceListener;
    private int mItemSize;

    public MapFacePageView(Context context, FaceSourceBean sourceBean, int width, int height) {
        super(context);
        mSourceBean = sourceBean;
        // listFiles returns null when the pack's folder is missing or unreadable, which leaves the
        // page empty.
        File[] files = new File(AccountManager.getInstance().getLoginAccount().getFileStoreManager().getFaceCacheDir(),
                String.valueOf(sourceBean.package_id)).listFiles();
        if (files != null) {
            // Files are ordered by path string, so 10.png comes before 2.png.
            Arrays.sort(files);
            for (File file : files) {
                String name = file.getName();
                // Only the last extension is dropped: 12.gif gives 12, a bare 12 stays 12, and
                // 1.2.png gives 1.2, which the digit check then rejects.
                String id = name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name;
                if (id.matches("\\d+")) {
                    FaceChildBean face = new FaceChildBean();
                    face.id = Long.parseLong(id);
                    face.name = id;
                    // Stored as a file URI string; bind parses it back with Uri.parse.
                    face.image = Uri.fromFile(file).toString();
                    mFaces.add(face);
                }
            }
        }
        RecyclerView grid = new RecyclerView(context);
        grid.setLayoutManager(new GridLayoutManager(context, 4));
        grid.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // drawn by Fresco, as the chat draws the stickers it sends
                SimpleDraweeView imageView = new SimpleDraweeView(parent.getContext());
                imageView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
                return new RecyclerView.ViewHolder(imageView) {
                };
            }

            @Override
            public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
                final FaceChildBean face = mFaces.get(position);
                // The width fills the column and the height comes from mItemSize at bind time.
                holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mItemSize));
                ((SimpleDraweeView) holder.itemView).setImageURI(Uri.parse(face.image));
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener is read on each tap, so one set after construction still
                        // works.
                        if (mOnMapFaceListener != null) {
                            mOnMapFaceListener.onMapFaceClicked(mSourceBean, face);
                        }
                    }
                });
            }

            @Override
            public int getItemCount() {
                return mFaces.size();
            }
        });
        addView(grid, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setSize(width, height);
    }

    /** Two rows fill the given height. */
    public void setSize(int width, int height) {
        // Stores only the height; rows already bound keep their old size until they are bound
        // again. A height of 301 gives 150, and a height of 0 or 1 gives 1.
        mItemSize = Math.max(height / 2, 1);
    }

    public void setOnMapFaceListener(OnMapFaceListener onMapFaceListener) {
        mOnMapFaceListener = onMapFaceListener;
    }
}
