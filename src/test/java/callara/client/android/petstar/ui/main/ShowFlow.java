package callara.client.android.petstar.ui.main;

import android.support.v7.widget.RecyclerView;

import callara.client.android.library.account.Account;
import callara.client.android.library.bean.ShareBean;
import callara.client.android.library.controller.SocialTestSupport;
import callara.client.android.library.controller.UserController;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;

import java.util.List;

import stubserver.StubServer;

/** The show tab for the tests: its feed, and the avatar the app asks for before a user publishes, likes or comments. */
public class ShowFlow {

    /** Gives the account an avatar, as the account screen does once a picture is uploaded. */
    public static void avatar(Account account) throws Exception {
        SocialTestSupport.Result<Boolean> done = new SocialTestSupport.Result<>();
        UserController.getInstance().updateAvatar(account, null, StubServer.host() + "/upload/files/avatar" + account.getUid() + ".png", done);
        done.get();
    }

    /** The shares the feed shows now (the recommended users' row among them). */
    @SuppressWarnings("unchecked")
    public static List<ShareBean> feed(MainActivity main) {
        RecyclerView list = (RecyclerView) main.getSupportFragmentManager().findFragmentByTag("show").getView().findViewById(R.id.recycler_view);
        return ((CommonRcvAdapter<ShareBean>) list.getAdapter()).getData();
    }
}
