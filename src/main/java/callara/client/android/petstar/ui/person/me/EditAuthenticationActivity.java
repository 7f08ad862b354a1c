/*
 * Collects a user's identity-verification details (real name, mobile number, ID card number,
 * company, occupation, an explanation and one proof image) and submits them to the server. The
 * screen starts either with an AuthInfoBean, which prefills the form and sets the baseline that
 * isEdited compares against, or with a pending message that shows over the LoadingView. On submit,
 * save checks the fields in a fixed order. If a new local image was picked, it is uploaded first
 * and the returned URL is passed to updateAuthInfo; otherwise the URL already held is reused.
 * mImageUri and mInitHttpImageUri together decide what the image tap does, what save requires and
 * what gets uploaded. On success, a modal dialog opens the main screen, posts AuthSuccessEvent and
 * finishes this activity.
 */
package callara.client.android.petstar.ui.person.me;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import callara.client.android.exception.ClientException;
import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.bean.ContentBean;
import callara.client.android.library.bean.UploadFileResultBean;
import callara.client.android.library.controller.UploadController;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.AuthInfoBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.media.photo.ShowImagesActivity;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.event.AuthSuccessEvent;
import callara.client.android.petstar.ui.main.MainActivity;
import callara.client.android.petstar.ui.publicview.LoadingView;
import callara.client.android.petstar.ui.publicview.MobileTextWatcher;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.uilibrary.actionsheet.ActionSheet;
import callara.client.android.uilibrary.title.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.KeyBoardUtils;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.java.UriUtils;

import java.util.List;

import yourpet.client.android.corelibrary.EventBusUtil;
import yourpet.client.android.corelibrary.ImageDisplayer;

public class EditAuthenticationActivity extends PetstarActivity {

    /**
     * Request code for opening ShowImagesActivity in edit mode; onActivityResult matches on it to
     * learn whether the proof image was removed.
     */
    private static final int REQUEST_CODE_EDIT_IMAGES = 0x7799;

    /**
     * Key for the AuthInfoBean, used both as the Intent extra and as the saved-instance-state key.
     */
    private static final String AUTHINFOBEAN = "AuthInfoBean";

    private TitleBar mTitleBar;
    private EditText mNameEditView;
    private EditText mPhoneEditView;
    private EditText mIdentityCardEditView;
    private EditText mCompanyEditView;
    private EditText mOccupationEditView;
    private EditText mAuthenticationEditView;

    private SimpleDraweeView mExamplesImg;
    private SimpleDraweeView mAuthenticationImg;
    private LoadingView mLoadingView;

    private ScrollView mScrollView;
    /**
     * Local image picked from the camera or gallery but not yet uploaded. When it is non-null,
     * save uploads its path first, and isEdited counts the form as edited.
     */
    private Uri mImageUri;

    /**
     * Baseline values copied from the bean by initData. They stay "" when there is no bean or a
     * bean field is empty, so any non-empty text in that field makes isEdited return true.
     */
    private String mInitName= "";
    private String mInitPhone= "";
    private String mInitIdentityCard= "";
    private String mInitCompany= "";
    private String mInitOccupation= "";
    private String mInitAuthExplain= "";
    /**
     * Server URL of the first image in the bean. save reuses it when no new local image exists;
     * setAuthenticationImgDefaul resets it to "".
     */
    private String mInitHttpImageUri= "";

    /**
     * Request started by the latest upload or update, stored from the listeners' onStart. save
     * passes it to cancelController before it starts a new request.
     */
    public Controller mLastController;

    private AuthInfoBean mAuthInfoBean;
    /**
     * When non-empty, onCreate shows this text in the LoadingView with the pending icon instead of
     * leaving the form interactive.
     */
    private String mPendingText;
    private static String USER_AUTH_PENDING_TEXT = "user_auth_is_pending_text";

    /**
     * Opens the form prefilled from authInfoBean; a null activity makes the call a no-op.
     */
    public static void launch(Activity launchActivity, AuthInfoBean authInfoBean) {
        if(launchActivity != null) {
            launchActivity.startActivity(new Intent(launchActivity, EditAuthenticationActivity.class)
                    .putExtra(AUTHINFOBEAN, authInfoBean)
            );
        }
    }

