/*
 * Checks the comment entry of the me tab's messages. Owner posts a share and a help question. A
 * second account answers the question, comments on the share and replies on it, then Owner
 * comments on his own share. The comments screen must list only the other account's three items,
 * newest first, and the help answer uses a different row layout from the share comments. Every
 * server call waits on a SocialTestSupport.Result, so the order of the items is the order of the
 * calls.
 */
package callara.client.android.petstar.ui.message;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.IdBean;
import callara.client.android.library.bean.ShareBean;
import callara.client.android.library.controller.ExpertHelpController;
import callara.client.android.library.controller.ShareController;
import callara.client.android.library.controller.SocialTestSupport;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.http.bean.AddShareBean;
import callara.client.android.library.http.bean.ReviewHelpBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.AppFlow;
import callara.client.android.petstar.PetstarApplication;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.main.MainActivity;
import callara.client.android.petstar.ui.message.chat.MessageChatsActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.LinkedList;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;

/**
 * The comments others left on my shares and help questions, as the comment entry of the message list (the me tab's
 * messages row) opens them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PetstarApplication.class)
public class CommentMessagesActivityTest {

    /**
     * Type 2 passes the share's user as the one replied to, and any other type passes null. The
     * call blocks until the server answers.
     */
    private static void review(Account account, ShareBean share, int type, String content) throws Exception {
        SocialTestSupport.Result<IdBean> review = new SocialTestSupport.Result<>();
        ShareController.getInstance().reviewShare(account, share, type, type == 2 ? share.user : null, content, review);
        review.get();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheCommentsAnotherUserLeftOnMyShareAndQuestionButNotMyOwn() throws Exception {
        MainActivity main = AppFlow.signUp("Owner");
        Account owner = AccountManager.getInstance().getLoginAccount();
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cat.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3});
        }
        SocialTestSupport.Result<AddShareBean> added = new SocialTestSupport.Result<>();
        ShareController.getInstance().addShare(owner, null, 0, photo.getPath(), null, "my cat", 1, false, 0, null, added);
        ShareBean share = added.get().shareInfo;
        // share.user is filled from Owner's account because type 2 replies read it.
        share.user = owner.makeUserBean();
        SocialTestSupport.Result<IdBean> asked = new SocialTestSupport.Result<>();
        ExpertHelpController.getInstance().publicHelp(owner, 1, "Why does my cat sneeze?", "Since Monday", new LinkedList<Uri>(), 0, asked);
        // The help id is kept so the second account can answer that question.
        long helpId = asked.get().id;

        // another phone: a second account answers my question, comments on the share, then answers me on it
        AccountManager.getInstance().clearLoginAccount();
        Account other = SocialTestSupport.register(AppFlow.newMobile(), AppFlow.PASSWORD);
        SocialTestSupport.Result<Boolean> named = new SocialTestSupport.Result<>();
        UserController.getInstance().updateNickName(other, "Kiki", named);
        named.get();
        SocialTestSupport.Result<ReviewHelpBean> answered = new SocialTestSupport.Result<>();
        ExpertHelpController.getInstance().reviewHelp(other, helpId, "see a vet", answered);
        answered.get();
        review(other, share, 1, "what a cat");
        review(other, share, 2, "so fluffy");

        // back on my phone: my own answer on my share is no comment left to me
        AccountManager.getInstance().saveLoginAccount(owner);
        review(owner, share, 1, "thanks");

        AppFlow.tab(main, MainActivity.TAB_ME).getView().findViewById(R.id.me_messages).performClick();
        MessageChatsActivity messages = AppFlow.next(MessageChatsActivity.class);
        final RecyclerView chats = (RecyclerView) messages.findViewById(R.id.listview_messages);
        final View[] entry = new View[1];
        AppFlow.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Each poll lays the list out at 1080 by 1920 so its rows exist, then scans them
                // for the row whose name is the pet_text_67 string.
                chats.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
                chats.layout(0, 0, 1080, 1920);
                for (int i = 0; i < chats.getChildCount(); i++) {
                    TextView name = (TextView) chats.getChildAt(i).findViewById(R.id.name);
                    if (name != null && PetStringUtil.getString(R.string.pet_text_67).equals(name.getText().toString())) {
                        // The found row is kept in a one-element array because the anonymous
                        // Callable cannot assign a local variable.
                        entry[0] = chats.getChildAt(i);
                    }
                }
                return entry[0] != null;
            }
        });
        entry[0].performClick();
        final CommentMessagesActivity screen = AppFlow.next(CommentMessagesActivity.class);
        final RecyclerView list = (RecyclerView) screen.findViewById(R.id.comments_list_view);
        AppFlow.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
                list.layout(0, 0, 1080, 1920);
                // The adapter must hold exactly three items, all laid out: the reply, the comment
                // and the help answer, while Owner's own comment is left out.
                return list.getAdapter().getItemCount() == 3 && list.getChildCount() == 3;
            }
        });
        // Children are in display order, newest first, so the reply made last comes before the
        // comment and the help answer.
        View newest = list.getChildAt(0), older = list.getChildAt(1), oldest = list.getChildAt(2);
        assertEquals("Kiki", text(newest, R.id.nickname));
        assertEquals("so fluffy", text(newest, R.id.comment));
        // The reply and the plain comment are told apart by their titles,
        // reply_comment_message_title against pet_text_801.
        assertEquals(PetStringUtil.getString(R.string.reply_comment_message_title), text(newest, R.id.comment_name));
        assertEquals("Kiki", text(older, R.id.nickname));
        assertEquals("what a cat", text(older, R.id.comment));
        assertEquals(PetStringUtil.getString(R.string.pet_text_801), text(older, R.id.comment_name));
        // the answer to my help question, in the help row
        assertEquals("Kiki", text(oldest, R.id.name));
        assertEquals(PetStringUtil.getString(R.string.help_comment_message_title), text(oldest, R.id.content));
        assertEquals("see a vet", text(oldest, R.id.review));
        assertEquals("Why does my cat sneeze?", text(oldest, R.id.quote));
    }
}
