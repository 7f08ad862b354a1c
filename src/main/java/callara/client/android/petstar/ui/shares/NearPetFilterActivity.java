/*
 * Lets the user build a nearby-pet filter from a breed and a gender, then hands that filter back
 * to the activity that started it. The breed comes from NearPetFilterChoiceRaceActivity, which
 * returns a PetBreedBean under the "result" extra; onActivityResult copies its name and ids into
 * fields. The three gender views act as a single-choice group through sexViewOnClick, which
 * records the choice in mGender. The right title button packs all the fields into the result
 * intent under the public keys and closes the screen.
 */
package callara.client.android.petstar.ui.shares;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import callara.client.android.library.bean.PetBreedBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.title.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;

public class NearPetFilterActivity extends PetstarActivity {
    /**
     * Extra keys under which the confirmed filter is returned; the caller reads its result intent
     * with these.
     */
    public static final String BREED_NAME = "breed_name";
    public static final String BREED_ID = "breed_id";
    public static final String RACE_ID = "race_id";
    public static final String GENDER_TYPE = "gender_type";
    private String mBreedName;

    private long mRaceId;
    private long mBreedId;
    /**
     * Stays -1 until a gender view is tapped, so GENDER_TYPE comes back as -1 when no gender was
     * chosen; otherwise it holds one of the GANDER_ constants.
     */
    private int mGender = -1;
    private TextView mSexboyView;
    private TextView mSexGrilView;
    private TextView mSexOtherView;
    private TextView mBreedNameView;

    /**
     * Request code for the race picker, matched in onActivityResult.
     */
    private static final int REQUEST_CODE_CHOICE_BREED = 0x3002;
    private static final int GANDER_OTHER = 0;
    private static final int GANDER_BOY = 1;
    private static final int GANDER_GIRL = 2;

    /**
     * Does nothing when activity is null. The screen is started for a result, so the caller gets
     * the filter back under its own requestCode.
     */
    public static void launch(Activity activity, int requestCode) {
        if (activity != null) {
            Intent intent = new Intent(activity, NearPetFilterActivity.class);
            activity.startActivityForResult(intent, requestCode);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_square_near_pet_fillter);
        initView();
    }

    private void initView() {
        initTitleBar();
        mSexboyView = (TextView) findViewById(R.id.sex_boy);
        mSexGrilView = (TextView) findViewById(R.id.sex_girl);
        mSexOtherView = (TextView) findViewById(R.id.sex_other);
        mBreedNameView = (TextView) findViewById(R.id.breed_name);
        // The breed row opens the race picker, and the breed chosen there comes back through
        // onActivityResult.
        getUIModule().setViewInertOnClickListener(R.id.breed_layout, new callara.client.android.uilibrary.utils.OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                NearPetFilterChoiceRaceActivity.launch(getActivity(), REQUEST_CODE_CHOICE_BREED);
            }
        });
        // Each gender view passes itself first and the other two after it, so the tapped view gets
        // highlighted and the other two are reset.
        mSexboyView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                sexViewOnClick(mSexboyView, mSexGrilView, mSexOtherView, GANDER_BOY);
            }
        });
        mSexGrilView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                sexViewOnClick(mSexGrilView, mSexOtherView, mSexboyView, GANDER_GIRL);
            }
        });
        mSexOtherView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                sexViewOnClick(mSexOtherView, mSexboyView, mSexGrilView, GANDER_OTHER);
            }
        });
    }

    private void sexViewOnClick(TextView viewClick, TextView viewOther1, TextView viewOther2, int gander) {
        // Tapping the gender that is already selected changes nothing, so a gender stays selected
        // once chosen. For example, tapping boy and then girl moves mGender from 1 to 2,
        // highlights girl, and resets boy and other.
        if (mGender != gander) {
            mGender = gander;
            viewClick.setTextColor(getResources().getColor(R.color.ffffff));
            viewClick.setBackgroundResource(R.drawable.corners_507daf_bg);
            viewOther1.setTextColor(getResources().getColor(R.color.black));
            viewOther1.setBackgroundResource(R.drawable.corners_white_background);
            viewOther2.setTextColor(getResources().getColor(R.color.black));
            viewOther2.setBackgroundResource(R.drawable.corners_white_background);
        }
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_0));
        titleBar.setRightView(PetStringUtil.getString(R.string.pet_text_136));
        // Confirm returns the fields as they are. If no breed was picked, the name is still null
        // and both ids are still their default of 0.
        titleBar.setRightViewOnClickListener(new callara.client.android.uilibrary.utils.OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                Intent intent = new Intent();
                intent.putExtra(BREED_NAME, mBreedName);
                intent.putExtra(BREED_ID, mBreedId);
                intent.putExtra(RACE_ID, mRaceId);
                intent.putExtra(GENDER_TYPE, mGender);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        // Closes without calling setResult, so the caller sees the cancelled result and no filter.
        titleBar.setLeftViewOnClickListener(new callara.client.android.uilibrary.utils.OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick changes anything; if the picker is cancelled, the breed shown
        // earlier is kept.
        if (requestCode == REQUEST_CODE_CHOICE_BREED && resultCode == RESULT_OK) {
            // When the picker's first row is chosen, the picker fills in only the bean's name.
            PetBreedBean breedBean = (PetBreedBean) data.getSerializableExtra("result");
            mBreedNameView.setText(breedBean.name);
            mBreedId = breedBean.id;
            mRaceId = breedBean.raceId;
            mBreedName = breedBean.name;
        }
    }
}