    /**
     * Opens the screen carrying only a pending message, so no field is prefilled and every
     * baseline stays "".
     */
    public static void launch(Activity launchActivity,String pendText) {
        if(launchActivity != null) {
            launchActivity.startActivity(new Intent(launchActivity, EditAuthenticationActivity.class)
                            .putExtra(USER_AUTH_PENDING_TEXT, pendText)
            );
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_authentication);
        initTitleBar();
        initView();
        // Restore path: initData runs first so the baselines come from the bean again, and then
        // the saved texts overwrite the prefilled fields. Reversing the order would replace the
        // user's unsaved edits with the bean's values.
        if (savedInstanceState != null) {
            String name = savedInstanceState.getString("name");
            String phone = savedInstanceState.getString("phone");
            String identityCard = savedInstanceState.getString("identityCard");
            String company = savedInstanceState.getString("company");
            String occupation = savedInstanceState.getString("occupation");
            String authentication = savedInstanceState.getString("authentication");
            mAuthInfoBean = (AuthInfoBean) savedInstanceState.getSerializable(AUTHINFOBEAN);
            mPendingText = savedInstanceState.getString(USER_AUTH_PENDING_TEXT);
            if (mAuthInfoBean != null){
                initData();
            }
            mNameEditView.setText(name);
            mPhoneEditView.setText(phone);
            mIdentityCardEditView.setText(identityCard);
            mCompanyEditView.setText(company);
            mOccupationEditView.setText(occupation);
            mAuthenticationEditView.setText(authentication);
        }else{
            // First-launch path: the bean and the pending text come from whichever launch overload
            // was used; either one may be null.
            mAuthInfoBean = (AuthInfoBean) getIntent().getSerializableExtra(AUTHINFOBEAN);
            mPendingText = getIntent().getStringExtra(USER_AUTH_PENDING_TEXT);
            if (mAuthInfoBean != null){
                initData();
            }
        }

        // Pending state: the LoadingView is made visible with the message, and its click listener
        // is set to null.
        if (!TextUtils.isEmpty(mPendingText)) {
            mLoadingView.setVisibility(View.VISIBLE);
            mLoadingView.setNoDataVisible(mPendingText);
            mLoadingView.setNoDataDrawable(R.drawable.auth_pending_icon);
            mLoadingView.setOnClickListener(null);
        }
        // Resizes the ScrollView so that fields stay reachable above the soft keyboard. For
        // example, a 1920px screen with an 800px keyboard and a title bar bottom at 200px gives a
        // height of 920px; when the keyboard hides, the height returns to 1720px.
        final View activityRootView = KeyBoardUtils.getActivityRoot(this);
        KeyBoardUtils.listenKeyBoard(activityRootView, new KeyBoardUtils.OnKeyBoardListener() {
            @Override
            public void onKeyBoardShow(int keyboardHeight) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mScrollView.getLayoutParams();
                params.height = ScreenUtils.getScreenHeight(getActivity()) - keyboardHeight - mTitleBar.getBottom();
                mScrollView.setLayoutParams(params);
            }

            @Override
            public void onKeyBoardHide() {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mScrollView.getLayoutParams();
                params.height = ScreenUtils.getScreenHeight(getActivity()) - mTitleBar.getBottom();
                mScrollView.setLayoutParams(params);
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Phone spaces are removed here just as in save and isEdited, so restored and compared
        // values use the same space-free form.
        String name = mNameEditView.getText().toString().trim();
        String phone = mPhoneEditView.getText().toString().trim().replaceAll(" ", "");
        String identityCard = mIdentityCardEditView.getText().toString().trim();
        String company = mCompanyEditView.getText().toString().trim();
        String occupation = mOccupationEditView.getText().toString().trim();
        String authentication = mAuthenticationEditView.getText().toString().trim();
        outState.putString("name", name);
        outState.putString("phone", phone);
        outState.putString("identityCard", identityCard);
        outState.putString("company", company);
        outState.putString("occupation", occupation);
        outState.putString("authentication", authentication);
        // The bean is saved only when present, while the pending text is always put, possibly as
        // null. onCreate handles both through its null and empty checks.
        if (mAuthInfoBean!=null){
            outState.putSerializable(AUTHINFOBEAN,mAuthInfoBean);
        }
        outState.putString(USER_AUTH_PENDING_TEXT,mPendingText);
    }

    /**
     * For each non-empty bean field, sets both the baseline and the visible text, so an untouched
     * form makes isEdited return false. Only the first image is used: the preview loads a 160 WebP
     * variant, but the raw URL is what gets stored for preview and resubmission.
     */
    private void initData(){
        if (!TextUtils.isEmpty(mAuthInfoBean.realName)){
            mInitName = mAuthInfoBean.realName;
            mNameEditView.setText(mAuthInfoBean.realName);
        }
        if (!TextUtils.isEmpty(mAuthInfoBean.phone)){
            mInitPhone = mAuthInfoBean.phone;
            mPhoneEditView.setText(mAuthInfoBean.phone);
        }
        if (!TextUtils.isEmpty(mAuthInfoBean.identityCard)){
            mInitIdentityCard = mAuthInfoBean.identityCard;
            mIdentityCardEditView.setText(mAuthInfoBean.identityCard);
        }
        if (!TextUtils.isEmpty(mAuthInfoBean.company)){
            mInitCompany = mAuthInfoBean.company;
            mCompanyEditView.setText(mAuthInfoBean.company);
        }
        if (!TextUtils.isEmpty(mAuthInfoBean.occupation)){
            mInitOccupation = mAuthInfoBean.occupation;
            mOccupationEditView.setText(mAuthInfoBean.occupation);
        }
        if (!TextUtils.isEmpty(mAuthInfoBean.authExplain)){
            mInitAuthExplain = mAuthInfoBean.authExplain;
            mAuthenticationEditView.setText(mAuthInfoBean.authExplain);
        }
        if (mAuthInfoBean.images != null && !mAuthInfoBean.images.isEmpty()
                && !TextUtils.isEmpty(mAuthInfoBean.images.get(0))){
            mAuthenticationImg.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(mAuthInfoBean.images.get(0))));
            mInitHttpImageUri =  mAuthInfoBean.images.get(0);
        }
    }

