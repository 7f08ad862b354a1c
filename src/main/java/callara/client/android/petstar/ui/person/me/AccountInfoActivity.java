/*
 * Shows the logged-in user's profile as a list of rows and sends each row tap to an editor screen,
 * picker or web page. onCreate turns visitor accounts away, binds the views and attaches one
 * shared click listener. onPostCreate then registers on the common event bus, fills the rows from
 * the Account, resolves the city and fetches auth info. Edits made on other screens come back as
 * AccountInfoChangeEvent and AccountInfoCompletenessEvent, which re-run the refresh methods; the
 * city choice returns through onActivityResult and a new avatar through onPickerImage.
 * mLastController holds the latest cancellable request, and the progress dialogs cancel it when
 * dismissed.
 */
package callara.client.android.petstar.ui.person.me;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.account.Account;
import callara.client.android.library.bean.CityBean;
import callara.client.android.library.bean.OccupationBean;
import callara.client.android.library.bean.ProvinceBean;
import callara.client.android.library.bean.UploadFileResultBean;
import callara.client.android.library.controller.OccupationController;
import callara.client.android.library.controller.ProvinceController;
import callara.client.android.library.controller.StatisticsController;
import callara.client.android.library.controller.UploadController;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.AccountInfoChangeEvent;
import callara.client.android.library.events.AccountInfoCompletenessEvent;
import callara.client.android.library.exception.HttpExceptionFilter;
import callara.client.android.library.http.bean.AuthInfoBean;
import callara.client.android.library.location.ClientLocation;
import callara.client.android.library.statistics.CommonStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.media.photo.ShowImagesActivity;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.person.WantPetBreedActivity;
import callara.client.android.petstar.ui.publicview.ChoiceFeedMonthWindow;
import callara.client.android.petstar.ui.publicview.LevelView;
import callara.client.android.petstar.ui.publicview.LongToShortView;
import callara.client.android.petstar.ui.qrcode.QRcodeActivity;
import callara.client.android.petstar.ui.webview.AuthConditionWebViewActivity;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.uilibrary.actionsheet.ActionSheet;
import callara.client.android.uilibrary.title.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.Helper;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.TimeUtils;
import callara.client.android.utils.java.UriUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import yourpet.client.android.corelibrary.EventBusUtil;
import yourpet.client.android.corelibrary.ImageDisplayer;

public class AccountInfoActivity extends PetstarActivity {
    /**
     * Request code used when launching EditLocationActivity; onActivityResult handles only this
     * code.
     */
    private final static int REQUEST_CODE_CHOICE_CITY = 0x3001;

    private View mProgressLayout;

    private View mIconLayout;
    private SimpleDraweeView mIconImageView;

    private View mHauntLayout;
    private TextView mHauntText;

    private View mNickNameLayout;
    private TextView mNickNameView;

    private View mAgeLayout;
    private TextView mAgeView;

    private View mGenderLayout;
    private TextView mGenderView;

    private TextView mUidView;

    private View mHoroscopeLayout;
    private TextView mHoroscopeView;

    private View mInterestLayout;
    private TextView mInterestText;

    private View mLocationLayout;
    private TextView mLocationView;

    private View mAffectiveLayout;
    private TextView mAffectiveView;

    private View mPetFeedYearsLayout;
    private TextView mPetFeedYearsText;

    private View mWantBreedsLayout;
    private TextView mWantBreedsText;

    private View mAuthenticationLayout;
    private TextView mAuthenticationView;

    private LevelView mLevelView;

    private View mSignLayout;
    private TextView mSignView;

    private View mReceiveAddressLayout;

    private TitleBar mTitleBar;
    private View mQrCodeLayout;

    private View mOccupationLayout;
    private TextView mOccupationView;

    /**
     * Province and city of the user, either built by refreshCityView or returned by the location
     * editor; it stays null until one of them supplies it, and it is passed to the editor as the
     * starting location.
     */
    private ClientLocation mCurrentLocation;
    /**
     * Latest cancellable request, stored in the onStart callback of the auth-info and
     * avatar-upload listeners; the progress-dialog dismiss listeners and the next auth-info
     * request cancel whatever it holds.
     */
    private Controller mLastController;

