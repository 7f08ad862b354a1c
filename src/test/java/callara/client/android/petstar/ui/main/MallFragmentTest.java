/*
 * Checks the mall tab by writing block JSON straight into the test server's mall endpoint and
 * reading back what the RecyclerView adapter holds and draws. Each test signs up first, adds
 * blocks, opens the mall tab and polls the adapter data until a given title is present. row
 * scrolls that block into sight and idles the main looper so its view holder is bound before its
 * views are read. The block's showType picks the row class, and a type with no row is dropped from
 * the adapter data.
 */
package callara.client.android.petstar.ui.main;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import callara.client.android.library.bean.MallScenesBean;
import callara.client.android.petstar.AppFlow;
import callara.client.android.petstar.PetstarApplication;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.coin.CoinAccountActivity;
import callara.client.android.petstar.ui.mall.adapteritem.MallListImageItem;
import callara.client.android.petstar.ui.mall.adapteritem.MallOneImageItem;
import callara.client.android.petstar.ui.mall.adapteritem.MallTwoImageItem;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.PetServicesEndpoints;
import stubserver.StubServer;

import static callara.client.android.petstar.AppFlow.await;
import static callara.client.android.petstar.AppFlow.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The mall tab shows the blocks the server holds, each in the row of its type, and opens their
 * links; a block of a type without a row is left out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PetstarApplication.class)
public class MallFragmentTest {

    private static JsonObject scene(String title, String url, int urlOpenType) {
        JsonObject scene = new JsonObject();
        scene.addProperty("title", title);
        scene.addProperty("icon", StubServer.host() + "/upload/files/" + title + ".png");
        scene.addProperty("url", url);
        scene.addProperty("urlOpenType", urlOpenType);
        return scene;
    }

    /**
     * showType decides the row: in these tests 1 gives MallOneImageItem, 2 MallTwoImageItem, 8
     * MallListImageItem, 3 to 7 the image blocks, and 99 no row at all.
     */
    private static JsonObject block(int showType, String title, JsonObject... scenes) {
        JsonObject block = new JsonObject();
        block.addProperty("showType", showType);
        block.addProperty("title", title);
        JsonArray list = new JsonArray();
        for (JsonObject scene : scenes) {
            list.add(scene);
        }
        block.add("scenes", list);
        return block;
    }

    private static RecyclerView openMall(MainActivity main) {
        main.findViewById(R.id.tab_mall).performClick();
        return (RecyclerView) main.getSupportFragmentManager().findFragmentByTag("mall").getView().findViewById(R.id.recycler_view);
    }

    @SuppressWarnings("unchecked")
    private static List<MallScenesBean> blocks(RecyclerView list) {
        return ((CommonRcvAdapter<MallScenesBean>) list.getAdapter()).getData();
    }

    /**
     * Returns -1 when no block has the title, which awaitBlock polls on and a test asserts for a
     * dropped block.
     */
    private static int positionOf(RecyclerView list, String title) {
        List<MallScenesBean> blocks = blocks(list);
        for (int i = 0; i < blocks.size(); i++) {
            if (title.equals(blocks.get(i).title)) {
                return i;
            }
        }
        return -1;
    }

