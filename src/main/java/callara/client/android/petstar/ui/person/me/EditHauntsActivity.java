/*
 * Edits the account's free-text "haunts" field and sends it through UserController.updateHaunts.
 * onCreate binds the views, installs a length limiter that drives the counter label, and builds
 * the title bar. onPostCreate fills the field from the account, keeps the original text in mOldStr
 * and opens the keyboard. The save button checks the text, issues the update and closes at once.
 * The back button only closes. The finish override hides the keyboard on every exit path.
 */
package callara.client.android.petstar.ui.person.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.account.Account;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.title.TitleBar;
import callara.client.android.uilibrary.utils.EditTextUtil;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.KeyBoardUtils;

public class EditHauntsActivity extends PetstarActivity {
    private EditText mEditView;
    private TextView mCountView;
    private TitleBar mTitleBar;
    /**
     * Limit in EditTextUtil length units, set to 60; the counter shows it as 30, or two units per
     * displayed character.
     */
    private int maxLength;
    /**
     * Text loaded from the account, used by save to tell an untouched empty field from a cleared
     * one.
     */
    private String mOldStr;

    public static void launch(Activity activity) {
        if (activity != null) {
            Intent intent = new Intent(activity, EditHauntsActivity.class);
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_haunts);
        mEditView = (EditText)findViewById(R.id.edit);
        mCountView = (TextView) findViewById(R.id.count);
        mEditView.setHint(PetStringUtil.getString(R.string.pet_text_630));
        maxLength = 60;
        EditTextUtil.autoLimitLength(mEditView, maxLength, new EditTextUtil.OnLimitLengthListener() {

            @Override
            public void limit(long limitCount, long overCount) {
                // With limitCount 60 and overCount 55, (60 - 55) / 2 = 2.5 rounds up to 3, and the
                // label shows "3/30"; ceil makes an odd unit count round up.
                int completeInputLength = (int) Math.ceil((limitCount - overCount) / 2F);
                mCountView.setText(completeInputLength + "/30");
            }
        });
        initTitleBar();
    }

    @Override
    protected void onPostCreate() {
        super.onPostCreate();
        refreshAccountInfo();
        KeyBoardUtils.showSoftInput(this, mEditView);
    }

    private void save() {
        // Newlines are removed only for this emptiness test; if both the new text and the original
        // are empty, nothing is sent.
        String content = mEditView.getText().toString().replace("\n", "").trim();
        if (TextUtils.isEmpty(content) && TextUtils.isEmpty(mOldStr)) {
            finish();
            return;
        }
        // The value actually sent keeps any inner newlines and is trimmed only at its ends.
        String favorite = mEditView.getText().toString().trim();

        // The same unit count as the limiter; when it is over 60, a toast is shown and the screen
        // stays open.
        int length = EditTextUtil.calculateLength(favorite, true);
        if (length > maxLength) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_762));
            return;
        }
        // Only onError is overridden, and finish is called right after the request is issued,
        // without waiting for this listener.
        UserController.getInstance().updateHaunts(getLoginAccount(), favorite, new Listener<Boolean>() {
            @Override
            public void onError(Controller controller, ClientException error) {
                super.onError(controller, error);
                ToastUtils.show(getActivity(), error.getDetail());
            }
        });
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // The guard covers a finish before onCreate has bound the edit view.
        if (null != mEditView) {
            KeyBoardUtils.hideSoftInput(getActivity(), mEditView);
        }
    }

    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);

        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_891));
        mTitleBar.setLeftViewOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                finish();
            }
        });

        mTitleBar.setRightView(PetStringUtil.getString(R.string.pet_text_1303));
        mTitleBar.setRightViewOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                save();
            }
        });
    }

    private void refreshAccountInfo() {
        Account account = getLoginAccount();
        mOldStr = account.getHaunts();
        mEditView.setText(mOldStr);
        // The cursor goes to the trimmed length, which is never more than the text length, so the
        // index stays in range.
        mEditView.setSelection(mEditView.getText().toString().trim().length());
    }
}
