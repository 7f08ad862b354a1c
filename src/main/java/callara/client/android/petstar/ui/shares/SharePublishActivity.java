/*
 * Lets a user publish one image, video or voice item as a share: pick which pet (or an owner
 * entry) posts it, write a caption, optionally pick a city, and choose external platforms to
 * forward to. The launchForResult helpers pass the media URI and type in an Intent. onCreate
 * checks them, then the init methods build the preview, the pet picker grid and the platform
 * toggles. publicShare sends the post through ShareController; on success the listener finishes
 * with RESULT_OK and, for image and video shares, forwards the new share along a Weibo, QZone,
 * WeChat Moments chain where each step's callback starts the next enabled one. showPets and
 * hidePets slide the pet grid in and out, sharing the isPetsShowing and isClickedPublic flags with
 * the title bar.
 */
package callara.client.android.petstar.ui.shares;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.tencent.qzone.QQClientNotExistException;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import callara.client.android.FrescoUtils;
import callara.client.android.ServerLogUtils;
import callara.client.android.exception.ClientException;
import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.bean.ShareBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.PictureController;
import callara.client.android.library.controller.ShareController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.AddShareBean;
import callara.client.android.library.location.ClientLocation;
import callara.client.android.library.location.ClientLocationStore;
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
import callara.client.android.uilibrary.title.TitleBar;
import callara.client.android.uilibrary.utils.EditTextUtil;
import callara.client.android.uilibrary.utils.LimitStringUtil;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.Helper;
import callara.client.android.utils.KeyBoardUtils;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.StringUtils;
import callara.client.android.utils.java.UriUtils;

import java.util.ArrayList;
import java.util.List;

import yourpet.client.android.corelibrary.EventBusUtil;
import yourpet.client.android.corelibrary.ImageDisplayer;

/**
 * Extends PetstarActivity, whose registered modules supply location lookups, third-party sharing
 * and dialogs; location results come back through the overridden onGetClientLocation and
 * onGetClientLocationError callbacks.
 */
public class SharePublishActivity extends PetstarActivity {
    private TitleBar mTitleBar;
    
    /**
     * True while the pet grid is slid into view; switchPetsListShown reads it to decide whether to
     * open or close the grid.
     */
    private boolean isPetsShowing = false;
    
    /**
     * Set when publish is pressed before any pet is chosen. While set, picking a grid entry
     * publishes at once, and hidePets clears it and makes the right title view visible again.
     */
    private boolean isClickedPublic = false;
    
    /**
     * Shown behind the pet grid only while the grid is open, so a tap outside the grid closes it.
     */
    private View mBackgroundView;
    
    private LayoutInflater mLayoutInflater;
    
    private SimpleDraweeView mPublicPetIcon;
    
    private EditText mEditText;
    private SimpleInputBar mPublishInputBar;
    
    private PetsRecyclerAdapter mPetsRecyclerAdapter;
    
    /**
     * Read from the optional "params" bundle; only a positive id that the logged-in account owns
     * preselects a pet in initChoicePet.
     */
    private long mDefaultPublishPetId;
    /**
     * A positive party id together with a non-empty title shows the party tag and is sent with the
     * share. It stays 0 with no params bundle and becomes -1 when the bundle lacks the key; both
     * values hide the tag.
     */
    private long mPartyId;
    private String mPartyTitle;

    /**
     * Data behind the pet grid: index 0 is always a synthetic owner entry with id 0, followed by
     * the account's pets. The adapter reads this list directly, so its order is the grid order.
     */
    private final List<PetBean> mAllPets = new ArrayList<PetBean>();
    /**
     * Entry the share is published as. It is null until a grid entry is picked or one is
     * preselected, and publicShare opens the grid instead of sending while it is null.
     */
    private PetBean mPublicPet;

    /**
     * Type codes travel in the "type" extra and are also passed unchanged as the share type to
     * addShare and ShareBean.type.
     */
    private static final int SHARE_TYPE_IMAGE = 1;
    
    private static final int SHARE_TYPE_VOICE = 2;
    
    private static final int SHARE_TYPE_VIDEO = 3;
    
    /**
     * Taken from the "type" extra and defaulting to the image type, so an Intent without it is
     * validated as an image request.
     */
    private int mType;

    /**
     * The media being published. For image and video it must be a file URI (checked in onCreate)
     * because its path is what gets uploaded; image forwarding to Weibo and WeChat Moments also
     * attaches this local path.
     */
    private Uri mUri;
    
    /**
     * Video thumbnail, required as a file URI for videos. It is the preview image and the local
     * image attached when a video is forwarded.
     */
    private Uri mThumbUri;
    
    /**
     * Passed to addShare only for video shares; image and voice shares always send false.
     */
    private boolean isLocalVideo;
    
    /**
     * When true, tapping the pet icon does nothing and the choice marker is hidden.
     */
    private boolean isNotChangePet;

    private GridView mRecyclerView;
    
    /**
     * Request code for EditLocationActivity; onActivityResult matches it to accept the chosen
     * city.
     */
    private static final int REQUEST_CODE_CHOICE_CITY = 20480;
    /**
     * City picked by the user. Once set it takes precedence over automatic location in
     * refreshLocation and is what addShare receives; while null, addShare gets null.
     */
    private ClientLocation mChoiceClientLocation;
    
    private TextView mLocationTextView;
    
    /**
     * Controller of the latest publish request, captured in the listener's onStart; publicShare
     * hands it to cancelController before starting another request.
     */
    public Controller mLastController;
    
    /**
     * Image variant. onCreate finishes the activity unless the URI has the file scheme.
     */
    public static void launchForResult(Activity activity, Uri uri, int requestCode, Bundle params) {
        Intent intent = new Intent(activity, SharePublishActivity.class).putExtra("uri", uri).putExtra("type", SHARE_TYPE_IMAGE).putExtra("params", params);
        activity.startActivityForResult(intent, requestCode);
    }
    
