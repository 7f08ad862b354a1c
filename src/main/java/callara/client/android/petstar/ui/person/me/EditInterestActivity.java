/*
 * Edits the account's free-text interest field and sends it through UserController.updateInterest.
 * onCreate binds the views, installs a 100-unit length limiter that updates the counter, and
 * builds the title bar. onPostCreate fills the field from the account, keeps the original in
 * mOldStr and opens the keyboard. The save button checks the text, issues the update and closes at
 * once. The back button only closes. The finish override hides the keyboard on every exit path.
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

public class EditInterestActivity extends PetstarActivity {
    private EditText mEditView;
    private TextView mCountView;
    private TitleBar mTitleBar;
    /**
     * Limit in EditTextUtil length units, set to 100; the counter divides it by two and shows 50.
     */
    private int maxLength;
    /**
     * Original interest text, which save compares against so an empty field with an empty original
     * just closes.
     */
    private String mOldStr;

    public static void launch(Activity activity) {
        if (activity != null) {
            Intent intent = new Intent(activity, EditInterestActivity.class);
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_interest);
        mEditView = (EditText)findViewById(R.id.edit);
        mCountView = (TextView) findViewById(R.id.count);
        mEditView.setHint(PetStringUtil.getString(R.string.pet_text_948));
        maxLength = 100;
        EditTextUtil.autoLimitLength(mEditView, maxLength, new EditTextUtil.OnLimitLengthListener() {

            @Override
            public void limit(long limitCount, long overCount) {
                // With limitCount 100 and overCount 93, (100 - 93) / 2 = 3.5 rounds up to 4, and
                // the label reads "4/50".
                int completeInputLength = (int) Math.ceil((limitCount - overCount) / 2F);
                mCountView.setText(completeInputLength + "/" + (maxLength / 2));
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
        // Newlines are stripped only for this emptiness test; when both the new text and the
        // original are empty, no request is made.
        String content = mEditView.getText().toString().replace("\n", "").trim();
        if (TextUtils.isEmpty(content) && TextUtils.isEmpty(mOldStr)) {
            finish();
            return;
        }
        // The sent value keeps inner newlines and is trimmed only at its ends.
        String favorite = mEditView.getText().toString().trim();

        // Measured in the same units as the limiter; over 100 units, a toast is shown and the
        // screen stays open for editing.
        int length = EditTextUtil.calculateLength(favorite, true);
        if (length > maxLength) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_762));
            return;
        }
        // Only failures are reported, as a toast; finish follows immediately without waiting for
        // the listener.
        UserController.getInstance().updateInterest(getLoginAccount(), favorite, new Listener<Boolean>() {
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
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_1376));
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
        mEditView.setText(account.getInterest());
        mOldStr = account.getInterest();
        // The cursor is placed at the end of the trimmed text, a position always within the
        // field's length.
        mEditView.setSelection(mEditView.getText().toString().trim().length());
    }
}