    /**
     * Binds the views and wires the taps. The phone field gets MobileTextWatcher, which is why
     * every reader of that field strips spaces.
     */
    private void initView() {
        mScrollView = (ScrollView) findViewById(R.id.scroll);
        mLoadingView = (LoadingView) findViewById(R.id.loadingView);
        mNameEditView = (EditText) findViewById(R.id.name_edit);
        mPhoneEditView = (EditText) findViewById(R.id.mobile_edit);
        mPhoneEditView.addTextChangedListener(new MobileTextWatcher(mPhoneEditView));
        mIdentityCardEditView = (EditText) findViewById(R.id.identityCard_edit);
        mCompanyEditView = (EditText) findViewById(R.id.company_edit);
        mOccupationEditView = (EditText) findViewById(R.id.occupation_edit);
        mAuthenticationEditView = (EditText) findViewById(R.id.authentication_edit);
        mAuthenticationImg = (SimpleDraweeView) findViewById(R.id.img_authentication);
        mExamplesImg = (SimpleDraweeView) findViewById(R.id.img_examples);

        // Both image views are cleared first; the example view then gets its 64dp thumbnail
        // through a Fresco controller.
        mAuthenticationImg.setImageURI(Uri.EMPTY);
        mExamplesImg.setImageURI(Uri.EMPTY);
        setExamplesImgDefaul();
        getUIModule().setViewInertOnClickListener(R.id.submit, new OnClickListener() {
            @Override
            public void onClickNotFast(View view) {
                save();
            }
        });
        mExamplesImg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                // Shows the large example drawable in the image viewer, addressed as a res: URI
                // whose path is the drawable's resource id.
                ShowImagesActivity.launch(getActivity(), new Uri.Builder().scheme("res").path(String.valueOf(R.drawable.authentication_example_img_big)).build().toString());
            }
        });
        mAuthenticationImg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                // With no image from either source, offers camera or gallery. Otherwise opens the
                // viewer in edit mode on that single image, preferring the newly picked local one
                // over the uploaded URL. A removal comes back through onActivityResult.
                if (mImageUri == null && TextUtils.isEmpty(mInitHttpImageUri)) {
                    showChoiceImagesActionMenu();
                } else {
                    String[] uris = new String[1];
                    if (mImageUri != null){
                        uris[0] = mImageUri.toString();
                    }else{
                        uris[0] = mInitHttpImageUri;
                    }
                    ShowImagesActivity.launchToEdit(getActivity(), REQUEST_CODE_EDIT_IMAGES, uris, 0);
                }
            }
        });
    }

    /**
     * Validates in order, and the first failure shows a toast and returns. The phone must be 11
     * characters starting with "1" once spaces are removed; for example "138 0013 8000" becomes
     * "13800138000" and passes. The ID number is checked only for a length of 15 or 18.
     */
    private void save(){
        final String name = mNameEditView.getText().toString().trim();
        if(TextUtils.isEmpty(name)){
            ToastUtils.show(getActivity(), PetStringUtil.getString(R.string.pet_text_73));
            return;
        }
        final String phone = mPhoneEditView.getText().toString().trim().replaceAll(" ", "");
        if(TextUtils.isEmpty(phone)){
            ToastUtils.show(getActivity(), PetStringUtil.getString(R.string.pet_text_1112));
            return;
        }
        if (phone.length() != 11){
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1299));
            return;
        }
        if (!phone.startsWith("1")) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_526));
            return;
        }
        final String identityCard = mIdentityCardEditView.getText().toString().trim();
        if(TextUtils.isEmpty(identityCard)){
            ToastUtils.show(getActivity(), PetStringUtil.getString(R.string.pet_text_900));
            return;
        }
        if(identityCard.length() != 15 && identityCard.length() != 18){
            ToastUtils.show(getActivity(), PetStringUtil.getString(R.string.pet_text_656));
            return;
        }

        final String company = mCompanyEditView.getText().toString().trim();
        if(TextUtils.isEmpty(company)){
            ToastUtils.show(getActivity(), PetStringUtil.getString(R.string.pet_text_799));
            return;
        }
        final String occupation = mOccupationEditView.getText().toString().trim();
        if(TextUtils.isEmpty(occupation)){
            ToastUtils.show(getActivity(), PetStringUtil.getString(R.string.pet_text_1164));
            return;
        }
        final String authentication = mAuthenticationEditView.getText().toString().trim();
        if(TextUtils.isEmpty(authentication)){
            ToastUtils.show(getActivity(), PetStringUtil.getString(R.string.pet_text_896));
            return;
        }
        // A proof image is required, either a newly picked local one or the previously uploaded
        // URL.
        if(mImageUri == null && TextUtils.isEmpty(mInitHttpImageUri)){
            ToastUtils.show(getActivity(), PetStringUtil.getString(R.string.pet_text_522));
            return;
        }

        // Any earlier request is cancelled before a new upload or update begins.
        cancelController(mLastController);
        // With a new local image, the upload's onStart shows the progress dialog, so
        // updateAuthInfo is called with false to avoid a second dialog; the single dialog stays up
        // until the update finishes. Without one, updateAuthInfo shows the dialog itself.
        if (mImageUri != null){
            UploadController.getInstance().uploadFile(getLoginAccount(), 1, 0, mImageUri.getPath(), new Listener<UploadFileResultBean>() {

                @Override
                public void onStart(Controller controller) {
                    super.onStart(controller);
                    mLastController = controller;
                    getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_1460), false);
                }

                @Override
                public void onNext(Controller controller, UploadFileResultBean data) {
                    super.onNext(controller, data);
                    // The URL returned by the upload becomes the image sent with the other fields.
                    updateAuthInfo(false, name, phone, identityCard, company, occupation,  authentication, data.url);
                }

                @Override
                public void onError(Controller controller, ClientException error) {
                    super.onError(controller, error);
                    getDialogModule().dismissDialog();
                    ToastUtils.show(getActivity(), error.getDetail());
                }
            });
        } else {
            updateAuthInfo(true, name, phone, identityCard, company, occupation,  authentication, mInitHttpImageUri);
        }
    }

    /**
     * Sends all fields plus the image URL and replaces mLastController with this request. Both
     * outcomes dismiss the dialog. A success with empty or null content shows nothing further, so
     * the user stays on the form.
     */
    private void updateAuthInfo(final boolean showProgessDialog, final String name,final String phone, final String identityCard, final String company, final String occupation, final String authentication, String imageHttpUrl){
        UserController.getInstance().updateAuthInfo(getLoginAccount(), name, phone, identityCard, company, occupation, authentication, imageHttpUrl, new Listener<ContentBean>() {
            @Override
            public void onStart(Controller controller) {
                mLastController = controller;
                if (showProgessDialog){
                    getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_1460), false);
                }
            }

            @Override
            public void onNext(Controller controller, ContentBean contentBean) {
                getDialogModule().dismissDialog();
                if ((contentBean != null && !TextUtils.isEmpty(contentBean.content))){
                    showAuthenticationSuccessDialog(contentBean.content);
                }
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                getDialogModule().dismissDialog();
                ToastUtils.show(getActivity(), error.getDetail());
            }
        });
    }

    /**
     * The dialog cannot be cancelled, so its positive button is the only way out. That button
     * calls MainActivity.launchToMe, posts AuthSuccessEvent on the common event bus and finishes
     * this screen.
     */
    private void showAuthenticationSuccessDialog(String msg){
        new MaterialDialog.Builder(getActivity())
                .content(msg)
                .cancelable(false)
                .positiveText(PetStringUtil.getString(R.string.pet_text_136))
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        MainActivity.launchToMe(getActivity());
                        EventBusUtil.getInstance().getCommonEventBus().post(new AuthSuccessEvent());
                        finish();
                    }
                }).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When the edit viewer returns RESULT_OK with a missing or empty "uris" array, the image
        // was deleted. The placeholder is then restored and both image sources are cleared; any
        // other result leaves the current image as it is.
        switch (requestCode) {
            case REQUEST_CODE_EDIT_IMAGES:
                if (resultCode == Activity.RESULT_OK) {
                    String[] uris = data.getStringArrayExtra("uris");
                    if (uris == null || uris.length == 0) {
                        setAuthenticationImgDefaul();
                    }
                }
                break;
        }
    }

    /**
     * Decodes the example drawable at 64dp by 64dp. Passing the old controller lets Fresco reuse
     * it instead of building a new one from scratch.
     */
    private void setExamplesImgDefaul() {
        ImageRequest request = ImageRequestBuilder
                .newBuilderWithResourceId(R.drawable.authentication_example_img)
                .setResizeOptions(new ResizeOptions(ScreenUtils.dp2px(getContext(), 64), ScreenUtils.dp2px(getContext(), 64)))
                .build();
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setOldController(mExamplesImg.getController())
                .build();
        mExamplesImg.setController(controller);
    }

    /**
     * Clearing both sources makes save demand an image again and makes the next tap open the
     * camera/gallery choice; the add placeholder is then shown at 64dp.
     */
    private void setAuthenticationImgDefaul() {
        mImageUri = null;
        mInitHttpImageUri = "";
        ImageRequest request = ImageRequestBuilder
                .newBuilderWithResourceId(R.drawable.help_public_add_pet)
                .setResizeOptions(new ResizeOptions(ScreenUtils.dp2px(getContext(), 64), ScreenUtils.dp2px(getContext(), 64)))
                .build();
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setOldController(mAuthenticationImg.getController())
                .build();
        mAuthenticationImg.setController(controller);
    }

    /**
     * Stores the picked URI as the pending upload and shows it at 64dp; a null URI clears the view
     * instead.
     */
    private void setAuthenticationImgView(Uri imageUri) {
        mImageUri = imageUri;
        if (mImageUri != null) {
            ImageRequest request = ImageRequestBuilder.newBuilderWithSource(mImageUri)
                    .setResizeOptions(new ResizeOptions(ScreenUtils.dp2px(getContext(), 64), ScreenUtils.dp2px(getContext(), 64)))
                    .build();
            DraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setImageRequest(request)
                    .setOldController(mAuthenticationImg.getController())
                    .build();
            mAuthenticationImg.setController(controller);
        } else {
            mAuthenticationImg.setImageURI(Uri.EMPTY);
        }
    }

    @Override
    public void onPickerImages(List<Uri> photoUris) {
        if (photoUris != null && photoUris.size() > 0) {
            Uri imageUri = photoUris.get(0);
            setAuthenticationImgView(imageUri);
        }
    }

    @Override
    public void onPickerImage(Uri photoUri) {
        if (photoUri != null) {
            setAuthenticationImgView(photoUri);
        }
    }

    /**
     * Button indexes follow the order of the two titles: 0 launches the system camera and 1
     * launches the image picker. Cancelling does nothing.
     */
    private void showChoiceImagesActionMenu() {
        ActionSheet.createBuilder(this, getSupportFragmentManager())
                .setCancelButtonTitle(PetStringUtil.getString(R.string.pet_text_802))
                .setOtherButtonTitles(PetStringUtil.getString(R.string.pet_text_36), PetStringUtil.getString(R.string.pet_text_614))
                .setCancelableOnTouchOutside(true)
                .setListener(new ActionSheet.ActionSheetListener() {
                    @Override
                    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
                    }

                    @Override
                    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                        if (index == 0) {
                            getPickerModule().launchSystemCameraToPictureForResult();
                        } else if (index == 1) {
                            getPickerModule().launchPickerForResult();
                        }
                    }
                }).show();
    }

    /**
     * The back arrow asks for confirmation only when isEdited reports changes. The right-hand
     * button opens WebUrlConfig.AUTHENTICATION_URL in a web view.
     */
    private void initTitleBar(){
        mTitleBar = (TitleBar)findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_1413));
        mTitleBar.setLeftViewOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                if (isEdited()) {
                    showBackDialog();
                }else {
                    finish();
                }
            }
        });

        mTitleBar.setRightView(PetStringUtil.getString(R.string.pet_text_85));
        mTitleBar.setRightViewOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                PublicWebViewActivity.launch(getActivity(), WebUrlConfig.AUTHENTICATION_URL, PetStringUtil.getString(R.string.pet_text_85));
            }
        });
    }

    /**
     * Returns true when a new local image exists or any trimmed field differs from its baseline.
     * Phone spaces are stripped first, so a baseline of "13800138000" shown as "138 0013 8000"
     * still counts as unchanged.
     */
    private boolean isEdited(){
        final String name = mNameEditView.getText().toString().trim();
        final String phone = mPhoneEditView.getText().toString().trim().replaceAll(" ", "");
        final String identityCard = mIdentityCardEditView.getText().toString().trim();
        final String company = mCompanyEditView.getText().toString().trim();
        final String occupation = mOccupationEditView.getText().toString().trim();
        final String authentication = mAuthenticationEditView.getText().toString().trim();

        return mImageUri != null
                || !name.equals(mInitName)
                || !phone.equals(mInitPhone)
                || !identityCard.equals(mInitIdentityCard)
                || !company.equals(mInitCompany)
                || !occupation.equals(mInitOccupation)
                || !authentication.equals(mInitAuthExplain);
    }


    /**
     * The hardware back key shows the confirmation only when the "isShowTipAndRecommentUser" extra
     * is true, which is its default since neither launch method here puts it, and the form is
     * edited. Otherwise normal back handling applies.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK ){
            if(getIntent().getBooleanExtra("isShowTipAndRecommentUser", true)&& isEdited()){
                showBackDialog();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The positive button finishes and discards the input. The negative button has no handling in
     * the callback, so the user stays on the form; the dialog is not cancelable, so one of the two
     * buttons must be pressed.
     */
    private void showBackDialog(){
        new MaterialDialog.Builder(getActivity())
                .content(PetStringUtil.getString(R.string.pet_text_1201))
                .cancelable(false)
                .positiveText(PetStringUtil.getString(R.string.pet_text_136))
                .negativeText(PetStringUtil.getString(R.string.pet_text_802))
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        finish();
                    }
                }).show();

    }
}