    /**
     * Video variant. Both the video URI and the thumbnail URI must be file URIs or onCreate
     * finishes immediately.
     */
    public static void launchForResult(Activity activity, Uri uri, Uri thumbUri, boolean isLocalVideo, int requestCode, Bundle params) {
        Intent intent = new Intent(activity, SharePublishActivity.class).putExtra("uri", uri).putExtra("thumb", thumbUri).putExtra("type", SHARE_TYPE_VIDEO).putExtra("isLocalVideo", isLocalVideo).putExtra("params", params);
        activity.startActivityForResult(intent, requestCode);
    }
    
    /**
     * Voice variant. onCreate applies no scheme check to this type.
     */
    public static void launchForResult(Activity activity, Uri uri, int voiceTime, int requestCode, Bundle params) {
        Intent intent = new Intent(activity, SharePublishActivity.class).putExtra("uri", uri).putExtra("voiceTime", voiceTime).putExtra("type", SHARE_TYPE_VOICE).putExtra("params", params);
        activity.startActivityForResult(intent, requestCode);
    }
    
    /**
     * Forwarding toggles. mShareWechat is restored from SystemPreferencesStore in initView and
     * saved back in onRelease, so it carries over between launches; the Weibo and QZone toggles
     * start on whenever a stored token is found in initShareButton.
     */
    private boolean mShareWechat;
    private boolean mShareWeibo;
    private boolean mShareQZone;
    
    /**
     * Each button's background shows its toggle state: the light drawable when on, the grey one
     * when off.
     */
    private ImageView mWechatBtn;
    private ImageView mWeiboBtn;
    private ImageView mQZoneBtn;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The Intent is read before any module or view is set up. An invalid image or video
        // request finishes before setContentView, so none of the init methods run for it.
        mUri = getIntent().getParcelableExtra("uri");
        mThumbUri = getIntent().getParcelableExtra("thumb");
        mType = getIntent().getIntExtra("type", SHARE_TYPE_IMAGE);
        isLocalVideo = getIntent().getBooleanExtra("isLocalVideo", false);
        if(mType == SHARE_TYPE_IMAGE && (mUri == null || !"file".equals(mUri.getScheme()))) {
            finish();
            return;
        }
        if(mType == SHARE_TYPE_VIDEO && (mUri == null || !"file".equals(mUri.getScheme()) ||  mThumbUri == null || !"file".equals(mThumbUri.getScheme()))) {
            finish();
            return;
        }

        // Modules are registered before the layout and init methods run because initView, through
        // initShareButton, already calls getThirdShareModule.
        registerModule(LocationModule.class);
        registerModule(ThirdShareModule.class);

        setContentView(R.layout.activity_share_public);
        // Party and pet defaults come only from this bundle. Without it the party tag stays
        // hidden, the default pet id stays 0 and pet changing stays allowed.
        Bundle bundleParams = getIntent().getBundleExtra("params");
        if(null != bundleParams){
            mPartyId = bundleParams.getLong("partyId", -1L);
            mPartyTitle = bundleParams.getString("partyTitle", "");
            isNotChangePet = bundleParams.getBoolean("isNotChangePet", false);
            mDefaultPublishPetId = bundleParams.getLong("defaultPetId", -1);
        }
        
