/*
 * Lets the user edit the filters for an adoption list (city, breed, gender and sort order) and
 * hands them back to the caller as an activity result. The caller passes the current values as
 * extras in launch, and initData copies them into fields and sets the selected and text states of
 * the views. City and breed are picked in separate activities, and each pick comes back through
 * onActivityResult under its own request code. Gender is a choice of three mutually selected
 * views, and sort is time or distance. Distance is accepted only when GPS is on; otherwise a
 * dialog offers the GPS settings. The right title button returns all four values under the same
 * extra keys used by launch.
 */
package callara.client.android.petstar.ui.services.adopt;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.library.bean.PetBreedBean;
import callara.client.android.library.location.ClientLocation;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.person.me.EditLocationActivity;
import callara.client.android.petstar.ui.shares.NearPetFilterChoiceRaceActivity;
import callara.client.android.uilibrary.title.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.DeviceUtils;
import callara.client.android.utils.IntentUtils;

public class AdoptPetFillterActivity extends PetstarActivity {

    private TitleBar mTitleBar;
    private TextView mCityTextView, mBreedTextView, mDistanceTextView, mTimeTextView, mSexboyView, mSexGrilView, mSexOtherView;
    public static final String SORT_TYPE = "sortType";
    public static final String PET_GENDER = "petGender";
    public static final String PET_BREED = "petBreed";
    public static final String LOCATION_CLIENT = "locationClient";
    private ClientLocation mCurrentLocation;
    /**
     * Initial values equal GANDER_OTHER and SORT_TIME, the same fallbacks initData uses when the
     * intent lacks these extras.
     */
    private int mGender = 0, mSortType = 1;
    /**
     * Separate request codes let onActivityResult tell the city-picker result from the
     * breed-picker result.
     */
    private static final int REQUEST_CODE_CHOICE_CITY = 12289;
    private static final int REQUEST_CODE_CHOICE_BREED = 12290;
    private PetBreedBean mPetBreedBean;
    private static final int SORT_TIME = 1;
    private static final int SORT_DISTANCE = 2;
    private static final int GANDER_GIRL = 2;
    private static final int GANDER_BOY = 1;
    private static final int GANDER_OTHER = 0;

    /**
     * The caller receives the edited values in its own onActivityResult under requestCode, read
     * back with these same key constants.
     */
    public static void launch(Activity activity, int requestCode, ClientLocation mCurrentLocation, PetBreedBean mPetBreedBean, int gender, int sortType){
        if(activity != null){
            Intent intent = new Intent(activity, AdoptPetFillterActivity.class);
            intent.putExtra(LOCATION_CLIENT, mCurrentLocation);
            intent.putExtra(PET_BREED, mPetBreedBean);
            intent.putExtra(PET_GENDER, gender);
            intent.putExtra(SORT_TYPE, sortType);
            activity.startActivityForResult(intent, requestCode);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adopt_pet_fillter);
        initTitleBar();
        initView();
    }

    @Override
    protected void onPostCreate() {
        super.onPostCreate();
        // Runs after onCreate has bound the views, which initData needs because it writes their
        // text and selected states.
        initData();
    }

