/*
 * Lets the user choose a gender from two rows, highlights the choice and sends it through
 * UserController. Gender codes are 1 for the boy row and 2 for the girl row. refreshAccountInfo
 * both sets mGender and moves the highlight. onPostCreate seeds the selection from the account's
 * isBoy flag. Tapping a row, the title-bar back button and the hardware back key all lead to save,
 * which submits the current mGender and closes the screen.
 */
package callara.client.android.petstar.ui.person.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import callara.client.android.library.controller.UserController;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.title.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;

/**
 * 性别
 *
 */
public class EditGenderActivity extends PetstarActivity {
    private TitleBar mTitleBar;
    private ImageView mBoyCheckBox;
    private ImageView mGirlCheckBox;

    /**
     * Holds 0 only until onPostCreate runs; from then on it is 1 or 2.
     */
    private int mGender = 0;

    public static void launch(Activity activity) {
        if (activity != null) {
            Intent intent = new Intent(activity, EditGenderActivity.class);
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_gender);

        mBoyCheckBox = (ImageView)findViewById(R.id.gender_boy_cb);
        mGirlCheckBox = (ImageView)findViewById(R.id.gender_girl_cb);
        initTitleBar();

        // Both rows share one listener, which branches on the tapped view's id.
        getUIModule().setViewInertOnClickListener(R.id.boy_layout, mOnClickListener);
        getUIModule().setViewInertOnClickListener(R.id.girl_layout, mOnClickListener);
    }

    private OnClickListener mOnClickListener = new OnClickListener() {
        @Override
        public void onClickNotFast(View v) {
            if (v.getId() == R.id.boy_layout) {
                mGender = 1;
                // The highlight is redrawn before save closes the screen; refreshAccountInfo sets
                // mGender to the same value again.
                refreshAccountInfo(true);
                save();
            } else if (v.getId() == R.id.girl_layout) {
                mGender = 2;
                refreshAccountInfo(false);
                save();
            }
        }
    };

    @Override
    protected void onPostCreate() {
        super.onPostCreate();
        refreshAccountInfo(getLoginAccount().isBoy());
    }

    private void save() {
        // The update is sent with a null listener, so neither its result nor an error is handled
        // on this screen.
        UserController.getInstance().updateGender(getLoginAccount(), mGender, null);
        finish();
    }

    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);

        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_1280));
        mTitleBar.setLeftViewOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                save();
            }
        });
    }

    /**
     * Exactly one checkbox gets the highlight drawable; passing resource 0 clears the other one's
     * background.
     */
    private void refreshAccountInfo(boolean isBoy) {
        if (isBoy) {
            mGender = 1;
            mBoyCheckBox.setBackgroundResource(R.drawable.space_gender_check_light);
            mGirlCheckBox.setBackgroundResource(0);
        } else {
            mGender = 2;
            mBoyCheckBox.setBackgroundResource(0);
            mGirlCheckBox.setBackgroundResource(R.drawable.space_gender_check_light);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Requiring a repeat count of 0 makes a held key save only once. The event still goes to
        // super, so the default back handling runs after save.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            save();
        }
        return super.onKeyDown(keyCode, event);
    }
}
