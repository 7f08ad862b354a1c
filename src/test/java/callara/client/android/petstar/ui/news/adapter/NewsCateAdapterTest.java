package callara.client.android.petstar.ui.news.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import callara.client.android.library.bean.NewsCatesBean;
import callara.client.android.library.controller.SocialTestSupport;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A person edits the news categories: picks one, then long-presses to remove one and add another. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SocialTestSupport.App.class)
public class NewsCateAdapterTest {

    private static NewsCatesBean cate(int id) {
        NewsCatesBean bean = new NewsCatesBean();
        bean.categoryId = id;
        bean.categoryName = "c" + id;
        return bean;
    }

    private static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 800, 1200);
        return list.getLayoutManager().findViewByPosition(position);
    }

    @Test
    public void pickingAndEditingCategories() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL));
        NewsCateAdapter adapter = new NewsCateAdapter(list, 1);
        final List<Long> picked = new ArrayList<Long>();
        adapter.setOnCatesListener(new NewsCateAdapter.OnCatesListener() {
            @Override
            public void onCatesClick(long id) {
                picked.add(id);
            }
        });
        adapter.setAddItems(Arrays.asList(cate(1), cate(2), cate(3)));
        adapter.setUnAddItems(Arrays.asList(cate(4)));
        list.setAdapter(adapter);

        // rows: head, 1, 2, 3, head, 4
        row(list, 2).performClick();
        assertEquals(Arrays.asList(2L), picked);
        assertFalse(adapter.hasChange());

        row(list, 2).performLongClick();
        row(list, 2).performClick();   // removes 2: head, 1, 3, head, 2, 4
        row(list, 5).performClick();   // adds 4
        List<Integer> shown = new ArrayList<Integer>();
        for (NewsCatesBean bean : adapter.getAddItems()) {
            shown.add(bean.categoryId);
        }
        assertEquals(Arrays.asList(1, 3, 4), shown);
        assertTrue(adapter.hasChange());
        assertTrue(adapter.checkAndCancel());
        assertFalse(adapter.checkAndCancel());
    }
}