    private static void awaitBlock(final RecyclerView list, final String title) throws Exception {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return positionOf(list, title) >= 0;
            }
        });
    }

    /** Scrolls the block into sight and returns its row. */
    private static CommonRcvAdapter.RcvAdapterItem row(RecyclerView list, String title) {
        int position = positionOf(list, title);
        // Scrolling alone only requests a layout. Idling the main looper for 100 ms lets it run;
        // otherwise findViewHolderForAdapterPosition may return null for a row off screen.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return (CommonRcvAdapter.RcvAdapterItem) list.findViewHolderForAdapterPosition(position);
    }

    @Test
    public void showsTheServersBlocksInTheirRowsAndOpensTheirLinks() throws Exception {
        MainActivity main = AppFlow.signUp("Mia");
        JsonObject toys = block(2, "Toys", scene("Rope", "youchong://news", 2), scene("Mouse", "youchong://news", 2));
        toys.addProperty("type", 1);
        toys.addProperty("titleIsShow", 1);
        toys.addProperty("subTitleIsShow", 1);
        toys.addProperty("subTitle", "All toys");
        toys.addProperty("subUrl", StubServer.host() + "/mall/toys.html");
        toys.addProperty("subUrlOpenType", 1);
        JsonObject bone = scene("Bone", "youchong://me", 2);
        bone.addProperty("buyType", 1);
        // The price 1990 must show as 19.9, divided by 100 with no trailing zero.
        bone.addProperty("price", 1990);
        bone.addProperty("stock", 5);
        JsonObject ball = scene("Ball", "youchong://me", 2);
        ball.addProperty("buyType", 2);
        // Coin goods show the coin count as is, 30, and carry no stock field.
        ball.addProperty("coin", 30);
        // Blocks go onto the server before the tab is opened, so its first load returns them.
        PetServicesEndpoints.get().addMallBlock(toys);
        PetServicesEndpoints.get().addMallBlock(block(8, "Goods", bone, ball));

        RecyclerView list = openMall(main);
        // Waits for the later-added block; the Toys row is then read as well.
        awaitBlock(list, "Goods");

        // The two-image block under its title, whose subtitle opens the block's web page.
        CommonRcvAdapter.RcvAdapterItem toysRow = row(list, "Toys");
        assertTrue(toysRow.getItem() instanceof MallTwoImageItem);
        assertEquals("Toys", ((TextView) toysRow.itemView.findViewById(R.id.left_title)).getText().toString());
        TextView more = (TextView) toysRow.itemView.findViewById(R.id.right_title);
        assertEquals("All toys", more.getText().toString());
        more.performClick();
        PublicWebViewActivity page = next(PublicWebViewActivity.class);
        // subUrl opens in the web page activity, since subUrlOpenType is 1.
        assertEquals(StubServer.host() + "/mall/toys.html", page.getIntent().getStringExtra("url"));

        // The goods block: names and prices (money in yuan, coins), sold out when out of stock;
        // a tap on a goods runs its app command.
        CommonRcvAdapter.RcvAdapterItem goodsRow = row(list, "Goods");
        assertTrue(goodsRow.getItem() instanceof MallListImageItem);
        ViewGroup goods = (ViewGroup) goodsRow.itemView.findViewById(R.id.horizontal_list);
        assertEquals(2, goods.getChildCount());
        assertEquals("Bone", ((TextView) goods.getChildAt(0).findViewById(R.id.name)).getText().toString());
        assertEquals("19.9", ((TextView) goods.getChildAt(0).findViewById(R.id.price)).getText().toString());
        // Bone has stock 5, so its sold-out flag is hidden; Ball, with no stock given, shows it.
        assertEquals(View.GONE, goods.getChildAt(0).findViewById(R.id.flag_loot_all).getVisibility());
        assertEquals("Ball", ((TextView) goods.getChildAt(1).findViewById(R.id.name)).getText().toString());
        assertEquals("30", ((TextView) goods.getChildAt(1).findViewById(R.id.price)).getText().toString());
        assertEquals(View.VISIBLE, goods.getChildAt(1).findViewById(R.id.flag_loot_all).getVisibility());
        goods.getChildAt(0).performClick();
        Intent me = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), me.getComponent().getClassName());
        assertEquals(MainActivity.TAB_ME, me.getIntExtra("tab", -1));
    }

    @Test
    public void aFlashSaleWithItsTitleHiddenLosesItsAboutToStartLabelOnceItStarts() throws Exception {
        MainActivity main = AppFlow.signUp("Lou");
        JsonObject sale = block(2, "Sale", scene("Rope", "youchong://news", 2), scene("Mouse", "youchong://news", 2));
        sale.addProperty("type", 2);
        sale.addProperty("timeStateType", 1);
        // The sale starts 30 s from now and ends in an hour, so the left title first reads about
        // to start.
        sale.addProperty("startTime", System.currentTimeMillis() + 30000);
        sale.addProperty("endTime", System.currentTimeMillis() + 3600000);
        PetServicesEndpoints.get().addMallBlock(sale);
        RecyclerView list = openMall(main);
        awaitBlock(list, "Sale");
        TextView label = (TextView) row(list, "Sale").itemView.findViewById(R.id.left_title);
        assertEquals(main.getString(R.string.about_to_start), label.getText().toString());

        // Idling the main looper for 31 s moves past the start; with titleIsShow not set, the
        // label is then hidden entirely.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals(View.GONE, label.getVisibility());
    }

    @Test
    public void pullingDownLoadsNewBlocksAndLeavesOutATypeWithoutARow() throws Exception {
        MainActivity main = AppFlow.signUp("Max");
        PetServicesEndpoints.get().addMallBlock(block(1, "Spring banner", scene("Spring", "youchong://news", 2)));
        RecyclerView list = openMall(main);
        awaitBlock(list, "Spring banner");

        // Added before the summer block, so the refreshed data must have dropped it, not merely
        // not loaded it yet.
        PetServicesEndpoints.get().addMallBlock(block(99, "Unknown rows", scene("Odd", "youchong://news", 2)));
        PetServicesEndpoints.get().addMallBlock(block(1, "Summer banner", scene("Summer", "youchong://news", 2)));
        PullToRefreshView pull = (PullToRefreshView) main.getSupportFragmentManager().findFragmentByTag("mall").getView()
                .findViewById(R.id.pull_to_refresh);
        // Starting the refresh reloads the blocks; it must be over by the time the new banner is
        // there.
        pull.setRefreshing();
        awaitBlock(list, "Summer banner");
        assertEquals(-1, positionOf(list, "Unknown rows"));
        assertTrue(row(list, "Summer banner").getItem() instanceof MallOneImageItem);
        assertFalse(pull.isRefreshing());
    }

    @Test
    public void theCoinPagesExchangeOpensTheMallWhoseImageBlocksOpenTheirScenes() throws Exception {
        MainActivity main = AppFlow.signUp("Kim");
        // The five image block types, and how many scenes each gets.
        int[] types = {3, 4, 5, 6, 7};
        int[] counts = {3, 3, 4, 4, 6};
        // the last image of each block (the row of four takes taps on the image's cell)
        int[] lastIcons = {R.id.icon3, R.id.icon3, R.id.icon4, R.id.rl_layout4, R.id.icon6};
        for (int i = 0; i < types.length; i++) {
            JsonObject[] scenes = new JsonObject[counts[i]];
            for (int k = 0; k < counts[i]; k++) {
                // Each scene's URL names its block type and index, so type 5 index 3 is
                // /mall/5/3.html; open type 1 makes it a web page.
                scenes[k] = scene("S" + types[i] + k, StubServer.host() + "/mall/" + types[i] + "/" + k + ".html", 1);
            }
            PetServicesEndpoints.get().addMallBlock(block(types[i], "Block " + types[i], scenes));
        }

        // The coin page's exchange leads to the mall tab of the main screen.
        AppFlow.tab(main, MainActivity.TAB_ME).getView().findViewById(R.id.me_coins).performClick();
        CoinAccountActivity coins = next(CoinAccountActivity.class);
        coins.findViewById(R.id.tv_exchange).performClick();
        MainActivity mallMain = next(MainActivity.class);
        assertEquals(MainActivity.TAB_MALL, mallMain.getCurrentTab());
        RecyclerView list = (RecyclerView) mallMain.getSupportFragmentManager().findFragmentByTag("mall").getView()
                .findViewById(R.id.recycler_view);
        // Block 7 was added last; the test waits for it before reading all five rows.
        awaitBlock(list, "Block 7");

        for (int i = 0; i < types.length; i++) {
            CommonRcvAdapter.RcvAdapterItem row = row(list, "Block " + types[i]);
            // A pause between taps so each one counts despite the fast-click guard.
            Thread.sleep(700);
            row.itemView.findViewById(lastIcons[i]).performClick();
            PublicWebViewActivity page = next(PublicWebViewActivity.class);
            // The last scene's index is count minus one, so type 7 with 6 scenes must open
            // /mall/7/5.html.
            assertEquals(StubServer.host() + "/mall/" + types[i] + "/" + (counts[i] - 1) + ".html", page.getIntent().getStringExtra("url"));
        }
    }
}
