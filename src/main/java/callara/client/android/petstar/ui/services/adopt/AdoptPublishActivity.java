/*
 * Lets a user publish a new adoption post for a pet, or edit an existing one, by collecting a
 * text, up to six images and a city. It submits through AdoptMateController and can then share the
 * result to Weibo, QZone and WeChat Moments, in that order. initArguments fills the mode, pet
 * fields and image list from the launch extras or saved state before any view is built, and
 * onCreate finishes early when the mode's required id or bean is absent. The image RecyclerView
 * adapter owns the working image list: next() validates it with the text and location, and the
 * publish or update call hands the server's image list to the share chain. Location comes from
 * LocationModule callbacks or the location editor, and is turned into city, coordinates and
 * address only at submit time.
 */
package callara.client.android.petstar.ui.services.adopt;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.tencent.qzone.QQClientNotExistException;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import callara.client.android.ServerLogUtils;
import callara.client.android.exception.ClientException;
import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.bean.AdoptDetailBean;
import callara.client.android.library.bean.ImageListBean;
import callara.client.android.library.controller.AdoptMateController;
import callara.client.android.library.controller.PictureController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.AdoptDetailUpdateEvent;
import callara.client.android.library.events.AdoptPublishCompleteEvent;
import callara.client.android.library.location.ClientLocation;
import callara.client.android.library.location.ClientLocationStore;
import callara.client.android.library.statistics.ServicesStatistics;
import callara.client.android.library.store.local.sharepre.utils.SystemPreferencesStore;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.media.photo.ShowImagesActivity;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.module.LocationModule;
import callara.client.android.petstar.module.ThirdShareModule;
import callara.client.android.petstar.ui.input.SimpleInputBar;
import callara.client.android.petstar.ui.person.me.EditLocationActivity;
import callara.client.android.sharelib.OnAuthListener;
import callara.client.android.sharelib.ShareUtils;
import callara.client.android.uilibrary.actionsheet.ActionSheet;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.stickyrecyclerview.ListDividerDecoration;
import callara.client.android.uilibrary.title.TitleBar;
import callara.client.android.uilibrary.utils.EditTextUtil;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.ActivitiesHelper;
import callara.client.android.utils.KeyBoardUtils;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.StringUtils;
import callara.client.android.utils.ValidationUtils;
import callara.client.android.utils.java.UriUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import yourpet.client.android.corelibrary.EventBusUtil;
import yourpet.client.android.corelibrary.ImageDisplayer;

/**
 * Relies on PetstarActivity for the module registry, dialog module, login account, picker
 * callbacks and the delayed runOnUiThread used in onPostCreate.
 */
public class AdoptPublishActivity extends PetstarActivity {

    /**
     * Request code for the location editor. It is used both by the location row and by next() when
     * no city id can be resolved, and its result arrives in onActivityResult.
     */
    private final static int REQUEST_CODE_CHOICE_CITY = 0x2000;

    /**
     * Request code for ShowImagesActivity in edit mode. When it returns OK, onActivityResult
     * replaces the adapter list with the returned URIs.
     */
    private final static int REQUEST_CODE_EDIT_IMAGES = 0x2001;

    /**
     * Modes carried in the JUMP_TYPE extra. Publish needs a positive PET_ID and update needs an
     * AdoptDetailBean under ADOPT_DETAIL_BEAN; a missing extra counts as publish.
     */
    public static final int TYPE_PUBLISH = 1;
    public static final int TYPE_UPDATE = 2;

    /**
     * The launch intents and the saved instance state share these keys, so initArguments reads
     * either source by the same names.
     */
    public static final String JUMP_TYPE = "jumpType";
    public static final String PET_ID = "pet_id";
    public static final String PET_WORMS = "pet_worms";
    public static final String PET_IMMUNE = "pet_immune";
    public static final String PET_STERILIZATION = "pet_sterilization";
    public static final String PET_DESCRIPTION = "pet_description";

    public static final String ADOPT_DETAIL_BEAN = "adopt_detail_bean";

    /**
     * -1 means no pet was supplied. In publish mode onCreate finishes unless this ends up greater
     * than zero.
     */
    private long petId = -1L;
    private String mDescription = "";
    /**
     * The defaults of 3 stand when neither the intent nor saved state holds the key. These three
     * values go unchanged to both publish and update.
     */
    private int mImmune = 3;
    private int mWorms = 3;
    private int mSterilization = 3;
    private int mJumpType;
    /**
     * Set only in update mode. It supplies the post id, the initial text and the initial remote
     * image URLs.
     */
    private AdoptDetailBean mAdoptDetailBean;
    /**
     * Becomes true only when the image editor returns a list, and is kept across recreation.
     * Together with edited text, it decides whether leaving asks for confirmation; adding images
     * from the picker or camera does not set it.
     */
    private boolean isChooseImagse = false;

    /**
     * Builds a publish-mode intent; a null activity makes this a no-op. The pet id must be
     * positive or the new screen finishes at once.
     */
    public static void launchToPublish(Activity activity, long petId, int sterilization, int immune, int worms, String description) {
        if (activity != null) {
            Intent intent = new Intent(activity, AdoptPublishActivity.class);
            intent.putExtra(PET_ID, petId);
            intent.putExtra(PET_WORMS, worms);
            intent.putExtra(PET_IMMUNE, immune);
            intent.putExtra(PET_STERILIZATION, sterilization);
            intent.putExtra(PET_DESCRIPTION, description);
            intent.putExtra(JUMP_TYPE, TYPE_PUBLISH);
            activity.startActivity(intent);
        }
    }

