/*
 * Binds ChoiceRecommendItem to its own layout, outside any feed, and gives it a share with two
 * recommended users. It checks that the second slot shows the second user's name and text, that
 * the third slot is hidden, and that tapping the second head reports that very AttentionBean. The
 * anonymous subclass overrides onClickAttention and stores the tapped bean in a one-element array,
 * so the test can read it afterwards.
 */
package callara.client.android.petstar.ui.main.share.adapteritem;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

import callara.client.android.library.bean.AttentionBean;
import callara.client.android.library.bean.AttentionsBean;
import callara.client.android.library.bean.ShareBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.SocialTestSupport;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.skin.SkinManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

/** A person sees the users recommended in the share feed and taps one of them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SocialTestSupport.App.class)
public class ChoiceRecommendItemTest {

    @Test
    public void recommendedUsersFillTheirSlotsAndATapReportsThatUser() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SkinManager.getInstance().init(activity); // as PetstarApplication does at start
        final AttentionBean[] tapped = new AttentionBean[1];
        // Overriding onClickAttention is how the test observes which user a tap reports.
        ChoiceRecommendItem item = new ChoiceRecommendItem() {
            @Override
            public void onClickAttention(AttentionBean attentionBean) {
                tapped[0] = attentionBean;
            }
        };
        View root = LayoutInflater.from(activity).inflate(item.getLayoutResId(), null);
        // onBindViews must run on the inflated root before onUpdateViews, so that the item has its
        // views to fill.
        item.onBindViews(root);

        ShareBean share = new ShareBean();
        share.mRecommendAttentionBean = new AttentionsBean();
        share.mRecommendAttentionBean.attentions = new ArrayList<>();
        for (String name : new String[]{"Momo", "Kiki"}) {
            AttentionBean bean = new AttentionBean();
            bean.user = new UserBean();
            bean.user.nickName = name;
            bean.content = name + " likes cats";
            share.mRecommendAttentionBean.attentions.add(bean);
        }
        // Position 0. Only the share's recommended users matter to what is checked here.
        item.onUpdateViews(share, 0);

        assertEquals("Kiki", ((TextView) root.findViewById(R.id.tv_name2)).getText().toString());
        assertEquals("Kiki likes cats", ((TextView) root.findViewById(R.id.tv_common2)).getText().toString());
        // With only two users the third slot is INVISIBLE, not GONE, so it keeps its space in the
        // layout.
        assertEquals(View.INVISIBLE, root.findViewById(R.id.item_layout3).getVisibility());

        root.findViewById(R.id.view_user_head2).performClick();
        // assertSame, not assertEquals: the item must hand back the very bean that sits in the
        // share's list.
        assertSame(share.mRecommendAttentionBean.attentions.get(1), tapped[0]);
    }
}
