/*
 * Lets the user write a text record for one pet and publish it with
 * PetController.petRecordAddText. The pet id arrives as an intent extra, and the screen closes at
 * once if it is missing or not positive. A SimpleInputBar is bound to the text field after
 * creation and reattached whenever the keyboard shows. The title bar's right button sends the
 * text, with a progress dialog shown during the request. On success the screen closes, and on
 * error a toast appears and the failure is logged.
 */
package callara.client.android.petstar.ui.shares;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import callara.client.android.ServerLogUtils;
import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.PetRecordBean;
import callara.client.android.library.controller.PetController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.input.SimpleInputBar;
import callara.client.android.uilibrary.title.TitleBar;
import callara.client.android.uilibrary.utils.EditTextUtil;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;

public class TextPublishActivity extends PetstarActivity{
    
    public static void launch(Activity activity, long petId){
        Intent intent = new Intent(activity, TextPublishActivity.class);
        intent.putExtra("petId", petId);
        activity.startActivity(intent);
    }
    
    private long mPetId;
    
    private EditText mEditText;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra reads as 0, so the check below also closes the screen when no id was
        // passed, before any layout is set.
        mPetId = getIntent().getLongExtra("petId", 0);
        if (mPetId <= 0) {
            finish();
            return;
        }
        setContentView(R.layout.activity_event_public);
        mEditText = (EditText) findViewById(R.id.editText);
        
        initTitleBar();
        initPublishInputBar();
    }
    
    @Override
    protected void onPostCreate() {
        super.onPostCreate();
        // The attach is deferred through the base activity's runOnUiThread overload, with 200 as
        // its second argument, instead of running directly in onPostCreate.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mPublishInputBar.setVisibility(View.VISIBLE);
                mPublishInputBar.attachEditText(mEditText, true, 100);
            }
        }, 200);
    }
    
    /********************* 输入框 ********************************/
    
    private SimpleInputBar mPublishInputBar;
    
    private void initPublishInputBar() {
        EditTextUtil.autoLimitLength(mEditText,200);
        mPublishInputBar = (SimpleInputBar) findViewById(R.id.input_bar);
        mPublishInputBar.listenKeyBoard();
        mPublishInputBar.setPublishInputBarListener(new SimpleInputBar.PublishInputBarListener() {
            @Override
            public void onInputShowStatusChange(boolean isShow) {
                if (isShow) {
                    // Each time the keyboard appears, the field is attached again, with false in
                    // place of the true used on the first attach.
                    mPublishInputBar.attachEditText(mEditText, false, 100);
                }
            }
        });
    }
    
    @Override
    public void onBackPressed() {
        // The input bar gets the back key first. The activity handles it only if the bar returns
        // false.
        if (!mPublishInputBar.onBackKeyDown()){
            super.onBackPressed();
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // onDestroy also runs when onCreate finished early for a bad pet id, and in that case the
        // bar was never assigned.
        if (mPublishInputBar != null) {
            mPublishInputBar.release();
        }
    }
    
    private void initTitleBar(){
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setLeftViewOnClickListener(new OnClickListener() {
            
            @Override
            public void onClickNotFast(View v) {
                finish();
            }
        });
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_731));
        titleBar.setRightView(PetStringUtil.getString(R.string.pet_text_779));
        titleBar.setRightViewOnClickListener(new OnClickListener() {
            
            @Override
            public void onClickNotFast(View v) {
                String eventContent = mEditText.getText().toString();
                // Empty text sends nothing. Whitespace-only text is not empty and is sent.
                if (!TextUtils.isEmpty(eventContent)) {
                    PetController.getInstance().petRecordAddText(getLoginAccount(), mPetId, eventContent, new Listener<PetRecordBean>() {
                        
                        @Override
                        public void onStart(Controller controller) {
                            getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_426), false);
                        }
                        
                        @Override
                        public void onError(Controller controller, ClientException error) {
                            getDialogModule().dismissDialog();
                            ToastUtils.show(getContext(), error.getDetail());
                            ServerLogUtils.e("Publish", "publish pet text record fail", error);
                        }
                        
                        @Override
                        public void onNext(Controller controller, PetRecordBean result) {
                            getDialogModule().dismissDialog();
                            // The screen closes only after the server accepts the record.
                            finish();
                        }});
                }
            }
        });
    }
    
}