    private void initTitleBar(){
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_0));
        mTitleBar.setRightView(PetStringUtil.getString(R.string.pet_text_136));
        mTitleBar.setRightViewOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                // Sends back the current field values, so the caller can pass them into the next
                // launch and reopen with the same filters.
                Intent mIntent = new Intent();
                mIntent.putExtra(PET_BREED, mPetBreedBean);
                mIntent.putExtra(PET_GENDER, mGender);
                mIntent.putExtra(SORT_TYPE, mSortType);
                mIntent.putExtra(LOCATION_CLIENT, mCurrentLocation);
                setResult(Activity.RESULT_OK, mIntent);
                finish();
            }
        });
        mTitleBar.setLeftViewOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                // Finishing without setResult returns a cancelled result, so the caller keeps its
                // previous filters.
                finish();
            }
        });
    }

    private void initView() {
        mCityTextView = (TextView) findViewById(R.id.tv_city);
        mBreedTextView = (TextView) findViewById(R.id.tv_breed);
        mDistanceTextView = (TextView) findViewById(R.id.tv_distance);
        mTimeTextView = (TextView) findViewById(R.id.tv_time);
        mSexboyView = (TextView) findViewById(R.id.sex_boy);
        mSexGrilView = (TextView) findViewById(R.id.sex_girl);
        mSexOtherView = (TextView) findViewById(R.id.sex_other);
        findViewById(R.id.city_ly).setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                // Passes the current location to the location editor; its pick comes back under
                // REQUEST_CODE_CHOICE_CITY.
                EditLocationActivity.launch(getActivity(), mCurrentLocation, false, REQUEST_CODE_CHOICE_CITY);
            }
        });
        findViewById(R.id.breed_ly).setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                NearPetFilterChoiceRaceActivity.launch(getActivity(), REQUEST_CODE_CHOICE_BREED);
            }
        });
        mSexboyView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                // Tapping the already chosen gender does nothing. Otherwise the gender is stored
                // and this view is selected while the other two are cleared, so only one gender
                // shows as selected.
                if (mGender == GANDER_BOY)
                    return;
                mGender = GANDER_BOY;
                setViewSelChange(mSexboyView, mSexGrilView, mSexOtherView);
            }
        });
        mSexGrilView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                if (mGender == GANDER_GIRL)
                    return;
                mGender = GANDER_GIRL;
                setViewSelChange(mSexGrilView, mSexOtherView, mSexboyView);
            }
        });
        mSexOtherView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                if (mGender == GANDER_OTHER)
                    return;
                mGender = GANDER_OTHER;
                setViewSelChange(mSexOtherView, mSexboyView, mSexGrilView);
            }
        });
        mTimeTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                if (mSortType == SORT_TIME)
                    return;
                mSortType = SORT_TIME;
                // Sorting has only two options, so the third view is null and setViewSelChange
                // skips it.
                setViewSelChange(mTimeTextView, mDistanceTextView, null);
                mTimeTextView.setSelected(true);
            }
        });
        mDistanceTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                if (mSortType == SORT_DISTANCE) // 如果原本就是按照距离排序，不用做任何提示
                    return;
                // Without GPS the sort type stays unchanged in the dialog path, so the user must
                // tap distance again after turning GPS on.
                if (DeviceUtils.isOpenGPS(getContext())) {
                    mSortType = SORT_DISTANCE;
                    setViewSelChange(mDistanceTextView, mTimeTextView, null);
                } else {
                    getDialogModule().showTwoButtonDialog(null, PetStringUtil.getString(R.string.pet_text_168), PetStringUtil.getString(R.string.pet_text_925),
                            PetStringUtil.getString(R.string.pet_text_802), false, new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    Intent GPSIntent = IntentUtils.openGPS();
                                    // When no activity can handle the GPS settings intent, the
                                    // dialog is closed and a long toast is shown instead.
                                    if (IntentUtils.isIntentAvailable(getContext(), GPSIntent)) {
                                        AdoptPetFillterActivity.this.startActivity(GPSIntent);
                                    } else {
                                        getDialogModule().dismissDialog();
                                        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1254), Toast.LENGTH_LONG);
                                    }
                                }
                            }, null);
                }
            }
        });
    }

    /**
     * Selects the tapped view and clears one or two others; viewOther2 may be null for two-option
     * rows.
     */
    private void setViewSelChange(TextView viewClick, TextView viewOther1, TextView viewOther2){
        viewClick.setSelected(true);
        viewOther1.setSelected(false);
        if(viewOther2 != null)
            viewOther2.setSelected(false);
    }

    private void initData(){
        Intent mIntent = getIntent();
        if(mIntent != null){
            // Missing extras fall back to 0 and 1, which match the field defaults GANDER_OTHER and
            // SORT_TIME.
            mGender = mIntent.getIntExtra(PET_GENDER, 0);
            mSortType = mIntent.getIntExtra(SORT_TYPE, 1);
            mCurrentLocation = (ClientLocation) mIntent.getSerializableExtra(LOCATION_CLIENT);
            mPetBreedBean = (PetBreedBean) mIntent.getSerializableExtra(PET_BREED);
            // A null breed or location shows the pet_text_304 label in place of a name.
            if(mPetBreedBean != null)
                mBreedTextView.setText(mPetBreedBean.name);
            else
                mBreedTextView.setText(PetStringUtil.getString(R.string.pet_text_304));
            if(mCurrentLocation != null)
                mCityTextView.setText(mCurrentLocation.provinceName + " " + mCurrentLocation.cityName);
            else
                mCityTextView.setText(PetStringUtil.getString(R.string.pet_text_304));
            // Selection is derived from the values, so a gender or sort value outside the declared
            // constants leaves no view selected in that group.
            mSexboyView.setSelected(mGender == GANDER_BOY);
            mSexGrilView.setSelected(mGender == GANDER_GIRL);
            mSexOtherView.setSelected(mGender == GANDER_OTHER);
            mTimeTextView.setSelected(mSortType == SORT_TIME);
            mDistanceTextView.setSelected(mSortType == SORT_DISTANCE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_CHOICE_BREED && resultCode == Activity.RESULT_OK) {//品种
            // The breed picker returns its choice under the "result" key.
            mPetBreedBean = (PetBreedBean) data.getSerializableExtra("result");
            mBreedTextView.setText(mPetBreedBean.name);
        }else if (requestCode == REQUEST_CODE_CHOICE_CITY && resultCode == Activity.RESULT_OK) {//城市
            // The location editor returns its choice under "clientLocation". A null result resets
            // the label but keeps the previous mCurrentLocation, which is still what the filter
            // returns.
            ClientLocation clientLocation = (ClientLocation) data.getSerializableExtra("clientLocation");
            if(clientLocation != null){
                mCurrentLocation = clientLocation;
                mCityTextView.setText(clientLocation.provinceName + " " + clientLocation.cityName);
            }else {
                mCityTextView.setText(PetStringUtil.getString(R.string.pet_text_304));
            }
        }
    }
}
