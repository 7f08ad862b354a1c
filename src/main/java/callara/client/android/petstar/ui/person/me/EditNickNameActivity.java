/*
 * Edits the logged-in account's nickname. The field is filled from the account once created, and a
 * live counter and clear button follow the limit listener. The title bar's right button validates
 * the trimmed, newline-free text and sends it through UserController. The screen closes right
 * after the request is sent, without waiting; only a failure is reported, as a toast.
 */
package callara.client.android.petstar.ui.person.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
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
import callara.client.android.utils.StringUtils;
import callara.client.android.utils.ValidationUtils;

public class EditNickNameActivity extends PetstarActivity {

    private TitleBar mTitleBar;
    private EditText mEditView;
    private ImageView mClearView;
    private TextView mCountView;

    public static void launch(Activity activity) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, EditNickNameActivity.class));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_nickname);

        mEditView = (EditText) findViewById(R.id.edit);
        mClearView = (ImageView) findViewById(R.id.clear);
        mCountView = (TextView) findViewById(R.id.count);
        // The length limit of 32 is also the upper bound that save checks. The counter shows half
        // the difference between the two reported counts, out of 16, using integer division.
        // Example: counts 32 and 22 show "5/16", and a difference of 7 shows "3/16".
        EditTextUtil.autoLimitLength(mEditView, 32, new EditTextUtil.OnLimitLengthListener() {
            @Override
            public void limit(long orginCount, long nowCount) {
                // The clear button is shown only when the two counts differ.
                if (orginCount == nowCount) {
                    mClearView.setVisibility(View.GONE);
                } else {
                    mClearView.setVisibility(View.VISIBLE);
                }
                mCountView.setText((orginCount - nowCount) / 2 + "/16");
            }
        });

        initTitleBar();

    }

    @Override
    protected void onPostCreate() {
        super.onPostCreate();
        // The field is filled after creation from the logged-in account.
        refreshAccountInfo();
    }

    @Override
    public void finish() {
        super.finish();
        if (mEditView != null) {
            // The soft keyboard is hidden after finishing; the null check covers a finish before
            // the edit field is bound.
            KeyBoardUtils.hideSoftInput(getActivity(), mEditView);
        }
    }

    private void refreshAccountInfo() {
        Account account = getLoginAccount();
        mEditView.setText(account.getNickName());
        // The cursor goes to the trimmed length, not always to the end. Example: "  ab" has length
        // 4 but puts the cursor at 2.
        mEditView.setSelection(mEditView.getText().toString().trim().length());
        mClearView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                mEditView.setText("");
            }
        });

    }

    private void save() {
        final String nickName = StringUtils.filterNewline(mEditView.getText().toString().trim());
        // The length is checked against the same bound of 32 that the input limit uses.
        int length = EditTextUtil.calculateLength(nickName, true);

        if (ValidationUtils.isEmpty(nickName)) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_797));
        } else if (length > 32 || length <= 0) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_410));
        } else {

            // Only onError is handled, so success is silent. The error toast may appear after the
            // screen has closed, because finish runs immediately after this call.
            UserController.getInstance().updateNickName(getLoginAccount(), nickName, new Listener<Boolean>() {
                @Override
                public void onError(Controller controller, ClientException error) {
                    super.onError(controller, error);
                    ToastUtils.show(EditNickNameActivity.this.getContext(), error.getDetail());
                }
            });
            finish();
        }
    }

    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_385));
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
}
