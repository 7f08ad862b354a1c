/*
 * Lets the user choose find-friends filters (pet gender, owner gender, breed and city) and returns
 * them to the caller as an activity result. The caller starts it with launch, passing the current
 * values as extras. onCreate binds the views and wires the click handlers, and onPostCreate then
 * applies the extras to the fields and selection state. Breed and city are picked in child
 * activities, and their results overwrite mPetBreedBean and mCurrentLocation in onActivityResult.
 * The right title button returns all four values under the same extra keys with RESULT_OK, while
 * back finishes with no result.
 */
package callara.client.android.petstar.ui.shares;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import callara.client.android.library.bean.PetBreedBean;
import callara.client.android.library.location.ClientLocation;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.person.me.EditLocationActivity;
import callara.client.android.uilibrary.title.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;

public class FindFriendsFilterActivity extends PetstarActivity {
    /**
     * These keys are used both for the incoming extras and for the result intent, so the caller
     * reads the result with the same constants it launched with.
     */
    public static final String GENDER_TYPE="gender_type";
    public static final String USER_GENDER_TYPE="user_gender_type";
    public static final String LOCATION_CLIENT="locationClient";
    public static final String PET_BREED="petBreed";
    /**
     * The same codes serve both mGender and mUserGender. 0 is the "no limit" choice and also the
     * fallback when an extra is absent.
     */
    private static final int GANDER_OTHER=0;
    private static final int GANDER_BOY=1;
    private static final int GANDER_GIRL=2;
    private TextView mSexboyView;
    private TextView mSexGrilView;
    private TextView mSexOtherView;
    private TextView mBreedNameView;
    private TextView mTvUserGenderBoy;
    private TextView mTvUserGenderGirl;
    private TextView mTvUserGenderNoLimit;
    private TextView mTvCity;

    /**
     * These hold the current selection. The click handlers and initIntentData write them, and the
     * confirm handler reads them.
     */
    private int mGender = GANDER_OTHER;
    private int mUserGender = GANDER_OTHER;

    private ClientLocation mCurrentLocation;
    private PetBreedBean mPetBreedBean;
    /**
     * These two codes let onActivityResult tell the breed picker's result from the city picker's.
     */
    private static final int REQUEST_CODE_CHOICE_CITY = 12289;
    private static final int REQUEST_CODE_CHOICE_BREED = 12290;

    /**
     * Does nothing when activity is null. The location and breed extras are read back with
     * getSerializableExtra in initIntentData.
     */
    public static void launch(Activity activity, int requestCode, int gender, int userGender, ClientLocation location, PetBreedBean petBreedBean) {
        if (activity != null) {
            Intent intent = new Intent(activity, FindFriendsFilterActivity.class);
            intent.putExtra(PET_BREED, petBreedBean);
            intent.putExtra(GENDER_TYPE, gender);
            intent.putExtra(USER_GENDER_TYPE, userGender);
            intent.putExtra(LOCATION_CLIENT, location);
            activity.startActivityForResult(intent, requestCode);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_friends_fillter);
        initTitleBar();
        initView();
    }

    /**
     * initIntentData writes into the view fields, so it needs initView to have run first, which
     * onCreate does.
     */
    @Override
    protected void onPostCreate() {
        super.onPostCreate();
        initIntentData();
    }

