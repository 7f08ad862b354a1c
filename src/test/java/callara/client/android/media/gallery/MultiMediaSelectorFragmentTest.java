/*
 * Checks the picker fragment on its own. A hosting activity records the selection callbacks, and a
 * MediaStore provider returns three picture rows, one of which names a file that does not exist.
 * The fragment is allowed a single pick. The grid is expected to show only the two files on disk,
 * and a pick beyond the limit is expected to reach no callback.
 */
package callara.client.android.media.gallery;

import static org.junit.Assert.assertEquals;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;

import callara.client.android.library.entity.Media;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MultiMediaSelectorFragmentTest {

    /** MediaStore as a device has it: rows for two existing photos and one deleted file. */
    public static class FakeMediaStore extends ContentProvider {
        /**
         * Rows of path, display name and date added, returned in list order. Each row has three
         * values, so the query's projection needs exactly three columns.
         */
        static final List<Object[]> ROWS = new ArrayList<Object[]>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Object[] row : ROWS) {
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    public static class Host extends FragmentActivity implements MultiMediaSelectorFragment.Callback {
        /**
         * What the fragment reports as selected, in order; an unselect removes the equal entry.
         */
        final List<Media> mSelected = new ArrayList<Media>();

        @Override
        public void onSingleMediaSelected(Media media) {
        }

        @Override
        public void onMediaSelected(Media media) {
            mSelected.add(media);
        }

        @Override
        public void onMediaUnselected(Media media) {
            mSelected.remove(media);
        }

        @Override
        public void onDone(List<Media> medias, boolean execute) {
        }
    }

    @Test
    public void listsExistingGalleryImagesAndKeepsSelectionWithinMax() throws Exception {
        // The files sit in the temp directory and remain between runs; createNewFile leaves an
        // existing file as it is.
        File dir = new File(System.getProperty("java.io.tmpdir"), "gallery-test");
        dir.mkdirs();
        File a = new File(dir, "a.jpg");
        File b = new File(dir, "b.jpg");
        a.createNewFile();
        b.createNewFile();
        FakeMediaStore.ROWS.clear();
        FakeMediaStore.ROWS.add(new Object[]{b.getPath(), "b.jpg", 2L});
        // gone.jpg is listed but never created on disk.
        FakeMediaStore.ROWS.add(new Object[]{new File(dir, "gone.jpg").getPath(), "gone.jpg", 1L});
        FakeMediaStore.ROWS.add(new Object[]{a.getPath(), "a.jpg", 0L});
        // Registered under "media", the MediaStore authority, so the fragment's query reaches
        // these rows.
        Robolectric.buildContentProvider(FakeMediaStore.class).create("media");

        Host host = Robolectric.buildActivity(Host.class).setup().get();
        Bundle args = new Bundle();
        // At most one pick.
        args.putInt("max_select_count", 1);
        args.putInt("select_count_mode", 1);
        args.putInt("select_media_mode", 0);
        MultiMediaSelectorFragment fragment = new MultiMediaSelectorFragment();
        fragment.setArguments(args);
        // commitNow attaches the fragment before returning, so its view exists on the next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        RecyclerView grid = (RecyclerView) fragment.getView().findViewById(yourpet.client.android.R.id.media_grid);
        // Tries up to 50 rounds of 50 ms, about 2.5 s, and stops at the first non-empty grid. Each
        // round runs the main looper so that work posted to the main thread is delivered.
        for (int i = 0; i < 50 && grid.getAdapter().getItemCount() == 0; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        // Three rows, one of them without a file, give two cells.
        assertEquals(2, grid.getAdapter().getItemCount());

        // b is picked first and fills the one slot.
        fragment.selectImageFromGrid(new Media(b.getPath(), null, "b.jpg", 2L), false);
        fragment.selectImageFromGrid(new Media(a.getPath(), null, "a.jpg", 0L), false);
        // a, the second pick, is refused at the limit of one, so only b reached onMediaSelected.
        assertEquals(1, host.mSelected.size());
        assertEquals(b.getPath(), host.mSelected.get(0).path);
    }
}
