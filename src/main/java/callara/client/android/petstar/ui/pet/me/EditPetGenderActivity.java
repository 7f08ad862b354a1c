/*
 * Lets the user set a pet's gender and sterilization status for the PetBean passed in the "pet"
 * extra. Row taps change the bean's fields in place and redraw the check marks. Nothing is sent
 * until the title bar's right button calls save, which hands gender and sterilization to
 * PetController and closes the screen. The left button closes without sending anything.
 */
package callara.client.android.petstar.ui.pet.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import callara.client.android.library.bean.PetBean;
import callara.client.android.library.controller.PetController;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.title.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;

public class EditPetGenderActivity extends PetstarActivity {
    /**
     * Does nothing when from is null; otherwise the bean travels as a Serializable extra under
     * "pet", the key onCreate reads.
     */
    public static void launch(Activity from, PetBean petBean) {
        if (from != null) {
            from.startActivity(new Intent(from, EditPetGenderActivity.class)
                    .putExtra("pet", petBean));
        }
    }

    private PetBean mPetBean;

    private TitleBar mTitleBar;
    private ImageView mBoyCheckBox;
    private ImageView mGirlCheckBox;
    private ImageView mSterilizationCheckBox;
    private ImageView mUnSterilizationCheckBox;
    private View mSterilizationLayout;
    private View mSterilizationText;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_pet_gender);

        mPetBean = (PetBean) getIntent().getSerializableExtra("pet");
        // Without a pet there is nothing to edit, so the screen closes before any view or listener
        // is set up.
        if (mPetBean == null) {
            finish();
            return;
        }

        mBoyCheckBox = (ImageView) findViewById(R.id.gender_boy_cb);
        mGirlCheckBox = (ImageView) findViewById(R.id.gender_girl_cb);
        mSterilizationCheckBox = (ImageView) findViewById(R.id.sterilization_cb);
        mUnSterilizationCheckBox = (ImageView) findViewById(R.id.un_sterilization_cb);
        mSterilizationLayout = findViewById(R.id.sterilization);
        mSterilizationText = findViewById(R.id.sterilization_title);

        getUIModule().setViewInertOnClickListener(R.id.boy_layout, new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                refreshPetInfo(true);
            }
        });

        getUIModule().setViewInertOnClickListener(R.id.girl_layout, new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                refreshPetInfo(false);
            }
        });

        getUIModule().setViewInertOnClickListener(R.id.sterilization_layout, new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                // The tapped row writes the value directly, 2 here and 1 on the other row, and the
                // redraw then decides the check marks from the bean.
                mPetBean.sterilization = 2;
                refreshPetSterilizationInfo();
            }
        });

        getUIModule().setViewInertOnClickListener(R.id.un_sterilization_layout, new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                mPetBean.sterilization = 1;
                refreshPetSterilizationInfo();
            }
        });

        // The sterilization rows and their heading are shown only when the pet's breed reports
        // hasSterilization.
        mSterilizationLayout.setVisibility(mPetBean.breed.hasSterilization() ? View.VISIBLE : View.GONE);
        mSterilizationText.setVisibility(mPetBean.breed.hasSterilization() ? View.VISIBLE : View.GONE);

        initTitleBar();
    }

    @Override
    protected void onPostCreate() {
        super.onPostCreate();
        // This runs after onCreate, so every view already exists. Passing isBoy() back also
        // rewrites gender to 1 or 2, so any stored value other than boy becomes 2 before the user
        // taps anything.
        refreshPetInfo(mPetBean.isBoy());
        refreshPetSterilizationInfo();
    }

    /**
     * Keeps the bean and the UI in step. The chosen gender is stored as 1 for boy or 2 for girl,
     * only that row gets the check drawable, and the other row's background is cleared with 0.
     */
    private void refreshPetInfo(boolean isBoy) {
        if (isBoy) {
            mPetBean.gender = 1;
            mBoyCheckBox.setBackgroundResource(R.drawable.space_gender_check_light);
            mGirlCheckBox.setBackgroundResource(0);
        } else {
            mPetBean.gender = 2;
            mBoyCheckBox.setBackgroundResource(0);
            mGirlCheckBox.setBackgroundResource(R.drawable.space_gender_check_light);
        }
    }

    private void refreshPetSterilizationInfo() {
        // Handles three states: no status leaves both rows unchecked, sterilized checks the first
        // row, and any other value checks the not-sterilized row.
        if (mPetBean.isNoSterilization()) {
            mSterilizationCheckBox.setBackgroundResource(0);
            mUnSterilizationCheckBox.setBackgroundResource(0);
        } else if (mPetBean.isSterilization()){
            mSterilizationCheckBox.setBackgroundResource(R.drawable.space_gender_check_light);
            mUnSterilizationCheckBox.setBackgroundResource(0);
        } else {
            mSterilizationCheckBox.setBackgroundResource(0);
            mUnSterilizationCheckBox.setBackgroundResource(R.drawable.space_gender_check_light);
        }
    }

    /**
     * Passes a null listener and finishes at once, so the screen neither waits for nor reports the
     * outcome of the update.
     */
    private void save() {
        PetController.getInstance().updatePetGender(getLoginAccount(), mPetBean.id,
                mPetBean.gender, mPetBean.sterilization, null);
        finish();
    }

    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_30));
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
