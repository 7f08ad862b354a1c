/*
 * Lets the user write a text post with up to nine images for the moment whose id arrives as the
 * "momentsId" extra, publish it through MomentsController, and then optionally share it to Weibo,
 * QZone and WeChat Moments. Three toggle buttons set the share flags, and turning one on starts
 * that platform's auth first when it has no token. The images live in ImagesRecyclerAdapter's data
 * list, which the camera, the multi-picker and the image edit screen fill or replace. After a post
 * is published, sharing runs as a chain in the order Weibo, QZone, WeChat, while the detail screen
 * opens and this screen finishes. Leaving with edited text or chosen images asks for confirmation
 * first.
 */
package callara.client.android.petstar.ui.moments;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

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
import callara.client.android.library.controller.MomentsController;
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
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Screen for writing and publishing one post; its result goes back to the caller that started it
 * with REQUEST_CODE_FROM_MOMENTS_POST.
 */
public class MomentsPostPublishActivity extends PetstarActivity {

    /**
     * Request code for ShowImagesActivity in edit mode; onActivityResult matches it to take the
     * edited image list back.
     */
    private static final int REQUEST_CODE_EDIT_IMAGES = 26521;

    private EditText mContentView;
    private RecyclerView mImagesRecyclerView;
    private ImagesRecyclerAdapter mImagesRecyclerAdapter;
    /**
     * Id of the moment the post is published under; -1 when the launching intent carries no
     * "momentsId" extra.
     */
    private long mMomentsId;
    /**
     * Request started by the latest publish, stored in onStart so that publicPost can cancel it
     * before it sends another one.
     */
    public Controller mLastController;
    private SimpleInputBar mPublishInputBar;
    /**
     * Set only when the image edit screen returns a list; together with the input bar's edit state
     * it decides in isChange whether leaving needs confirmation.
     */
    private boolean isChooseImagse = false;

    /**
     * Side length in pixels of each square image cell, so four cells fit the screen width after
     * 48dp of spacing; e.g. a 1080px screen at density 3 gives (1080 - 144) / 4 = 234.
     */
    private int mImageSize;

    /**
     * Text restored from saved state, written back into the editor by initView.
     */
    private String mContent;

    /**
     * Share choices read when the post succeeds; WeChat's starts from a stored preference and is
     * saved again in onRelease, while Weibo's and QZone's start from whether a token exists.
     */
    private boolean mShareWechat;
    private boolean mShareWeibo;
    private boolean mShareQZone;
    private ImageView mWeiboBtn;
    private ImageView mWechatBtn;
    private ImageView mQZoneBtn;
    /**
     * Kept so onBackPressed can close an open sheet before doing anything else.
     */
    private ActionSheet mActionSheet;

    /**
     * Request code that launch passes to startActivityForResult, so the calling activity can tell
     * this screen's result apart.
     */
    public static final int REQUEST_CODE_FROM_MOMENTS_POST = 1026;

