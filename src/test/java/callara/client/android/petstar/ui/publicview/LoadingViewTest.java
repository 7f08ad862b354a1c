/*
 * Walks a LoadingView through its states. In the fail state a tap calls the fail listener once and
 * switches to loading. In the no-data state a tap calls nothing. setLoading(false) reports content
 * and hides the view itself.
 */
package callara.client.android.petstar.ui.publicview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoadingViewTest {

    @Test
    public void failStateRetriesOnTapAndContentHidesTheView() {
        LoadingView view = new LoadingView(RuntimeEnvironment.getApplication());
        final int[] retries = {0};
        view.setOnLoadFailListener(new LoadingView.OnLoadingViewClickFailListener() {
            @Override
            public void onClickFailView() {
                retries[0]++;
            }
        });
        view.setLoadFailVisible("failed");
        assertTrue(view.isLoadFail());
        view.performClick();
        assertEquals(1, retries[0]);
        assertTrue(view.isLoading());

        view.setNoDataVisible("empty");
        view.performClick();
        // The count stays at 1, so taps in the no-data state never reach the retry listener.
        assertEquals(1, retries[0]);

        view.setLoading(false);
        assertTrue(view.isShowContent());
        assertEquals(View.GONE, view.getVisibility());
    }
}
