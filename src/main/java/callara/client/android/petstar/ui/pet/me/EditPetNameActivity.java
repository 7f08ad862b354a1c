/*
 * Lets the user rename the pet passed in the "pet" extra. The edit box is length-limited through
 * EditTextUtil, whose callback toggles the clear button and updates a counter. The title bar's
 * right button runs save, which cleans and checks the text before sending it to PetController and
 * closing the screen.
 */
package callara.client.android.petstar.ui.pet.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.controller.PetController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.title.TitleBar;
import callara.client.android.uilibrary.utils.EditTextUtil;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.StringUtils;
import callara.client.android.utils.ValidationUtils;

public class EditPetNameActivity extends PetstarActivity {
    public static void launch(Activity from, PetBean petBean) {
        if (from != null) {
            from.startActivity(new Intent(from, EditPetNameActivity.class)
                    .putExtra("pet", petBean));
        }
    }

    private PetBean mPetBean;

    private TitleBar mTitleBar;
    private EditText mEditView;
    private ImageView mClearView;
    private TextView mCountView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_pet_name);

        mPetBean = (PetBean) getIntent().getSerializableExtra("pet");
        if (mPetBean == null) {
            finish();
            return;
        }

        mEditView = (EditText) findViewById(R.id.edit);
        mClearView = (ImageView) findViewById(R.id.clear);
        mCountView = (TextView) findViewById(R.id.count);

        //设置编辑框输入时长度
        EditTextUtil.autoLimitLength(mEditView, 32, new EditTextUtil.OnLimitLengthListener() {
            @Override
            public void limit(long maxLength, long currentCount) {
                if(maxLength == currentCount){
                    mClearView.setVisibility(View.GONE);
                }else{
                    mClearView.setVisibility(View.VISIBLE);
                }
                mCountView.setText((maxLength - currentCount)/2 + "/16");
            }
        });

        initTitleBar();
    }

    @Override
    protected void onPostCreate() {
        super.onPostCreate();
        refreshPetInfo();
    }

    private void refreshPetInfo() {
        mEditView.setText(mPetBean.name);
        // Puts the cursor after the last character of the loaded name.
        mEditView.setSelection(mEditView.getText().toString().length());

        mClearView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                mEditView.setText("");
            }
        });
    }

    private void save() {
        // The text is trimmed and stripped of newlines before it is measured, so the checks and
        // the saved name see the same text.
        String name = mEditView.getText().toString().trim();
        name = StringUtils.filterNewline(name);
        // The length comes from calculateLength and is checked against the same 32 as the edit
        // box. Blank text gets its own message, and a length of 0 or above 32 gets the other
        // message.
        int nameLen = EditTextUtil.calculateLength(name, true);

        if (ValidationUtils.isEmpty(name)) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_797));
        } else if (nameLen > 32 || nameLen <= 0) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_410));
        } else {
            PetController.getInstance().updatePetName(getLoginAccount(), mPetBean.id, name, new Listener<Boolean>(){
                @Override
                public void onError(Controller controller, ClientException e) {
                    // The toast uses the application context because the activity may already have
                    // finished when an error arrives.
                    super.onError(controller, e);
                    ToastUtils.show(BaseApplication.app, e.getDetail());
                }
            });
            // Closes without waiting for the update; a failure is reported only by the listener's
            // toast.
            finish();
        }
    }

    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_134));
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
