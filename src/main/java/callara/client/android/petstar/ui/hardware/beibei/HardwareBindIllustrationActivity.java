/*
 * Shows a binding illustration for a pet, logs a view event and a tap event, and opens the QR
 * capture screen for hardware binding. The pet id comes from the "petId" extra, or -1 if it is
 * missing, and is passed on to CaptureActivity. A result that comes back with request code 8213
 * and RESULT_OK is handed to this screen's caller unchanged, and the screen closes.
 */
package callara.client.android.petstar.ui.hardware.beibei;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import callara.client.android.library.statistics.HardwareStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.qrcode.CaptureActivity;
import callara.client.android.uilibrary.title.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;

public class HardwareBindIllustrationActivity extends PetstarActivity{

    private TitleBar mTitleBar;
    private long mPetId;

    public static void launch(Activity activity,long petId){
        // Started for a result under request code 8213 with the pet id under "petId".
        activity.startActivityForResult(new Intent(activity, HardwareBindIllustrationActivity.class)
                .putExtra("petId",petId),8213);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hard_ware_bind_illustration);
        mPetId=getIntent().getLongExtra("petId",-1);
        initTitleBar();
        View view=findViewById(R.id.bind_button);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                // The tap is logged before the scanner opens.
                HardwareStatistics.addStatisticEvent(31007027);
                CaptureActivity.launchForHardWareBind(getActivity(),mPetId);
            }
        });
        // Logged on each onCreate, so each new instance counts as one view.
        HardwareStatistics.addStatisticEvent(31007026);
    }

    private void initTitleBar() {
        mTitleBar=(TitleBar)findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_1537));
        mTitleBar.setLeftViewOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result is ignored and the illustration stays open.
        if(requestCode==8213&&resultCode==RESULT_OK){
            setResult(RESULT_OK,data);
            finish();
        }
    }
}
