/*
 * Edits the logged-in account's signature text. onCreate caps the input length and shows a
 * remaining-count label. onPostCreate loads the current signature and opens the keyboard. The
 * title bar's save button sends the trimmed text to the server and closes the screen at once,
 * without waiting for the reply. Every path through finish() also hides the soft keyboard.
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

public class EditSignActivity extends PetstarActivity {

    private EditText mEditView;

    private TextView mCountView;

    private TitleBar mTitleBar;

    private String mOldStr;

    public static void launch(Activity activity){
        if(activity != null){
            activity.startActivity(new Intent(activity, EditSignActivity.class));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_sign);
        mEditView = (EditText) findViewById(R.id.edit);
        mCountView = (TextView) findViewById(R.id.count);
        EditTextUtil.autoLimitLength(mEditView, 100, new EditTextUtil.OnLimitLengthListener() {
            @Override
            public void limit(long max, long length) {
                // The counter halves the remaining length and rounds up against a fixed 50. For
                // example, max 100 and length 37 give ceil(63 / 2) = 32, shown as "32/50".
                int text_length = (int) Math.ceil((max - length) / 2f);
                mCountView.setText(text_length + "/50");
            }
        });
        initTitleBar();
    }

    @Override
    protected void onPostCreate() {
        super.onPostCreate();
        refreshAccountInfo();
        KeyBoardUtils.showSoftInput(EditSignActivity.this, mEditView);
    }

    private void save() {
        // Newlines are removed only for this emptiness check, so input made only of line breaks
        // counts as empty.
        String signText = mEditView.getText().toString().replace("\n","").trim();

        // No request is sent only when both the new and the old text are empty. Clearing an
        // existing signature still sends an empty string, and unchanged text is sent again.
        if(TextUtils.isEmpty(signText) && TextUtils.isEmpty(mOldStr)){
            finish();
        }else{
            // The text actually sent keeps its inner newlines and is only trimmed at the ends.
            signText = mEditView.getText().toString().trim();
            UserController.getInstance().updateSignText(getLoginAccount(), signText, new Listener<Boolean>(){
                @Override
                public void onError(Controller controller, ClientException e) {
                    super.onError(controller, e);
                    ToastUtils.show(getActivity(), e.getDetail());
                }
            });

            // The screen closes right after the request starts, so a server error appears as a
            // toast after the screen is gone.
            finish();
        }
    }

    public void finish() {
        super.finish();
        // Skipped when the edit view has not been bound yet, so the keyboard call always has a
        // view to work with.
        if(mEditView != null){
            KeyBoardUtils.hideSoftInput(getActivity(), mEditView);
        }
    }

    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_1229));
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
        mEditView.setText(account.getSignText());
        mOldStr = account.getSignText();
        // The cursor goes to the trimmed length. For "hi  " that is position 2, before the
        // trailing spaces.
        mEditView.setSelection(mEditView.getText().toString().trim().length());
    }
}
