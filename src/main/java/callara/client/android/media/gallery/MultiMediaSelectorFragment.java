/*
 * Reads the selection mode, media kind, maximum count and preselected items from the fragment
 * arguments, queries MediaStore on a background thread and shows the rows in a four-column grid.
 * Taps flow from the adapter into selectImageFromGrid, which keeps mResultList and the adapter's
 * checkmarks in step and reports each change to the host activity. mResultList is the fragment's
 * own record of the selection and is the list handed to the adapter as the default selection.
 */
package callara.client.android.media.gallery;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import callara.client.android.library.entity.Media;
import callara.client.android.media.gallery.adapter.ImageGridAdapter;
import callara.client.android.petstar.PetstarFragment;
import callara.client.android.uilibrary.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import yourpet.client.android.R;

/**
 * Grid of the device's images or videos (MediaStore, newest first). In single mode a tap picks at
 * once; in multi mode taps select up to the maximum count, and each change is reported to the
 * activity through Callback.
 */
public class MultiMediaSelectorFragment extends PetstarFragment {

    private static final int GRID_COLUMNS = 4;
    // Argument keys and values as MultiMediaSelectorActivity writes them.
    private static final int MODE_SINGLE = 0;
    private static final int MODE_MULTI = 1;
    private static final int MEDIA_TYPE_IMG = 0;
    private static final int MEDIA_TYPE_VIDEO = 1;

    /**
     * Implemented by the host activity; onAttach keeps it only when the context implements it, and
     * without it every tap is ignored.
     */
    public interface Callback {
        void onSingleMediaSelected(Media media);

        void onMediaSelected(Media media);

        void onMediaUnselected(Media media);

        /**
         * medias is always a fresh copy of the selection, so the receiver may keep or change it
         * without touching the fragment's list.
         */
        void onDone(List<Media> medias, boolean execute);
    }

    private Callback mCallback;
    private ImageGridAdapter mImageAdapter;
    /**
     * Selected items in tap order; contains() and remove() go by Media.equals, so a preselected
     * item is only toggled off if it equals its grid row.
     */
    private final ArrayList<Media> mResultList = new ArrayList<Media>();
    private int mMaxCount;
    private int mMode;
    private int mMediaType;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Set on every attach, null when the host lacks Callback, so no listener survives from an
        // earlier host.
        mCallback = context instanceof Callback ? (Callback) context : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_multi_media_selector, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        // Defaults when the activity leaves a key out: 9 items, multi mode, images.
        mMaxCount = args.getInt("max_select_count", 9);
        mMode = args.getInt("select_count_mode", MODE_MULTI);
        mMediaType = args.getInt("select_media_mode", MEDIA_TYPE_IMG);
        // default_result is read as an Object array with each element cast to Media; it is only
        // used in multi mode, so single mode starts with no selection.
        Object[] defaults = (Object[]) args.getSerializable("default_result");
        if (mMode == MODE_MULTI && defaults != null) {
            for (Object o : defaults) {
                mResultList.add((Media) o);
            }
        }

        mImageAdapter = new ImageGridAdapter(getActivity(), this) {
            @Override
            public void onClickItem(Media media) {
                // Cell taps pass execute false, so they never finish the selection themselves.
                selectImageFromGrid(media, false);
            }
        };
        mImageAdapter.showSelectIndicator(mMode == MODE_MULTI);
        RecyclerView grid = (RecyclerView) view.findViewById(R.id.media_grid);
        grid.setLayoutManager(new GridLayoutManager(getActivity(), GRID_COLUMNS));
        grid.setAdapter(mImageAdapter);
        // Runs after the adapter and grid are set, because its UI-thread step writes into
        // mImageAdapter.
        loadMedias();
    }

    private void loadMedias() {
        // Taken here on the UI thread so the background query needs no getActivity() call later.
        final Context context = getActivity().getApplicationContext();
        final boolean video = mMediaType == MEDIA_TYPE_VIDEO;
        runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                final List<Media> medias = queryMedias(context, video);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mImageAdapter.setData(medias);
                        // The preselection is applied after the rows are set.
                        mImageAdapter.setDefaultSelected(mResultList);
                    }
                });
            }
        });
    }

    /** The gallery's files that still exist, newest first. */
    static List<Media> queryMedias(Context context, boolean video) {
        List<Media> medias = new ArrayList<Media>();
        // Column order matters: the loop reads by index, 0 path, 1 name, 2 date added, 3 duration
        // for video only.
        String[] projection = video
                ? new String[]{MediaStore.Video.Media.DATA, MediaStore.Video.Media.DISPLAY_NAME,
                MediaStore.Video.Media.DATE_ADDED, MediaStore.Video.Media.DURATION}
                : new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media.DATE_ADDED};
        Cursor cursor = context.getContentResolver().query(
                video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection, null, null, projection[2] + " DESC");
        if (cursor == null) {
            // A null cursor gives an empty grid rather than an error.
            return medias;
        }
        try {
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                // Rows with no path, or whose file is gone from the disk, are skipped, so files
                // that MediaStore still lists but that no longer exist never appear.
                if (path == null || !new File(path).exists()) {
                    continue;
                }
                Media media = new Media(path, null, cursor.getString(1), cursor.getLong(2));
                media.video = video;
                if (video) {
                    media.duration = cursor.getInt(3);
                }
                medias.add(media);
            }
        } finally {
            // In finally so the cursor is closed even if a read throws.
            cursor.close();
        }
        return medias;
    }

    /**
     * A tap on a cell or its checkmark: picks at once in single mode, otherwise toggles the
     * selection within the maximum count; execute also finishes with the selection.
     */
    public void selectImageFromGrid(Media media, boolean execute) {
        // Without a host callback even the checkmark is left unchanged.
        if (media == null || mCallback == null) {
            return;
        }
        // Single mode reports the item and returns, never touching mResultList or honouring
        // execute.
        if (mMode == MODE_SINGLE) {
            mCallback.onSingleMediaSelected(media);
            return;
        }
        // Example with max 9: 9 selected, a tap on a selected item removes it leaving 8; a tap on
        // a new item shows the limit toast and returns before onDone, so execute does not finish
        // there.
        if (mResultList.contains(media)) {
            mResultList.remove(media);
            mImageAdapter.unSelect(media);
            mCallback.onMediaUnselected(media);
        } else if (mResultList.size() >= mMaxCount) {
            ToastUtils.show(getActivity(), getString(R.string.msg_amount_limit, mMaxCount));
            return;
        } else {
            mResultList.add(media);
            mImageAdapter.select(media);
            mCallback.onMediaSelected(media);
        }
        if (execute) {
            mCallback.onDone(new ArrayList<Media>(mResultList), true);
        }
    }
}
