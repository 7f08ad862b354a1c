/*
 * Holds the shared helpers for the follow requests, the like animations and the special-follow
 * notice, in one lazily created instance. The three follow requests go through UserController,
 * each with a listener from toastListener that reports only by toast. The one-time notice is a
 * boolean kept in private SharedPreferences. The two random pickers share one Random.
 */
package callara.client.android.petstar.ui.main;

import android.content.Context;
import android.support.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.exception.ClientException;
import callara.client.android.library.account.Account;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.petstar.module.DialogModule;
import callara.client.android.uilibrary.utils.ToastUtils;

import java.util.Random;

/**
 * Helpers the main screen's lists share with the share, user and pet screens: the follow,
 * unfollow and special-follow requests (reporting their outcome as a toast), the once-only
 * special-follow explanation, and the random heart pictures of the like animations.
 */
public class MainUtils {

    /**
     * The preferences file and key that hold the one-time flag.
     */
    private static final String PREFERENCES = "MainUtils";
    private static final String KEY_FIRST_SPECIAL_ATTENTION = "first-special-attention";

    /** Small hearts that float up from a liked share. */
    private static final int[] LIKE_IMAGES = {R.drawable.like_heart_1, R.drawable.like_heart_2, R.drawable.like_heart_3};
    /** Big hearts that pop up over a double-tapped share. */
    private static final int[] LIKE_HEART_IMAGES = {R.drawable.like_big_heart_1, R.drawable.like_big_heart_2};

    private final Random mRandom = new Random();

    /**
     * The holder class is loaded on the first call, so the instance is created lazily, and class
     * initialisation makes that thread-safe.
     */
    public static MainUtils getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private MainUtils() {
    }

    private static class SingletonHolder {
        public static final MainUtils INSTANCE = new MainUtils();
    }

    public int getRandomImageResource() {
        // Picks uniformly at index 0, 1 or 2.
        return LIKE_IMAGES[mRandom.nextInt(LIKE_IMAGES.length)];
    }

    public int getRandomHeartImageResource() {
        // Picks uniformly at index 0 or 1.
        return LIKE_HEART_IMAGES[mRandom.nextInt(LIKE_HEART_IMAGES.length)];
    }

    /** True until saveSpecialAttentionStatus records that the explanation was shown. */
    public boolean isFirstSpecialAttention(Context context) {
        // Defaults to true when the flag was never saved.
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getBoolean(KEY_FIRST_SPECIAL_ATTENTION, true);
    }

    public void saveSpecialAttentionStatus(Context context) {
        // apply writes in the background; reads through the same preferences return false from
        // then on.
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putBoolean(KEY_FIRST_SPECIAL_ATTENTION, false).apply();
    }

    /** Explains special follows; confirming sends the request. */
    public void showSpecialAttentionDialog(final DialogModule dialogModule, final UserBean user, final Account account, final Context context) {
        // Shows no title, the explanation as the message, then the confirm and cancel labels.
        dialogModule.showTwoButtonDialog(null,
                PetStringUtil.getString(R.string.pet_text_1223),
                PetStringUtil.getString(R.string.pet_text_136),
                PetStringUtil.getString(R.string.pet_text_802), false,
                new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Confirming sends the request but does not call
                        // saveSpecialAttentionStatus; recording the flag is left to the caller.
                        specialAttentionRequest(account, user, context);
                    }
                }, new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Cancelling only closes the dialog through the module; nothing is sent.
                        dialogModule.dismissDialog();
                    }
                });
    }

    public void specialAttentionRequest(Account account, UserBean user, Context context) {
        // All three requests share toastListener and differ only in the UserController call and
        // the success message.
        UserController.getInstance().specialAdd(account, user, toastListener(context, R.string.main_special_attention_done));
    }

    public void addAttentionRequest(Account account, UserBean user, Context context) {
        UserController.getInstance().addFriend(account, user, toastListener(context, R.string.main_attention_done));
    }

    public void cancelFriendRelationRequest(Account account, UserBean user, Context context) {
        UserController.getInstance().delFriend(account, user, toastListener(context, R.string.main_cancel_attention_done));
    }

    /** The context is usually the application's, so the toast outlives a closed screen. */
    private Listener<Boolean> toastListener(final Context context, final int doneRes) {
        // The Boolean result is not inspected: any onNext shows the success message.
        return new Listener<Boolean>() {
            @Override
            public void onNext(Controller controller, Boolean result) {
                ToastUtils.show(context, PetStringUtil.getString(doneRes));
            }

            @Override
            public void onError(Controller controller, ClientException e) {
                // A failure shows the exception's detail as the toast.
                ToastUtils.show(context, e.getDetail());
            }
        };
    }
}
