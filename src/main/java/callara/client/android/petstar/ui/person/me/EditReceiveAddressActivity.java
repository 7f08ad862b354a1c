/*
 * Lets the user add or edit one delivery address: name, mobile, street address, optional postal
 * code and a province/city picked from a popup. launch() passes either an existing address bean or
 * an add flag. In edit mode onPostCreate fills the form from that bean, or fetches the account's
 * address first when none was passed. refreshAddress also records the loaded values so back
 * navigation can ask before discarding edits. The title bar's right button runs save(). save()
 * checks the fields in a fixed order and sends the update. If the default switch is on, it makes a
 * second request to mark the address default, and only then posts the success events and closes.
 */
package callara.client.android.petstar.ui.person.me;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.CityBean;
import callara.client.android.library.bean.DeliveryAddressBean;
import callara.client.android.library.bean.IdBean;
import callara.client.android.library.controller.ProvinceController;
import callara.client.android.library.controller.StatisticsController;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.EditAddressSuccessEvent;
import callara.client.android.library.location.ClientLocation;
import callara.client.android.library.statistics.CommonStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.event.ChoiceAddressFromExchangeOrderEvent;
import callara.client.android.petstar.ui.publicview.ChoiceCityWindow;
import callara.client.android.petstar.ui.publicview.MobileTextWatcher;
import callara.client.android.uilibrary.switchbutton.SwitchButton;
import callara.client.android.uilibrary.title.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.ActivitiesHelper;
import callara.client.android.utils.KeyBoardUtils;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.ValidationUtils;

import yourpet.client.android.corelibrary.EventBusUtil;

public class EditReceiveAddressActivity extends PetstarActivity {

    private EditText mNameEditView;

    private EditText mPhoneEditView;

    private EditText mAddrEditView;

    private EditText mZipCodeEditView;

    private TextView mCityView;

    private ScrollView mScrollView;

    private SwitchButton mSetDefaultAddressCheckBox;

    /**
     * Last choice made in the city picker. It stays null until the user picks a city and is passed
     * back to the picker when it reopens.
     */
    private ClientLocation mCurrentLocation;

    private DeliveryAddressBean mDeliveryAddressBean;

    /**
     * City id sent with the update. It comes from the loaded bean or the picker, and a value of 0
     * after loading triggers a lookup of the city by its area name.
     */
    private int mCityId;

    /**
     * Id of the address being edited. It keeps its default of 0 unless refreshAddress ran, which
     * is how save's success path tells a new address from an existing one.
     */
    private long mAddressId;

    /**
     * True when opened to create an address. onPostCreate then loads nothing, and the flag is
     * forwarded in EditAddressSuccessEvent.
     */
    private boolean mIsAdd;

    /**
     * Set only by the second launch overload. Together with mIsAdd it makes a successful save
     * close MyAddressListActivity and post the new address as the exchange-order choice.
     */
    private boolean mIsLaunchFromExchangeOrder;

    /**
     * Snapshot of the loaded field values that isChange compares against. These stay null in add
     * mode, so any non-empty field counts as a change there.
     */
    private String mInitName;
    private String mInitMobile;
    private String mInitAddress;
    private String mInitPost;
    private String mInitArea;
    /**
     * Pending fetch and pending save requests, tracked separately so each can be cancelled before
     * a new one starts and both can be cancelled in onRelease.
     */
    private Controller mLastController;
    private Controller mLastUpdateController;

    private TitleBar mTitleBar;

    /**
     * Opens the screen in edit mode for the given address: "isAdd" is absent, so it reads as
     * false.
     */
    public static void launch(Activity activity, DeliveryAddressBean deliveryAddressBean) {
        if(activity != null){
            activity.startActivity(new Intent(activity, EditReceiveAddressActivity.class)
                            .putExtra("address", deliveryAddressBean));
        }
    }