        // Order matters: initTitleBar creates mTitleBar and initView binds mPublicPetIcon,
        // mEditText and mPublishInputBar. initChoicePet needs all of these through
        // refreshDefaultPetIcon and hidePets, and initPublishInputBar needs the edit text and
        // input bar.
        initTitleBar();
        initView();
        initPreview();
        initParty();
        initChoicePet();
        initPublishInputBar();
    }
    
    @Override
    protected void onPostCreate() {
        super.onPostCreate();
        
        // Starts a location lookup whose result arrives later through onGetClientLocation or
        // onGetClientLocationError.
        getLocationModule().getClientLocation(false, true, false);

        // Shows the input bar and attaches the caption field in a delayed task rather than
        // directly here. This attach passes true, while the keyboard listener in
        // initPublishInputBar reattaches with false.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mPublishInputBar.setVisibility(View.VISIBLE);
                mPublishInputBar.attachEditText(mEditText, true, 140);
            }
        }, 200);
    }
    
    @Override
    public void onGetClientLocation(ClientLocation clientLocation, boolean isCache) {
        refreshLocation(clientLocation);
    }

    @Override
    public void onGetClientLocationError(ClientException e) {
        ClientLocation clientLocation = ClientLocationStore.getInstance().getLastClientLocation();
        if(clientLocation == null) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_324));
        }
    }
    
    @Override
    protected void onRelease() {
        super.onRelease();
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
        SystemPreferencesStore.getInstance().saveShowWechatShareOnPublic(getContext(), mShareWechat);
        if(mEditText != null) {
            KeyBoardUtils.hideSoftInput(getActivity(), mEditText);
        }
        if(mPublishInputBar != null) {
            mPublishInputBar.release();
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mPublishInputBar != null) {
            mPublishInputBar.release();
        }
        if(mRecyclerView != null) {
            mRecyclerView.setAdapter(null);
        }
    }

    /**
     * The label text is "province city" separated by a space. The argument is read only when no
     * city has been chosen by hand, so a chosen city is never overwritten by later automatic
     * fixes.
     */
    private void refreshLocation(ClientLocation clientLocation) {
        if(mChoiceClientLocation != null) {
            mLocationTextView.setText(mChoiceClientLocation.provinceName + " " + mChoiceClientLocation.cityName);
        } else {
            mLocationTextView.setText(clientLocation.provinceName + " " + clientLocation.cityName);
        }
    }

    private void initView() {
        mLayoutInflater = LayoutInflater.from(getContext());
        
        mBackgroundView = findViewById(R.id.background_layout);
        // The dimmed background and the grid container both close the grid when tapped.
        mBackgroundView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                hidePets();
            }
        });
        
        View petsLayout = findViewById(R.id.pets_recycler_view_layout);
        petsLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                hidePets();
            }
        });
        
        View locationLayout = findViewById(R.id.location_layout);
        // Opens the city picker seeded with the hand-chosen city if there is one, otherwise with
        // the last stored automatic location.
        locationLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                if(mChoiceClientLocation != null) {
                    EditLocationActivity.launch(getActivity(), mChoiceClientLocation, REQUEST_CODE_CHOICE_CITY);
                } else {
                    ClientLocation clientLocation = ClientLocationStore.getInstance().getLastClientLocation();
                    EditLocationActivity.launch(getActivity(), clientLocation, REQUEST_CODE_CHOICE_CITY);
                }
            }
        });
        
        mPublicPetIcon = (SimpleDraweeView) findViewById(R.id.public_pet_icon);
        mEditText = (EditText) findViewById(R.id.editText);
        mPublishInputBar = (SimpleInputBar) findViewById(R.id.input_bar);
        
        mLocationTextView = (TextView) findViewById(R.id.location);
        // Placeholder label shown until a location callback or a city choice replaces it.
        mLocationTextView.setText(PetStringUtil.getString(R.string.pet_text_1353));
        
        // The WeChat toggle must be restored before initShareButton, which paints the button from
        // it.
        mShareWechat = SystemPreferencesStore.getInstance().isShowWechatShareOnPublic(getContext());
        initShareButton();
    }

    /**
     * Builds the small preview and its tap action. Image taps open the full image viewer and video
     * taps open the video preview after closing the input bar panels; the voice type builds no
     * request, so its preview keeps the default hierarchy and taps do nothing.
     */
    private void initPreview() {
        SimpleDraweeView previewImageView = (SimpleDraweeView) findViewById(R.id.imageView);
        previewImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                if(mType == SHARE_TYPE_IMAGE) {
                    ShowImagesActivity.launch(getActivity(), mUri.toString());
                } else  if(mType == SHARE_TYPE_VIDEO) {
                    ShareBean shareBean = new ShareBean();
                    shareBean.type = SHARE_TYPE_VIDEO;
                    shareBean.url = mUri.toString();
                    shareBean.attachment = mThumbUri.toString();
                    mPublishInputBar.hideAll();
                    VideoSharePreviewActivity.launch(getActivity(), shareBean);
                }
            }
        });
        
        ImageRequest request = null;
        // Both requests decode at 64 dp square because the preview is a thumbnail. Videos show
        // their thumbnail file rather than the video itself.
        if(mType == SHARE_TYPE_IMAGE) {
            request = ImageRequestBuilder.newBuilderWithSource(mUri)
                    .setLocalThumbnailPreviewsEnabled(true)
                    .setResizeOptions(new ResizeOptions(ScreenUtils.dp2px(getContext(), 64), ScreenUtils.dp2px(getContext(), 64)))
                    .build();
        } else if(mType == SHARE_TYPE_VIDEO) {
            request = ImageRequestBuilder.newBuilderWithSource(mThumbUri)
                    .setLocalThumbnailPreviewsEnabled(true)
                    .setResizeOptions(new ResizeOptions(ScreenUtils.dp2px(getContext(), 64), ScreenUtils.dp2px(getContext(), 64)))
                    .build();
        }
        if(request != null) {
            // The same default drawable serves as placeholder and failure image, centered, while
            // the loaded image is focus-cropped.
            GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(getResources())
                    .setActualImageScaleType(ScalingUtils.ScaleType.FOCUS_CROP)
                    .setFailureImage(getResources().getDrawable(R.drawable.default_pic_s), ScalingUtils.ScaleType.CENTER)
                    .setPlaceholderImage(getResources().getDrawable(R.drawable.default_pic_s), ScalingUtils.ScaleType.CENTER);
            // Only videos get an overlay icon on top of the thumbnail, marking the preview as a
            // video.
            if(mType == SHARE_TYPE_VIDEO) {
                builder.setOverlay(getResources().getDrawable(R.drawable.public_share_type_video_icon));
            }
            previewImageView.setHierarchy(builder.build());
            // Passing the old controller lets Fresco reuse it when the view is rebound.
            DraweeController controller = Fresco.newDraweeControllerBuilder().setImageRequest(request).setOldController(previewImageView.getController()).build();
            previewImageView.setController(controller);
        }
    }
    
    private void initParty() {
        TextView partyTitleView = (TextView)findViewById(R.id.partyTitle);
        // The tag is shown as "#title#" only when the id is positive and the title is non-empty,
        // matching the party values sent with the share.
        if(mPartyId > 0 && !TextUtils.isEmpty(mPartyTitle)){
            partyTitleView.setText("#" + mPartyTitle + "#");
            partyTitleView.setVisibility(View.VISIBLE);
        }else{
            partyTitleView.setVisibility(View.GONE);
        }
    }

    private void initChoicePet() {
        // The choice marker is shown and the icon made clickable only when changing the pet is
        // allowed and the account owns at least one pet. In every other case the marker is made
        // invisible rather than gone, so the layout keeps its space.
        if(!isNotChangePet) {
            if(getLoginAccount().getPets().size() > 0) {
                findViewById(R.id.choice_pet_point).setVisibility(View.VISIBLE);
                mPublicPetIcon.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClickNotFast(View v) {
                        switchPetsListShown();
                    }
                });
            } else {
                findViewById(R.id.choice_pet_point).setVisibility(View.INVISIBLE);
            }
        } else {
            findViewById(R.id.choice_pet_point).setVisibility(View.INVISIBLE);
        }
        
        // The owner entry always comes first with id 0, so choosing it publishes with pet id 0.
        // Its icon is a local resource URI, which refreshDefaultPetIcon and the adapter pass
        // through unchanged.
        PetBean ownerBean = new PetBean();
        ownerBean.id = 0;
        ownerBean.name = PetStringUtil.getString(R.string.pet_text_227);
        ownerBean.icon = FrescoUtils.getUriFromRes(R.drawable.public_share_owner_icon).toString();
        mAllPets.add(ownerBean);

        mAllPets.addAll(getLoginAccount().getPets());

        mRecyclerView = (GridView) findViewById(R.id.pets_recycler_view);
        // The grid is 72 dp per entry, capped at the screen width. For example, the owner plus two
        // pets gives 216 dp.
        final int width = Math.min(ScreenUtils.dp2px(getContext(), mAllPets.size()*72),ScreenUtils.getScreenWidth(getContext()));
        ViewGroup.LayoutParams layoutParams = mRecyclerView.getLayoutParams();
        layoutParams.width = width;
        mRecyclerView.setLayoutParams(layoutParams);
        // Columns are capped at 4. Three entries give 3 columns of width/3; six entries give 4
        // columns of min(432 dp, screen)/4 and wrap to a second row. The list always holds the
        // owner entry, so the zero guard never yields width 0 here.
        int columNum = 4;
        if(mAllPets.size() <= columNum){
            columNum = mAllPets.size();
        }
        int columWidth = 0;
        if(columNum > 0){
            columWidth = width / columNum;
        }
        mRecyclerView.setColumnWidth(columWidth);
        mRecyclerView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking an entry sets it as the publishing pet. If publish was already pressed,
                // the right title view is removed and the share is sent at once, and hidePets then
                // closes the grid.
                final PetBean bean = (PetBean) parent.getAdapter().getItem(position);
                if (null != bean) {
                    mPublicPet = bean;
                    if (isClickedPublic) {
                        hideRightTitle();
                        publicShare();
                    }
                    hidePets();
                }
            }
        });

        mPetsRecyclerAdapter = new PetsRecyclerAdapter();
        mRecyclerView.setAdapter(mPetsRecyclerAdapter);

        // With only the owner entry (no pets) it is selected automatically. Otherwise a pet is
        // preselected only for a positive default id the account owns, and mPublicPet stays null
        // until the user picks, so publish first opens the grid.
        if (mAllPets.size() == 1) {
            refreshDefaultPetIcon(mAllPets.get(0));
        } else {
            if(mDefaultPublishPetId > 0){
                PetBean defaultPet = getLoginAccount().getPet(mDefaultPublishPetId);
                if(defaultPet != null){
                    refreshDefaultPetIcon(defaultPet);
                }
            }
        }
        // Called once at startup so the grid starts off screen, the title text is hidden and the
        // current pet icon is drawn.
        hidePets();
    }

    private void initPublishInputBar() {
        // The field's length is limited to 280 here, and publicShare checks the same 280 with
        // EditTextUtil.calculateLength.
        EditTextUtil.autoLimitLength(mEditText, 280);
        mPublishInputBar.listenKeyBoard();
        // Each time the input panel shows, the caption field is reattached with the false flag and
        // limit 140.
        mPublishInputBar.setPublishInputBarListener(new SimpleInputBar.PublishInputBarListener() {
            @Override
            public void onInputShowStatusChange(boolean isShow) {
                if (isShow) {
                    mPublishInputBar.attachEditText(mEditText, false, 140);
                }
            }
        });
    }
    
    /**
     * Paints each platform button from its current state and wires its toggle. A click on an
     * enabled platform turns it off. A click on a disabled one turns it on directly when a token
     * exists, otherwise it starts that platform's authorization and turns on only in onComplete;
     * failure or cancel leaves it off.
     */
    private void initShareButton() {
        mWechatBtn = ((ImageView)findViewById(R.id.weichat));
        mWeiboBtn = ((ImageView)findViewById(R.id.sina));
        mQZoneBtn = ((ImageView)findViewById(R.id.qzone));
        if(mShareWechat) {
            mWechatBtn.setBackgroundResource(R.drawable.icon_weichat_light);
        } else {
            mWechatBtn.setBackgroundResource(R.drawable.icon_weichat_grey);
        }
        // Weibo starts on only with a valid stored token. QZone accepts either a QZone or a QQ
        // token, both here and in its click handler.
        if(getThirdShareModule().checkWeiboToken()) {
            mWeiboBtn.setBackgroundResource(R.drawable.icon_sina_weibo_light);
            mShareWeibo = true;
        } else {
            mWeiboBtn.setBackgroundResource(R.drawable.icon_sina_weibo_grey);
            mShareWeibo = false;
        }
        if(getThirdShareModule().checkQZoneToken() || getThirdShareModule().checkQQToken()) {
            mQZoneBtn.setBackgroundResource(R.drawable.icon_qzone_light);
            mShareQZone = true;
        } else {
            mQZoneBtn.setBackgroundResource(R.drawable.icon_qzone_grey);
            mShareQZone = false;
        }
        mWechatBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                // WeChat first requires a usable client. Without one a notice dialog is shown and
                // the toggle stays as it was, even if it was on.
                if(!getThirdShareModule().checkWechatClientValid()) {
                    new MaterialDialog.Builder(getActivity())
                    .title(PetStringUtil.getString(R.string.pet_text_1362))
                    .content(PetStringUtil.getString(R.string.pet_text_289))
                    .positiveText(PetStringUtil.getString(R.string.pet_text_136))
                    .show();
                } else if(mShareWechat) {
                    mWechatBtn.setBackgroundResource(R.drawable.icon_weichat_grey);
                    mShareWechat = false;
                } else {
                    if(getThirdShareModule().checkWechatToken()) {
                        mWechatBtn.setBackgroundResource(R.drawable.icon_weichat_light);
                        mShareWechat = true;
                    } else {
                        getThirdShareModule().wechatAuth(new OnAuthListener() {
                            @Override
                            public void onComplete(String weichatId, String token, long expires_time) {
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
        });
        mWeiboBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                if(mShareWeibo) {
                    mWeiboBtn.setBackgroundResource(R.drawable.icon_sina_weibo_grey);
                    mShareWeibo = false;
                } else {
                    if(getThirdShareModule().checkWeiboToken()) {
                        mWeiboBtn.setBackgroundResource(R.drawable.icon_sina_weibo_light);
                        mShareWeibo = true;
                    } else {
                        getThirdShareModule().weiboAuth(new OnAuthListener() {
                            @Override
                            public void onComplete(String weiboId, String token, long expires_time) {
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
        mQZoneBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                if(mShareQZone) {
                    mQZoneBtn.setBackgroundResource(R.drawable.icon_qzone_grey);
                    mShareQZone = false;
                } else {
                    if(getThirdShareModule().checkQZoneToken() || getThirdShareModule().checkQQToken()) {
                        mQZoneBtn.setBackgroundResource(R.drawable.icon_qzone_light);
                        mShareQZone = true;
                    } else {
                        getThirdShareModule().qZoneAuth(new OnAuthListener() {
                            @Override
                            public void onComplete(String qZoneId, String token, long expires_time) {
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
     * Entry point for forwarding an image share. The third argument receives the share's caption
     * text from onNext and becomes the forwarded text, falling back to a stock slogan when empty.
     * The fourth receives the share's url and is turned into a small remote thumbnail url, which
     * only the QZone step uses.
     */
    private void shareImage(UserBean user, long id, String url, String image) {
        // The title embeds the publisher's nickname into a localized template.
        String title = String.format(PetStringUtil.getString(R.string.third_share_share_user_photo), user.nickName);
        String content;
        if(!TextUtils.isEmpty(url)) {
            content = url;
        } else {
            content = PetStringUtil.getString(R.string.third_share_love_pet_most_interesting_community);
        }
        String imageUrl = ImageDisplayer.getS100PicUrl(image);
        shareToWeibo(title, content, imageUrl, id);
    }
    
    /**
     * First link of the image forwarding chain. The Weibo text is the caption cut to 80 by
     * LimitStringUtil, a space, the share's web link tagged for Weibo, then WEIBO_NAME; for
     * example a caption "Hi" becomes "Hi " plus link plus name. The local image file is attached.
     */
    private void shareToWeibo(final String title, final String content, final String imageUrl, final long id) {
        if(mShareWeibo) {
            StringBuilder shareText = new StringBuilder();
            String shareContent = LimitStringUtil.limitString(content, 80);
            shareText.append(shareContent).append(" ").append(WebUrlConfig.getShareWebUrl(id, getLoginAccount().getUid(), WebUrlConfig.SHARE_FROM_WEIBO)).append(ThirdShareModule.WEIBO_NAME);
            getThirdShareModule().shareToWeibo(shareText.toString(), mUri.getPath(), new ShareUtils.PlatformShareListener() {
                // Success, error and cancel all hand off to the next enabled platform (QZone
                // before WeChat). Only when Weibo is the last step does it show a success or
                // failure toast, and a cancel there shows nothing.
                @Override
                public void onComplete(String platform) {
                    if(mShareQZone) {
                        shareToQZone(title, content, imageUrl, id);
                    } else if(mShareWechat) {
                        shareToWeiChatMoments(title, content, imageUrl, id);
                    } else {
                        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_867));
                    }
                }
                
                @Override
                public void onError(String platform, Throwable throwable) {
                    if(mShareQZone) {
                        shareToQZone(title, content, imageUrl, id);
                    } else if(mShareWechat) {
                        shareToWeiChatMoments(title, content, imageUrl, id);
                    } else {
                        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_761));
                    }
                }
                
                @Override
                public void onCancel(String platform) {
                    if(mShareQZone) {
                        shareToQZone(title, content, imageUrl, id);
                    } else if(mShareWechat) {
                        shareToWeiChatMoments(title, content, imageUrl, id);
                    }
                }
            });
        } else if(mShareQZone) {
            shareToQZone(title, content, imageUrl, id);
        } else if(mShareWechat) {
            shareToWeiChatMoments(title, content, imageUrl, id);
        }
    }
    
    /**
     * QZone step. It sends a blank summary, the title cut to 80, the remote thumbnail url and the
     * share's web link tagged for QZone. The content argument is not used here and is only carried
     * through to the WeChat step.
     */
    private void shareToQZone(final String title, final String content, final String imageUrl, final long id) {
        getThirdShareModule().shareToQZone(" ", EditTextUtil.limitString(title, 80, false), imageUrl, 
                WebUrlConfig.getShareWebUrl(id, getLoginAccount().getUid(), WebUrlConfig.SHARE_FROM_QZONE), false, new ShareUtils.PlatformShareListener() {
            @Override
            public void onComplete(String platform) {
                if(mShareWechat) {
                    shareToWeiChatMoments(title, content, imageUrl, id);
                } else {
                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_867));
                }
            }
            
            @Override
            public void onError(String platform, Throwable throwable) {
                if(mShareWechat) {
                    shareToWeiChatMoments(title, content, imageUrl, id);
                } else {
                    // The client-missing toast appears only when QZone is the last step. If WeChat
                    // follows, the error is passed over silently and the chain continues.
                    if(throwable != null && throwable instanceof QQClientNotExistException) {
                        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.third_share_QQZone_QQClientNotExistException));
                    } else {
                        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_761));
                    }
                }
            }
            
            @Override
            public void onCancel(String platform) {
                if(mShareWechat) {
                    shareToWeiChatMoments(title, content, imageUrl, id);
                }
            }
        });
    }
    
    /**
     * Final step of the image chain. It sends the title cut to 60, a blank description, the local
     * image file and the share's web link tagged for WeChat Moments. A toast reports success or
     * failure; cancel is silent.
     */
    private void shareToWeiChatMoments(String title, String content, String imageUrl, long id) {
        getThirdShareModule().shareToWechatMoments(EditTextUtil.limitString(title, 60, false), " ", 
                mUri.getPath(), WebUrlConfig.getShareWebUrl(id, getLoginAccount().getUid(), WebUrlConfig.SHARE_FROM_WECHAT_MONENTS), 4, new ShareUtils.PlatformShareListener() {
            @Override
            public void onComplete(String platform) {
                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_867));
            }

            @Override
            public void onError(String platform, Throwable throwable) {
                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_761));
            }

            @Override
            public void onCancel(String platform) {
            }
        });
    }
    
    /**
     * Video counterpart of shareImage, called from onNext with the caption text, the share url and
     * the share attachment. The caption becomes the forwarded text with the same fallback slogan,
     * and the attachment becomes a 150-size remote thumbnail url.
     */
    private void shareThumb(UserBean user, long id, String url, String video, String image) {
        String title = String.format(PetStringUtil.getString(R.string.third_share_share_user_video), user.nickName);
        String content;
        if(!TextUtils.isEmpty(url)) {
            content = url;
        } else {
            content = PetStringUtil.getString(R.string.third_share_love_pet_most_interesting_community);
        }
        String imageUrl = ImageDisplayer.getS150PicUrl(image);
        shareVideoToWeibo(title, content, imageUrl, id);
    }
    
    /**
     * Same Weibo step and hand-off rules as shareToWeibo, but the attached local file is the video
     * thumbnail, not the video.
     */
    private void shareVideoToWeibo(final String title, final String content, final String imageUrl, final long id) {
        if(mShareWeibo) {
            StringBuilder shareText = new StringBuilder();
            String shareContent = LimitStringUtil.limitString(content, 80);
            shareText.append(shareContent).append(" ").append(WebUrlConfig.getShareWebUrl(id, getLoginAccount().getUid(), WebUrlConfig.SHARE_FROM_WEIBO)).append(ThirdShareModule.WEIBO_NAME);
            getThirdShareModule().shareToWeibo(shareText.toString(), mThumbUri.getPath(), new ShareUtils.PlatformShareListener() {
                @Override
                public void onComplete(String platform) {
                    if(mShareQZone) {
                        shareVideoToQZone(title, content, imageUrl, id);
                    } else if(mShareWechat) {
                        shareVideoToWeiChatMoments(title, content, imageUrl, id);
                    } else {
                        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_867));
                    }
                }
                
                @Override
                public void onError(String platform, Throwable throwable) {
                    if(mShareQZone) {
                        shareVideoToQZone(title, content, imageUrl, id);
                    } else if(mShareWechat) {
                        shareVideoToWeiChatMoments(title, content, imageUrl, id);
                    } else {
                        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_761));
                    }
                }
                
                @Override
                public void onCancel(String platform) {
                    if(mShareQZone) {
                        shareVideoToQZone(title, content, imageUrl, id);
                    } else if(mShareWechat) {
                        shareVideoToWeiChatMoments(title, content, imageUrl, id);
                    }
                }
            });
        } else if(mShareQZone) {
            shareVideoToQZone(title, content, imageUrl, id);
        } else if(mShareWechat) {
            shareVideoToWeiChatMoments(title, content, imageUrl, id);
        }
    }
    
    /**
     * QZone step of the video chain; it matches shareToQZone except that it continues to the video
     * WeChat step.
     */
    private void shareVideoToQZone(final String title, final String content, final String imageUrl, final long id) {
        getThirdShareModule().shareToQZone(" ", EditTextUtil.limitString(title, 80, false), imageUrl, 
                WebUrlConfig.getShareWebUrl(id, getLoginAccount().getUid(), WebUrlConfig.SHARE_FROM_QZONE), false, new ShareUtils.PlatformShareListener() {
            @Override
            public void onComplete(String platform) {
                if(mShareWechat) {
                    shareVideoToWeiChatMoments(title, content, imageUrl, id);
                } else {
                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_867));
                }
            }
            
            @Override
            public void onError(String platform, Throwable throwable) {
                if(mShareWechat) {
                    shareVideoToWeiChatMoments(title, content, imageUrl, id);
                } else {
                    if(throwable != null && throwable instanceof QQClientNotExistException) {
                        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.third_share_QQZone_QQClientNotExistException));
                    } else {
                        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_761));
                    }
                }
            }
            
            @Override
            public void onCancel(String platform) {
                if(mShareWechat) {
                    shareVideoToWeiChatMoments(title, content, imageUrl, id);
                }
            }
        });
    }
    
    /**
     * Final step of the video chain. It attaches the local thumbnail path in place of the media
     * file; otherwise it matches shareToWeiChatMoments.
     */
    private void shareVideoToWeiChatMoments(String title, String content, String imageUrl, long id) {
        getThirdShareModule().shareToWechatMoments(EditTextUtil.limitString(title, 60, false), " ", 
                mThumbUri.getPath(), WebUrlConfig.getShareWebUrl(id, getLoginAccount().getUid(), WebUrlConfig.SHARE_FROM_WECHAT_MONENTS), 4, new ShareUtils.PlatformShareListener() {
            @Override
            public void onComplete(String platform) {
                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_867));
            }

            @Override
            public void onError(String platform, Throwable throwable) {
                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_761));
            }

            @Override
            public void onCancel(String platform) {
            }
        });
    }

    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setLeftViewOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                // Back in the title bar follows the same rule as the system back key: a
                // confirmation only for a video with edited caption content, otherwise an
                // immediate finish.
                if(mPublishInputBar.isEditContent() && mType == SHARE_TYPE_VIDEO) {
                    showDialog();
                } else {
                    finish();
                }
            }
        });
        mTitleBar.setTitleViewOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                // The title opens the grid only when there is something besides the owner entry to
                // choose.
                if (mAllPets.size() > 1) {
                    switchPetsListShown();
                }
            }
        });
        showRightTitle();
    }

    /**
     * Shows the publish button and rebinds it to publicShare. The listener's onError calls this to
     * restore the button after a failed request.
     */
    private void showRightTitle() {
        mTitleBar.setRightView(PetStringUtil.getString(R.string.pet_text_779));
        mTitleBar.setRightViewOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                publicShare();
            }
        });
    }

    /**
     * Removes both the button and its listener, so the view cannot start another publish while it
     * is gone.
     */
    private void hideRightTitle() {
        mTitleBar.setRightViewIsGone();
        mTitleBar.setRightViewOnClickListener(null);
    }

    /**
     * Stores the entry as the publishing pet even when it is null, but only updates the view for a
     * non-null entry. Remote icons starting with "http" are rewritten to a WebP 160 url; local
     * URIs such as the owner icon pass through unchanged. The icon replaces the title text.
     */
    public void refreshDefaultPetIcon(PetBean bean) {
        mPublicPet = bean;
        if (bean != null) {
            mPublicPetIcon.setVisibility(View.VISIBLE);
            mTitleBar.setTitleViewIsGone();
            mTitleBar.setOnClickListener(null);
            String icon = bean.icon;
            if (!TextUtils.isEmpty(icon) && icon.indexOf("http") == 0) {
                icon = ImageDisplayer.getWebP160PicUrl(icon);
            }
            mPublicPetIcon.setImageURI(UriUtils.parseUri(icon));
        }
    }
    
    private void switchPetsListShown() {
        if (!isPetsShowing) {
            showPets();
        } else {
            hidePets();
        }
    }
    
    /**
     * Cleans the caption, rejects it if over 280, asks for a pet if none is chosen, and otherwise
     * starts the upload. Images are also saved to the system gallery before upload; only videos
     * pass a thumbnail path and the isLocalVideo flag.
     */
    public void publicShare() {
        String content = mEditText.getText().toString().trim();
        // An empty caption skips filterSpace and is still published; only length over 280 blocks
        // publishing.
        if (!TextUtils.isEmpty(content)) {
            content = StringUtils.filterSpace(content);
        }
        long txtLength = EditTextUtil.calculateLength(content, true);
        if (txtLength > 280) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.publish_share_content_length_tip));
        } else {
            if (mPublicPet == null) {
                // The grid opens in pending mode so the next pick publishes at once through the
                // grid's item listener.
                isClickedPublic = true;
                showPets();
            } else {
                KeyBoardUtils.hideSoftInput(getActivity(), mEditText);
                // Any earlier request is handed to cancelController before the new addShare so
                // that its result is not mixed with the new one.
                cancelController(mLastController);
                if(mType == SHARE_TYPE_IMAGE) {
                    PictureController.getInstance().savePicToSystem(getLoginAccount(), mUri.getPath(), null);
                    ShareController.getInstance().addShare(getLoginAccount(), mChoiceClientLocation, mPublicPet.id, mUri.getPath(), null, content, mType, false
                            , mPartyId, mPartyTitle, getSharePublicSubscriber());
                } else if(mType == SHARE_TYPE_VIDEO) {
                    ShareController.getInstance().addShare(getLoginAccount(), mChoiceClientLocation, mPublicPet.id, mUri.getPath(), mThumbUri.getPath(), content, mType, isLocalVideo
                            , mPartyId, mPartyTitle, getSharePublicSubscriber());
                } else if(mType == SHARE_TYPE_VOICE) {
                    ShareController.getInstance().addShare(getLoginAccount(), mChoiceClientLocation, mPublicPet.id, mUri.getPath(), null, content, mType, false
                            , mPartyId, mPartyTitle, getSharePublicSubscriber());
                }
            }
        }
    }

    /**
     * Builds a fresh listener for each publish. onStart records the controller and shows a
     * progress dialog. onNext sets RESULT_OK and finishes before starting the forwarding chain, so
     * forwarding runs from callbacks after the screen is closing. onError leaves the screen open,
     * shows the exception's detail, logs it and restores the publish button.
     */
    private Listener<AddShareBean> getSharePublicSubscriber() {
        return new Listener<AddShareBean>() {
            @Override
            public void onStart(Controller controller) {
                mLastController = controller;
                getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_426), false);
            }
            
            @Override
            public void onNext(Controller controller, AddShareBean bean) {
                getDialogModule().dismissDialog();
                setResult(RESULT_OK);
                finish();
                // Forwarding needs the server's shareInfo, for its id, user, text and url. A null
                // bean or shareInfo still closes the screen with RESULT_OK but forwards nothing,
                // and voice shares are never forwarded.
                if(bean != null && bean.shareInfo != null) {
                    if(mType == SHARE_TYPE_IMAGE) {
                        shareImage(bean.shareInfo.user, bean.shareInfo.id, bean.shareInfo.content, bean.shareInfo.url);
                    } else if(mType == SHARE_TYPE_VIDEO) {
                        shareThumb(bean.shareInfo.user, bean.shareInfo.id, bean.shareInfo.content, bean.shareInfo.url, bean.shareInfo.attachment);
                    }
                }
            }

            @Override
            public void onError(Controller controller, ClientException e) {
                getDialogModule().dismissDialog();
                if(e instanceof ClientException) {
                    ToastUtils.show(getContext(), e.getDetail());
                } else {
                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1423));
                }
                ServerLogUtils.e("Publish", "publish share post fail", e);
                showRightTitle();
            }
        };
    }
    
    /**
     * In pending mode the pet icon is hidden, a prompt takes the title and the publish button is
     * hidden. The grid then slides to 421 dp in full screen or 396 dp otherwise, the input panels
     * close, and the adapter is refreshed so the selection marker follows mPublicPet.
     */
    private void showPets() {
        if(isClickedPublic) {
            mPublicPetIcon.setVisibility(View.INVISIBLE);
            mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_207));
            mTitleBar.setTitleViewIsVisible();
            mTitleBar.setRightViewIsGone();
        }
        isPetsShowing = true;
        ObjectAnimator.ofFloat(findViewById(R.id.pets_recycler_view_layout), "translationY", ScreenUtils.dp2px(getContext(), Helper.isFullScreen()?421:396)).start();
        mPublishInputBar.hideAll();
        mBackgroundView.setVisibility(View.VISIBLE);
        mPetsRecyclerAdapter.notifyDataSetChanged();
    }

    private void hidePets() {
        // Leaving pending mode makes the right title view visible again.
        if(isClickedPublic) {
            isClickedPublic = false;
            mTitleBar.setRightViewIsVisible();
        }
        mTitleBar.setTitleViewIsGone();
        mPublicPetIcon.setVisibility(View.VISIBLE);
        // Redraws the icon for the current pet. With mPublicPet still null it only stores null, so
        // the icon keeps its previous image.
        refreshDefaultPetIcon(mPublicPet);
        isPetsShowing = false;
        // Always slides up by 421 dp, whichever open offset showPets used.
        ObjectAnimator.ofFloat(findViewById(R.id.pets_recycler_view_layout), "translationY", -ScreenUtils.dp2px(getContext(), 421)).start();
        mBackgroundView.setVisibility(View.GONE);
    }
    
    @Override
    public void onBackPressed() {
        // The input bar gets the back press first; when it reports it handled the press, nothing
        // else happens.
        if(mPublishInputBar.onBackKeyDown()) {
            return;
        }
        if(mPublishInputBar.isEditContent() && mType == SHARE_TYPE_VIDEO) {
            showDialog();
        } else {
            finish();
        }
    }
    
    /**
     * Two-button confirmation. The callback on the first action finishes the activity, and the
     * second has none, so it leaves the screen open. Its only callers check for the video type
     * first, so the video message is what appears.
     */
    private void showDialog() {
        String content;
        if(mType == SHARE_TYPE_VIDEO) {
            content = PetStringUtil.getString(R.string.pet_text_43);
        } else {
            content = PetStringUtil.getString(R.string.pet_text_1201);
        }
        getDialogModule().showTwoButtonDialog(content, PetStringUtil.getString(R.string.pet_text_136), PetStringUtil.getString(R.string.pet_text_802), new MaterialDialog.SingleButtonCallback(){
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                finish();
            }
        }, null);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        // Only a successful city pick is applied. The chosen ClientLocation comes from the
        // "clientLocation" extra, is stored so later automatic fixes don't overwrite it, and is
        // shown at once.
        if (requestCode == REQUEST_CODE_CHOICE_CITY && resultCode == RESULT_OK) {
            ClientLocation bean = (ClientLocation) data.getSerializableExtra("clientLocation");
            mChoiceClientLocation = bean;
            refreshLocation(bean);
        }
    }
    
    /**
     * Holds one grid cell's views; it is stored as the cell's tag so recycled cells skip the
     * lookups.
     */
    private class PetViewHolder {

        public SimpleDraweeView icon;
        public TextView name;
        public ImageView selectView;

        public PetViewHolder(View view) {
            icon = (SimpleDraweeView) view.findViewById(R.id.icon);
            name = (TextView) view.findViewById(R.id.name);
            selectView = (ImageView) view.findViewById(R.id.pet_select);
        }
    }
    
    /**
     * Serves mAllPets directly, so callers must call notifyDataSetChanged after changing the
     * selection; showPets does this. Item ids are plain positions.
     */
    private class PetsRecyclerAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mAllPets.size();
        }

        @Override
        public PetBean getItem(int position) {
            return mAllPets.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PetViewHolder holder;
            if (null == convertView) {
                convertView = mLayoutInflater.inflate(R.layout.activity_public_share_pet_list_item, parent, false);
                holder = new PetViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (PetViewHolder) convertView.getTag();
            }
            PetBean bean = mAllPets.get(position);
            String icon = bean.icon;
            // Remote icons use the same WebP 160 rewrite as refreshDefaultPetIcon, so the grid and
            // the chosen icon load the same url.
            if (!TextUtils.isEmpty(icon) && icon.indexOf("http") == 0) {
                icon = ImageDisplayer.getWebP160PicUrl(icon);
            }
            holder.icon.setImageURI(UriUtils.parseUri(icon));
            ArrayList<Drawable> layers=new ArrayList<Drawable>();
            // The selected entry is matched by id, not by position, so the owner entry (id 0)
            // highlights correctly. The selected cell gets an extra overlay drawable and its
            // marker view.
            if(null != mPublicPet && mPublicPet.id == bean.id) {
                layers.add(getResources().getDrawable(R.drawable.cc507daf));
                holder.selectView.setVisibility(View.VISIBLE);
            } else {
                holder.selectView.setVisibility(View.GONE);
            }
            // A new circular hierarchy is built on each bind because the overlay list differs
            // between selected and unselected cells, and recycled views must not keep a stale
            // overlay.
            GenericDraweeHierarchy hierarchy =GenericDraweeHierarchyBuilder.newInstance(getResources())
                    .setOverlays(layers)
                    .build();
            hierarchy.setRoundingParams(RoundingParams.asCircle());
            holder.icon.setHierarchy(hierarchy);
            holder.name.setText(bean.name);
            return convertView;
        }
    }
}