    /**
     * Does nothing when context is null; the moment id travels as the "momentsId" extra that
     * initArguments reads.
     */
    public static void launch(Activity context, long momentsId) {
        if (context != null) {
            Intent intent = new Intent(context, MomentsPostPublishActivity.class);
            intent.putExtra("momentsId", momentsId);
            context.startActivityForResult(intent, REQUEST_CODE_FROM_MOMENTS_POST);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerModule(ThirdShareModule.class);
        setContentView(R.layout.activity_moments_post_public);
        // Computed before initView because the adapter cells size themselves from mImageSize.
        mImageSize = (ScreenUtils.getScreenWidth(getContext()) - ScreenUtils.dp2px(getContext(), 48))/4;
        mContentView = (EditText) findViewById(R.id.content);
        // Must run before initView, which applies the restored mContent to the editor.
        initArguments(savedInstanceState);
        initView();
        initTitleBar();
        // Comes last because it sets up mPublishInputBar, which onPostCreate and onBackPressed
        // use.
        initPublishInputBar();
    }

    /**
     * After a recreation the id and draft text come from the saved bundle, so the intent is read
     * only on a first start.
     */
    private void initArguments(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mMomentsId = savedInstanceState.getLong("momentsId");
            mContent = savedInstanceState.getString("content");
        } else {
            mMomentsId = getIntent().getLongExtra("momentsId", -1);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The draft is saved trimmed, so leading and trailing spaces are lost across a recreation.
        String content = mContentView.getText().toString().trim();
        outState.putLong("momentsId", mMomentsId);
        outState.putString("content", content);
    }

    @Override
    protected void onPostCreate() {
        super.onPostCreate();
        // Shows the input bar and attaches it to the editor with a delay argument of 200, after
        // onCreate has set up the views.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mPublishInputBar.setVisibility(View.VISIBLE);
                mPublishInputBar.attachEditText(mContentView, true, 800);
            }
        }, 200);
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        // Stores the WeChat share choice so the next time this screen opens, initView starts with
        // the same WeChat state.
        SystemPreferencesStore.getInstance().saveShowWechatShareOnPublic(getContext(), mShareWechat);
        if (mContentView != null) {
            KeyBoardUtils.hideSoftInput(getActivity(), mContentView);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseCommonAdapter(mImagesRecyclerAdapter);
    }

    private void initView() {
        mContentView = (EditText) findViewById(R.id.content);
        if (!TextUtils.isEmpty(mContent)) {
            mContentView.setText(mContent);
        }
        mImagesRecyclerView = (RecyclerView)findViewById(R.id.imgs_recycler_view);
        mImagesRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        mImagesRecyclerView.addItemDecoration(new ListDividerDecoration(getContext(), 0, R.drawable.item_decoration_h_8));
        mImagesRecyclerView.setItemAnimator(null);
        // Starts with no images; the footer "add" cell is still shown, since hasFootView is true
        // while fewer than nine images exist.
        mImagesRecyclerAdapter = new ImagesRecyclerAdapter(null);
        mImagesRecyclerView.setAdapter(mImagesRecyclerAdapter);
        mShareWechat = SystemPreferencesStore.getInstance().isShowWechatShareOnPublic(getContext());
        initShareButton();
    }

    private void initPublishInputBar() {
        // Same 1600 limit that publicPost checks again with EditTextUtil.calculateLength before
        // sending.
        EditTextUtil.autoLimitLength(mContentView, 1600);
        mPublishInputBar = (SimpleInputBar)findViewById(R.id.input_bar);
        mPublishInputBar.listenKeyBoard();
        mPublishInputBar.setPublishInputBarListener(new SimpleInputBar.PublishInputBarListener() {
            @Override
            public void onInputShowStatusChange(boolean isShow) {
                // Each time the keyboard shows, the editor is attached again, this time with false
                // as the second argument.
                if (isShow) {
                    mPublishInputBar.attachEditText(mContentView, false, 800);
                }
            }
        });
    }

    /**
     * Sets each button's icon and flag from the current state, then wires the toggles; a flag is
     * only turned on once the platform has a token or auth completes.
     */
    private void initShareButton() {
        mWechatBtn = (ImageView)findViewById(R.id.weichat);
        mWeiboBtn = (ImageView)findViewById(R.id.sina);
        mQZoneBtn = (ImageView)findViewById(R.id.qzone);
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

        // QZone sharing counts as ready with either a QZone token or a QQ token.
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
                // Without a usable WeChat client, a dialog is shown and the flag is left
                // unchanged.
                if (!getThirdShareModule().checkWechatClientValid()) {
                    new MaterialDialog.Builder(getActivity())
                            .title(PetStringUtil.getString(R.string.pet_text_1362))
                            .content(PetStringUtil.getString(R.string.pet_text_289))
                            .positiveText(PetStringUtil.getString(R.string.pet_text_136))
                            .show();
                } else {
                    if (mShareWechat) {
                        mWechatBtn.setBackgroundResource(R.drawable.icon_weichat_grey);
                        mShareWechat = false;
                    } else {
                        if (getThirdShareModule().checkWechatToken()) {
                            mWechatBtn.setBackgroundResource(R.drawable.icon_weichat_light);
                            mShareWechat = true;
                        } else {
                            // Without a token, the flag turns on only in onComplete; a failed or
                            // cancelled auth leaves the button grey and the flag false.
                            getThirdShareModule().wechatAuth(new OnAuthListener() {
                                @Override
                                public void onComplete(String token, String openId, long expireTime) {
                                    mWechatBtn.setBackgroundResource(R.drawable.icon_weichat_light);
                                    mShareWechat = true;
                                }

                                @Override
                                public void onFail(Throwable error) {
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
                if (mShareWeibo) {
                    mWeiboBtn.setBackgroundResource(R.drawable.icon_sina_weibo_grey);
                    mShareWeibo = false;
                } else {
                    if (getThirdShareModule().checkWeiboToken()) {
                        mWeiboBtn.setBackgroundResource(R.drawable.icon_sina_weibo_light);
                        mShareWeibo = true;
                    } else {
                        // As with WeChat, the Weibo flag turns on only when auth completes;
                        // failure and cancel leave it off.
                        getThirdShareModule().weiboAuth(new OnAuthListener() {
                            @Override
                            public void onComplete(String token, String openId, long expireTime) {
                                mWeiboBtn.setBackgroundResource(R.drawable.icon_sina_weibo_light);
                                mShareWeibo = true;
                            }

                            @Override
                            public void onFail(Throwable error) {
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
                if (mShareQZone) {
                    mQZoneBtn.setBackgroundResource(R.drawable.icon_qzone_grey);
                    mShareQZone = false;
                } else {
                    // Auth is needed only when neither a QZone nor a QQ token exists; otherwise
                    // the button lights at once.
                    if (!getThirdShareModule().checkQZoneToken() && !getThirdShareModule().checkQQToken()) {
                        getThirdShareModule().qZoneAuth(new OnAuthListener() {
                            @Override
                            public void onComplete(String token, String openId, long expireTime) {
                                mQZoneBtn.setBackgroundResource(R.drawable.icon_qzone_light);
                                mShareQZone = true;
                            }

                            @Override
                            public void onFail(Throwable error) {
                            }

                            @Override
                            public void onCancel() {
                            }
                        });
                    } else {
                        mQZoneBtn.setBackgroundResource(R.drawable.icon_qzone_light);
                        mShareQZone = true;
                    }
                }
            }
        });
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar)findViewById(R.id.titleBar);
        titleBar.setOnClickListener(null);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.moments_publish_title));
        titleBar.setRightView(PetStringUtil.getString(R.string.pet_text_779));

        titleBar.setLeftViewOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                // The back arrow follows the same rule as the system back key: confirm when there
                // are changes, otherwise finish.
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
                publicPost();
            }
        });
    }

    /**
     * The first image in the list, if any, is converted to a path with UriUtils and used as the
     * share picture; with no images each platform falls back to its logo image.
     */
    private void share(long momentsPostId) {
        String image = "";
        if (mImagesRecyclerAdapter != null && !mImagesRecyclerAdapter.getData().isEmpty()) {
            image = UriUtils.getFromMediaUri(getContext(), mImagesRecyclerAdapter.getData().get(0));
        }
        shareToWeibo(momentsPostId, mContentView.getText().toString().trim(), image);
    }

    /**
     * Starts the share chain; each step's callbacks pass control to the next enabled platform
     * whatever the outcome, so one platform failing does not stop the others. The content is cut
     * to 80 with EditTextUtil.limitString, and the post's web link and ThirdShareModule.WEIBO_NAME
     * are appended.
     */
    private void shareToWeibo(final long momentsPostId, final String content, final String image) {
        if (mShareWeibo) {
            getThirdShareModule().shareToWeibo(
                    EditTextUtil.limitString(content, 80, false)
                            + " " + WebUrlConfig.getMomentsPostWebUrl(momentsPostId, getLoginAccount().getUid(), WebUrlConfig.SHARE_FROM_WEIBO)
                            + ThirdShareModule.WEIBO_NAME,
                    TextUtils.isEmpty(image)?ThirdShareModule.LOGO_IMAGE_PATH_WEIBO:image, new ShareUtils.PlatformShareListener() {
                        @Override
                        public void onComplete(String platformName) {
                            // On success the chain moves to QZone, then WeChat; when neither is
                            // enabled, the toast shows pet_text_867.
                            if (mShareQZone) {
                                shareToQZone(momentsPostId, content, image);
                            } else if (mShareWechat) {
                                shareToWeiChatMoments(momentsPostId, content, image);
                            } else {
                                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_867));
                            }
                        }

                        @Override
                        public void onError(String platformName, Throwable t) {
                            // Same hand-off as onComplete; only when this was the last platform
                            // does the error toast pet_text_761 appear.
                            if (mShareQZone) {
                                shareToQZone(momentsPostId, content, image);
                            } else if (mShareWechat) {
                                shareToWeiChatMoments(momentsPostId, content, image);
                            } else {
                                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_761));
                            }
                        }

                        @Override
                        public void onCancel(String platformName) {
                            // A cancel moves on to the next platform but shows no toast if none is
                            // left.
                            if (mShareQZone) {
                                shareToQZone(momentsPostId, content, image);
                            } else if (mShareWechat) {
                                shareToWeiChatMoments(momentsPostId, content, image);
                            }
                        }
                    });
        } else if (mShareQZone) {
            shareToQZone(momentsPostId, content, image);
        } else if (mShareWechat) {
            shareToWeiChatMoments(momentsPostId, content, image);
        }
    }

    /**
     * Shares a blank title, content cut to 100 with EditTextUtil.limitString, the picture or
     * LOGO_IMAGE_PATH, and a link tagged SHARE_FROM_QZONE; any callback continues to WeChat when
     * that is enabled.
     */
    private void shareToQZone(final long momentsPostId, final String content, final String image) {
        getThirdShareModule().shareToQZone(
                " ",
                EditTextUtil.limitString(content, 100, false),
                TextUtils.isEmpty(image)?ThirdShareModule.LOGO_IMAGE_PATH:image,
                WebUrlConfig.getMomentsPostWebUrl(momentsPostId, getLoginAccount().getUid(), WebUrlConfig.SHARE_FROM_QZONE),
                true, new ShareUtils.PlatformShareListener() {
                    @Override
                    public void onComplete(String platformName) {
                        if (mShareWechat) {
                            shareToWeiChatMoments(momentsPostId, content, image);
                        } else {
                            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_867));
                        }
                    }

                    @Override
                    public void onError(String platformName, Throwable t) {
                        if (mShareWechat) {
                            shareToWeiChatMoments(momentsPostId, content, image);
                        } else if (t != null && t instanceof QQClientNotExistException) {
                            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.third_share_QQZone_QQClientNotExistException));
                        } else {
                            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_761));
                        }
                    }

                    @Override
                    public void onCancel(String platformName) {
                        if (mShareWechat) {
                            shareToWeiChatMoments(momentsPostId, content, image);
                        }
                    }
                });
    }

    /**
     * Final link of the chain: content cut to 60 with EditTextUtil.limitString, a blank
     * description and a link tagged SHARE_FROM_WECHAT_MONENTS; its callbacks only toast, since no
     * platform follows.
     */
    private void shareToWeiChatMoments(long momentsPostId, String content, String image) {
        getThirdShareModule().shareToWechatMoments(EditTextUtil.limitString(content, 60, false),
                " ",
                TextUtils.isEmpty(image)?ThirdShareModule.LOGO_IMAGE_PATH:image,
                WebUrlConfig.getMomentsPostWebUrl(momentsPostId, getLoginAccount().getUid(), WebUrlConfig.SHARE_FROM_WECHAT_MONENTS),
                4, new ShareUtils.PlatformShareListener() {

                    @Override
                    public void onComplete(String platformName) {
                        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_867));
                    }

                    @Override
                    public void onError(String platformName, Throwable t) {
                        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_761));
                    }

                    @Override
                    public void onCancel(String platformName) {
                    }
                });
    }

    /**
     * Checks the text, reports a statistics event, cancels any earlier request and publishes; on
     * success it starts the share chain, opens the new post's detail screen and finishes this one.
     */
    private void publicPost() {
        String content = mContentView.getText().toString().trim();

        // Length is counted after trimming; e.g. "  hi  " becomes "hi" with 2 characters and is
        // rejected, while "hello" with 5 passes.
        if (ValidationUtils.isEmptyOrNull(content) || content.length() < 5) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.moments_publish_less_tip));
            return;
        } else if (EditTextUtil.calculateLength(content, true) > 1600) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1424));
            return;
        }

        KeyBoardUtils.hideSoftInput(getActivity());
        Map<String, Object> params = new HashMap<>();
        // Statistics event 3021008 carries the number of attached images under the key "type".
        params.put("type", mImagesRecyclerAdapter.getDataCount());
        StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(3021008, params));
        cancelController(mLastController);
        MomentsController.getInstance().publicPost(getLoginAccount(), mMomentsId, StringUtils.filterSpace(content),
                new LinkedList<Uri>(mImagesRecyclerAdapter.getData()), new Listener<IdBean>() {
                    @Override
                    public void onStart(Controller controller) {
                        // Keeps the running request so a later publishPost call can cancel it, and
                        // blocks the screen with a progress dialog.
                        mLastController = controller;
                        getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_426), false);
                    }

                    @Override
                    public void onNext(Controller controller, IdBean result) {
                        getDialogModule().dismissDialog();
                        // share reads the share flags, the first image and the editor text before
                        // finish is called.
                        share(result.id);
                        MomentsPostDetailActivity.launch(getActivity(), mMomentsId, result.id, false);
                        MomentsPostPublishActivity.this.finish();
                    }

                    @Override
                    public void onError(Controller controller, ClientException error) {
                        // On failure the screen stays open with the text and images intact, so the
                        // user can retry.
                        getDialogModule().dismissDialog();
                        ToastUtils.show(getContext(), error.getDetail());
                        ServerLogUtils.e("Publish", "publish moments post fail", error);
                    }
                });
    }

    /**
     * Holds the chosen image Uris and draws them as square cells followed by an "add" footer cell.
     */
    private class ImagesRecyclerAdapter extends CommonRcvAdapter<Uri> {

        protected ImagesRecyclerAdapter(List<Uri> data) {
            super(data);
        }

        @Override
        public boolean hasFootView() {
            // The footer is hidden once nine images are chosen, the limit enforced everywhere
            // images are added.
            return getDataCount() < 9;
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            // The "add" cell: its click opens the camera/picker sheet, and its margins and icon
            // depend on whether any image exists yet.
            return new AdapterFootItem(getContext(), mImagesRecyclerView) {
                public SimpleDraweeView img;

                @Override
                public int getLayoutResId() {
                    return R.layout.moments_post_publish_list_item_image_item_add;
                }

                @Override
                public void onBindViews(View root) {
                    img = (SimpleDraweeView)root.findViewById(R.id.img);
                }

                @Override
                public void onSetViews() {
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
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)img.getLayoutParams();
                    // With no images the footer is the first cell, so it gets the 12dp left margin
                    // and the help_public_add_pet icon; otherwise it follows the images with a 4dp
                    // right margin and help_public_add_img2.
                    if (isDataEmpty()) {
                        params.leftMargin = ScreenUtils.dp2px(getContext(), 12);
                        params.rightMargin = 0;
                    } else {
                        params.leftMargin = 0;
                        params.rightMargin = ScreenUtils.dp2px(getContext(), 4);
                    }
                    img.setLayoutParams(params);

                    ImageRequest imageRequest = ImageRequestBuilder
                            .newBuilderWithResourceId(isDataEmpty()? R.drawable.help_public_add_pet:R.drawable.help_public_add_img2)
                            .setResizeOptions(new ResizeOptions(ScreenUtils.dp2px(getContext(), mImageSize), ScreenUtils.dp2px(getContext(), mImageSize)))
                            .build();
                    DraweeController controller = Fresco.newDraweeControllerBuilder().setImageRequest(imageRequest).setOldController(img.getController()).build();
                    img.setController(controller);
                }
            };
        }

        @Override
        public AdapterItem<Uri> onCreateItem(int itemViewType) {
            // One image cell; imagePath remembers the Uri path last loaded into it, so a rebind of
            // the same image skips reloading.
            return new AdapterItem<Uri>() {
                private SimpleDraweeView img;
                private ImageView delete;

                private String imagePath;

                @Override
                public int getLayoutResId() {
                    return R.layout.moments_post_publish_list_item_image_item;
                }

                @Override
                public void onBindViews(View root) {
                    super.onBindViews(root);
                    img = (SimpleDraweeView)root.findViewById(R.id.img);
                    delete = (ImageView)root.findViewById(R.id.delete);
                    img.setLayoutParams(new RelativeLayout.LayoutParams(mImageSize, mImageSize));
                }

                @Override
                public void onUpdateViews(Uri model, int position) {
                    super.onUpdateViews(model, position);
                    // A cell is laid out on every bind, as an image may come back at another
                    // position, and only reloaded when its Uri path changes. This avoids flicker
                    // when setData rebinds the same images.
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) img.getLayoutParams();
                    if (position == 0) {
                        // Only the first image gets the 12dp left margin, matching the footer's
                        // margin when it stands alone.
                        params.leftMargin = ScreenUtils.dp2px(getContext(), 12);
                        params.rightMargin = 0;
                    } else {
                        params.leftMargin = 0;
                        params.rightMargin = 0;
                    }
                    img.setLayoutParams(params);
                    if (imagePath == null || !imagePath.equals(model.getPath())) {
                        ImageRequest imageRequest = ImageRequestBuilder
                                .newBuilderWithSource(model)
                                .setResizeOptions(new ResizeOptions(ScreenUtils.dp2px(getContext(), mImageSize), ScreenUtils.dp2px(getContext(), mImageSize)))
                                .build();
                        DraweeController controller = Fresco.newDraweeControllerBuilder().setImageRequest(imageRequest).setOldController(img.getController()).build();
                        img.setController(controller);

                        imagePath = model.getPath();

                        delete.setVisibility(View.VISIBLE);
                        // The delete listener removes the bound Uri itself rather than a position.
                        // Because of the path check above, that listener is not rebuilt while the
                        // path stays the same, even if items before it are removed.
                        delete.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                List<Uri> uriList = ImagesRecyclerAdapter.this.getData();
                                // Removes by the Uri object, so removing a list's first match also
                                // removes duplicates one at a time, not by position; setData then
                                // redraws the list and brings the footer back when fewer than nine
                                // remain.
                                uriList.remove(model);
                                ImagesRecyclerAdapter.this.setData(uriList);
                            }
                        });
                    }
                }

                @Override
                public void onClickItem(Uri uri, int position) {
                    // Passes every Uri as a string together with the tapped position; the edited
                    // list comes back in onActivityResult under REQUEST_CODE_EDIT_IMAGES.
                    List<Uri> uriList = ImagesRecyclerAdapter.this.getData();
                    String[] uris = new String[uriList.size()];
                    for (int i = 0; i < uriList.size(); i++) {
                        uris[i] = uriList.get(i).toString();
                    }
                    ShowImagesActivity.launchToEdit(getActivity(), REQUEST_CODE_EDIT_IMAGES, uris, position);
                }

                @Override
                public void onLongClickItem(Uri uri, int position) {

                }
            };
        }

    }

    /**
     * Index 0 opens the camera and index 1 the multi-picker; their results arrive in onPickerImage
     * and onPickerImages below.
     */
    private void showChoiceImagesActionMenu() {
        mActionSheet = ActionSheet.createBuilder(this, getSupportFragmentManager())
                .setCancelButtonTitle(PetStringUtil.getString(R.string.pet_text_802))
                .setOtherButtonTitles(PetStringUtil.getString(R.string.pet_text_36),
                        PetStringUtil.getString(R.string.pet_text_614))
                .setCancelableOnTouchOutside(true)
                .setListener(new ActionSheet.ActionSheetListener() {
                    @Override
                    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
                    }

                    @Override
                    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                        if (index == 0) {
                            getPickerModule().launchSystemCameraToPictureForResult();
                        }else if (index == 1) {
                           // The current images are passed as the preselected set with a limit of
                           // nine, so the picker returns the whole new selection rather than only
                           // additions.
                           ArrayList<String> selected = new ArrayList<String>();
                            List<Uri> lists = mImagesRecyclerAdapter.getData();
                            for (Uri imageUri : lists) {
                                selected.add(imageUri.toString());
                            }
                            getPickerModule().launchMultilPickerForResult(9, selected);
                        }
                    }
                })
                .show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful edit result is used; a cancelled edit leaves the list as it was.
        if (requestCode == REQUEST_CODE_EDIT_IMAGES  && resultCode == Activity.RESULT_OK) {
            String[] uris = data.getStringArrayExtra("uris");
            if (uris != null) {
                List<Uri> imageUris = new ArrayList<>();
                for (String uri : uris) {
                    // Keeps at most the first nine Uris; e.g. eleven returned strings give nine
                    // images, and the rest are dropped.
                    if (imageUris.size() < 9) {
                        imageUris.add(UriUtils.parseUri(uri));
                    }
                }
                // Marks the draft as changed so leaving now asks for confirmation.
                isChooseImagse=true;
                mImagesRecyclerAdapter.setData(imageUris);
                // Scrolls to the last adapter position so the end of the list stays visible after
                // the list is replaced.
                mImagesRecyclerView.getLayoutManager().scrollToPosition(mImagesRecyclerAdapter.getItemCount() - 1);
            }
        }
    }

    @Override
    public void onPickerImages(List<Uri> photoUris) {
        if (photoUris != null) {
            List<Uri> imageUris = new ArrayList<>();
            for (Uri uri : photoUris) {
                if (imageUris.size() < 9) {
                    imageUris.add(uri);
                }
            }
            mImagesRecyclerAdapter.setData(imageUris);
            mImagesRecyclerView.getLayoutManager().scrollToPosition(mImagesRecyclerAdapter.getItemCount() - 1);
        }
    }

    @Override
    public void onPickerImage(Uri photoUri) {
        // A camera shot is appended only while fewer than nine images exist; otherwise it is
        // dropped without a message.
        if (photoUri != null && mImagesRecyclerAdapter.getDataCount() < 9) {
            mImagesRecyclerAdapter.addData(photoUri);
            mImagesRecyclerView.getLayoutManager().scrollToPosition(mImagesRecyclerAdapter.getItemCount() - 1);
        }
    }

    @Override
    public void onBackPressed() {
        // Back is handled in order: close an open action sheet, let the input bar take the key,
        // confirm if there are changes, and only then leave.
        if (mActionSheet != null && !mActionSheet.ismDismissed()) {
            mActionSheet.dismiss();
        } else if (mPublishInputBar.onBackKeyDown()) {
            /* the input bar consumed the back key */
        } else {
            if (isChange()) {
                showDialog();
            } else {
                super.onBackPressed();
            }
        }
    }

    /**
     * True when the input bar reports edited text or the edit screen has returned images; images
     * added only through the camera or picker do not set isChooseImagse.
     */
    private boolean isChange() {
        return mPublishInputBar.isEditContent()
                        || isChooseImagse;
    }

    /**
     * The positive button finishes without saving anything; the negative button has no callback,
     * so the screen stays open.
     */
    private void showDialog() {
        getDialogModule().showTwoButtonDialog(
                PetStringUtil.getString(R.string.pet_text_1201),
                PetStringUtil.getString(R.string.pet_text_136),
                PetStringUtil.getString(R.string.pet_text_802),
                new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        finish();
                    }
                },
                null);
    }
}
