/*
 * Checks that a news message pushed to the signed-up account in its chat with the news account
 * links to the right screens. The test first loads the news tab, waits for the chat connection and
 * has the server send the message. It then walks from the me tab to the chat and taps the head, a
 * listed item and "more news". Each tap is checked by the newsId extra of the next activity or by
 * the rows of the news screen's lists.
 */
package callara.client.android.petstar.ui.news;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import callara.client.android.library.account.AccountManager;
import callara.client.android.petstar.AppFlow;
import callara.client.android.petstar.PetstarApplication;
import callara.client.android.petstar.R;
import callara.client.android.library.message.MessagingServices;
import callara.client.android.petstar.ui.main.MainActivity;
import callara.client.android.petstar.ui.main.NewsFragment;
import callara.client.android.petstar.ui.message.UserMessageActivity;
import callara.client.android.petstar.ui.message.chat.MessageChatsActivity;
import callara.client.android.uilibrary.pulltozoomview.PullToZoomRecyclerViewEx;

import java.util.concurrent.Callable;

import stubserver.ChatServer;
import stubserver.NewsEndpoints;
import stubserver.SocialEndpoints;

import static callara.client.android.petstar.ui.news.NewsScreens.awaitRow;
import static callara.client.android.petstar.ui.news.NewsScreens.name;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The operator's news message in the chat with the news account: it opens its news, and the news screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = PetstarApplication.class)
public class NewsMessageTest {

    /**
     * Messaging is started inside the test, so it is stopped after every test whether the test
     * passed or not.
     */
    @After
    public void stopMessaging() {
        MessagingServices.stop((PetstarApplication) RuntimeEnvironment.getApplication());
    }

    @Test
    public void aNewsMessageOpensItsNewsAndTheNewsScreen() throws Exception {
        MessagingServices.start((PetstarApplication) RuntimeEnvironment.getApplication());
        int health = NewsScreens.category("Health");
        // A news from another category is registered as the Health category's recommendation.
        SocialEndpoints.get().addNewsRecommend(health, NewsScreens.news(NewsScreens.category("Other"), 1, "Warm beds"));
        long article = NewsScreens.news(health, 1, "Winter coats");
        long gallery = NewsScreens.news(health, 2, "Snow pictures", "images", NewsScreens.images("http://127.0.0.1:1/s1.png"));

        final MainActivity main = AppFlow.signUp("Subscriber");
        final long me = AccountManager.getInstance().getLoginAccount().getUid();
        // the news tab was looked at once
        RecyclerView tabList = NewsScreens.openCategory(NewsScreens.newsTab(main), name("Health", health));
        awaitRow(tabList, "Winter coats");
        // The recommended news shows as the first text of the second shown row, ahead of the
        // category's own news.
        assertEquals("Warm beds", NewsScreens.texts(tabList.getChildAt(1)).get(0));
        // The message is only sent once the chat server sees this account online, so it reaches
        // the open connection.
        AppFlow.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ChatServer.get().isOnline(me);
            }
        });
        // The article comes first, so it becomes the message's head, and the gallery goes to the
        // list under it.
        NewsEndpoints.get().sendNewsMessage(me, "Pet news", article, gallery);

        // the messages from the me tab: the news account's chat, its last news as its text
        Thread.sleep(700);
        AppFlow.tab(main, MainActivity.TAB_ME).getView().findViewById(R.id.me_messages).performClick();
        MessageChatsActivity chats = AppFlow.next(MessageChatsActivity.class);
        RecyclerView chatList = (RecyclerView) chats.findViewById(R.id.listview_messages);
        awaitRow(chatList, "Winter coats").performClick();
        UserMessageActivity chat = AppFlow.next(UserMessageActivity.class);
        // The chat's rows live in the RecyclerView inside the pull-to-zoom wrapper, not in the
        // wrapper itself.
        RecyclerView messages = ((PullToZoomRecyclerViewEx) chat.findViewById(R.id.swipe_target)).getPullRootView();
        View message = awaitRow(messages, "Winter coats");

        // its first news opens the article, the others below it open theirs
        Thread.sleep(700);
        message.findViewById(R.id.multi_head).performClick();
        assertEquals(article, AppFlow.next(NewsDetailActivity.class).getIntent().getLongExtra("newsId", 0));
        Thread.sleep(700);
        // The message's inner item list is laid out first so its child rows exist before one is
        // tapped.
        NewsScreens.layout(message);
        ((android.view.ViewGroup) message.findViewById(R.id.multi_item_list_view)).getChildAt(0).performClick();
        assertEquals(gallery, AppFlow.next(NewsImageTextActivity.class).getIntent().getLongExtra("newsId", 0));

        // "more news" opens the news screen, whose lists come from what the tab loaded, the operator's pick first
        Thread.sleep(700);
        message.findViewById(R.id.tv_more).performClick();
        NewsActivity news = AppFlow.next(NewsActivity.class);
        // The screen hosts the same NewsFragment as the tab under the tag "news". Its view must
        // exist before openCategory reads the bar and pager from it.
        final NewsFragment shown = (NewsFragment) news.getSupportFragmentManager().findFragmentByTag("news");
        AppFlow.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shown.getView() != null;
            }
        });
        RecyclerView list = NewsScreens.openCategory(shown, name("Health", health));
        awaitRow(list, "Winter coats");
        assertEquals("Warm beds", NewsScreens.texts(list.getChildAt(1)).get(0));
    }
}