    private ProgressBar mInfoCompleteProgress;
    private TextView mInfoCompleteProgressText;
    private TextView mInfoCompleteProgressGold;
    /**
     * Feed-time popup, created once in onCreate and shown from the pet_feed_year row.
     */
    private ChoiceFeedMonthWindow mFeedMonthWindow;
    /**
     * Auth info cached by initAuthInfo; while it is still null, gotoEditAuthInfo fetches it on
     * demand instead of using the cache.
     */
    public AuthInfoBean mAuthInfoBean;

    /**
     * Does nothing when activity is null.
     */
    public static void launch(Activity activity) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, AccountInfoActivity.class));
        }
    }

    /**
     * Starts the screen with the boolean extra "completeTask" set to true, so the caller gets its
     * result back under requestCode; a null activity is ignored.
     */
    public static void launchCompleteTask(Activity activity, int requestCode) {
        if (activity != null) {
            activity.startActivityForResult(new Intent(activity, AccountInfoActivity.class).putExtra("completeTask", true), requestCode);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Visitors may not edit a profile, so the screen closes before setContentView and none of
        // the views or listeners below are set up.
        if (getLoginAccount().isVistor()) {
            finish();
            return;
        }

        setContentView(R.layout.activity_me_info);

        LongToShortView longToShortView = (LongToShortView) findViewById(R.id.long_to_short_layout);
        // The minimum width is given as 54dp and converted to pixels for the current screen
        // density.
        longToShortView.setShortViewMinWidth(ScreenUtils.dp2px(getContext(), 54));

        mProgressLayout = findViewById(R.id.progress_layout);

        mIconImageView = (SimpleDraweeView) findViewById(R.id.icon);
        mNickNameView = (TextView) findViewById(R.id.nickname);
        mUidView = (TextView) findViewById(R.id.uid);
        mLevelView = (LevelView) findViewById(R.id.level);
        mGenderView = (TextView) findViewById(R.id.gender);
        mLocationView = (TextView) findViewById(R.id.location);
        mSignView = (TextView) findViewById(R.id.sign);
        // Caps the signature width at the screen width minus 120dp; for example, a 1080px-wide
        // screen at density 3 gives 1080 - 360 = 720px.
        mSignView.setMaxWidth(ScreenUtils.getScreenWidth(getContext()) - ScreenUtils.dp2px(getContext(), 120));
        mAgeView = (TextView) findViewById(R.id.age);
        mAuthenticationView = (TextView) findViewById(R.id.authentication);
        // Same width cap as the signature, applied to the auth text.
        mAuthenticationView.setMaxWidth(ScreenUtils.getScreenWidth(getContext()) - ScreenUtils.dp2px(getContext(), 120));
        mAffectiveView = (TextView) findViewById(R.id.affective);
        mOccupationView = (TextView) findViewById(R.id.occupation);
        mHoroscopeView = (TextView) findViewById(R.id.horoscope);

        initTitleBar();
        mIconLayout = findViewById(R.id.icon_layout);
        mNickNameLayout = findViewById(R.id.name_layout);
        mGenderLayout = findViewById(R.id.gender_layout);
        mSignLayout = findViewById(R.id.sign_layout);
        mReceiveAddressLayout = findViewById(R.id.address_layout);
        mLocationLayout = findViewById(R.id.city_layout);
        mQrCodeLayout = findViewById(R.id.qrcode_layout);
        mHauntLayout = findViewById(R.id.haunt_layout);

        mInfoCompleteProgress = (ProgressBar) findViewById(R.id.info_complete_progress);
        mInfoCompleteProgressText = (TextView) findViewById(R.id.info_complete_progress_text);
        mInfoCompleteProgressGold = (TextView) findViewById(R.id.info_complete_progress_gold);
        mHauntText = (TextView) findViewById(R.id.haunt_text);
        mInterestText = (TextView) findViewById(R.id.my_interest_text);
        mPetFeedYearsText = (TextView) findViewById(R.id.pet_feed_year_text);
        mWantBreedsText = (TextView) findViewById(R.id.my_want_pet_text);
        mAuthenticationLayout = findViewById(R.id.authentication_layout);
        mAffectiveLayout = findViewById(R.id.affective_layout);
        mOccupationLayout = findViewById(R.id.occupation_layout);
        mAgeLayout = findViewById(R.id.age_layout);
        mHoroscopeLayout = findViewById(R.id.horoscope_layout);
        mInterestLayout = findViewById(R.id.my_interest_layout);
        mWantBreedsLayout = findViewById(R.id.my_want_pet_layout);
        mPetFeedYearsLayout = findViewById(R.id.pet_feed_year_layout);

        // The level row is wired through the UI module instead of a field, but its id is handled
        // in the same switch as the other rows.
        getUIModule().setViewInertOnClickListener(R.id.level_layout, mOnClickListener);
        mIconLayout.setOnClickListener(mOnClickListener);
        mNickNameLayout.setOnClickListener(mOnClickListener);
        mGenderLayout.setOnClickListener(mOnClickListener);
        mSignLayout.setOnClickListener(mOnClickListener);
        mReceiveAddressLayout.setOnClickListener(mOnClickListener);
        mLocationLayout.setOnClickListener(mOnClickListener);
        mQrCodeLayout.setOnClickListener(mOnClickListener);
        mIconImageView.setOnClickListener(mOnClickListener);
        mAuthenticationLayout.setOnClickListener(mOnClickListener);
        mAffectiveLayout.setOnClickListener(mOnClickListener);
        mOccupationLayout.setOnClickListener(mOnClickListener);
        mAgeLayout.setOnClickListener(mOnClickListener);
        mHoroscopeLayout.setOnClickListener(mOnClickListener);
        mPetFeedYearsLayout.setOnClickListener(mOnClickListener);
        mWantBreedsLayout.setOnClickListener(mOnClickListener);
        mInterestLayout.setOnClickListener(mOnClickListener);
        mHauntLayout.setOnClickListener(mOnClickListener);

        // Picking a month closes the popup and sends the value to the server as the pet-keeping
        // time. Only the error path is handled here, where the server's error detail is shown in a
        // toast.
        mFeedMonthWindow = new ChoiceFeedMonthWindow(getContext());
        mFeedMonthWindow.setChoiceWeightListener(new ChoiceFeedMonthWindow.OnChoiceMothListener() {
            @Override
            public void onChoiceMonth(int month) {
                mFeedMonthWindow.dismiss();
                UserController.getInstance().updatePetLife(getLoginAccount(), month, new Listener<Boolean>() {
                    @Override
                    public void onError(Controller controller, ClientException error) {
                        super.onError(controller, error);
                        ToastUtils.show(getActivity(), error.getDetail());
                    }
                });
            }
        });
    }

    /**
     * Subscribing here and unsubscribing in onRelease keeps the two event handlers live for the
     * whole screen; the three loads run after registration.
     */
    @Override
    protected void onPostCreate() {
        super.onPostCreate();
        EventBusUtil.getInstance().getCommonEventBus().register(this);

        refreshAccountInfo();
        refreshCityView();
        initAuthInfo();
    }

    /**
     * Cancels any tracked request and then fetches auth info. The result is cached in
     * mAuthInfoBean, and authExplain replaces the text set by refreshAccountInfo only when it is
     * non-empty. No onError override is given, so failures get the base Listener behaviour.
     */
    private void initAuthInfo() {
        cancelController(mLastController);
        UserController.getInstance().getAuthInfo(getLoginAccount(), new Listener<AuthInfoBean>() {

            @Override
            public void onStart(Controller controller) {
                mLastController = controller;
            }

            @Override
            public void onNext(Controller controller, AuthInfoBean result) {
                mAuthInfoBean = result;
                if (mAuthInfoBean != null && !TextUtils.isEmpty(mAuthInfoBean.authExplain)) {
                    mAuthenticationView.setText(mAuthInfoBean.authExplain);
                }
            }
        });
    }

    /**
     * 进入编辑认证信息页面
     */
    private void gotoEditAuthInfo() {
        // With a cached bean, the user goes to the auth-condition page when phone, real name,
        // company and identity card are all empty, and to the editor with that bean when any one
        // of them is filled.
        if (mAuthInfoBean != null) {
            if (TextUtils.isEmpty(mAuthInfoBean.phone) && TextUtils.isEmpty(mAuthInfoBean.realName)
                    && TextUtils.isEmpty(mAuthInfoBean.company) && TextUtils.isEmpty(mAuthInfoBean.identityCard)) {
                AuthConditionWebViewActivity.launch(getActivity());
            } else {
                EditAuthenticationActivity.launch(getActivity(), mAuthInfoBean);
            }
        } else {
            // With no cached bean, the info is fetched behind a progress dialog, and dismissing
            // that dialog cancels the request.
            cancelController(mLastController);
            UserController.getInstance().getAuthInfo(getLoginAccount(), new Listener<AuthInfoBean>() {

                @Override
                public void onStart(Controller controller) {
                    mLastController = controller;
                    getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_74), new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            cancelController(mLastController);
                        }
                    });
                }

                @Override
                public void onNext(Controller controller, AuthInfoBean result) {
                    mLastController = null;
                    // mLastController is cleared before the dialog closes, so the dismiss
                    // listener's cancelController gets null rather than the finished request.
                    getDialogModule().dismissDialog();
                    // Applies the same rule as the cached path: any one non-empty field opens the
                    // editor, while a null result or four empty fields opens the condition page.
                    if (result != null && (!TextUtils.isEmpty(result.phone) || !TextUtils.isEmpty(result.realName)
                            || !TextUtils.isEmpty(result.company) || !TextUtils.isEmpty(result.identityCard))) {
                        EditAuthenticationActivity.launch(getActivity(), result);
                    } else {
                        AuthConditionWebViewActivity.launch(getActivity());
                    }
                }

                @Override
                public void onError(Controller controller, ClientException error) {
                    mLastController = null;
                    getDialogModule().dismissDialog();
                    // A pending-auth error still opens the editor, but passes the error detail
                    // instead of a bean; any other error only shows a toast.
                    if (error.getCode() == HttpExceptionFilter.USER_AUTH_IS_PENDING) {
                        EditAuthenticationActivity.launch(getActivity(), error.getDetail());
                    } else {
                        ToastUtils.show(getActivity(), error.getDetail());
                    }
                }
            });
        }
    }

    /**
     * 进入地址列表页面
     */
    private void gotoEditAddress() {
        // Records the address statistics event before opening the address list.
        StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.MY_SPACE_ADDRESS));
        MyAddressListActivity.launch(getActivity());
    }

    @Override
    public void onRelease() {
        super.onRelease();
        // Pairs with the registration in onPostCreate.
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
    }

    // 初始化头部
    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_481));
        mTitleBar.setRightViewIsGone();
        mTitleBar.setLeftViewOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                finish();
            }
        });
    }

    /**
     * Fills every row synchronously from the cached Account, then refreshes the completeness block
     * and starts an asynchronous occupation lookup. It runs from onPostCreate and again on each
     * AccountInfoChangeEvent.
     */
    private void refreshAccountInfo() {
        Account account = getLoginAccount();

        String avatar = account.getAvatar();
        if (!TextUtils.isEmpty(avatar)) {
            // Only values that start with "http" are rewritten to the WebP 320 URL; anything else,
            // including an empty string, goes to parseUri unchanged.
            if (avatar.indexOf("http") == 0) {
                avatar = ImageDisplayer.getWebP320PicUrl(avatar);
            }
        }

        mIconImageView.setImageURI(UriUtils.parseUri(avatar));
        mNickNameView.setText(account.getNickName());
        mUidView.setText(String.valueOf(account.getUid()));
        mLevelView.setLevel(account.getLevel());
        mGenderView.setText(account.isBoy() ? PetStringUtil.getString(R.string.pet_text_938)
                : PetStringUtil.getString(R.string.pet_text_225));
        // 签名
        if (TextUtils.isEmpty(account.getSignText())) {
            mSignView.setText(PetStringUtil.getString(R.string.pet_text_467));
        } else {
            mSignView.setText(Helper.trimSpaceBetweenWrap(account.getSignText()));
        }

        // The city name is written only for a positive city id, otherwise the old text stays.
        // refreshCityView may later replace it with "province city".
        if (account.getCityId() > 0) {
            mLocationView.setText(account.getCityName());
        }
        int age = TimeUtils.getUserAge(account.getBirthday());
        // A result of zero or less, such as when no birthday is set, clears the age text.
        if (age > 0) {
            mAgeView.setText(String.format(PetStringUtil.getString(R.string.pet_text_812), age));
        } else {
            mAgeView.setText("");
        }

        if (TextUtils.isEmpty(account.getAuthExplain())) {
            mAuthenticationView.setText("");
        } else {
            mAuthenticationView.setText(account.getAuthExplain());
        }

        // Affective values are 1-based: 3 gives index 2 of sAffectiveStr, while 0 or a value past
        // the array clears the text.
        int position = account.getAffective() - 1;
        if (position >= 0 && position < EditAffectiveActivity.sAffectiveStr.length) {
            mAffectiveView.setText(EditAffectiveActivity.sAffectiveStr[position]);
        } else {
            mAffectiveView.setText("");
        }

        // Horoscope values use the same 1-based mapping into sHoroscopeStr, with the same clearing
        // rule.
        position = account.getHoroscope() - 1;
        if (position >= 0 && position < EditHoroscopeActivity.sHoroscopeStr.length) {
            mHoroscopeView.setText(EditHoroscopeActivity.sHoroscopeStr[position]);
        } else {
            mHoroscopeView.setText("");
        }
        refreshProgress();

        // The occupation name is resolved by id asynchronously, so this row fills in after the
        // other rows; an error clears it.
        OccupationController.getInstance().getOccupationById(getLoginAccount(), getLoginAccount().getOccupation(), new Listener<OccupationBean>() {
            @Override
            public void onNext(Controller controller, OccupationBean result) {
                super.onNext(controller, result);
                mOccupationView.setText(result.name);
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                super.onError(controller, error);
                mOccupationView.setText("");
            }
        });

        mInterestText.setText(account.getInterest());
        mHauntText.setText(account.getHaunts());
        // Joins the breed names with "、" and no trailing separator, so breeds A, B, C give
        // "A、B、C". A null list leaves the old text in place.
        StringBuilder sb = new StringBuilder();
        if (account.getWantBreedIds() != null) {
            for (int i = 0; i < account.getWantBreedIds().size(); i++) {
                sb.append(account.getWantBreedIds().get(i).name);
                if (i < account.getWantBreedIds().size() - 1) {
                    sb.append("、");
                }
            }
            mWantBreedsText.setText(sb);
        }

        // petLife is the month count set through the feed-month popup. Zero clears the text. From
        // 12 months on, whole years are shown by integer division, so 30 gives 2 plus the year
        // suffix; below 12, the month count is shown, so 7 gives 7 plus the month suffix.
        int time = account.getPetLife();
        if (time == 0) {
            mPetFeedYearsText.setText("");
        } else {
            String field;
            if (time >= 12) {
                field = time / 12 + PetStringUtil.getString(R.string.pet_text_1189);
            } else {
                field = time + PetStringUtil.getString(R.string.pet_text_1127);
            }
            mPetFeedYearsText.setText(field);
        }

    }

    /**
     * Looks up the city only while no location is known. The lookup finishes later and only stores
     * mCurrentLocation, so the check below labels the view from a location that was already known
     * when this method ran.
     */
    private void refreshCityView() {
        if (mCurrentLocation == null) {
            Account account = getLoginAccount();
            ProvinceController.getInstance().getCityById(account, account.getCityId(), new Listener<CityBean>() {
                @Override
                public void onNext(Controller controller, CityBean city) {
                    super.onNext(controller, city);
                    // If the province lookup returns null, nothing is stored and mCurrentLocation
                    // stays null, so the next call looks the city up again.
                    ProvinceBean province = ProvinceController.getInstance().getProvinceByCityIdSync(city.cityID);
                    ClientLocation clientLocation = new ClientLocation();
                    if (province != null) {
                        clientLocation.provinceName = province.provinceName;
                        clientLocation.provinceId = province.provinceID;
                        // The province and city positions are looked up by name through
                        // ProvinceController, next to the ids.
                        clientLocation.provincePosition = ProvinceController.getInstance().getProvincePositionByNameSync(clientLocation.provinceName);
                        clientLocation.cityName = city.name;
                        clientLocation.cityId = city.cityID;
                        clientLocation.cityPosition = ProvinceController.getInstance().getCityPositionByNameSync(clientLocation.cityName);
                        mCurrentLocation = clientLocation;
                    }
                }

                @Override
                public void onError(Controller controller, ClientException error) {
                    super.onError(controller, error);
                }
            });
        }

        if (mCurrentLocation != null) {
            mLocationView.setText(mCurrentLocation.provinceName + " " + mCurrentLocation.cityName);
        }
    }

    /**
     * Runs on the main thread, so it can write to the views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AccountInfoChangeEvent event) {
        refreshAccountInfo();
    }

    /**
     * Refreshes only the completeness block, not the whole profile.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AccountInfoCompletenessEvent event) {
        refreshProgress();
    }

    /**
     * Completeness 100 hides the progress block. Any other value shows it, with the value
     * formatted into the percent text, the coin reward and the bar progress.
     */
    private void refreshProgress() {
        Account account = getLoginAccount();
        if (account.getcompleteness() == 100) {
            mProgressLayout.setVisibility(View.GONE);
        } else {
            mProgressLayout.setVisibility(View.VISIBLE);
            mInfoCompleteProgressText.setText(String.format(PetStringUtil.getString(R.string.pet_text_274), account.getcompleteness()));
            mInfoCompleteProgressGold.setText(String.valueOf(account.getCompletenessCoin()));
            mInfoCompleteProgress.setProgress(account.getcompleteness());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on this screen's request code, RESULT_OK and a non-null "clientLocation"
        // extra. The choice is stored in mCurrentLocation before the server update is sent, and it
        // stays stored even if that update fails; the error detail is then shown in a toast.
        if (requestCode == REQUEST_CODE_CHOICE_CITY && resultCode == RESULT_OK && data.getSerializableExtra("clientLocation") != null) {
            mCurrentLocation = (ClientLocation) data.getSerializableExtra("clientLocation");
            UserController.getInstance().updateCity(getLoginAccount(), mCurrentLocation.cityId, new Listener<Boolean>() {
                @Override
                public void onError(Controller controller, ClientException error) {
                    super.onError(controller, error);
                    ToastUtils.show(getActivity(), error.getDetail());
                }
            });
        }
    }

    /**
     * 上传头像
     */
    @Override
    public void onPickerImage(final Uri photoUri) {
        // A null Uri is ignored. The file at the Uri's path is uploaded behind a progress dialog
        // that cancels the upload when dismissed. On success, the local path and the returned URL
        // go to updateAvatar with no listener; on failure, a fixed message is shown in a toast.
        if (photoUri != null) {
            UploadController.getInstance().uploadFile(getLoginAccount(), 1, 0, photoUri.getPath(),
                    new Listener<UploadFileResultBean>() {
                        @Override
                        public void onStart(Controller controller) {
                            mLastController = controller;
                            getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_1116), new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    cancelController(mLastController);
                                }
                            });
                        }

                        @Override
                        public void onNext(Controller controller, UploadFileResultBean result) {
                            // Cleared before the dialog closes so the dismiss listener does not
                            // cancel the finished upload.
                            mLastController = null;
                            getDialogModule().dismissDialog();
                            UserController.getInstance().updateAvatar(getLoginAccount(), photoUri.getPath(), result.url, null);
                        }

                        @Override
                        public void onError(Controller controller, ClientException error) {
                            mLastController = null;
                            getDialogModule().dismissDialog();
                            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_375));
                        }
                    });
        }
    }

    /**
     * One listener for every row; each case opens the matching editor, viewer or web page by view
     * id.
     */
    private OnClickListener mOnClickListener = new OnClickListener() {
        @Override
        public void onClickNotFast(View v) {
            switch (v.getId()) {
                case R.id.icon: {
                    // Tapping the image itself shows the raw avatar URL, while the surrounding
                    // icon_layout opens the photo action sheet.
                    ShowImagesActivity.launch(getActivity(), getLoginAccount().getAvatar());
                }
                break;
                case R.id.gender_layout: {
                    EditGenderActivity.launch(getActivity());
                }
                break;
                case R.id.age_layout: {
                    EditAgeActivity.launch(getActivity());
                }
                break;
                case R.id.icon_layout: {
                    ActionSheet
                            .createBuilder(getActivity(), getSupportFragmentManager())
                            .setCancelButtonTitle(PetStringUtil.getString(R.string.pet_text_802))
                            .setOtherButtonTitles(PetStringUtil.getString(R.string.pet_text_36),
                                    PetStringUtil.getString(R.string.pet_text_108))
                            .setCancelableOnTouchOutside(true)
                            .setListener(new ActionSheet.ActionSheetListener() {

                                @Override
                                public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
                                }

                                @Override
                                public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                                    // Index 0 is the first extra button and starts the system
                                    // camera; index 1 is the second and starts the image picker.
                                    // Both are launched for the avatar.
                                    if (index == 0) {
                                        getPickerModule().launchSystemCameraToAvatarForResult();
                                    } else if (index == 1) {
                                        getPickerModule().launchPickerToAvatarForResult();
                                    }
                                }
                            }).show();
                }
                break;
                case R.id.name_layout: {
                    EditNickNameActivity.launch(getActivity());
                }
                break;
                case R.id.address_layout: {
                    gotoEditAddress();
                }
                break;
                case R.id.level_layout: {
                    Account account = getLoginAccount();
                    // Builds the level page URL from the avatar passed through getS100PicUrl, the
                    // nickname, active days, today's activity and the auth flag.
                    String url = WebUrlConfig.getLevelUrl(ImageDisplayer.getS100PicUrl(account.getAvatar()), account.getNickName(), account.getActiveDay(), account.getTodayActive(), account.isAuthFlag());
                    PublicWebViewActivity.launch(getActivity(), url, PetStringUtil.getString(R.string.pet_text_747));
                }
                break;
                case R.id.authentication_layout: {
                    gotoEditAuthInfo();
                }
                break;
                case R.id.qrcode_layout: {
                    QRcodeActivity.launch(getActivity());
                }
                break;
                case R.id.city_layout: {
                    // Passes the current location, which may still be null, and
                    // REQUEST_CODE_CHOICE_CITY so that onActivityResult receives the choice.
                    EditLocationActivity.launch(getActivity(), mCurrentLocation, REQUEST_CODE_CHOICE_CITY);
                }
                break;
                case R.id.sign_layout: {
                    EditSignActivity.launch(getActivity());
                }
                break;
                case R.id.affective_layout: {
                    EditAffectiveActivity.launch(getActivity());
                }
                break;
                case R.id.occupation_layout: {
                    EditOccupationActivity.launch(getActivity());
                }
                break;
                case R.id.horoscope_layout: {
                    EditHoroscopeActivity.launch(getActivity());
                }
                break;
                case R.id.haunt_layout: {
                    EditHauntsActivity.launch(AccountInfoActivity.this);
                }
                break;
                case R.id.my_interest_layout: {
                    EditInterestActivity.launch(AccountInfoActivity.this);
                }
                break;
                case R.id.my_want_pet_layout: {
                    WantPetBreedActivity.launch(AccountInfoActivity.this);
                    // The want-breed statistics event is recorded after the screen is launched.
                    StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.MY_SPACE_WANT_BREED));
                }
                break;
                case R.id.pet_feed_year_layout: {
                    // The popup is anchored to the title bar and starts from the current
                    // pet-keeping month count.
                    mFeedMonthWindow.show(mTitleBar, getLoginAccount().getPetLife());
                }
                break;
                default:
                    break;
            }
        }
    };
}
