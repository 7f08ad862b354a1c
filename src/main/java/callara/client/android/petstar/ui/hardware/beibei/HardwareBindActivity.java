/*
 * Collects a device identifier and a binding number for one pet and sends them to
 * HardwareController.deviceBind. launch starts the screen for a result with the pet id as an
 * extra. On success the returned DeviceInfoBean and the pet id go back to the caller as RESULT_OK,
 * and the screen closes. On failure the error detail is toasted and the screen stays open so the
 * user can retry.
 */
package callara.client.android.petstar.ui.hardware.beibei;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.DeviceInfoBean;
import callara.client.android.library.controller.HardwareController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.publicview.ClearEditText;
import callara.client.android.uilibrary.title.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;

public class HardwareBindActivity extends PetstarActivity {
    public static final String PET_ID="pet_id";
    private TitleBar mTitleBar;
    private ClearEditText mPetImieText;
    private ClearEditText mPetBindNumber;
    private Button mBindButton;
    private long mPetId;

    /**
     * Started with request code 0; the caller receives the bind result in its onActivityResult.
     */
    public static void launch(Activity activity,long petId){
        Intent intent=new Intent(activity,HardwareBindActivity.class);
        intent.putExtra(PET_ID,petId);
        activity.startActivityForResult(intent,0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hardware_bind);
        // Falls back to 0 when the launching intent carries no pet id.
        mPetId=getIntent().getLongExtra(PET_ID,0);
        initTitleBar();
        initView();
    }

    private void initTitleBar() {
        mTitleBar=(TitleBar)findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_89));
        mTitleBar.setLeftViewOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public void initView(){
        mPetImieText=(ClearEditText)findViewById(R.id.pet_imie);
        mPetBindNumber=(ClearEditText)findViewById(R.id.bind_number);
        mBindButton=(Button)findViewById(R.id.bind);
        mBindButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                // The identifier is checked for blank after trimming but sent as typed, while the
                // number is trimmed before sending. Example: an identifier of only spaces shows
                // the pet_text_158 toast and sends nothing.
                final String imeiString=mPetImieText.getText().toString();
                final String numberString=mPetBindNumber.getText().toString().trim();
                if(TextUtils.isEmpty(imeiString.trim())){
                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_158));
                }else if(TextUtils.isEmpty(numberString.trim())){
                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1126));
                }else{
                    // The progress dialog opens in onStart and is dismissed in both onNext and
                    // onError.
                    HardwareController.getInstance().deviceBind(getLoginAccount(), imeiString, numberString, 1, mPetId, new Listener<DeviceInfoBean>() {
                        @Override
                        public void onStart(Controller controller) {
                            super.onStart(controller);
                            getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_698), true);
                        }

                        @Override
                        public void onNext(Controller controller, DeviceInfoBean result) {
                            super.onNext(controller, result);
                            getDialogModule().dismissDialog();
                            // Reuses the launching intent, so the caller gets its own extras back
                            // together with "deviceInfo" and the pet id.
                            Intent intent=getIntent();
                            intent.putExtra("deviceInfo",result);
                            intent.putExtra(PET_ID,mPetId);
                            setResult(RESULT_OK,intent);
                            finish();
                        }

                        @Override
                        public void onError(Controller controller, ClientException error) {
                            super.onError(controller, error);
                            getDialogModule().dismissDialog();
                            ToastUtils.show(getContext(), error.getDetail());
                        }
                    });
                }
            }
        });
    }
}