    /**
     * Opens without an address bean. With isAdd false, onPostCreate fetches the account's address
     * from the server instead.
     */
    public static void launch(Activity activity, boolean isAdd, boolean launchFromExchangeOrder){
        if(activity != null){
            activity.startActivity(new Intent(activity, EditReceiveAddressActivity.class)
                    .putExtra("isAdd", isAdd)
                    .putExtra("launchFromExchangeOrder", launchFromExchangeOrder));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_receive_address);

        mDeliveryAddressBean = (DeliveryAddressBean)getIntent().getSerializableExtra("address");
        mIsAdd = getIntent().getBooleanExtra("isAdd", false);
        mIsLaunchFromExchangeOrder = getIntent().getBooleanExtra("launchFromExchangeOrder", false);

        mNameEditView = (EditText) findViewById(R.id.name_edit);
        mPhoneEditView = (EditText) findViewById(R.id.mobile_edit);
        mAddrEditView = (EditText) findViewById(R.id.address_edit);
        mZipCodeEditView = (EditText) findViewById(R.id.zipcode_edit);
        mCityView = (TextView) findViewById(R.id.city_edit);
        mScrollView = (ScrollView) findViewById(R.id.scroll);
        mSetDefaultAddressCheckBox = (SwitchButton) findViewById(R.id.set_default_address_cb);

        mCityView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View view) {
                // The soft keyboard is hidden before the popup opens, presumably so it does not
                // cover the picker.
                KeyBoardUtils.hideSoftInput(getActivity(), mZipCodeEditView);
                ChoiceCityWindow choiceCityWindow = new ChoiceCityWindow(EditReceiveAddressActivity.this);
                choiceCityWindow.setOnChoiceCityListener(new ChoiceCityWindow.OnChoiceCityListener() {
                    @Override
                    public void onChoice(ChoiceCityWindow choiceCityWindow, int provinceId, int provincePosition, String provinceName, int cityId, int cityPosition, String cityName) {
                        mCityView.setText(provinceName+" "+cityName);
                        mCurrentLocation = new ClientLocation();
                        mCurrentLocation.provinceName = provinceName;
                        mCurrentLocation.provinceId = provinceId;
                        mCurrentLocation.provincePosition = provincePosition;
                        mCurrentLocation.cityName = cityName;
                        mCurrentLocation.cityId = cityId;
                        // Copied out separately because save sends mCityId, not mCurrentLocation.
                        mCityId = cityId;
                        mCurrentLocation.cityPosition = cityPosition;
                    }
                });

                // The popup is anchored to the title bar and receives the previous choice, which
                // is null on first open.
                choiceCityWindow.show(mTitleBar, mCurrentLocation);
            }
        });


        // The watcher may change how the number is displayed. save and isChange remove spaces from
        // this text before using it.
        mPhoneEditView.addTextChangedListener(new MobileTextWatcher(mPhoneEditView));

        initTitleBar();
        KeyBoardUtils.listenKeyBoard(KeyBoardUtils.getActivityRoot(this), new KeyBoardUtils.OnKeyBoardListener() {
            @Override
            public void onKeyBoardShow(int height) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mScrollView.getLayoutParams();
                // Shrinks the scroll area to the space between the title bar and the keyboard. For
                // example, a 1920 px screen with an 800 px keyboard and a title bar ending at 200
                // px gives 1920 - 800 - 200 = 920 px.
                layoutParams.height = ScreenUtils.getScreenHeight(EditReceiveAddressActivity.this) - height - mTitleBar.getBottom();
                mScrollView.setLayoutParams(layoutParams);
            }

            @Override
            public void onKeyBoardHide() {
                ScrollView scrollView = (ScrollView)findViewById(R.id.scroll);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)scrollView.getLayoutParams();
                // On hide the height goes back to the full screen height instead of the reduced
                // value set above.
                layoutParams.height = ScreenUtils.getScreenHeight(EditReceiveAddressActivity.this);
                scrollView.setLayoutParams(layoutParams);
            }
        });
    }

    @Override
    protected void onPostCreate() {
        super.onPostCreate();
        // Nothing is loaded in add mode. In edit mode a passed bean is shown directly; otherwise
        // it is fetched first.
        if(!mIsAdd){
            if(mDeliveryAddressBean == null){
                getAddress();
            }else{
                refreshAddress();
            }
        }
    }

    private void getAddress(){
        // Cancels any earlier fetch so only one is in flight, then keeps the new controller in
        // onStart so dismissing the progress dialog cancels it.
        cancelController(mLastController);
        UserController.getInstance().getDeliveryAddress(getLoginAccount(), new Listener<DeliveryAddressBean>(){
            @Override
            public void onStart(Controller controller) {
                mLastController = controller;
                getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_256), new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        cancelController(mLastController);
                    }
                });
            }

            @Override
            public void onNext(Controller controller, DeliveryAddressBean deliveryAddressBean) {
                mLastController = null;
                getDialogModule().dismissDialog();
                // A null result leaves the form empty without an error message. Errors show the
                // server's detail text instead.
                if(deliveryAddressBean != null){
                    mDeliveryAddressBean = deliveryAddressBean;
                    refreshAddress();
                }
            }

            @Override
            public void onError(Controller controller, ClientException e) {
                mLastController = null;
                getDialogModule().dismissDialog();
                ToastUtils.show(getActivity(), e.getDetail());
            }
        });
    }

    /**
     * Fills the form from mDeliveryAddressBean and records the initial values and ids that
     * isChange and save depend on. It does nothing when the bean is null.
     */
    private void refreshAddress(){
        if(mDeliveryAddressBean != null){
            if(mDeliveryAddressBean.isDefaultAddress()){
                // An address that is already default hides the switch's whole row, so it cannot be
                // switched off here. The switch is still set checked below, so saving it re-sends
                // the default request.
                findViewById(R.id.set_default_address_cb_layout).setVisibility(View.GONE);
            }

            mSetDefaultAddressCheckBox.setChecked(mDeliveryAddressBean.isDefaultAddress());
            mAddressId = mDeliveryAddressBean.id;
            mNameEditView.setText(mDeliveryAddressBean.name);
            mNameEditView.setSelection(mNameEditView.getText().length());
            mPhoneEditView.setText(mDeliveryAddressBean.mobile);
            mAddrEditView.setText(mDeliveryAddressBean.address);
            mZipCodeEditView.setText(mDeliveryAddressBean.post);
            mCityView.setText(mDeliveryAddressBean.area);
            mInitName = mDeliveryAddressBean.name;
            mInitMobile = mDeliveryAddressBean.mobile;
            mInitAddress = mDeliveryAddressBean.address;
            mInitPost = mDeliveryAddressBean.post;
            mInitArea = mDeliveryAddressBean.area;
            mCityId = mDeliveryAddressBean.cityId;
            // A bean without a city id has its city resolved from the area text, and the result is
            // written both to the bean and to mCityId.
            if(mCityId == 0){
                ProvinceController.getInstance().getCityByName(getLoginAccount(), mDeliveryAddressBean.area, new Listener<CityBean>(){

                    @Override
                    public void onNext(Controller controller, CityBean cityBean) {
                        // Checked again because the user may have picked a city in the popup while
                        // the lookup was running. That choice then wins over the lookup result.
                        if(mCityId == 0){
                            mDeliveryAddressBean.cityId = cityBean.cityID;
                            mCityId = cityBean.cityID;
                        }
                    }

                });
            }
        }
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        cancelController(mLastController);
        cancelController(mLastUpdateController);
    }

    public void finish() {
        super.finish();
    }

    /**
     * Checks the input in this order and stops at the first failure with a toast: name, mobile,
     * street address and area must be non-empty. The mobile must then be exactly 11 characters
     * starting with "1". A postal code is optional, but if given it must be 6 characters. For
     * example, "138 0013 8000" becomes "13800138000" and passes.
     */
    private void save() {
        String name = mNameEditView.getText().toString().trim();
        // Spaces are removed so a number typed or formatted with separators is measured and sent
        // as bare digits.
        String mobile = mPhoneEditView.getText().toString().trim().replaceAll(" ", "");
        final String address = mAddrEditView.getText().toString().trim();
        final String zipCode = mZipCodeEditView.getText().toString().trim();
        final String area = mCityView.getText().toString().trim();

        if(ValidationUtils.isEmptyOrNull(name)){
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1305));
            return;
        }

        if(ValidationUtils.isEmptyOrNull(mobile)){
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_17));
            return;
        }

        if(ValidationUtils.isEmptyOrNull(address)){
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_68));
            return;
        }

        if(ValidationUtils.isEmptyOrNull(area)){
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_45));
            return;
        }

        if(mobile.length() != 11){
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1299));
            return;
        }

        if(!mobile.startsWith("1")){
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_526));
            return;
        }

        // An empty postal code skips the length check and is sent as an empty string.
        if(!ValidationUtils.isEmptyOrNull(zipCode) && zipCode.length() != 6){
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_553));
            return;
        }

        StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.MY_SPACE_SAVE_ADDRESS));

        final String finalMobile = mobile;
        final String finalName = name;
        // Any earlier save still pending is cancelled, so repeated taps leave only the latest
        // request active.
        cancelController(mLastUpdateController);
        mLastUpdateController = UserController.getInstance().updateDeliveryAddress(getLoginAccount(), mAddressId, finalName, finalMobile, area, mCityId, address, zipCode, new Listener<IdBean>(){

            @Override
            public void onStart(Controller controller) {
                getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_480), false);
            }

            @Override
            public void onNext(Controller controller, IdBean idBean) {
                final DeliveryAddressBean deliveryAddressBean = new DeliveryAddressBean();
                // In add mode mAddressId is still 0, so the id returned by the server is used.
                // When editing, for example mAddressId 42, the existing id is kept.
                deliveryAddressBean.id = mAddressId > 0 ? mAddressId : idBean.id;
                deliveryAddressBean.address = address;
                deliveryAddressBean.area = area;
                deliveryAddressBean.mobile = finalMobile;
                deliveryAddressBean.name = finalName;
                deliveryAddressBean.post = zipCode;
                deliveryAddressBean.cityId = mCityId;
                deliveryAddressBean.setDefaultAddress(mSetDefaultAddressCheckBox.isChecked());

                // With the switch on, the progress dialog stays up and setDefaultAddress finishes
                // the flow. Otherwise the events are posted and the screen closes here.
                if(mSetDefaultAddressCheckBox.isChecked()){
                    setDefaultAddress(deliveryAddressBean);
                }else{
                    getDialogModule().dismissDialog();
                    EventBusUtil.getInstance().getCommonEventBus().post(new EditAddressSuccessEvent(deliveryAddressBean, mIsAdd));
                    if(mIsAdd && mIsLaunchFromExchangeOrder){
                        ActivitiesHelper.getInstance().closeTarget(MyAddressListActivity.class);
                        EventBusUtil.getInstance().getCommonEventBus().post(new ChoiceAddressFromExchangeOrderEvent(deliveryAddressBean));
                    }
                    finish();
                }
            }

            @Override
            public void onError(Controller controller, ClientException e) {
                getDialogModule().dismissDialog();
                ToastUtils.show(EditReceiveAddressActivity.this, e.getDetail());
            }
        });
    }

    /**
     * Second request of a save with the default switch on, made only after the address update
     * succeeded. On success it posts the same events as the non-default path and closes the
     * screen.
     */
    private void setDefaultAddress(final DeliveryAddressBean deliveryAddressBean){
        UserController.getInstance().setDefaultDeliveryAddress(getLoginAccount(), deliveryAddressBean.id, new Listener<Boolean>(){
            @Override
            public void onNext(Controller controller, Boolean aBoolean) {
                super.onNext(controller, aBoolean);
                getDialogModule().dismissDialog();
                EventBusUtil.getInstance().getCommonEventBus().post(new EditAddressSuccessEvent(deliveryAddressBean, mIsAdd));
                if(mIsAdd && mIsLaunchFromExchangeOrder){
                    ActivitiesHelper.getInstance().closeTarget(MyAddressListActivity.class);
                    EventBusUtil.getInstance().getCommonEventBus().post(new ChoiceAddressFromExchangeOrderEvent(deliveryAddressBean));
                }
                finish();
            }

            @Override
            public void onError(Controller controller, ClientException e) {
                super.onError(controller, e);
                getDialogModule().dismissDialog();
                // On failure the address itself has already been saved, but the screen stays open
                // and shows the set-default failure message.
                ToastUtils.show(getActivity(), PetStringUtil.getString(R.string.me_my_address_set_default_fail));
            }
        });
    }

    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_1429));
        mTitleBar.setRightView(PetStringUtil.getString(R.string.pet_text_1303));
        mTitleBar.setLeftViewOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                if(isChange()){
                    showDialog();
                }else{
                    finish();
                }
            }
        });
        mTitleBar.setRightViewOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                save();
            }
        });
    }

    /**
     * Reports unsaved edits, used by both the title bar back button and the hardware back key. It
     * returns true only when at least one field has text and at least one field differs from the
     * snapshot taken in refreshAddress. A fully cleared form counts as unchanged.
     */
    private boolean isChange(){
        String name = mNameEditView.getText().toString().trim();
        String mobile = mPhoneEditView.getText().toString().trim().replaceAll(" ", "");
        String address = mAddrEditView.getText().toString().trim();
        String zipCode = mZipCodeEditView.getText().toString().trim();
        String area = mCityView.getText().toString().trim();

        if(!TextUtils.isEmpty(name)
                || !TextUtils.isEmpty(mobile)
                || !TextUtils.isEmpty(address)
                || !TextUtils.isEmpty(zipCode)
                || !TextUtils.isEmpty(area)){

            // In add mode the mInit values are null, so equals() returns false for every field and
            // any non-empty input counts as a change.
            if(!name.equals(mInitName)
                    || !mobile.equals(mInitMobile)
                    || !address.equals(mInitAddress)
                    || !zipCode.equals(mInitPost)
                    || !area.equals(mInitArea)){
                return true;
            }
        }

        return false;
    }

    private void showDialog(){
        getDialogModule().showTwoButtonDialog(PetStringUtil.getString(R.string.pet_text_1201), PetStringUtil.getString(R.string.pet_text_136), PetStringUtil.getString(R.string.pet_text_802), new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                finish();
            }
        }, null);
    }

    /**
     * Intercepts back so unsaved edits prompt the two-button dialog, whose confirm action finishes
     * the screen. With no changes the screen finishes before the key is passed on.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(isChange()){
                showDialog();
                return true;
            }else{
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
