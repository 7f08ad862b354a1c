/*
 * Shows the pet a bowl is bound to and lets the user unbind it. The pet arrives as a serialized
 * intent extra, and its name, bowl id and icon fill the screen. The unbind button shows a progress
 * dialog and calls BowlController.cancelBind. A true result closes the screen and posts a
 * BowlBindStatusChangeEvent, carrying the pet and its bowl info, on the common event bus. An error
 * shows the detail in a toast.
 */
package callara.client.android.petstar.ui.hardware.bowl;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.controller.BowlController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.hardware.bowl.BowlBindStatusChangeEvent;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.publicview.PetstarTextView;
import callara.client.android.uilibrary.title.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.java.UriUtils;

import yourpet.client.android.corelibrary.EventBusUtil;
import yourpet.client.android.corelibrary.ImageDisplayer;

public class UnBindBowlActivity extends PetstarActivity {

    /**
     * Does nothing when activity is null; onCreate reads the pet back from the "petBean" extra.
     */
    public static void launch(Activity activity, PetBean petBean) {
        if (activity != null) {
            Intent intent = new Intent(activity, UnBindBowlActivity.class);
            intent.putExtra("petBean", petBean);
            activity.startActivity(intent);
        }
    }

    private PetBean mBindPet;
    private PetstarTextView mTvPetName;
    private TextView mTvDeviceNum;
    private SimpleDraweeView mPetIcon;
    /**
     * The cancelBind request in flight, kept so that a later unbind tap can cancel it first.
     */
    private Controller mController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBindPet = (PetBean) getIntent().getSerializableExtra("petBean");
        // Finishing before setContentView means initView never runs with a null pet.
        if (mBindPet == null) {//参数有异常
            finish();
        } else {
            setContentView(R.layout.activity_unbind_bowl);
            initView();
        }
    }

    private void initView() {
        initTitleBar();

        mTvPetName = (PetstarTextView) findViewById(R.id.name);
        mTvDeviceNum = (TextView) findViewById(R.id.tv_device_num);
        mPetIcon = (SimpleDraweeView) findViewById(R.id.pet_icon);
        findViewById(R.id.btn_unbind).setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                getDialogModule().showProgressDialog(getString(R.string.data_requesting), true);
                unbindRequest();
            }
        });

        mTvPetName.setText(mBindPet.name);
        // Requires bowlInfo to be set on the passed pet.
        mTvDeviceNum.setText(mBindPet.bowlInfo.id);
        mPetIcon.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(mBindPet.icon)));
    }

    private void initTitleBar() {
        TitleBar mTitleBar = (TitleBar) findViewById(R.id.title_bar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleView(getString(R.string.device_setting));
        mTitleBar.setLeftViewOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                finish();
            }
        });
    }

    private void unbindRequest() {
        // Passes the previous request to cancelController before starting another, so repeated
        // taps leave only the latest one held in mController.
        cancelController(mController);
        mController = BowlController.getInstance().cancelBind(getLoginAccount(), mBindPet.id, new Listener<Boolean>() {
            @Override
            public void onError(Controller controller, ClientException error) {
                super.onError(controller, error);
                getDialogModule().dismissDialog();
                ToastUtils.show(getContext(), error.getDetail());
            }

            @Override
            public void onNext(Controller controller, Boolean result) {
                super.onNext(controller, result);
                getDialogModule().dismissDialog();
                // A null or false result only dismisses the dialog and leaves the user on this
                // screen.
                if (null != result && result) {
                    ToastUtils.show(UnBindBowlActivity.this, getString(R.string.unbind_success));
                    finish();
                    //发送KVO解绑
                    mBindPet.bowlInfo.onlineStatus = 3;
                    EventBusUtil.getInstance().getCommonEventBus().post(new BowlBindStatusChangeEvent(mBindPet, mBindPet.bowlInfo));
                }
            }
        });
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        // Closes a progress dialog that may still be showing when the activity is released.
        getDialogModule().dismissDialog();
    }

}