    /**
     * Update-mode counterpart of launchToPublish. It carries the whole bean instead of a pet id,
     * and the bean's image URLs become the starting image list.
     */
    public static void launchToUpdate(Activity activity, AdoptDetailBean mAdoptDetailBean, int sterilization, int immune, int worms, String description) {
        if (activity != null) {
            Intent intent = new Intent(activity, AdoptPublishActivity.class);
            intent.putExtra(ADOPT_DETAIL_BEAN, mAdoptDetailBean);
            intent.putExtra(PET_WORMS, worms);
            intent.putExtra(PET_IMMUNE, immune);
            intent.putExtra(PET_STERILIZATION, sterilization);
            intent.putExtra(PET_DESCRIPTION, description);
            intent.putExtra(JUMP_TYPE, TYPE_UPDATE);
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run first, because the mode checks below and the mImageUris list handed to the
        // adapter in initView both depend on it.
        initArguments(savedInstanceState);
        // A missing key for either mode closes the activity before any layout is set. Later
        // methods can therefore assume petId or mAdoptDetailBean is usable.
        if (mJumpType == TYPE_PUBLISH) {
            if (petId <= 0) {
                finish();
                return;
            }
        }else if(mAdoptDetailBean == null){
            finish();
            return;
        }
        // Tile side that fits four tiles across the screen after 48 dp of padding. On a
        // 1080-pixel-wide screen where 48 dp comes to 144 pixels, this gives (1080 - 144) / 4 =
        // 234 pixels. It is computed before initView because the adapter items size themselves
        // from it.
        mImageSize = (ScreenUtils.getScreenWidth(getContext()) - ScreenUtils.dp2px(getContext(), 48)) / 4;
        // Both modules are registered before any use: onPostCreate needs the location module, and
        // the share buttons and share chain query the share module.
        registerModule(LocationModule.class);
        registerModule(ThirdShareModule.class);
        setContentView(R.layout.activity_adopt_publish);

        // initPublishInputBar needs mContentView, which initView finds, so the two must run in
        // this order. The title bar listeners touch mPublishInputBar only when clicked.
        initTitleBar();
        initView();
        initPublishInputBar();
    }

    @Override
    protected void onPostCreate() {
        super.onPostCreate();

        // Starts a location lookup; the result or failure arrives in onGetClientLocation or
        // onGetClientLocationError.
        getLocationModule().getClientLocation(false, true, true, true);

        // The input bar is shown and attached to the text field only after the delay argument 200,
        // not during creation.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mPublishInputBar.setVisibility(View.VISIBLE);
                mPublishInputBar.attachEditText(mContentView, true, 300);
            }
        }, 200);
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        // Persists the WeChat toggle so that initView restores it the next time this screen opens.
        SystemPreferencesStore.getInstance().saveShowWechatShareOnPublic(getContext(), mShareWechat);
        if (mContentView != null) {
            KeyBoardUtils.hideSoftInput(getActivity(), mContentView);
        }
        // Null checks are needed because onCreate may finish before initPublishInputBar and
        // initView run.
        if (mPublishInputBar != null) {
            mPublishInputBar.release();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The adapter is null when onCreate finished early, before initView created it.
        if (mImagesRecyclerAdapter != null) {
            mImagesRecyclerAdapter.release();
        }
    }

    /**
     * Reads every value from saved state when present, otherwise from the launch intent. The pet
     * id or the bean is then read from the same source, chosen by the mode.
     */
    private void initArguments(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mJumpType = savedInstanceState.getInt(JUMP_TYPE, TYPE_PUBLISH);
            mWorms = savedInstanceState.getInt(PET_WORMS, mWorms);
            mImmune = savedInstanceState.getInt(PET_IMMUNE, mImmune);
            mDescription = savedInstanceState.getString(PET_DESCRIPTION);
            mSterilization = savedInstanceState.getInt(PET_STERILIZATION, mSterilization);
            // Only saved state carries the image list, the choice flag and the chosen location. On
            // a fresh launch the image list starts empty in publish mode, or from the bean in
            // update mode.
            isChooseImagse = savedInstanceState.getBoolean("isChooseImagse");
            // Holds the adapter's data as it was saved, so restored images replace the bean's
            // list. It is null when nothing was saved under this key, and the update branch below
            // then rebuilds it from the bean.
            mImageUris = savedInstanceState.getParcelableArrayList("LastCameraPicOutPath");
            mChoiceClientLocation = (ClientLocation) savedInstanceState.getSerializable("ChoiceClientLocation");
        } else {
            // A missing JUMP_TYPE defaults to publish, so a bare intent without PET_ID is closed
            // by onCreate.
            mJumpType = getIntent().getIntExtra(JUMP_TYPE, TYPE_PUBLISH);
            mDescription = getIntent().getStringExtra(PET_DESCRIPTION);
            mSterilization = getIntent().getIntExtra(PET_STERILIZATION, mSterilization);
            mImmune = getIntent().getIntExtra(PET_IMMUNE, mImmune);
            mWorms = getIntent().getIntExtra(PET_WORMS, mWorms);

        }
        if (mJumpType == TYPE_PUBLISH) {
            if(savedInstanceState != null){
                petId = savedInstanceState.getLong(PET_ID, petId);
            }else{
                petId = getIntent().getLongExtra(PET_ID, petId);
            }
        }else{
            if(savedInstanceState != null){
                mAdoptDetailBean =(AdoptDetailBean) savedInstanceState.getSerializable(ADOPT_DETAIL_BEAN);
            }else{
                mAdoptDetailBean = (AdoptDetailBean) getIntent().getSerializableExtra(ADOPT_DETAIL_BEAN);
            }
            // In update mode, the existing remote image URLs are appended to mImageUris. After a
            // restore, that list already holds the saved adapter data, so nothing is appended.
            if((savedInstanceState == null || mImageUris == null) && mAdoptDetailBean != null && mAdoptDetailBean.imageUrls != null && !mAdoptDetailBean.imageUrls.isEmpty()){
                if(mImageUris == null){
                    mImageUris = new ArrayList<>();
                }
                // Remote URLs are parsed into the same Uri list as local picks. The picker logic
                // later tells them apart by scheme, "http" versus "file".
                for(String uri : mAdoptDetailBean.imageUrls){
                    mImageUris.add(UriUtils.parseUri(uri));
                }
            }
        }
    }

    /**
     * Only forwards the call; the state this screen needs is written by the single-argument
     * overload below.
     */
    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes the same keys that initArguments reads. The image list is saved from the
        // adapter's current data, so deletions and picks made since creation survive recreation.
        outState.putInt(JUMP_TYPE, mJumpType);
        outState.putLong(PET_ID, petId);
        outState.putInt(PET_WORMS, mWorms);
        outState.putInt(PET_IMMUNE, mImmune);
        outState.putInt(PET_STERILIZATION, mSterilization);
        outState.putString(PET_DESCRIPTION, mDescription);
        outState.putBoolean("isChooseImagse", isChooseImagse);
        if (mImagesRecyclerAdapter.getData() != null) {
            // The data is copied into a new ArrayList because putParcelableArrayList accepts only
            // an ArrayList.
            outState.putParcelableArrayList("LastCameraPicOutPath", new ArrayList<>(mImagesRecyclerAdapter.getData()));
        }
        if (mChoiceClientLocation != null) {
            outState.putSerializable("ChoiceClientLocation", mChoiceClientLocation);
        }
        if(mAdoptDetailBean != null){
            outState.putSerializable(ADOPT_DETAIL_BEAN, mAdoptDetailBean);
        }
    }

    /**
     * Shows the chosen province and city, or a placeholder string until a location is known.
     */
    private TextView mLocationTextView;

    /**
     * Location used at submit time, set by the location callbacks, the editor result or an
     * account-city fallback. When it is null, initAddress falls back to the login account.
     */
    private ClientLocation mChoiceClientLocation;

    private RecyclerView mImagesRecyclerView;
    private ImagesRecyclerAdapter mImagesRecyclerAdapter;

    /**
     * Starting list for the adapter. Before initView runs, initArguments replaces it from saved
     * state or fills it from the bean.
     */
    private ArrayList<Uri> mImageUris = new ArrayList<>();

    /**
     * Side length in pixels of each image tile and of the add tile, set in onCreate.
     */
    private int mImageSize;

    private SimpleInputBar mPublishInputBar;
    private EditText mContentView;

    private void initView() {
        mContentView = (EditText) findViewById(R.id.content);
        // In update mode the field is prefilled with the post's existing text.
        if(mJumpType == TYPE_UPDATE){
            mContentView.setText(mAdoptDetailBean.content);
        }
        mImagesRecyclerView = (RecyclerView) findViewById(R.id.imgs_recycler_view);
        // Horizontal image strip. Item animations are off, so setData swaps apply without
        // animation.
        mImagesRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        mImagesRecyclerView.addItemDecoration(new ListDividerDecoration(getContext(), LinearLayoutManager.HORIZONTAL, R.drawable.item_decoration_h_8));
        mImagesRecyclerView.setItemAnimator(null);
        // The adapter takes the list built by initArguments, so update mode starts with the post's
        // remote images and a restored screen starts with its saved images.
        mImagesRecyclerAdapter = new ImagesRecyclerAdapter(mImageUris);
        mImagesRecyclerView.setAdapter(mImagesRecyclerAdapter);

        mLocationTextView = (TextView) findViewById(R.id.location);
        View locationLayout = findViewById(R.id.location_layout);
        // This placeholder stays until a location callback or the editor fills the label in.
        mLocationTextView.setText(PetStringUtil.getString(R.string.pet_text_1093));

        locationLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                // Opens the editor at the current choice, or else at the last location the store
                // kept, which may be null.
                if (mChoiceClientLocation != null) {
                    EditLocationActivity.launch(getActivity(), mChoiceClientLocation, REQUEST_CODE_CHOICE_CITY);
                } else {
                    ClientLocation mClientLocation = ClientLocationStore.getInstance().getLastClientLocation();
                    EditLocationActivity.launch(getActivity(), mClientLocation, REQUEST_CODE_CHOICE_CITY);
                }
            }
        });
        // The WeChat state comes from the stored preference, while initShareButton derives Weibo
        // and QZone from tokens.
        mShareWechat = SystemPreferencesStore.getInstance().isShowWechatShareOnPublic(getContext());
        initShareButton();
    }

    private void initPublishInputBar() {
        // Caps the text at 600; next() checks the same limit again with
        // EditTextUtil.calculateLength before submitting.
        EditTextUtil.autoLimitLength(mContentView, 600);
        mPublishInputBar = (SimpleInputBar) findViewById(R.id.input_bar);
        mPublishInputBar.listenKeyBoard();
        // Each time the keyboard shows, the bar re-attaches to the text field with false, instead
        // of the true used at the first attach in onPostCreate.
        mPublishInputBar.setPublishInputBarListener(new SimpleInputBar.PublishInputBarListener() {
            @Override
            public void onInputShowStatusChange(boolean isShow) {
                if (isShow) {
                    mPublishInputBar.attachEditText(mContentView, false, 300);
                }
            }
        });
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setOnClickListener(null);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_519));
        titleBar.setRightView(PetStringUtil.getString(R.string.pet_text_779));
        titleBar.setLeftViewOnClickListener(new OnClickListener() {

            @Override
            public void onClickNotFast(View v) {
                // Leaves directly only when nothing was typed and no image-editor result arrived;
                // otherwise showDialog asks for confirmation.
                if (!mPublishInputBar.isEditContent() && !isChooseImagse) {
                    finish();
                } else {
                    showDialog();
                }
            }
        });

        titleBar.setRightViewOnClickListener(new OnClickListener() {

            @Override
            public void onClickNotFast(View v) {
                // The statistics event is recorded before validation, so it counts taps on the
                // button rather than successful submits.
                ServicesStatistics.addStatisticEvent(14031);

                next();
            }
        });
    }

    /**
     * Validates in a fixed order and stops at the first failure with a toast: empty trimmed text,
     * length over 600, no images, then city. Only when all checks pass does it submit according to
     * the mode.
     */
    private void next() {
        String content = mContentView.getText().toString().trim();
        if (ValidationUtils.isEmptyOrNull(content)) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_44));
            return;
        }
        if (EditTextUtil.calculateLength(content, true) > 600) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_755));
            return;
        }

        // The adapter's data, not mImageUris, is the image list that is checked and submitted.
        if (mImagesRecyclerAdapter.getData().isEmpty()) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1275));
            return;
        }

        // Recomputes city, coordinates and address from the current choice on every submit. A city
        // id of 0 or less means neither the choice nor the account has one, so the user is sent to
        // the editor instead of submitting.
        initAddress();
        if (mCityId <= 0) {
            EditLocationActivity.launch(getActivity(), mChoiceClientLocation, false, REQUEST_CODE_CHOICE_CITY, PetStringUtil.getString(R.string.pet_text_146));
            return;
        }
        KeyBoardUtils.hideSoftInput(getActivity(), mContentView);
        if (mJumpType == TYPE_PUBLISH) {
            publishContrller(content);
        } else if (mJumpType == TYPE_UPDATE) {
            updateContrller(content);
        }
    }

    /**
     * Holds the last request started, so a repeated submit can cancel it before starting another.
     */
    public Controller mLastController;

    private void publishContrller(String content) {
        // Cancels a request from an earlier tap that may still be running.
        cancelController(mLastController);
        // The image list is copied into a new LinkedList, so later adapter edits do not alter the
        // list handed over. The typed text goes through StringUtils.filterSpace, while
        // mDescription from the launch is passed as is.
        AdoptMateController.getInstance().publishAdopt(getLoginAccount(), petId, mSterilization, mImmune, mWorms, mDescription,
                new LinkedList<>(mImagesRecyclerAdapter.getData()), StringUtils.filterSpace(content), mCityId,
                mLat, mLng, mLongAddress,
                new Listener<ImageListBean>() {

                    @Override
                    public void onStart(Controller controller) {
                        // The controller is captured here, when the request starts, rather than
                        // from a return value.
                        mLastController = controller;
                        // The progress dialog stays up until onNext or onError dismisses it.
                        getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_426), false);
                    }

                    @Override
                    public void onNext(Controller controller, ImageListBean mImageListBean) {
                        getDialogModule().dismissDialog();
                        // Sharing starts from the server's image list and the launch description,
                        // not the typed text. Its download and share callbacks can run after
                        // finish below.
                        downloadPicAndShare(mImageListBean, mDescription);
                        // Closes the earlier steps of the publish flow, then tells other screens
                        // through the event bus that a post was added.
                        ActivitiesHelper.getInstance().closeTarget(AdoptPetChoiceActivity.class);
                        ActivitiesHelper.getInstance().closeTarget(AdoptPetPerfectInfoActivity.class);
                        EventBusUtil.getInstance().getCommonEventBus().post(new AdoptPublishCompleteEvent());
                        ServicesStatistics.addStatisticEvent(14032);
                        finish();
                    }

                    @Override
                    public void onError(Controller controller, ClientException error) {
                        getDialogModule().dismissDialog();
                        ToastUtils.show(getContext(), error.getDetail());
                        // On failure the screen stays open with its content, so the user can tap
                        // submit again.
                        ServerLogUtils.e("Publish", "publish adopt post fail", error);
                    }
                });
    }

    private void updateContrller(String content) {
        cancelController(mLastController);
        // Same request shape as publish, but keyed by the existing post id instead of the pet id.
        AdoptMateController.getInstance().updateAdopt(getLoginAccount(), mAdoptDetailBean.id, mSterilization, mImmune, mWorms, mDescription,
                new LinkedList<>(mImagesRecyclerAdapter.getData()), StringUtils.filterSpace(content),  mCityId,
                mLat, mLng, mLongAddress,
                new Listener<ImageListBean>() {

                    @Override
                    public void onStart(Controller controller) {
                        mLastController = controller;
                        getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_426), false);
                    }

                    @Override
                    public void onNext(Controller controller, ImageListBean mImageListBean) {
                        getDialogModule().dismissDialog();
                        // Update reports failure through the result flag as well as through
                        // onError. A false result shows a toast and keeps the screen open.
                        if (mImageListBean.result) {
                            downloadPicAndShare(mImageListBean, mDescription);
                            // Only the info step is closed here, whereas publish also closes the
                            // pet-choice step. The event carries the post id so listeners can
                            // refresh that post.
                            ActivitiesHelper.getInstance().closeTarget(AdoptPetPerfectInfoActivity.class);
                            EventBusUtil.getInstance().getCommonEventBus().post(new AdoptDetailUpdateEvent(mAdoptDetailBean.id));
                            finish();
                        }else{
                            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_608));
                        }
                    }

                    @Override
                    public void onError(Controller controller, ClientException error) {
                        getDialogModule().dismissDialog();
                        ToastUtils.show(getContext(), error.getDetail());
                    }
                });
    }

    /**
     * Submit values filled by initAddress right before each request; the coordinates are degrees
     * times one million.
     */
    private long mLat;
    private long mLng;
    private int mCityId;
    private String mLongAddress;

    private void initAddress() {
        // With no chosen location, the account's city id is used if positive, otherwise 0, which
        // next() treats as missing.
        mCityId = (mChoiceClientLocation == null ? (getLoginAccount().getCityId() > 0 ? getLoginAccount().getCityId() : 0) : mChoiceClientLocation.cityId);
        // Degrees are scaled to millionths and truncated toward zero, so 31.2304567 becomes
        // 31230456. Without a chosen location both coordinates are 0.
        mLat = mChoiceClientLocation == null ? 0 : (long) (mChoiceClientLocation.latitude * 1000000);
        mLng = mChoiceClientLocation == null ? 0 : (long) (mChoiceClientLocation.longitude * 1000000);
        // The address is the chosen location's toString. With no choice it is the account address
        // when the account has a city, otherwise the placeholder text.
        mLongAddress = (mChoiceClientLocation == null ?
                ((getLoginAccount().getCityId() > 0) ? getLoginAccount().getAddress() : PetStringUtil.getString(R.string.pet_text_1093))
                : mChoiceClientLocation.toString());
    }

    /**
     * Both live and cached results go through refreshLocation. That replaces the current choice
     * even if the user already picked one in the editor.
     */
    @Override
    public void onGetClientLocation(ClientLocation clientLocation, boolean isCache) {
        refreshLocation(clientLocation);
    }

    @Override
    public void onGetClientLocationError(ClientException e) {
        // On failure, the store's last location is only displayed; mChoiceClientLocation is not
        // set from it, so initAddress still falls back to the account city.
        ClientLocation clientLocation = ClientLocationStore.getInstance().getLastClientLocation();
        if (clientLocation != null) {
            mLocationTextView.setText(clientLocation.provinceName + " " + clientLocation.cityName);
        } else {
            if (getLoginAccount().getCityId() > 0) {
                // Builds a minimal location from the account with an empty province. The label
                // then shows only the city, and submit uses the account's city id with zero
                // coordinates.
                mChoiceClientLocation = new ClientLocation();
                mChoiceClientLocation.provinceName = "";
                mChoiceClientLocation.cityName = getLoginAccount().getCityName();
                mChoiceClientLocation.cityId = getLoginAccount().getCityId();
                mLocationTextView.setText(getLoginAccount().getCityName());
            } else {
                // With neither a stored location nor an account city, the placeholder stays and a
                // toast is shown; next() later sends the user to the editor.
                mLocationTextView.setText(PetStringUtil.getString(R.string.pet_text_1093));
                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_324));
            }
        }
    }

    /**
     * Shared by the location callback and the editor result. A null location falls back to the
     * account's city in the same way as onGetClientLocationError.
     */
    private void refreshLocation(ClientLocation clientLocation) {
        mChoiceClientLocation = clientLocation;
        if (mChoiceClientLocation != null) {
            mLocationTextView.setText(clientLocation.provinceName + " " + clientLocation.cityName);
        } else {
            if (getLoginAccount().getCityId() > 0) {
                mChoiceClientLocation = new ClientLocation();
                mChoiceClientLocation.provinceName = "";
                mChoiceClientLocation.cityName = getLoginAccount().getCityName();
                mChoiceClientLocation.cityId = getLoginAccount().getCityId();
                mLocationTextView.setText(getLoginAccount().getCityName());
            } else {
                mLocationTextView.setText(PetStringUtil.getString(R.string.pet_text_1093));
                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_324));
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_CHOICE_CITY) {
            if (resultCode == Activity.RESULT_OK) {
                // The editor returns a ClientLocation under "clientLocation"; a cancelled result
                // leaves the current choice unchanged.
                ClientLocation clientLocation = (ClientLocation) data.getSerializableExtra("clientLocation");
                refreshLocation(clientLocation);
            }
        } else if (requestCode == REQUEST_CODE_EDIT_IMAGES) {
            if (resultCode == RESULT_OK) {
                // The edited list comes back as strings under "uris". Only the first six are kept,
                // and they replace the adapter data as a whole.
                String[] uris = data.getStringArrayExtra("uris");
                if (uris != null) {
                    List<Uri> imageUris = new ArrayList<>();
                    for (String url : uris) {
                        if (imageUris.size() < 6) {
                            imageUris.add(UriUtils.parseUri(url));
                        }
                    }
                    // Marks the images as changed, so leaving now asks for confirmation.
                    isChooseImagse = true;
                    mImagesRecyclerAdapter.setData(imageUris);
                    mImagesRecyclerView.getLayoutManager().scrollToPosition(mImagesRecyclerAdapter.getItemCount() - 1);
                }
            }
        }
    }

    /**
     * Share toggles read by the share chain after a successful submit. onRelease persists the
     * WeChat one, while the other two are derived from tokens each time the screen is created.
     */
    private boolean mShareWechat;
    private boolean mShareWeibo;
    private boolean mShareQZone;

    private ImageView mWechatBtn;
    private ImageView mWeiboBtn;
    private ImageView mQZoneBtn;

    /**
     * Takes the first returned image URL, converts it with getWebP160PicUrl and downloads it, so
     * the share steps get a local file path. When there is no image or the download fails, the
     * path is empty and the Weibo and WeChat steps fall back to a logo image.
     */
    private void downloadPicAndShare(final ImageListBean mImageListBean, final String content) {
        // A null bean shares nothing and shows no toast.
        if (mImageListBean != null) {
            String image = "";
            if (mImageListBean.mImageUrls != null && !mImageListBean.mImageUrls.isEmpty()) {
                image = ImageDisplayer.getWebP160PicUrl(mImageListBean.mImageUrls.get(0));
            }
            if (!TextUtils.isEmpty(image)) {
                PictureController.getInstance().downloadPic(getLoginAccount(), image, new Listener<File>() {
                    @Override
                    public void onNext(Controller controller, File result) {
                        // The downloaded file's path goes to the Weibo and WeChat steps; QZone
                        // builds its own image from the remote URL.
                        shareToWeibo(content, result.getPath(), mImageListBean);
                    }

                    @Override
                    public void onError(Controller controller, ClientException error) {
                        super.onError(controller, error);
                        // A failed download still runs the whole chain, just with an empty picture
                        // path.
                        shareToWeibo(content, "", mImageListBean);
                    }
                });
            } else {
                shareToWeibo(content, "", mImageListBean);
            }
        }
    }

    /**
     * First link of a chain that runs Weibo, then QZone, then WeChat Moments. Every outcome of a
     * step moves on to the next enabled platform, so a failed or cancelled share does not stop the
     * later ones. Only the last step that runs shows the result toast, a cancel at that step shows
     * none, and with all three toggles off nothing happens.
     */
    private void shareToWeibo(final String content, final String picturePath, final ImageListBean bean) {
        if (mShareWeibo) {
            String contentStr;
            // Empty text becomes a single space. Otherwise limitString cuts the text to 80 and it
            // is wrapped in curly quotes, so Good dog becomes “Good dog”.
            if (TextUtils.isEmpty(content)) {
                contentStr = " ";
            } else {
                contentStr = "“" + EditTextUtil.limitString(content, 80, false) + "”";
            }

            // The formatted text is followed by the post's web link tagged for Weibo, then by
            // ThirdShareModule.WEIBO_NAME.
            String shareContent = String.format(PetStringUtil.getString(R.string.pet_text_821),
                    contentStr) + WebUrlConfig.getAdoptWebUrl(getLoginAccount().getUid(), bean.id, WebUrlConfig.SHARE_FROM_WEIBO) + ThirdShareModule.WEIBO_NAME;

            getThirdShareModule().shareToWeibo(shareContent, TextUtils.isEmpty(picturePath) ? ThirdShareModule.LOGO_IMAGE_PATH_WEIBO : picturePath, new ShareUtils.PlatformShareListener() {
                @Override
                public void onComplete(String platformName) {
                    // onError and onCancel below choose the next step the same way as this
                    // callback and differ only in the final toast.
                    if (mShareQZone) {
                        shareToQZone(content, picturePath, bean);
                    } else {
                        if (mShareWechat) {
                            shareToWeiChatMoments(content, picturePath, bean);
                        } else {
                            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_867));
                        }
                    }
                }

                @Override
                public void onError(String platformName, Throwable throwable) {
                    if (mShareQZone) {
                        shareToQZone(content, picturePath, bean);
                    } else {
                        if (mShareWechat) {
                            shareToWeiChatMoments(content, picturePath, bean);
                        } else {
                            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_761));
                        }
                    }
                }

                @Override
                public void onCancel(String platformName) {
                    if (mShareQZone) {
                        shareToQZone(content, picturePath, bean);
                    } else {
                        if (mShareWechat) {
                            shareToWeiChatMoments(content, picturePath, bean);
                        }
                    }
                }
            });
        } else if (mShareQZone) {
            shareToQZone(content, picturePath, bean);
        } else if (mShareWechat) {
            shareToWeiChatMoments(content, picturePath, bean);
        }
    }

    /**
     * QZone uses the remote URL of the first image in its S150 form rather than the downloaded
     * file, or the logo when the post has no image. Here the text limit is 100, and empty text is
     * replaced by a stock string.
     */
    private void shareToQZone(final String content, final String picturePath, final ImageListBean bean) {
        String image = "";
        if (bean.mImageUrls != null) {
            if (bean.mImageUrls != null && !bean.mImageUrls.isEmpty()) {
                image = ImageDisplayer.getS150PicUrl(bean.mImageUrls.get(0));
            }
        }

        String text;
        if (TextUtils.isEmpty(content)) {
            text = PetStringUtil.getString(R.string.pet_text_687);
        } else {
            text = "“" + EditTextUtil.limitString(content, 100, false) + "”";
        }

        // TextUtils.isEmpty(image) is passed along with the image and is true exactly when the
        // logo path is used.
        getThirdShareModule().shareToQZone(" ", text, TextUtils.isEmpty(image) ? ThirdShareModule.LOGO_IMAGE_PATH : image,
                WebUrlConfig.getAdoptWebUrl(getLoginAccount().getUid(), bean.id, WebUrlConfig.SHARE_FROM_QZONE),
                TextUtils.isEmpty(image), new ShareUtils.PlatformShareListener() {
                    @Override
                    public void onComplete(String platformName) {
                        // WeChat Moments, when enabled, runs after QZone whatever the outcome;
                        // otherwise this step ends the chain with the toast.
                        if (mShareWechat) {
                            shareToWeiChatMoments(content, picturePath, bean);
                        } else {
                            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_867));
                        }
                    }

                    @Override
                    public void onError(String platformName, Throwable throwable) {
                        if (mShareWechat) {
                            shareToWeiChatMoments(content, picturePath, bean);
                        } else {
                            // When WeChat is not next, a missing QQ client gets its own message
                            // instead of the generic failure toast.
                            if (throwable != null && throwable instanceof QQClientNotExistException) {
                                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.third_share_QQZone_QQClientNotExistException));
                            } else {
                                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_761));
                            }
                        }
                    }

                    @Override
                    public void onCancel(String platformName) {
                        if (mShareWechat) {
                            shareToWeiChatMoments(content, picturePath, bean);
                        }
                    }
                });
    }

    /**
     * Final step of the chain. It uses the downloaded file or the logo, cuts the text to 60, and
     * ends with a toast on success or error but not on cancel.
     */
    private void shareToWeiChatMoments(final String content, final String picturePath, final ImageListBean bean) {
        String text;
        if (TextUtils.isEmpty(content)) {
            text = PetStringUtil.getString(R.string.pet_text_687);
        } else {
            text = "“" + EditTextUtil.limitString(content, 60, false) + "”";
        }

        getThirdShareModule().shareToWechatMoments(text, " ", TextUtils.isEmpty(picturePath) ? ThirdShareModule.LOGO_IMAGE_PATH : picturePath,
                WebUrlConfig.getAdoptWebUrl(getLoginAccount().getUid(), bean.id, WebUrlConfig.SHARE_FROM_WECHAT_MONENTS), 4, new ShareUtils.PlatformShareListener() {
                    @Override
                    public void onComplete(String platformName) {
                        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_867));
                    }

                    @Override
                    public void onError(String platformName, Throwable throwable) {
                        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_761));
                    }

                    @Override
                    public void onCancel(String platformName) {
                    }
                });
    }

    /**
     * Sets each button's icon and flag from the current state: WeChat from the saved preference,
     * Weibo from a Weibo token, and QZone from either a QZone or a QQ token.
     */
    private void initShareButton() {
        mWechatBtn = (ImageView) findViewById(R.id.weichat);
        mWeiboBtn = (ImageView) findViewById(R.id.sina);
        mQZoneBtn = (ImageView) findViewById(R.id.qzone);

        if (mShareWechat) {
            mWechatBtn.setBackgroundResource(R.drawable.icon_weichat_light);
        } else {
            mWechatBtn.setBackgroundResource(R.drawable.icon_weichat_grey);
        }

        if (getThirdShareModule().checkWeiboToken()) {
            mWeiboBtn.setBackgroundResource(R.drawable.icon_sina_weibo_light);
            mShareWeibo = true;
        } else {
            mWeiboBtn.setBackgroundResource(R.drawable.icon_sina_weibo_grey);
            mShareWeibo = false;
        }

        if (getThirdShareModule().checkQZoneToken() || getThirdShareModule().checkQQToken()) {
            mQZoneBtn.setBackgroundResource(R.drawable.icon_qzone_light);
            mShareQZone = true;
        } else {
            mQZoneBtn.setBackgroundResource(R.drawable.icon_qzone_grey);
            mShareQZone = false;
        }

        mWechatBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClickNotFast(View v) {
                // When checkWechatClientValid fails, only an info dialog is shown and the toggle
                // stays as it was.
                if (!getThirdShareModule().checkWechatClientValid()) {
                    new MaterialDialog.Builder(getActivity())
                            .title(PetStringUtil.getString(R.string.pet_text_1362))
                            .content(PetStringUtil.getString(R.string.pet_text_289))
                            .positiveText(PetStringUtil.getString(R.string.pet_text_136))
                            .show();
                } else {
                    // Turning the toggle off needs no check. Turning it on needs a token; without
                    // one an auth flow runs, and the toggle switches on only when that flow
                    // completes, while failure or cancel leaves it off.
                    if (mShareWechat) {
                        mWechatBtn.setBackgroundResource(R.drawable.icon_weichat_grey);
                        mShareWechat = false;
                    } else {
                        if (getThirdShareModule().checkWechatToken()) {
                            mWechatBtn.setBackgroundResource(R.drawable.icon_weichat_light);
                            mShareWechat = true;
                        } else {
                            getThirdShareModule().wechatAuth(new OnAuthListener() {
                                @Override
                                public void onComplete(String uid, String token, long expireTime) {
                                    mWechatBtn.setBackgroundResource(R.drawable.icon_weichat_light);
                                    mShareWechat = true;
                                }

                                @Override
                                public void onFail(Throwable throwable) {
                                }

                                @Override
                                public void onCancel() {
                                }
                            });
                        }
                    }
                }
            }
        });

        // Unlike the WeChat button, this uses the platform View.OnClickListener and has no client
        // check; the on and off rules are otherwise the same.
        mWeiboBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mShareWeibo) {
                    mWeiboBtn.setBackgroundResource(R.drawable.icon_sina_weibo_grey);
                    mShareWeibo = false;
                } else {
                    if (getThirdShareModule().checkWeiboToken()) {
                        mWeiboBtn.setBackgroundResource(R.drawable.icon_sina_weibo_light);
                        mShareWeibo = true;
                    } else {
                        getThirdShareModule().weiboAuth(new OnAuthListener() {
                            @Override
                            public void onComplete(String uid, String token, long expireTime) {
                                mWeiboBtn.setBackgroundResource(R.drawable.icon_sina_weibo_light);
                                mShareWeibo = true;
                            }

                            @Override
                            public void onFail(Throwable throwable) {
                            }

                            @Override
                            public void onCancel() {
                            }
                        });
                    }
                }
            }
        });

        // Same rules as the Weibo button, except that either a QZone or a QQ token is accepted
        // before falling back to QZone auth.
        mQZoneBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mShareQZone) {
                    mQZoneBtn.setBackgroundResource(R.drawable.icon_qzone_grey);
                    mShareQZone = false;
                } else {
                    if (getThirdShareModule().checkQZoneToken() || getThirdShareModule().checkQQToken()) {
                        mQZoneBtn.setBackgroundResource(R.drawable.icon_qzone_light);
                        mShareQZone = true;
                    } else {
                        getThirdShareModule().qZoneAuth(new OnAuthListener() {
                            @Override
                            public void onComplete(String uid, String token, long expireTime) {
                                mQZoneBtn.setBackgroundResource(R.drawable.icon_qzone_light);
                                mShareQZone = true;
                            }

                            @Override
                            public void onFail(Throwable throwable) {
                            }

                            @Override
                            public void onCancel() {
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Holds the image Uris, both local picks and remote URLs, and shows a trailing add tile while
     * there are fewer than six. Save state, validation and submit all read this data list.
     */
    private class ImagesRecyclerAdapter extends CommonRcvAdapter<Uri> {

        protected ImagesRecyclerAdapter(List<Uri> data) {
            super(data);
        }

        @Override
        public boolean hasFootView() {
            // At six images the add tile disappears. The picker and editor paths also cut their
            // lists at six, so the strip never offers more.
            return getDataCount() < 6;
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            return new AdapterFootItem(getContext(), mImagesRecyclerView) {

                SimpleDraweeView img;

                @Override
                public int getLayoutResId() {
                    return R.layout.adopt_publish_image_item_add;
                }

                @Override
                public void onBindViews(View root) {
                    img = (SimpleDraweeView) root.findViewById(R.id.img);
                }

                @Override
                public void onSetViews() {
                    // The tile is made mImageSize square on creation; onUpdateViews then adjusts
                    // only its margins and drawable.
                    img.setLayoutParams(new RelativeLayout.LayoutParams(mImageSize, mImageSize));

                    root.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Tapping the add tile offers the camera or the gallery through
                            // showChoiceImagesActionMenu.
                            showChoiceImagesActionMenu();
                        }
                    });
                }

                @Override
                public void onUpdateViews() {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) img.getLayoutParams();
                    // With no images, the add tile is first in the strip and takes the 12 dp
                    // leading margin the first image would otherwise have. After images, it gets a
                    // 4 dp trailing margin instead.
                    if (isDataEmpty()) {
                        params.leftMargin = ScreenUtils.dp2px(getContext(), 12);
                        params.rightMargin = 0;
                    } else {
                        params.leftMargin = 0;
                        params.rightMargin = ScreenUtils.dp2px(getContext(), 4);
                    }
                    img.setLayoutParams(params);

                    // The empty strip shows a different drawable from the one used for adding to a
                    // non-empty strip.
                    ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithResourceId(isDataEmpty() ? R.drawable.help_public_add_pet : R.drawable.help_public_add_img2)
                            .setResizeOptions(new ResizeOptions(ScreenUtils.dp2px(getContext(), mImageSize), ScreenUtils.dp2px(getContext(), mImageSize))).build();
                    // setOldController lets Fresco reuse the view's existing controller rather
                    // than building a fresh one.
                    DraweeController controller = Fresco.newDraweeControllerBuilder().setImageRequest(imageRequest)
                            .setOldController(img.getController()).build();
                    img.setController(controller);
                }
            };
        }

        @Override
        public AdapterItem<Uri> onCreateItem(int itemViewType) {
            return new AdapterItem<Uri>() {

                SimpleDraweeView img;
                ImageView delete;
                String imagePath;

                @Override
                public int getLayoutResId() {
                    return R.layout.adopt_publish_image_item;
                }

                @Override
                public void onBindViews(View root) {
                    super.onBindViews(root);

                    img = (SimpleDraweeView) root.findViewById(R.id.img);
                    delete = (ImageView) root.findViewById(R.id.delete);

                    // Every image tile is sized as an mImageSize square once, when its view is
                    // bound.
                    img.setLayoutParams(new RelativeLayout.LayoutParams(mImageSize, mImageSize));
                }

                @Override
                public void onUpdateViews(final Uri model, final int position) {
                    super.onUpdateViews(model, position);
                    // The margins follow the position on every bind. The image is rebound only when
                    // its path changes; the same path at a new position keeps its delete listener.
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) img.getLayoutParams();
                    // Only the first image gets the 12 dp leading margin; the spacing between
                    // tiles comes from the strip's divider decoration.
                    if (position == 0) {
                        params.leftMargin = ScreenUtils.dp2px(getContext(), 12);
                        params.rightMargin = 0;
                    } else {
                        params.leftMargin = 0;
                        params.rightMargin = 0;
                    }
                    img.setLayoutParams(params);
                    if (imagePath == null || !imagePath.equals(model.getPath())) {
                        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(model)
                                .setResizeOptions(new ResizeOptions(ScreenUtils.dp2px(getContext(), mImageSize), ScreenUtils.dp2px(getContext(), mImageSize))).build();
                        DraweeController controller = Fresco.newDraweeControllerBuilder().setImageRequest(imageRequest)
                                .setOldController(img.getController()).build();
                        img.setController(controller);
                        imagePath = model.getPath();

                        delete.setVisibility(View.VISIBLE);
                        delete.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                List<Uri> uriList = getData();
                                // The item showing this image is removed, and then the list is
                                // reset.
                                uriList.remove(model);
                                setData(uriList);
                            }
                        });

                    }
                }

                @Override
                public void onClickItem(Uri model, int position) {
                    // Opens the whole list in the editor at the tapped position, converting every
                    // Uri to its string form; the result returns under REQUEST_CODE_EDIT_IMAGES.
                    List<Uri> uriList = mImagesRecyclerAdapter.getData();
                    String[] uris = new String[uriList.size()];
                    for (int i = 0; i < uriList.size(); i++) {
                        uris[i] = uriList.get(i).toString();
                    }
                    ShowImagesActivity.launchToEdit(getActivity(), REQUEST_CODE_EDIT_IMAGES, uris, position);
                }

                @Override
                public void onLongClickItem(Uri model, int position) {
                }
            };
        }
    }

    /**
     * Action sheet in which index 0 opens the camera and index 1 opens the gallery picker; results
     * return through onPickerImage and onPickerImages.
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
                            // Local "file" images are passed in as already selected, and remote
                            // "http" images reduce the allowed count, so with two remote images
                            // the picker may return at most 6 - 2 = 4.
                            ArrayList<String> selected = new ArrayList<>();
                            List<Uri> lists = mImagesRecyclerAdapter.getData();
                            int httpImageCount = 0;
                            for (Uri imageUri : lists) {
                                if ("file".equals(imageUri.getScheme())) {
                                    selected.add(imageUri.toString());
                                } else if ("http".equals(imageUri.getScheme())) {
                                    httpImageCount++;
                                }
                            }
                            getPickerModule().launchMultilPickerForResult(6 - httpImageCount, selected);
                        }
                    }
                }).show();
    }

    /**
     * The picker result replaces all local images. Remote "http" entries are kept first, then
     * picked ones are appended until there are six, so with two remote images and five picks only
     * four are added.
     */
    @Override
    public void onPickerImages(List<Uri> photoUris) {
        if (photoUris != null) {
            List<Uri> imageUris = new ArrayList<>();
            List<Uri> lists = mImagesRecyclerAdapter.getData();
            for (Uri imageUri : lists) {
                if ("http".equals(imageUri.getScheme())) {
                    imageUris.add(imageUri);
                }
            }

            for (Uri uri : photoUris) {
                if (imageUris.size() < 6) {
                    imageUris.add(uri);
                }
            }
            mImagesRecyclerAdapter.setData(imageUris);
            mImagesRecyclerView.getLayoutManager().scrollToPosition(mImagesRecyclerAdapter.getItemCount() - 1);
        }
    }

    /**
     * The camera adds one photo at the end of the list, and the photo is ignored when six images
     * are already present.
     */
    @Override
    public void onPickerImage(Uri photoUri) {
        if (photoUri != null) {
            if (mImagesRecyclerAdapter.getDataCount() < 6) {
                mImagesRecyclerAdapter.addData(photoUri);
                mImagesRecyclerView.getLayoutManager().scrollToPosition(mImagesRecyclerAdapter.getItemCount() - 1);
            }
        }
    }


    /**
     * The input bar gets the back key first. Only if it does not consume the key, and there is
     * typed text or an edited image list, does the confirmation dialog appear.
     */
    @Override
    public void onBackPressed() {
        if (!mPublishInputBar.onBackKeyDown() && (mPublishInputBar.isEditContent() || isChooseImagse)) {
            showDialog();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Confirming discards the post: publish mode also closes the pet-choice step, both modes close
     * the info step, and then this screen finishes.
     */
    private void showDialog() {
        getDialogModule().showTwoButtonDialog(PetStringUtil.getString(R.string.pet_text_1201),
                PetStringUtil.getString(R.string.pet_text_136), PetStringUtil.getString(R.string.pet_text_802), new MaterialDialog.SingleButtonCallback() {

                    @Override
                    public void onClick(@NonNull MaterialDialog dialog,
                                        @NonNull DialogAction which) {
                        if(mJumpType == TYPE_PUBLISH){
                            ActivitiesHelper.getInstance().closeTarget(AdoptPetChoiceActivity.class);
                        }
                        ActivitiesHelper.getInstance().closeTarget(AdoptPetPerfectInfoActivity.class);
                        finish();
                    }
                }, null);
    }
}
