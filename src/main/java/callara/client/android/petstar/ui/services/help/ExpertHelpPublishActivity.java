/*
 * Builds the screen where a user writes and publishes an expert-help post: a category type, a pet,
 * a title, content, up to six images and optional sharing to Weibo, QZone and WeChat Moments. The
 * form is seeded from launch extras or from a saved instance state, then filled in through child
 * activities whose answers come back through onActivityResult and the picker callbacks. publicHelp
 * checks the fields, sends them through ExpertHelpController and, on success, starts the share
 * chain, opens the new post's detail page and finishes. The change flags plus the input bar's edit
 * state decide whether leaving asks for confirmation first.
 */
package callara.client.android.petstar.ui.services.help;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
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
import callara.client.android.library.bean.IdBean;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.controller.ExpertHelpController;
import callara.client.android.library.controller.StatisticsController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.statistics.CommonStatistics;
import callara.client.android.library.store.local.sharepre.utils.SystemPreferencesStore;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.media.photo.ShowImagesActivity;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.module.ThirdShareModule;
import callara.client.android.petstar.ui.input.SimpleInputBar;
import callara.client.android.petstar.ui.person.me.MyPetListActivity;
import callara.client.android.petstar.ui.pet.me.AddPetActivity;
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
import callara.client.android.utils.KeyBoardUtils;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.StringUtils;
import callara.client.android.utils.ValidationUtils;
import callara.client.android.utils.java.UriUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ExpertHelpPublishActivity extends PetstarActivity {

    /**
     * Request code this screen is started with by both launch methods, so the caller can spot its
     * result; the choose-pet list also gets a request code that is public.
     */
    public static final int REQUEST_CODE_FROM_EXPRET_HELP = 770;
    public static final int REQUEST_CODE_FROM_CHOOSE = 769;
    /**
     * Request codes for child screens; type and image-edit codes are offsets of this one, 26505
     * and 26521, so all three stay distinct in onActivityResult.
     */
    private static final int REQUEST_CODE_CHOICE_PET = 26489;
    private static final int REQUEST_CODE_CHOICE_TYPE = REQUEST_CODE_CHOICE_PET + 16;
    private static final int REQUEST_CODE_EDIT_IMAGES = REQUEST_CODE_CHOICE_PET + 32;
    /**
     * Handle of the last publish request; publicHelp cancels it before a new request so only one
     * upload runs at a time.
     */
    public Controller mLastController;
    private RelativeLayout mChoosePetView;
    private TextView mPetNameView;
    /**
     * -1 means no pet chosen yet, and publicHelp rejects only that value; onCheckData sets 0 when
     * the account has no pets, and restored state defaults to 0.
     */
    private long mPetId = -1;

    /**
     * Category id; any value of 0 or below blocks publishing, which covers a launch without a
     * "type" extra.
     */
    private int mType;

    private ScrollView mScrollView;
    private TextView mTypeView;
    private EditText mTitleView;
    private EditText mContentView;

    private RecyclerView mImagesRecyclerView;
    private SimpleInputBar mPublishInputBar;

    private ImagesRecyclerAdapter mImagesRecyclerAdapter;

    /**
     * Change flags read by isChange; isChoosePet is only true for a pet picked on a child screen,
     * not one filled in automatically.
     */
    private boolean isChooseType = false;
    private boolean isChoosePet = false;
    /**
     * Set only when the image editor returns a result.
     */
    private boolean isChooseImagse = false;

    /**
     * Side length in pixels of each image tile, computed once in onCreate.
     */
    private int mImageSize;
    /**
     * Images restored from saved state; the adapter is built on this list in initView.
     */
    private List<Uri> mImageUris = new ArrayList<>();

    private ImageView mWechatBtn;
    private ImageView mWeiboBtn;
    private ImageView mQZoneBtn;
    /**
     * Share toggles that drive the share chain after publishing; the WeChat one is stored in
     * preferences on release and read back in initView, while the other two are set from stored
     * tokens each time.
     */
    private boolean mShareWechat;
    private boolean mShareWeibo;
    private boolean mShareQZone;

    /**
     * Title, content, type name and pet restored from saved state, applied to the views in
     * initView.
     */
    private String mTitle;
    private String mContent;
    private String mTypeName;
    private PetBean mPetBean;

    /**
     * Starts the form with no preset type; a null activity makes this a no-op.
     */
    public static void launch(Activity activity) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, ExpertHelpPublishActivity.class);
        activity.startActivityForResult(intent, REQUEST_CODE_FROM_EXPRET_HELP);
    }


    /**
     * Starts the form with a preset type id and name, which initArguments reads from the "type"
     * and "typeName" extras when there is no saved state.
     */
    public static void launch(Activity activity, int defaultType, String defaultName) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, ExpertHelpPublishActivity.class);
        intent.putExtra("type", defaultType);
        intent.putExtra("typeName", defaultName);
        activity.startActivityForResult(intent, REQUEST_CODE_FROM_EXPRET_HELP);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The share module is registered before any view setup because initShareButton and the
        // share methods call getThirdShareModule.
        registerModule(ThirdShareModule.class);
        setContentView(R.layout.activity_expert_help_public);
        // Fits four tiles across after 48dp of padding: on a 1080px-wide screen at density 3, 48dp
        // is 144px, so each tile is (1080 - 144) / 4 = 234px.
        mImageSize = (ScreenUtils.getScreenWidth(getContext()) - ScreenUtils.dp2px(getContext(), 48)) / 4;
        // Arguments must be read before initView, which seeds the views and the image adapter from
        // these fields.
        initArguments(savedInstanceState);
        initTitleBar();
        initView();
        initPublishInputbar();
    }

    /**
     * Saved state wins over the launch intent; only the saved bundle carries the pet, title,
     * content and images.
     */
    private void initArguments(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mType = savedInstanceState.getInt("mType", 0);
            mTypeName = savedInstanceState.getString("mTypeName");
            mPetId = savedInstanceState.getLong("mPetId", 0);
            // The image list is stored under this key by onSaveInstanceState and replaces the
            // empty default list.
            mImageUris = savedInstanceState.getParcelableArrayList("LastCameraPicOutPath");
            mPetBean = (PetBean) savedInstanceState.getSerializable("mPetBean");
            mTitle = savedInstanceState.getString("title");
            mContent = savedInstanceState.getString("content");
        } else {
            // Without a "type" extra the type is 0, which publicHelp treats as not chosen.
            mType = getIntent().getIntExtra("type", 0);
            mTypeName = getIntent().getStringExtra("typeName");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Texts are saved trimmed, so leading and trailing blanks are lost across a restore.
        String title = mTitleView.getText().toString().trim();
        String content = mContentView.getText().toString().trim();
        outState.putString("title", title);
        outState.putString("content", content);
        outState.putInt("mType", mType);
        outState.putString("mTypeName", mTypeName);
        outState.putLong("mPetId", mPetId);
        if (mPetBean != null) {
            outState.putSerializable("mPetBean", mPetBean);
        }
        // The adapter's list is copied into an ArrayList because the bundle needs that type for
        // parcelables.
        if (mImagesRecyclerAdapter.getData() != null) {
            outState.putParcelableArrayList("LastCameraPicOutPath", new ArrayList<>(mImagesRecyclerAdapter.getData()));
        }
    }

    @Override
    protected void onCheckData() {
        super.onCheckData();
        if (!getLoginAccount().hasPet()) {
            // 0 rather than -1, so publicHelp's pet check passes for an account that has no pets.
            mPetId = 0;
            mPetNameView.setText(PetStringUtil.getString(R.string.pet_text_250));
            mPetNameView.setTextColor(getResources().getColor(R.color.cccccc));
            mChoosePetView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClickNotFast(View v) {
                    KeyBoardUtils.hideSoftInput(getActivity());
                    AddPetActivity.launchForResult(getActivity(), REQUEST_CODE_CHOICE_PET);
                }
            });
        } else if (getLoginAccount().hasSinglePet()) {
            // Passing false keeps an automatic pick from counting as a user change, so leaving
            // right away needs no confirmation.
            setPetChooseView(getLoginAccount().getPets().get(0), false);
            mChoosePetView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClickNotFast(View v) {
                    KeyBoardUtils.hideSoftInput(getActivity());
                    MyPetListActivity.launchToChoice(getActivity(), mPetId, REQUEST_CODE_FROM_CHOOSE);
                }
            });
        } else {
            // With several pets no pet is preselected, so mPetId keeps its current value, -1
            // unless a pet was restored or already picked.
            mChoosePetView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClickNotFast(View v) {
                    KeyBoardUtils.hideSoftInput(getActivity());
                    MyPetListActivity.launchToChoice(getActivity(), mPetId, REQUEST_CODE_FROM_CHOOSE);
                }
            });
        }
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        SystemPreferencesStore.getInstance().saveShowWechatShareOnPublic(getContext(), mShareWechat);
        if (mContentView != null) {
            KeyBoardUtils.hideSoftInput(getActivity(), mContentView);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mPublishInputBar != null) {
            mPublishInputBar.release();
        }
        if (mImagesRecyclerAdapter != null) {
            mImagesRecyclerAdapter.release();
        }
    }

    /**
     * Binds the form views, sets up the horizontal image strip and fills in any preset or restored
     * values.
     */
    private void initView() {
        mChoosePetView = findViewById(R.id.choose_pet);
        mPetNameView = findViewById(R.id.pet_name);
        mScrollView = findViewById(R.id.scrollview);
        mTypeView = findViewById(R.id.type);
        mTitleView = findViewById(R.id.title);
        mContentView = findViewById(R.id.content);
        RelativeLayout typeClickView = findViewById(R.id.type_click_view);
        typeClickView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                KeyBoardUtils.hideSoftInput(getActivity());
                ExpertHelpTypeActivity.launch(getActivity(), REQUEST_CODE_CHOICE_TYPE, mType);
            }
        });
        mImagesRecyclerView = findViewById(R.id.imgs_recycler_view);
        mImagesRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        mImagesRecyclerView.addItemDecoration(new ListDividerDecoration(getContext(), 0, R.drawable.item_decoration_h_8));
        mImagesRecyclerView.setItemAnimator(null);
        // The adapter shares the mImageUris list, so restored images appear at once.
        mImagesRecyclerAdapter = new ImagesRecyclerAdapter(mImageUris);
        mImagesRecyclerView.setAdapter(mImagesRecyclerAdapter);

        // Without a type name the row shows placeholder text in grey; a named type is shown in
        // black.
        if (TextUtils.isEmpty(mTypeName)) {
            mTypeView.setText(PetStringUtil.getString(R.string.pet_text_176));
            mTypeView.setTextColor(getResources().getColor(R.color.cccccc));
        } else {
            mTypeView.setText(mTypeName);
            mTypeView.setTextColor(getResources().getColor(R.color.black));
        }

        // Only a restored pet exists at this point; it is shown without marking a change.
        if (mPetBean != null) {
            setPetChooseView(mPetBean, false);
        }

        if (!TextUtils.isEmpty(mTitle)) {
            mTitleView.setText(mTitle);
        }
        if (!TextUtils.isEmpty(mContent)) {
            mContentView.setText(mContent);
        }
        // The WeChat toggle must be read before initShareButton, which colours its button from it.
        mShareWechat = SystemPreferencesStore.getInstance().isShowWechatShareOnPublic(getContext());
        initShareButton();
    }

    private void initPublishInputbar() {
        // Length caps here match the checks in publicHelp: 40 for the title and 1600 for the
        // content, counted by EditTextUtil's own measure.
        EditTextUtil.autoLimitLength(mTitleView, 40);
        EditTextUtil.autoLimitLength(mContentView, 1600);
        mPublishInputBar = findViewById(R.id.input_bar);
        // The input bar follows the keyboard so it can report show and hide through the listener
        // set below.
        mPublishInputBar.listenKeyBoard();
        // Both fields share one touch listener that moves the input bar to the touched field.
        mTitleView.setOnTouchListener(mTouchListener);
        mContentView.setOnTouchListener(mTouchListener);
        mPublishInputBar.setPublishInputBarListener(new SimpleInputBar.PublishInputBarListener() {
            @Override
            public void onInputShowStatusChange(boolean isShow) {
                // Shift the form up while the input bar is shown
                int scrollHeight = ScreenUtils.dp2px(getContext(), 96);
                // Animates from the current end point to the other over 150ms, so showing then
                // hiding returns the scroll view to 0.
                if (isShow) {
                    ObjectAnimator.ofFloat(mScrollView, "translationY", 0, -scrollHeight).setDuration(150).start();
                } else {
                    ObjectAnimator.ofFloat(mScrollView, "translationY", -scrollHeight, 0).setDuration(150).start();
                }
            }
        });
    }

    /**
     * Colours each share button lit or grey and sets its toggle: WeChat from the stored
     * preference, Weibo from a Weibo token, QZone from either a QZone or a QQ token.
     */
    private void initShareButton() {
        mWechatBtn = findViewById(R.id.weichat);
        mWeiboBtn = findViewById(R.id.sina);
        mQZoneBtn = findViewById(R.id.qzone);

        // WeChat starts from the saved preference, not a token check; the token is only checked
        // when the user turns it on.
        if (mShareWechat) {
            mWechatBtn.setBackgroundResource(R.drawable.icon_weichat_light);
        } else {
            mWechatBtn.setBackgroundResource(R.drawable.icon_weichat_grey);
        }

        // Weibo and QZone start on whenever a token is stored, regardless of the last choice.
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
                // Without a valid WeChat client a dialog is shown and the toggle is left as is.
                if (!getThirdShareModule().checkWechatClientValid()) {
                    new MaterialDialog.Builder(getActivity())
                            .title(PetStringUtil.getString(R.string.pet_text_1362))
                            .content(PetStringUtil.getString(R.string.pet_text_289))
                            .positiveText(PetStringUtil.getString(R.string.pet_text_136))
                            .show();
                } else {
                    // Turning off needs no check; turning on uses a stored token or, failing that,
                    // runs authorization and turns on only if it completes.
                    if (mShareWechat) {
                        mWechatBtn.setBackgroundResource(R.drawable.icon_weichat_grey);
                        mShareWechat = false;
                    } else {
                        if (getThirdShareModule().checkWechatToken()) {
                            mWechatBtn.setBackgroundResource(R.drawable.icon_weichat_light);
                            mShareWechat = true;
                        } else {
                            // On failure or cancel nothing changes, so the toggle stays off and
                            // the button stays grey.
                            getThirdShareModule().wechatAuth(new OnAuthListener() {
                                @Override
                                public void onComplete(String uid, String token, long expireTime) {
                                    mWechatBtn.setBackgroundResource(R.drawable.icon_weichat_light);
                                    mShareWechat = true;
                                }

                                @Override
                                public void onFail(Throwable t) {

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

        mWeiboBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same toggle pattern as WeChat, but with no client check before authorizing.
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
                            public void onFail(Throwable t) {

                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                    }
                }
            }
        });

        mQZoneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Either a QZone or a QQ token is enough to turn QZone sharing on without
                // authorizing again.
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
                            public void onFail(Throwable t) {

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
     * Back asks before discarding changes; the right-hand button publishes.
     */
    private void initTitleBar() {
        TitleBar titleBar = findViewById(R.id.titleBar);
        titleBar.setOnClickListener(null);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_593));
        titleBar.setRightView(PetStringUtil.getString(R.string.pet_text_779));

        titleBar.setLeftViewOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                // Same rule as onBackPressed, except the input bar gets no chance to handle the
                // tap first.
                if (isChange()) {
                    showDialog();
                } else {
                    finish();
                }
            }
        });

        titleBar.setRightViewOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                // The statistics event is logged on every tap, even when publicHelp stops on a
                // failed check.
                publicHelp();
                StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.HELP_PUBLIC));
            }
        });
    }

    /**
     * Shows the input bar and binds it to the touched field; each branch re-sets the listener on
     * the other field so both stay attached.
     */
    private View.OnTouchListener mTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View view, MotionEvent motionevent) {
            mPublishInputBar.setVisibility(View.VISIBLE);
            view.setFocusable(true);
            view.requestFocus();
            // The title field is attached with 20 and the content field with 800, passed to the
            // input bar as given.
            if (view == mTitleView) {
                mPublishInputBar.attachEditText(mTitleView, false, 20, false);
                mContentView.setOnTouchListener(mTouchListener);
            } else if (view == mContentView) {
                mPublishInputBar.attachEditText(mContentView, false, 800);
                mTitleView.setOnTouchListener(mTouchListener);
            }
            // Returning false leaves the touch unconsumed, so the field still handles it and
            // places the cursor as usual.
            return false;
        }
    };

    /**
     * Uses the first image, turned into a media path, as the share picture, or an empty string so
     * each platform falls back to the app logo.
     */
    private void share(long helpId) {
        String image = "";
        if (mImagesRecyclerAdapter != null
                && !mImagesRecyclerAdapter.getData().isEmpty()) {
            image = UriUtils.getFromMediaUri(getContext(), mImagesRecyclerAdapter.getData().get(0));
        }
        shareToWeibo(helpId,
                mTitleView.getText().toString().trim(),
                mContentView.getText().toString().trim(),
                image);
    }

    /**
     * First link of the share chain, Weibo, then QZone, then WeChat Moments; each link passes on
     * to the next enabled platform whether it completes, fails or is cancelled, and only the last
     * link run shows a result toast.
     */
    private void shareToWeibo(final long helpId, final String title, final String content, final String image) {
        if (mShareWeibo) {
            // Weibo takes one text: the title cut to 80 plus a space, the post's web URL tagged as
            // from Weibo, and the Weibo name suffix.
            getThirdShareModule().shareToWeibo(EditTextUtil.limitString(title, 80, false) + " " + WebUrlConfig.getExpertHelpWebUrl(helpId, getLoginAccount().getUid(), WebUrlConfig.SHARE_FROM_WEIBO) + ThirdShareModule.WEIBO_NAME,
                    TextUtils.isEmpty(image) ? ThirdShareModule.LOGO_IMAGE_PATH_WEIBO : image,
                    new ShareUtils.PlatformShareListener() {
                        @Override
                        public void onComplete(String platformName) {
                            // On a Weibo success with no later platform the success toast shows;
                            // on error the failure toast shows instead.
                            if (mShareQZone) {
                                shareToQZone(helpId, title, content, image);
                            } else if (mShareWechat) {
                                shareToWeiChatMoments(helpId, title, content, image);
                            } else {
                                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_867));
                            }
                        }

                        @Override
                        public void onError(String platformName, Throwable throwable) {
                            if (mShareQZone) {
                                shareToQZone(helpId, title, content, image);
                            } else if (mShareWechat) {
                                shareToWeiChatMoments(helpId, title, content, image);
                            } else {
                                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_761));
                            }
                        }

                        // A cancel with no later platform shows nothing.
                        @Override
                        public void onCancel(String platformName) {
                            if (mShareQZone) {
                                shareToQZone(helpId, title, content, image);
                            } else if (mShareWechat) {
                                shareToWeiChatMoments(helpId, title, content, image);
                            }
                        }
                    }
            );
        } else if (mShareQZone) {
            // With Weibo off, the chain starts at the first platform that is on; with all three
            // off nothing is shared.
            shareToQZone(helpId, title, content, image);
        } else if (mShareWechat) {
            shareToWeiChatMoments(helpId, title, content, image);
        }

    }

    /**
     * Second link: shares to QZone with a blank first text, the title cut to 100, the picture and
     * the post URL tagged as from QZone, then continues to WeChat Moments if it is on.
     */
    private void shareToQZone(final long helpId, final String title, final String content, final String image) {
        getThirdShareModule().shareToQZone(" ",
                EditTextUtil.limitString(title, 100, false),
                TextUtils.isEmpty(image) ? ThirdShareModule.LOGO_IMAGE_PATH : image,
                WebUrlConfig.getExpertHelpWebUrl(helpId, getLoginAccount().getUid(), WebUrlConfig.SHARE_FROM_QZONE),
                true,
                new ShareUtils.PlatformShareListener() {
                    @Override
                    public void onComplete(String platformName) {
                        if (mShareWechat) {
                            shareToWeiChatMoments(helpId, title, content, image);
                        } else {
                            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_867));
                        }
                    }

                    @Override
                    public void onError(String platformName, Throwable throwable) {
                        if (mShareWechat) {
                            shareToWeiChatMoments(helpId, title, content, image);
                        } else {
                            // With QZone as the last link, a missing QQ client gets its own
                            // message; any other error gets the general failure toast.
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
                            shareToWeiChatMoments(helpId, title, content, image);
                        }
                    }
                });
    }

    /**
     * Last link: shares to WeChat Moments with the title cut to 60 and a blank second text; it
     * ends the chain with a toast on success or error and nothing on cancel.
     */
    private void shareToWeiChatMoments(long helpId, String title, String content, String image) {
        getThirdShareModule().shareToWechatMoments(EditTextUtil.limitString(title, 60, false),
                " ",
                TextUtils.isEmpty(image) ? ThirdShareModule.LOGO_IMAGE_PATH : image,
                WebUrlConfig.getExpertHelpWebUrl(helpId, getLoginAccount().getUid(), WebUrlConfig.SHARE_FROM_WECHAT_MONENTS),
                4,
                new ShareUtils.PlatformShareListener() {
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
     * Checks the fields in a set order and shows one toast for the first that fails: type, pet,
     * empty title, title length, empty content, content length.
     */
    private void publicHelp() {
        String title = mTitleView.getText().toString().trim();
        String content = mContentView.getText().toString().trim();

        if (mType <= 0) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1454));
            return;
        }
        // Only -1 counts as no pet; 0 from an account without pets passes.
        if (mPetId == -1) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_15));
            return;
        }

        if (ValidationUtils.isEmptyOrNull(title)) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1073));
            return;
        }
        // The length check repeats the input caps because restored text is set directly and is
        // counted with the same measure.
        if (EditTextUtil.calculateLength(title, true) > 40) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_998));
            return;
        }
        if (ValidationUtils.isEmptyOrNull(content)) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_151));
            return;
        }
        if (EditTextUtil.calculateLength(content, true) > 1600) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1424));
            return;
        }
        // Hides the keyboard from whichever field has focus, or from the activity when neither
        // has.
        if (mTitleView.hasFocus()) {
            KeyBoardUtils.hideSoftInput(getActivity(), mTitleView);
        } else if (mContentView.hasFocus()) {
            KeyBoardUtils.hideSoftInput(getActivity(), mContentView);
        } else {
            KeyBoardUtils.hideSoftInput(getActivity());
        }
        // Cancels any earlier upload so taps repeated before the progress dialog opens don't post
        // twice.
        cancelController(mLastController);

        // Content has spaces filtered before sending while the title is only trimmed; images are
        // sent as a copy, so later changes to the adapter list don't reach the request.
        ExpertHelpController.getInstance().publicHelp(getLoginAccount(),
                mType,
                title,
                StringUtils.filterSpace(content),
                new LinkedList<>(mImagesRecyclerAdapter.getData()),
                mPetId,
                new Listener<IdBean>() {

                    @Override
                    public void onStart(Controller controller) {
                        // The handle is kept here so a later publishHelp call can cancel it.
                        mLastController = controller;
                        getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_426), false);
                    }

                    @Override
                    public void onNext(Controller controller, IdBean result) {
                        getDialogModule().dismissDialog();
                        // The share chain starts before this screen finishes, and the detail page
                        // opens for the new post id.
                        share(result.id);
                        ExpertHelpDetailActivity.launch(getActivity(), result.id);
                        finish();
                    }

                    @Override
                    public void onError(Controller controller, ClientException error) {
                        getDialogModule().dismissDialog();
                        ToastUtils.show(getContext(), error.getDetail());
                        ServerLogUtils.e("Publish", "publish help post fail", error);
                    }
                });
    }


    /**
     * Offers camera or gallery; either result comes back through onPickerImage or onPickerImages.
     */
    private void showChoiceImagesActionMenu() {
        ActionSheet.createBuilder(this, getSupportFragmentManager())
                .setCancelButtonTitle(PetStringUtil.getString(R.string.pet_text_802))
                .setOtherButtonTitles(PetStringUtil.getString(R.string.pet_text_36), PetStringUtil.getString(R.string.pet_text_614))
                .setCancelableOnTouchOutside(true).setListener(new ActionSheet.ActionSheetListener() {

            @Override
            public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

            }

            @Override
            public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                // Index 0 is the camera and gives one picture; index 1 is the multi picker,
                // limited to 6.
                if (index == 0) {
                    getPickerModule().launchSystemCameraToPictureForResult();
                } else if (index == 1) {
                    // The current images go to the picker as strings so they show as already
                    // selected.
                    ArrayList<String> selected = new ArrayList<>();
                    List<Uri> lists = mImagesRecyclerAdapter.getData();
                    for (Uri imageUri : lists) {
                        selected.add(imageUri.toString());
                    }
                    // The picker result replaces the whole image list in onPickerImages.
                    getPickerModule().launchMultilPickerForResult(6, selected);
                }
            }
        }).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A pet added on AddPetActivity comes back under "result" and counts as a user change.
        if (requestCode == REQUEST_CODE_CHOICE_PET) {
            if (resultCode == RESULT_OK) {
                PetBean petBean = (PetBean) data.getSerializableExtra("result");
                if (petBean != null) {
                    setPetChooseView(petBean, true);
                }
            }
        } else if (requestCode == REQUEST_CODE_CHOICE_TYPE) {
            if (resultCode == RESULT_OK) {
                isChooseType = true;
                // A missing "type" extra gives -1, which publicHelp rejects.
                mType = data.getIntExtra("type", -1);
                mTypeName = data.getStringExtra("name");
                mTypeView.setTextColor(getResources().getColor(R.color.black));
                mTypeView.setText(mTypeName);
            }
        } else if (requestCode == REQUEST_CODE_EDIT_IMAGES) {
            if (resultCode == RESULT_OK) {
                // The image editor returns the edited list as strings; it replaces the current
                // list, cut to the first six.
                String[] uris = data.getStringArrayExtra("uris");
                if (uris != null) {
                    List<Uri> imageUris = new ArrayList<>();
                    for (String url : uris) {
                        // Only the first six entries are kept, for example 8 returned URIs leave
                        // 6.
                        if (imageUris.size() < 6) {
                            imageUris.add(UriUtils.parseUri(url));
                        }
                    }
                    isChooseImagse = true;
                    mImagesRecyclerAdapter.setData(imageUris);
                    // Scrolls to the last item; while fewer than six images are held that is the
                    // add tile.
                    mImagesRecyclerView.getLayoutManager().scrollToPosition(mImagesRecyclerAdapter.getItemCount() - 1);
                }
            }
        } else if (requestCode == REQUEST_CODE_FROM_CHOOSE) {
            if (resultCode == RESULT_OK) {
                PetBean petBean = (PetBean) data.getSerializableExtra("result_from_choose");
                if (petBean != null) {
                    setPetChooseView(petBean, true);
                }
            }
        }
    }


    /**
     * Records the pet and shows its name in black; isChange says whether a user picked it.
     */
    private void setPetChooseView(PetBean petBean, boolean isChange) {
        // Assigned, not combined, so a later call with false clears an earlier user pick from the
        // change check.
        this.isChoosePet = isChange;
        mPetBean = petBean;
        mPetId = petBean.id;
        mPetNameView.setText(petBean.name);
        mPetNameView.setTextColor(getResources().getColor(R.color.black));
    }

    @Override
    public void onPickerImages(List<Uri> photoUris) {
        if (photoUris != null) {
            List<Uri> imageUris = new ArrayList<>();
            for (Uri uri : photoUris) {
                if (imageUris.size() < 6) {
                    imageUris.add(uri);
                }
            }
            mImagesRecyclerAdapter.setData(imageUris);
            mImagesRecyclerView.getLayoutManager().scrollToPosition(mImagesRecyclerAdapter.getItemCount() - 1);
        }
    }

    @Override
    public void onPickerImage(Uri photoUri) {
        if (photoUri != null) {
            if (mImagesRecyclerAdapter.getDataCount() < 6) {
                mImagesRecyclerAdapter.addData(photoUri);
                mImagesRecyclerView.getLayoutManager().scrollToPosition(mImagesRecyclerAdapter.getItemCount() - 1);
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (!mPublishInputBar.onBackKeyDown() && isChange()) {
            showDialog();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * True if type, pet or images were chosen on a child screen or the input bar reports edited
     * text.
     */
    private boolean isChange() {
        return isChooseType || isChoosePet || mPublishInputBar.isEditContent() || isChooseImagse;
    }

    /**
     * The confirming button finishes without saving; the other button has no callback and only
     * closes the dialog.
     */
    private void showDialog() {
        getDialogModule().showTwoButtonDialog(PetStringUtil.getString(R.string.pet_text_1201), PetStringUtil.getString(R.string.pet_text_136), PetStringUtil.getString(R.string.pet_text_802), new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                finish();
            }
        }, null);
    }

    /**
     * Horizontal strip of image tiles with a trailing add tile; the list it holds is the one
     * publicHelp sends.
     */
    private class ImagesRecyclerAdapter extends CommonRcvAdapter<Uri> {

        protected ImagesRecyclerAdapter(List<Uri> data) {
            super(data);
        }

        @Override
        public boolean hasFootView() {
            // The add tile is shown only while fewer than six images are held, which is what keeps
            // the list at six.
            return getDataCount() < 6;
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            return new AdapterFootItem(getContext(), mImagesRecyclerView) {

                public SimpleDraweeView img;

                @Override
                public int getLayoutResId() {
                    return R.layout.expert_help_publish_list_item_image_item_add;
                }

                @Override
                public void onBindViews(View root) {
                    img = root.findViewById(R.id.img);
                }

                @Override
                public void onSetViews() {
                    // Tile size comes from the activity's mImageSize so it matches the image
                    // tiles.
                    img.setLayoutParams(new RelativeLayout.LayoutParams(mImageSize, mImageSize));
                    root.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showChoiceImagesActionMenu();
                        }
                    });
                }

                @Override
                public void onUpdateViews() {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) img.getLayoutParams();
                    // With no images the add tile takes the 12dp left inset a first image would
                    // get; otherwise it sits after the images with 4dp on its right.
                    if (isDataEmpty()) {
                        params.leftMargin = ScreenUtils.dp2px(getContext(), 12);
                        params.rightMargin = 0;
                    } else {
                        params.leftMargin = 0;
                        params.rightMargin = ScreenUtils.dp2px(getContext(), 4);
                    }
                    img.setLayoutParams(params);

                    // Builds a new controller on every update, passing the old one so the view can
                    // reuse it.
                    ImageRequest imageRequest = ImageRequestBuilder
                            .newBuilderWithResourceId(isDataEmpty() ? R.drawable.help_public_add_pet : R.drawable.help_public_add_img2)
                            .setResizeOptions(new ResizeOptions(ScreenUtils.dp2px(getContext(), mImageSize), ScreenUtils.dp2px(getContext(), mImageSize)))
                            .build();
                    DraweeController controller = Fresco.newDraweeControllerBuilder()
                            .setImageRequest(imageRequest)
                            .setOldController(img.getController())
                            .build();
                    img.setController(controller);
                }
            };
        }

        @Override
        public AdapterItem<Uri> onCreateItem(int itemViewType) {
            return new AdapterItem<Uri>() {

                public SimpleDraweeView img;
                public ImageView delete;
                // Path of the image this holder last loaded, used to skip reloading when the same
                // image is bound again.
                public String imagePath;

                @Override
                public int getLayoutResId() {
                    return R.layout.expert_help_publish_list_item_image_item;
                }

                @Override
                public void onBindViews(View root) {
                    super.onBindViews(root);
                    img = root.findViewById(R.id.img);
                    delete = root.findViewById(R.id.delete);
                    img.setLayoutParams(new RelativeLayout.LayoutParams(mImageSize, mImageSize));
                }

                @Override
                public void onUpdateViews(final Uri model, final int position) {
                    super.onUpdateViews(model, position);
                    // Margins are reset on every bind, before the reload check, because position
                    // can change while the image stays the same.
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) img.getLayoutParams();
                    // Only the first image gets the 12dp left inset, set on every bind since an
                    // image may come back at another position. The spacing between items comes
                    // from the ListDividerDecoration.
                    if (position == 0) {
                        params.leftMargin = ScreenUtils.dp2px(getContext(), 12);
                        params.rightMargin = 0;
                    } else {
                        params.leftMargin = 0;
                        params.rightMargin = 0;
                    }
                    img.setLayoutParams(params);
                    // The image request, the path and the delete listener are renewed only when
                    // the bound path differs from the last one loaded by this holder.
                    if (imagePath == null || !imagePath.equals(model.getPath())) {
                        ImageRequest imageRequest = ImageRequestBuilder
                                .newBuilderWithSource(model)
                                .setResizeOptions(new ResizeOptions(ScreenUtils.dp2px(getContext(), mImageSize), ScreenUtils.dp2px(getContext(), mImageSize)))
                                .build();
                        DraweeController controller = Fresco.newDraweeControllerBuilder()
                                .setImageRequest(imageRequest)
                                .setOldController(img.getController())
                                .build();
                        img.setController(controller);
                        imagePath = model.getPath();
                        delete.setVisibility(View.VISIBLE);
                        // The listener holds the model bound at load time; removal goes through
                        // equals on the Uri.
                        delete.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                List<Uri> uriList = getData();
                                // Removes the image this row shows, then resets the data so the
                                // add tile shows again once the count drops below six.
                                uriList.remove(model);
                                setData(uriList);
                            }
                        });
                    }
                }

                @Override
                public void onClickItem(Uri model, int position) {
                    List<Uri> uriList = mImagesRecyclerAdapter.getData();
                    String[] uris = new String[uriList.size()];
                    for (int i = 0; i < uriList.size(); i++) {
                        uris[i] = uriList.get(i).toString();
                    }
                    // The editor's result replaces the whole list and marks the images as changed.
                    ShowImagesActivity.launchToEdit(getActivity(), REQUEST_CODE_EDIT_IMAGES, uris, position);
                }

                @Override
                public void onLongClickItem(Uri model, int position) {

                }
            };
        }
    }
}
