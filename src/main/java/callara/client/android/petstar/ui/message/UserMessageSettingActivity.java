/*
 * Holds the settings of one user chat. It needs a positive uid from the intent; the optional user
 * only fills in the name and is passed on to the user's space. Taps open the space, chat report
 * and background screens with chat type 1 and this uid, and clearing the chat runs only from a
 * two-button dialog's callback. The notice switch is filled from the server's chat privacy. Each
 * toggle then flips one bit of that value and sends it, and the new value is kept only once the
 * server accepts it.
 */
package callara.client.android.petstar.ui.message;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.ChatController;
import callara.client.android.library.controller.MessagingController;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.UserInfoBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.message.theme.ChoiceChatBackgroundActivity;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.petstar.ui.person.other.ReportActivity;
import callara.client.android.uilibrary.switchbutton.SwitchButton;
import callara.client.android.uilibrary.title.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.Helper;
import callara.client.android.utils.java.BitUtils;

/**
 * Settings of the chat with one user: his space, the chat's background, whether the chat's message
 * notices show (the account's chat privacy towards him, kept on the server), clearing the chat's
 * messages, and reporting the chat.
 */
public class UserMessageSettingActivity extends PetstarActivity {
    /** Chats with users are chats of type 1. */
    private static final int CHATER_TYPE_USER = 1;
    /**
     * Always positive once onCreate gets past its check.
     */
    protected long mUid;
    private UserBean mUser;
    private SwitchButton mNoticeSwitch;
    /**
     * Last chat privacy value the server returned or accepted. It is 0 until the load answers, and
     * every toggle starts from it.
     */
    private int mChatPrivacy;

    /**
     * Passes the user along with the uid; nothing starts if the bean or its user is null.
     */
    public static void launch(Activity activity, UserInfoBean userInfoBean) {
        if (activity != null && userInfoBean != null && userInfoBean.user != null) {
            activity.startActivity(new Intent(activity, UserMessageSettingActivity.class)
                    .putExtra("uid", userInfoBean.user.uid).putExtra("user", userInfoBean.user));
        }
    }

    /**
     * Sends only the uid, so the screen has no user to show the name from.
     */
    public static void launch(Activity activity, long uid) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, UserMessageSettingActivity.class).putExtra("uid", uid));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUid = getIntent().getLongExtra("uid", -1);
        // A missing uid reads as -1. Finishing and returning here keeps the rest of setup from
        // running without a chat to act on.
        if (mUid <= 0) {
            finish();
            return;
        }
        // Null when started through the launch that takes only a uid.
        mUser = (UserBean) getIntent().getSerializableExtra("user");
        setContentView(R.layout.activity_user_message_setting);
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.chat_setting_title));
        titleBar.setRightViewIsGone();
        titleBar.setLeftViewOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                finish();
            }
        });
        // Without a user, the name view keeps its layout text.
        if (mUser != null) {
            ((TextView) findViewById(R.id.user_name)).setText(mUser.getDisplayName());
        }
        getUIModule().setViewInertOnClickListener(R.id.user_name, new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                UserSpaceActivity.launch(getActivity(), mUid, mUser);
            }
        });
        getUIModule().setViewInertOnClickListener(R.id.report, new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                ReportActivity.launchReportChat(getActivity(), mUid);
            }
        });
        getUIModule().setViewInertOnClickListener(R.id.chat_background, new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                // Chat type 1 and the uid together name this chat to the background screen.
                ChoiceChatBackgroundActivity.launch(getActivity(), CHATER_TYPE_USER, mUid);
            }
        });
        getUIModule().setViewInertOnClickListener(R.id.clear_record, new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                // clearRecord runs only from the callback given here; the second callback passed
                // is null.
                getDialogModule().showTwoButtonDialog(PetStringUtil.getString(R.string.chat_clear_confirm),
                        PetStringUtil.getString(R.string.pet_text_1172), PetStringUtil.getString(R.string.pet_text_802),
                        new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                clearRecord();
                            }
                        }, null);
            }
        });
        loadChatPrivacy();
    }

    /** Shows the chat privacy once loaded; the switch then saves each change (bit 0 set hides the notices). */
    private void loadChatPrivacy() {
        // The switch is found here but gets no listener until the privacy load answers.
        mNoticeSwitch = (SwitchButton) findViewById(R.id.chat_notice_switch);
        UserController.getInstance().getChatPrivacy(getLoginAccount(), mUid, new Listener<UserBean>() {
            @Override
            public void onNext(Controller controller, UserBean result) {
                mChatPrivacy = result.chatPrivacy;
                // The listener is attached only after the loaded state is set, so this first
                // setChecked cannot send an update back to the server.
                mNoticeSwitch.setChecked(result.isShowMessageNotice(), false);
                mNoticeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
                        // The change touches only bit 0 of val[3] and rebuilds the int from the
                        // same bytes. Example: switching on writes 0 to that bit, which shows
                        // notices; switching off writes 1, which hides them.
                        byte[] val = Helper.int2Bytes(mChatPrivacy);
                        val[3] = BitUtils.setBitValue(val[3], 0, (byte) (isChecked ? 0 : 1));
                        final int chatPrivacy = Helper.bytes2Int(val);
                        UserController.getInstance().updateChatPrivacy(getLoginAccount(), mUid, chatPrivacy, new Listener<Boolean>() {
                            @Override
                            public void onNext(Controller controller, Boolean result) {
                                // The stored value moves on only after the server accepts it, so
                                // the next toggle builds on what the server holds.
                                mChatPrivacy = chatPrivacy;
                            }

                            @Override
                            public void onError(Controller controller, ClientException error) {
                                ToastUtils.show(getContext(), error.getDetail());
                                // Puts the switch back to its state before the tap; mChatPrivacy
                                // was not changed, so it still matches.
                                mNoticeSwitch.setChecked(!isChecked, false);
                            }
                        });
                    }
                });
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                // On a load error the switch keeps no listener, so toggling it sends nothing.
                ToastUtils.show(getContext(), error.getDetail());
            }
        });
    }

    private void clearRecord() {
        // The message deletion has no listener, so its outcome is never reported; only the chat
        // record deletion below shows a toast.
        MessagingController.getInstance().deleteMessagesByTarget(getLoginAccount(), CHATER_TYPE_USER, mUid, null);
        ChatController.getInstance().deleteChatRecord(getLoginAccount(), CHATER_TYPE_USER, mUid, new Listener<Boolean>() {
            @Override
            public void onNext(Controller controller, Boolean result) {
                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.chat_cleared));
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                ToastUtils.show(getContext(), error.getDetail());
            }
        });
    }
}