    private void initView() {
        mSexboyView = (TextView) findViewById(R.id.sex_boy);
        mSexGrilView = (TextView) findViewById(R.id.sex_girl);
        mSexOtherView = (TextView) findViewById(R.id.sex_other);
        mBreedNameView = (TextView)findViewById(R.id.breed_name);

        mTvUserGenderBoy = (TextView) findViewById(R.id.tv_boy);
        mTvUserGenderGirl = (TextView) findViewById(R.id.tv_girl);
        mTvUserGenderNoLimit = (TextView) findViewById(R.id.tv_no_limit);

        mTvCity = (TextView)findViewById(R.id.tv_city);

        // Both rows start on "no limit". initIntentData later sets all three views of each row
        // from the extras.
        mTvUserGenderNoLimit.setSelected(true);
        mSexOtherView.setSelected(true);

        mBreedNameView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                NearPetFilterChoiceRaceActivity.launch(getActivity(),REQUEST_CODE_CHOICE_BREED);
            }
        });

        mSexboyView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                // Each row handler follows this pattern. A tap on the option already chosen is
                // ignored. Otherwise the code is stored, the tapped view is selected and its two
                // siblings are cleared, so one view per row stays selected.
                if(mGender!=GANDER_BOY) {
                    mGender = GANDER_BOY;
                    setViewSelChange(mSexboyView,mSexGrilView,mSexOtherView);
                }
            }
        });

        mSexGrilView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                if(mGender!=GANDER_GIRL) {
                    mGender = GANDER_GIRL;
                    setViewSelChange(mSexGrilView,mSexOtherView,mSexboyView);
                }
            }
        });

        mSexOtherView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                if(mGender!=GANDER_OTHER) {
                    mGender = GANDER_OTHER;
                    setViewSelChange(mSexOtherView,mSexboyView,mSexGrilView);
                }
            }
        });

        mTvUserGenderBoy.setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                if(mUserGender!=GANDER_BOY) {
                    mUserGender = GANDER_BOY;
                    setViewSelChange(mTvUserGenderBoy,mTvUserGenderGirl,mTvUserGenderNoLimit);
                }
            }
        });

        mTvUserGenderGirl.setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                if(mUserGender!=GANDER_GIRL) {
                    mUserGender = GANDER_GIRL;
                    setViewSelChange(mTvUserGenderGirl,mTvUserGenderBoy,mTvUserGenderNoLimit);
                }
            }
        });

        mTvUserGenderNoLimit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                if(mUserGender!=GANDER_OTHER) {
                    mUserGender = GANDER_OTHER;
                    setViewSelChange(mTvUserGenderNoLimit,mTvUserGenderBoy,mTvUserGenderGirl);
                }
            }
        });

        mTvCity.setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                // The current location may be null here. The result comes back under
                // REQUEST_CODE_CHOICE_CITY, and RESULT_UNLIMT is among the codes it can return.
                EditLocationActivity.launch(getActivity(), mCurrentLocation, true, REQUEST_CODE_CHOICE_CITY);
            }
        });

    }

    private void initIntentData() {
       Intent data =  getIntent();
        // Missing extras fall back to GANDER_OTHER and to null objects. A null breed or location
        // leaves that text view as the layout set it.
        if(data!=null) {
            mGender = data.getIntExtra(GENDER_TYPE,GANDER_OTHER);
            mUserGender = data.getIntExtra(USER_GENDER_TYPE,GANDER_OTHER);
            mCurrentLocation = (ClientLocation)data.getSerializableExtra(LOCATION_CLIENT);
            mPetBreedBean = (PetBreedBean)data.getSerializableExtra(PET_BREED);

            if(mPetBreedBean!=null) {
                mBreedNameView.setText(mPetBreedBean.name);
            }

            if(mCurrentLocation!=null) {
                mTvCity.setText(mCurrentLocation.cityName);
            }
            // Syncs the rows to the stored codes. For example, gender 2 selects girl and clears
            // boy and other. A value outside 0 to 2 deselects all three views, yet mGender keeps
            // that value and returns it unchanged.
            initPetGender(mGender);
            initUserGender(mUserGender);
        }
    }

    private void initPetGender(int gender) {
        mSexboyView.setSelected(gender==GANDER_BOY);
        mSexGrilView.setSelected(gender==GANDER_GIRL);
        mSexOtherView.setSelected(gender==GANDER_OTHER);
    }

    private void initUserGender(int gender){
        mTvUserGenderBoy.setSelected(gender==GANDER_BOY);
        mTvUserGenderGirl.setSelected(gender==GANDER_GIRL);
        mTvUserGenderNoLimit.setSelected(gender==GANDER_OTHER);
    }

    /**
     * Only the first argument ends up selected; the order of the other two does not matter.
     */
    private void setViewSelChange(TextView viewClick, TextView viewOther1, TextView viewOther2) {
        viewClick.setSelected(true);
        viewOther1.setSelected(false);
        viewOther2.setSelected(false);
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_0));
        titleBar.setRightView(PetStringUtil.getString(R.string.pet_text_136));
        titleBar.setRightViewOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                // Sends back the current state as it stands, including a null breed or location,
                // so values the user never changed return as they arrived.
                Intent data = new Intent();
                data.putExtra(PET_BREED, mPetBreedBean);
                data.putExtra(GENDER_TYPE, mGender);
                data.putExtra(USER_GENDER_TYPE, mUserGender);
                data.putExtra(LOCATION_CLIENT, mCurrentLocation);
                setResult(RESULT_OK, data);
                finish();
            }
        });
        titleBar.setLeftViewOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                // Finishing without setResult gives the caller Android's default RESULT_CANCELED
                // with no data, so its filters stay as they were.
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The breed picker returns its choice under the key "result". A cancelled pick changes
        // nothing.
        if(requestCode==REQUEST_CODE_CHOICE_BREED && resultCode==RESULT_OK){
            mPetBreedBean = (PetBreedBean)data.getSerializableExtra("result");
            mBreedNameView.setText(mPetBreedBean.name);
        }else if(requestCode == REQUEST_CODE_CHOICE_CITY) {
            if(resultCode == RESULT_OK){
                mCurrentLocation = (ClientLocation) data.getSerializableExtra("clientLocation");
                if (mCurrentLocation != null) {
                    mTvCity.setText(mCurrentLocation.cityName);
                }else {
                    mTvCity.setText(PetStringUtil.getString(R.string.pet_text_304));
                }
            }else if(resultCode == EditLocationActivity.RESULT_UNLIMT){
                // location could not be determined
                mTvCity.setText(PetStringUtil.getString(R.string.pet_text_304));
                // Clearing the field means the confirm handler returns a null LOCATION_CLIENT,
                // which matches the pet_text_304 label now shown.
                mCurrentLocation = null;
            }
        }
    }
}
