/*
 * Lets the user edit the note kept for another user. It is started for a result with a positive
 * user id and a serialized UserBean, and it closes at once if the id is missing or not positive.
 * The text field's length is capped through EditTextUtil, which also drives a counter and a clear
 * button. The title bar's right action runs save(), which writes the trimmed note into the bean,
 * sends it through UserController, returns the note as the result and finishes without waiting for
 * the reply. The reply listener later sets the bean's nickname and posts a UserNoteEvent on the
 * common event bus.
 */
package callara.client.android.petstar.ui.person.other;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.NoteBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.person.UserNoteEvent;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.title.TitleBar;
import callara.client.android.uilibrary.utils.EditTextUtil;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.KeyBoardUtils;

import yourpet.client.android.corelibrary.EventBusUtil;

public class UserNoteSettingActivity extends PetstarActivity {
    /**
     * Key under which save() puts the trimmed note in the result intent.
     */
    public static final String RESULT_NOTE = "note";
    private UserBean mUserBean;
    private long mUserId;
    private TitleBar mTitleBar;

    private EditText mEditView;

    private ImageView mClearView;

    private TextView mCountView;

    public static void launch(Activity activity, long userId, UserBean userBean) {
        // Uses request code 0; onCreate reads the "userId" and "user" extras back.
        activity.startActivityForResult(new Intent(activity, UserNoteSettingActivity.class)
                .putExtra("userId", userId)
                .putExtra("user", userBean), 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUserBean = (UserBean) getIntent().getSerializableExtra("user");
        mUserId = getIntent().getLongExtra("userId", -1);
        // A missing extra reads as -1, so the screen closes before the layout is set and mEditView
        // stays null, which is why finish() checks it.
        if (mUserId <= 0) {
            finish();
            return;
        }

        setContentView(R.layout.activity_user_note_setting);

        mEditView = (EditText) findViewById(R.id.edit);
        mClearView = (ImageView) findViewById(R.id.clear);
        mCountView = (TextView) findViewById(R.id.count);

        // The counter shows half the difference of the two counts out of 16. For example,
        // limitLengthCount 32 and overLengthCount 20 give (32 - 20) / 2 = 6, shown as "6/16".
        EditTextUtil.autoLimitLength(mEditView, 32, new EditTextUtil.OnLimitLengthListener() {
            @Override
            public void limit(long limitLengthCount, long overLengthCount) {
                // Equal counts give a difference of zero, so the counter reads 0/16 and the clear
                // button is hidden.
                if (limitLengthCount == overLengthCount) {
                    mClearView.setVisibility(View.GONE);
                } else {
                    mClearView.setVisibility(View.VISIBLE);
                }
                mCountView.setText(((limitLengthCount - overLengthCount) / 2) + "/16");
            }
        });

        mClearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditView.setText("");
            }
        });

        initTitleBar();
    }

    @Override
    protected void onPostCreate() {
        super.onPostCreate();
        // Runs after onCreate has bound the views. With a null bean the field starts empty and the
        // clear button keeps whatever the length listener set.
        initData();
    }

    private void initData() {
        if (mUserBean != null) {
            String note = mUserBean.note;
            if (!TextUtils.isEmpty(note)) {
                mEditView.setText(note);
                // Puts the cursor after the prefilled note.
                mEditView.setSelection(note.length());
                mClearView.setVisibility(View.VISIBLE);
            } else {
                mClearView.setVisibility(View.GONE);
            }
        }
    }

    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_235));
        mTitleBar.setRightView(PetStringUtil.getString(R.string.pet_text_1303));
        mTitleBar.setLeftViewOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                finish();
            }
        });
        mTitleBar.setRightViewOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                save();
            }
        });
    }

    public void finish() {
        // The soft keyboard is hidden only when the field exists, because onCreate can finish
        // before binding it.
        super.finish();
        if (mEditView != null) {
            KeyBoardUtils.hideSoftInput(getActivity(), mEditView);
        }
    }

    public void save() {
        // With no bean, save does nothing and the screen stays open.
        if (mUserBean != null) {
            final String note = mEditView.getText().toString().trim();
            // The bean is changed before the request, so the check in onNext reads the new note.
            mUserBean.note = note;
            UserController.getInstance().updateUserNote(getLoginAccount(), mUserBean, note,
                    new Listener<NoteBean>() {
                        @Override
                        public void onNext(Controller controller, NoteBean noteBean) {
                            super.onNext(controller, noteBean);
                            // A non-empty note also becomes the shown nickname; an empty note
                            // takes the nickname from the server's NoteBean.
                            if (!TextUtils.isEmpty(mUserBean.note)) {
                                mUserBean.nickName = note;
                                mUserBean.note = note;
                            } else {
                                mUserBean.nickName = noteBean.nickName;
                                mUserBean.note = note;
                            }
                            EventBusUtil.getInstance().getCommonEventBus()
                                    .post(new UserNoteEvent(mUserBean));
                        }

                        @Override
                        public void onError(Controller controller, ClientException exception) {
                            super.onError(controller, exception);
                            ToastUtils.show(getContext(), exception.getDetail());
                        }
                    });
            Intent intent = new Intent();
            intent.putExtra(RESULT_NOTE, note);
            // The result code is the literal 1, so callers must test for that value.
            setResult(1, intent);
            finish();
        }
    }
}
