/*
 * Loads one photo, either from a file URI or from a sticky CreateImageEvent matched by a long key,
 * and shows it in two image views. The user can apply a GPUImage filter on a background thread,
 * blend it with a seek bar, and overlay stickers and text bubbles as StickerView children of
 * mFilterLayout. On save, an untouched photo is passed on as is, or saved once if it came as a
 * bitmap. Otherwise the square layout is rendered, scaled to the source size, merged onto it and
 * written to the image cache. The share-publish screen then opens, and a RESULT_OK from it is
 * passed back to the caller. onCreate picks a layout by screen height and wires the views;
 * onPostCreate adds the filter, sticker and bubble fragments, which the option-view helpers need.
 */
package callara.client.android.media.photo.inside;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.afollestad.materialdialogs.MaterialDialog;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.StickerBean;
import callara.client.android.library.bean.StickerGroupBean;
import callara.client.android.library.controller.PictureController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.entity.Bubble;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.media.photo.event.CreateImageEvent;
import callara.client.android.media.photo.fragment.BubblesFragment;
import callara.client.android.media.photo.fragment.FiltersFragment;
import callara.client.android.media.photo.fragment.PrettifyToolsFragment;
import callara.client.android.media.photo.fragment.StickerGroupsFragment;
import callara.client.android.media.photo.fragment.StickersGroupInfoLayout;
import callara.client.android.media.photo.singlefinger.StickerView;
import callara.client.android.media.photo.widget.InputBarView;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.ui.shares.SharePublishActivity;
import callara.client.android.uilibrary.dialog.DialogUtils;
import callara.client.android.uilibrary.title.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.BitmapUtils;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.StringUtils;
import callara.client.android.utils.java.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import yourpet.client.android.R;
import yourpet.client.android.corelibrary.EventBusUtil;

/**
 * 图片加工界面
 */
public class PhotoPrettifyActivity extends PetstarActivity implements PrettifyToolsFragment.PrettifyToolsFragmentListener, StickerGroupsFragment.StickerGroupsFragmentListener, FiltersFragment.FiltersFragmentListener, BubblesFragment.BubblesFragmentListener, StickersGroupInfoLayout.StickerGroupInfoFragmentListener, StickerView.OnStickerListener {
    /**
     * Request code for the share-publish screen; onActivityResult finishes this screen only for a
     * RESULT_OK carrying this code.
     */
    private static final int REQUEST_CODE_SHARE = 0xfb00;
    private TitleBar mTitleBar;
    private ViewFlipper mToolsOrContentViewFlipper;
    private ViewFlipper mContentViewFlipper;
    private RelativeLayout mSquareLayout;
    private ImageView mBackgroundView;
    private ImageView mImageView;
    private RelativeLayout mFilterLayout;
    private RelativeLayout mOptionLayout;
    private SeekBar mSeekBar;
    private TextView mSeekProgressTextView;
    private InputBarView mInputBarView;
    private StickersGroupInfoLayout mPanelLayout;
    /**
     * Placed stickers; together with mBubbleViews these are the StickerView children added to
     * mFilterLayout, and saveImage composes a new image when either list is non-empty.
     */
    private ArrayList<StickerView> mStickerViews = new ArrayList<StickerView>();
    /**
     * Placed bubbles, kept apart from stickers so onDelete can tell which list a removed view
     * belongs to.
     */
    private ArrayList<StickerView> mBubbleViews = new ArrayList<StickerView>();

    private FiltersFragment mFiltersFragment;
    private StickerGroupsFragment mStickerGroupsFragment;
    private BubblesFragment mBubblesFragment;
    /**
     * Set only when the launching URI's path passes FileUtils.checkFile; when non-null the photo
     * is read from this file and the event bus is never registered.
     */
    private File mBitmapFile;
    /**
     * Key from the "eventKey" extra, -1 when absent; only a CreateImageEvent carrying the same key
     * supplies the photo.
     */
    private long mBitmapKey;
    /**
     * Unfiltered source bitmap; mBackgroundView always shows it, since only mImageView is given
     * filtered results.
     */
    private Bitmap mBitmap;
    /**
     * Holds a filter result only when it differs from mBitmap, so null means no filter is in
     * effect and saveImage can skip composing.
     */
    private Bitmap mFilteredBitmap;
    /**
     * Sticker and bubble bitmaps keyed by sticker image or bubble icon path, so picking the same
     * item again reuses one bitmap; all are recycled in onDestroy.
     */
    private Map<String, Bitmap> mBitmaps = new HashMap<String, Bitmap>();
    /**
     * The zoom, delete, flip and input controller icons below are decoded lazily by
     * initControllerButtonBitmap and shared by every StickerView.
     */
    private Bitmap mZoomBitmap;
    private Bitmap mDeleteBitmap;
    private Bitmap mFlipBitmap;
    private Bitmap mInputBitmap;
    private DialogUtils mDialogUtils;
    /**
     * True when the screen leaves at least 153dp below the square area and title bar; selects the
     * layout and is passed to every fragment.
     */
    private boolean isHighScreenMode;

    /**
     * Starts the editor with an event key; the bitmap must arrive as a sticky CreateImageEvent
     * posted with the same key, and "params" is forwarded to the share screen.
     */
    public static void launchToShareForResult(Activity activity, long key, int requestCode, Bundle params) {
        Intent intent = new Intent(activity, PhotoPrettifyActivity.class).putExtra("eventKey", key).putExtra("params", params);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Starts the editor with a URI whose path is read as a local file in onCreate.
     */
    public static void launchToShareForResult(Activity activity, Uri uri, int requestCode, Bundle params) {
        Intent intent = new Intent(activity, PhotoPrettifyActivity.class).putExtra("data", uri).putExtra("params", params);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // At least one source is needed: a missing key reads as -1, so with no URI either the
        // screen finishes before any view is set up.
        Uri uri = getIntent().getParcelableExtra("data");
        mBitmapKey = getIntent().getLongExtra("eventKey", -1L);
        if (mBitmapKey < 0 && uri == null) {
            finish();
        } else {
            mDialogUtils = new DialogUtils();
            if (uri != null) {
                // Only the URI's path is used, so a URI that does not point to a local file leaves
                // mBitmapFile null and the event path is taken.
                File file = new File(uri.getPath());
                if (FileUtils.checkFile(file)) {
                    mBitmapFile = file;
                }
            }

            float width = getResources().getDisplayMetrics().widthPixels;
            float height = getResources().getDisplayMetrics().heightPixels;
            // Height left after a width-by-width square and the title bar; e.g. 1920 - 1080 - 144
            // = 696px, against 153dp = 459px at density 3, giving the high-screen layout.
            float h = height - width - TitleBar.getTitleBarHeight(getContext());
            float t = ScreenUtils.dp2px(getContext(), 153);

            if (!(h >= t)) {
                isHighScreenMode = false;
                setContentView(R.layout.activity_prettify_photo_low_screen);
                // Only the low-screen layout has the tools/content switcher; in high-screen mode
                // this field stays null, which is why every use checks it first.
                mToolsOrContentViewFlipper = (ViewFlipper) findViewById(R.id.prettify_tools_content_switcher);
            } else {
                isHighScreenMode = true;
                setContentView(R.layout.activity_prettify_photo_high_screen);
            }
            mContentViewFlipper = (ViewFlipper) findViewById(R.id.prettify_content_switcher);
            mSquareLayout = (RelativeLayout)findViewById(R.id.squareLayout);
            mFilterLayout = (RelativeLayout)findViewById(R.id.filter_layout);
            mOptionLayout = (RelativeLayout)findViewById(R.id.option_layout);
            // The seek bar and its text live inside the option layout, so they are looked up
            // there.
            mSeekBar = (SeekBar) mOptionLayout.findViewById(R.id.seek_bar);
            mSeekProgressTextView = (TextView) mOptionLayout.findViewById(R.id.seek_progress_text);

            mInputBarView = (InputBarView)findViewById(R.id.inputbar);
            // The full-screen input mask is shown only while the input method is up; tapping it
            // hides the input bar.
            mInputBarView.setInputBarListener(new InputBarView.InputBarListener() {
                @Override
                public void onShowInputMethod() {
                    findViewById(R.id.input_mask).setVisibility(View.VISIBLE);
                }

                @Override
                public void onHideInputMethod() {
                    findViewById(R.id.input_mask).setVisibility(View.GONE);
                }
            });

            // A tap on empty space in the filter layout takes focus off every sticker and bubble.
            mFilterLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClickNotFast(View v) {
                    onChoiceStickerView(null);
                }
            });

            // The sliding panel reports back through StickerGroupInfoFragmentListener, so
            // onCloseStickersPannel can hide it.
            mPanelLayout = (StickersGroupInfoLayout)findViewById(R.id.sliding_layout);
            mPanelLayout.setStickersFragmentListener(this);
            mPanelLayout.setPanelHeight(findViewById(R.id.prettify_content_switcher).getMeasuredHeight());

            findViewById(R.id.input_mask).setOnClickListener(new OnClickListener() {
                @Override
                public void onClickNotFast(View v) {
                    mInputBarView.hideAll();
                }
            });

            // Order matters: initOption needs the layouts and seek bar found above, and eventImage
            // needs the image views from initImageView.
            initImageView();
            initOption();
            eventImage();
            initTitleBarWH();
            initPrettifyToolsFragmentWH();

            initStickerPannelFragmentMarginBottom();
        }
    }

    @Override
    protected void onPostCreate() {
        super.onPostCreate();
        // mFiltersFragment is first assigned here; showFilterView, showOptionView and
        // hideOptionView dereference it, so they may only run after this point.
        mFiltersFragment = FiltersFragment.newInstance(isHighScreenMode);
        mFiltersFragment.setFiltersFragmentListener(this);
        getSupportFragmentManager().beginTransaction().replace(R.id.prettify_content_tab1, mFiltersFragment).commitAllowingStateLoss();

        mStickerGroupsFragment = StickerGroupsFragment.newInstance(isHighScreenMode);
        mStickerGroupsFragment.setStickersFragmentListener(this);
        getSupportFragmentManager().beginTransaction().replace(R.id.prettify_content_tab2, mStickerGroupsFragment).commitAllowingStateLoss();

        mBubblesFragment = BubblesFragment.newInstance(isHighScreenMode);
        mBubblesFragment.setBubblesFragmentListener(this);
        getSupportFragmentManager().beginTransaction().replace(R.id.prettify_content_tab3, mBubblesFragment).commitAllowingStateLoss();

        // The high-screen layout opens straight on the filter list; the low-screen layout starts
        // on whatever its switcher shows first.
        if (isHighScreenMode) {
            onClickFilters();
        }
    }

    private void initImageView() {
        mBackgroundView = (ImageView)findViewById(R.id.background);
        mImageView = (ImageView)findViewById(R.id.imageView);
    }

    /**
     * Sets up press-and-hold comparison on the filter layout and seek-bar blending of the filtered
     * image.
     */
    public void initOption() {
        mFilterLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    showFilterView();
                }
                // Returning false lets the touch go on to the click and long-click listeners, so
                // hold, release and tap all still work.
                return false;
            }
        });
        // A long press hides the filter and option layouts; releasing restores them through the
        // ACTION_UP branch above.
        mFilterLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showBackgroundView();
                return false;
            }
        });
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress is used as a percentage of mImageView's alpha: 100 gives full opacity
                // and 40 gives 0.4, letting what lies behind the view show through.
                mImageView.setAlpha(progress / 100F);
                // Shown only while the thumb is dragged, e.g. "+40".
                mSeekProgressTextView.setText(String.format("+%d", progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                mSeekProgressTextView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mSeekProgressTextView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Leaves mBackgroundView, which holds the unfiltered bitmap, without the filter and option
     * layers.
     */
    private void showBackgroundView() {
        mFilterLayout.setVisibility(View.GONE);
        mOptionLayout.setVisibility(View.GONE);
    }

    private void showFilterView() {
        mFilterLayout.setVisibility(View.VISIBLE);
        // The option bar comes back only if the filters fragment still has its option flag set, so
        // releasing a hold never opens a bar that was closed.
        if (mFiltersFragment.isOption()) {
            mOptionLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The option flag is stored in the filters fragment so showFilterView and the fragment agree
     * on whether the bar is open.
     */
    private void showOptionView() {
        mFiltersFragment.setIsOption(true);
        mOptionLayout.setVisibility(View.VISIBLE);
        mSeekBar.requestFocus();
    }

    private void hideOptionView() {
        mFiltersFragment.setIsOption(false);
        mOptionLayout.setVisibility(View.GONE);
    }

    /**
     * Chooses the image source: the sticky event bus when no file was resolved, otherwise loading
     * the file through PictureController.
     */
    private void eventImage() {
        if (mBitmapFile == null) {
            // Sticky registration delivers a CreateImageEvent even if it was posted before this
            // screen was created.
            EventBusUtil.getInstance().getCommonEventBus().register(this);
        } else {
            PictureController.getInstance().rotationPicReturnBitmap(getLoginAccount(), mBitmapFile, new Listener<Bitmap>() {
                @Override
                public void onNext(Controller controller, Bitmap result) {
                    mBitmap = result;
                    mImageView.setImageBitmap(mBitmap);
                    mBackgroundView.setImageBitmap(mBitmap);
                    System.gc();
                }
            });
        }
    }

    /**
     * Runs on the main thread so the image views can be set directly.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onCreateImageEvent(CreateImageEvent event) {
        // Events for other keys are ignored; a matching event with no bitmap closes the screen.
        if (event.eventKey == mBitmapKey) {
            if (event.bitmap == null) {
                finish();
            } else {
                // The bitmap is cloned and the event's own copy recycled, so this screen owns
                // mBitmap and no other holder of the event can use that bitmap afterwards.
                mBitmap = BitmapUtils.cloneBitmap(event.bitmap);
                mImageView.setImageBitmap(mBitmap);
                mBackgroundView.setImageBitmap(mBitmap);
                event.bitmap.recycle();
                System.gc();
            }
        }
    }

    /**
     * Stops receiving CreateImageEvent once the screen is released.
     */
    @Override
    protected void onRelease() {
        super.onRelease();
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
    }

    /**
     * Releases the fragments and input bar, then recycles every bitmap this screen owns on a
     * background thread, including cached sticker and bubble bitmaps and the shared controller
     * icons.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mFiltersFragment != null) {
            mFiltersFragment.release();
        }
        if (mStickerGroupsFragment != null) {
            mStickerGroupsFragment.release();
        }
        if (mBubblesFragment != null) {
            mBubblesFragment.release();
        }
        if (mInputBarView != null) {
            mInputBarView.release();
        }
        runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                if (mBitmap != null && !mBitmap.isRecycled()) {
                    mBitmap.recycle();
                    mBitmap = null;
                }
                if (mFilteredBitmap != null && !mFilteredBitmap.isRecycled()) {
                    mFilteredBitmap.recycle();
                    mFilteredBitmap = null;
                }
                Set<String> keys = mBitmaps.keySet();
                for (String key : keys) {
                    Bitmap bm = mBitmaps.get(key);
                    if (bm != null && !bm.isRecycled()) {
                        bm.recycle();
                    }
                }
                if (mDeleteBitmap != null && !mDeleteBitmap.isRecycled()) {
                    mDeleteBitmap.recycle();
                    mDeleteBitmap = null;
                }
                if (mFlipBitmap != null && !mFlipBitmap.isRecycled()) {
                    mFlipBitmap.recycle();
                    mFlipBitmap = null;
                }
                if (mZoomBitmap != null && !mZoomBitmap.isRecycled()) {
                    mZoomBitmap.recycle();
                    mZoomBitmap = null;
                }
                if (mInputBitmap != null && !mInputBitmap.isRecycled()) {
                    mInputBitmap.recycle();
                    mInputBitmap = null;
                }
                System.gc();
            }
        });
    }

    /**
     * Right button closes the option bar and starts saveImage; left button asks for confirmation
     * before leaving, like onBackPressed.
     */
    private void initTitleBarWH() {
        mTitleBar = (TitleBar)findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleViewIsGone();
        mTitleBar.setRightView(PetStringUtil.getString(R.string.pet_text_1024));
        mTitleBar.setRightViewOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View view) {
                hideOptionView();
                saveImage();
            }
        });

        mTitleBar.setLeftViewOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View view) {
                new MaterialDialog.Builder(getActivity())
                        .content(PetStringUtil.getString(R.string.pet_text_604))
                        .positiveText(PetStringUtil.getString(R.string.pet_text_136))
                        .negativeText(PetStringUtil.getString(R.string.pet_text_802))
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                finish();
                            }
                        }).show();
            }
        });
    }

    /**
     * Does not call super, so back never closes the screen directly; only the dialog's positive
     * button calls finish.
     */
    @Override
    public void onBackPressed() {
        new MaterialDialog.Builder(getActivity())
                .content(PetStringUtil.getString(R.string.pet_text_604))
                .positiveText(PetStringUtil.getString(R.string.pet_text_136))
                .negativeText(PetStringUtil.getString(R.string.pet_text_802))
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        finish();
                    }
                }).show();
    }

    /**
     * Dismisses any progress dialog first; mDialogUtils is null when onCreate finished early for
     * lack of a source.
     */
    @Override
    public void finish() {
        if (mDialogUtils != null) {
            mDialogUtils.dismissDialog(getActivity());
        }
        super.finish();
    }

    /**
     * Adds the tools fragment; it reports tool choices through PrettifyToolsFragmentListener.
     */
    private void initPrettifyToolsFragmentWH() {
        PrettifyToolsFragment prettifyToolsFragment =  PrettifyToolsFragment.newInstance(isHighScreenMode);
        prettifyToolsFragment.setPrettifyToolsFragmentListener(this);
        getSupportFragmentManager().beginTransaction().replace(R.id.prettify_tools_fragment, prettifyToolsFragment).commitAllowingStateLoss();
    }

    /**
     * Low-screen layout gets no margin under the sticker-group content; high-screen gives it a
     * bottom margin of the height_48 dimension.
     */
    private void initStickerPannelFragmentMarginBottom() {
        if (isHighScreenMode == false) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) findViewById(R.id.prettify_tools_sticker_group_info_content).getLayoutParams();
            params.setMargins(0, 0, 0, 0);
            findViewById(R.id.prettify_tools_sticker_group_info_content).setLayoutParams(params);
        } else {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) findViewById(R.id.prettify_tools_sticker_group_info_content).getLayoutParams();
            params.setMargins(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.height_48));
            findViewById(R.id.prettify_tools_sticker_group_info_content).setLayoutParams(params);
        }
    }

    /**
     * Each tool choice closes the option bar and sticker panel, flips the low-screen switcher to
     * its content side, and selects content child 0, 1 or 2 for filters, stickers or bubbles.
     */
    @Override
    public void onClickFilters() {
        hideOptionView();
        onCloseStickersPannel();
        if (mToolsOrContentViewFlipper != null) {
            mToolsOrContentViewFlipper.setDisplayedChild(1);
        }
        mContentViewFlipper.setDisplayedChild(0);
    }

    @Override
    public void onClickStickers() {
        hideOptionView();
        onCloseStickersPannel();
        if (mToolsOrContentViewFlipper != null) {
            mToolsOrContentViewFlipper.setDisplayedChild(1);
        }
        mContentViewFlipper.setDisplayedChild(1);
    }

    @Override
    public void onClickBubbles() {
        hideOptionView();
        onCloseStickersPannel();
        if (mToolsOrContentViewFlipper != null) {
            mToolsOrContentViewFlipper.setDisplayedChild(1);
        }
        mContentViewFlipper.setDisplayedChild(2);
    }

    @Override
    public void onClickTags() {

    }

    /**
     * HIDDEN removes the sliding panel entirely rather than collapsing it to its panel height.
     */
    @Override
    public void onCloseStickersPannel() {
        mPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
    }

    /**
     * Each icon is decoded only when missing or recycled, so every StickerView shares the same
     * four bitmaps.
     */
    private void initControllerButtonBitmap() {
        if (mZoomBitmap == null || mZoomBitmap.isRecycled()) {
            mZoomBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.controller_zoom);
        }
        if (mDeleteBitmap == null || mDeleteBitmap.isRecycled()) {
            mDeleteBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.controller_close);
        }
        if (mFlipBitmap == null || mFlipBitmap.isRecycled()) {
            mFlipBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.controller_flip);
        }
        if (mInputBitmap == null || mInputBitmap.isRecycled()) {
            mInputBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.controller_input);
        }
    }

    @Override
    public void onChoiceSticker(final StickerBean stickerBean) {
        // The sticker's image string is both the cache key and what downloadPicToBitmap fetches on
        // a cache miss.
        Bitmap bitmap = mBitmaps.get(stickerBean.image);
        if (bitmap == null || bitmap.isRecycled()) {
            PictureController.getInstance().downloadPicToBitmap(getLoginAccount(), stickerBean.image, new Listener<Bitmap>() {
                @Override
                public void onNext(Controller controller, Bitmap bitmap) {
                    mBitmaps.put(stickerBean.image, bitmap);
                    setupSticker(bitmap);
                }
            });
        } else {
            setupSticker(bitmap);
        }
    }

    /**
     * Builds a StickerView around a bitmap, adds it over the photo, sizes it, fades it in and
     * gives it focus.
     */
    private void setupSticker(Bitmap bitmap) {
        final StickerView stickerView = new StickerView(getActivity());
        initControllerButtonBitmap();
        stickerView.initControllerButton(mZoomBitmap, mDeleteBitmap, mFlipBitmap, mInputBitmap);
        stickerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // A plain sticker carries no text: text is null and colour, stroke and the four insets are
        // zero.
        stickerView.setWaterMark(bitmap, null, 0, 0, 0, 0, 0, 0, 0);
        // Stickers hide the input controller; setupBubble does not call this.
        stickerView.setShowInputController(false);
        stickerView.setOnStickerListener(this);
        mFilterLayout.addView(stickerView);

        float bitmapWidth = bitmap.getWidth();
        // Targets half the screen width but never enlarges: on a 1080px screen an 800px sticker
        // gets 540 / 800 = 0.675, while a 300px one gets 1.8, capped to 1.
        float scale = getResources().getDisplayMetrics().widthPixels/2F / bitmapWidth;
        stickerView.zoom(Math.min(1F, scale));

        ObjectAnimator.ofFloat(stickerView, "alpha", 0F, 1F).start();

        // Added to the list before focus is assigned, so onChoiceStickerView sees the new view
        // alongside the others.
        mStickerViews.add(stickerView);
        onChoiceStickerView(stickerView);
    }

    /**
     * Resets alpha and seek bar to full and closes the option bar, then renders the filter on a
     * background thread and swaps the result in on the UI thread.
     */
    @Override
    public void onChoiceFilter(final GPUImageFilter filter) {
        mImageView.setAlpha(1F);
        mSeekBar.setProgress(100);
        hideOptionView();

        runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mBitmap != null && !mBitmap.isRecycled()) {
                        Bitmap bmp;
                        // A null filter means the original: mBitmap is shown again, and the swap
                        // below leaves mFilteredBitmap null.
                        if (filter != null) {
                            GPUImage gpuImage = new GPUImage(getContext());
                            gpuImage.setImage(mBitmap);
                            gpuImage.setFilter(filter);
                            bmp = gpuImage.getBitmapWithFilterApplied();
                            // Frees the image GPUImage holds once the filtered bitmap has been
                            // read back.
                            gpuImage.deleteImage();
                        } else {
                            bmp = mBitmap;
                        }

                        final Bitmap finalBmp = bmp;

                        // Posting through mImageView runs the swap on the UI thread that owns the
                        // view.
                        mImageView.post(new Runnable() {
                            @Override
                            public void run() {
                                mImageView.setImageBitmap(finalBmp);
                                // The old result is recycled only after the view has switched to
                                // the new bitmap, so the view never draws a recycled bitmap.
                                if (mFilteredBitmap != null && !mFilteredBitmap.isRecycled()) {
                                    mFilteredBitmap.recycle();
                                    mFilteredBitmap = null;
                                }
                                // mBitmap must never be stored here, or a later filter choice
                                // would recycle the source photo.
                                if (finalBmp != mBitmap) {
                                    mFilteredBitmap = finalBmp;
                                }
                                System.gc();
                            }
                        });
                    }
                } catch (Exception e) {
                    // On any failure the previous image stays on screen.
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onOptionFilter(boolean isOption) {
        if (isOption) {
            showOptionView();
        } else {
            hideOptionView();
        }
    }

    /**
     * Fills the sliding panel with the chosen group, keyed by its id.
     */
    @Override
    public void onChoiceStickerGroup(StickerGroupBean stickerGroup) {
        mPanelLayout.setUp(stickerGroup.id, stickerGroup);
    }

    @Override
    public void onChoiceBubble(final Bubble bubble) {
        // The bubble's icon name is treated as a file path and is also the cache key.
        Bitmap bitmap = mBitmaps.get(bubble.iconName);
        if (bitmap == null || bitmap.isRecycled()) {
            PictureController.getInstance().rotationPicReturnBitmap(getLoginAccount(), new File(bubble.iconName), new Listener<Bitmap>() {
                @Override
                public void onNext(Controller controller, Bitmap bitmap) {
                    mBitmaps.put(bubble.iconName, bitmap);
                    setupBubble(bubble, bitmap);
                }
            });
        } else {
            setupBubble(bubble, bitmap);
        }
    }

    /**
     * Like setupSticker, but the bubble keeps its text controls and draws default text with the
     * bubble's colours and insets.
     */
    private void setupBubble(Bubble bubble, Bitmap bitmap) {
        final StickerView stickerView = new StickerView(getActivity());
        initControllerButtonBitmap();
        stickerView.initControllerButton(mZoomBitmap, mDeleteBitmap, mFlipBitmap, mInputBitmap);
        stickerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Empty colour strings become 0; otherwise Color.parseColor must accept them, and
        // edgeInsets needs at least four entries, read as indices 0 to 3.
        stickerView.setWaterMark(bitmap, PetStringUtil.getString(R.string.pet_text_1100), StringUtils.isNotEmpty(bubble.textColor) ? Color.parseColor(bubble.textColor) : 0, bubble.strokeWidth, StringUtils.isNotEmpty(bubble.strokeColor) ? Color.parseColor(bubble.strokeColor) : 0, bubble.edgeInsets.get(0), bubble.edgeInsets.get(1), bubble.edgeInsets.get(2), bubble.edgeInsets.get(3));
        stickerView.setOnStickerListener(this);
        mFilterLayout.addView(stickerView);

        float bitmapWidth = bitmap.getWidth();
        float scale = getResources().getDisplayMetrics().widthPixels/2F / bitmapWidth;
        stickerView.zoom(Math.min(1F, scale));

        ObjectAnimator.ofFloat(stickerView, "alpha", 0F, 1F).start();

        mBubbleViews.add(stickerView);
        onChoiceStickerView(stickerView);
    }

    /**
     * Gives focus to view and makes every other sticker and bubble unfocusable; null clears focus
     * from all of them.
     */
    public void onChoiceStickerView(StickerView view) {
        if (view != null) {
            view.setFocusable(true);
            view.requestFocus();
        }

        for (StickerView v : mStickerViews) {
            if (v != view) {
                v.setFocusable(false);
            }
        }
        for (StickerView v : mBubbleViews) {
            if (v != view) {
                v.setFocusable(false);
            }
        }
    }

    /**
     * The close callbacks flip the low-screen switcher back to the tools side and do nothing in
     * high-screen mode.
     */
    @Override
    public void onCloseFilters() {
        if (mToolsOrContentViewFlipper != null) {
            mToolsOrContentViewFlipper.setDisplayedChild(0);
        }
    }

    @Override
    public void onCloseStickers() {
        if (mToolsOrContentViewFlipper != null) {
            mToolsOrContentViewFlipper.setDisplayedChild(0);
        }
    }

    @Override
    public void onCloseBubbles() {
        if (mToolsOrContentViewFlipper != null) {
            mToolsOrContentViewFlipper.setDisplayedChild(0);
        }
    }

    @Override
    public void onTouch(StickerView view) {
        onChoiceStickerView(view);
        // The touched view is moved to the top of mFilterLayout's drawing order.
        view.bringToFront();
    }

    /**
     * Removes the view from mFilterLayout and from whichever list holds it.
     */
    @Override
    public void onDelete(StickerView view) {
        if (mStickerViews.contains(view)) {
            mFilterLayout.removeView(view);
            mStickerViews.remove(view);
        } else if (mBubbleViews.contains(view)) {
            mFilterLayout.removeView(view);
            mBubbleViews.remove(view);
        }
        // Each pass focuses one StickerView and unfocuses the rest, so after the loop the last
        // StickerView child holds focus; with none left nothing changes.
        int count = mFilterLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            View v = mFilterLayout.getChildAt(i);
            if (v != null && v instanceof StickerView) {
                onChoiceStickerView((StickerView)v);
            }
        }
    }

    /**
     * Opens the input bar bound to the bubble whose input control was tapped.
     */
    @Override
    public void onInput(StickerView view) {
        mInputBarView.showInput(view);
    }

    /**
     * Picks the cheapest save: passes an untouched file straight to sharing, saves an untouched
     * event bitmap once, or composes overlays and filter into a new file.
     */
    private void saveImage() {
        // No filter and no overlays means the photo is unchanged; a filter reset to none also
        // lands here, since mFilteredBitmap is then null.
        if (mFilteredBitmap == null && mStickerViews.isEmpty() && mBubbleViews.isEmpty()) {
            if (mBitmapFile != null) {
                SharePublishActivity.launchForResult(getActivity(), Uri.fromFile(mBitmapFile), REQUEST_CODE_SHARE, getIntent().getBundleExtra("params"));
            } else if (mBitmap != null) {
                // Names the file after nanoTime, like getPhotoFilename.
                String fileName = System.nanoTime() + ".jpg";
                PictureController.getInstance().savePicToFile(getLoginAccount(), fileName, mBitmap, false, new Listener<File>() {

                    @Override
                    public void onStart(Controller controller) {
                        mDialogUtils.showProgressDialog(getActivity(), PetStringUtil.getString(R.string.dialog_waitting_3), false);
                    }

                    @Override
                    public void onNext(Controller controller, File result) {
                        mDialogUtils.dismissDialog(getActivity());
                        SharePublishActivity.launchForResult(getActivity(), Uri.fromFile(result), REQUEST_CODE_SHARE, getIntent().getBundleExtra("params"));
                    }

                    @Override
                    public void onError(Controller controller, ClientException error) {
                        mDialogUtils.dismissDialog(getActivity());
                        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1245));
                    }
                });
            }
        } else {
            mDialogUtils.showProgressDialog(getActivity(), PetStringUtil.getString(R.string.dialog_waitting_3), false);
            // Focus is cleared from every sticker and bubble before the layout is rendered into
            // the saved image.
            onChoiceStickerView(null);
            runOnBackgroundThread(new MyImageRunnable());
        }
    }

    /**
     * Saved compositions go to the account's image-process cache directory.
     */
    private File getPhotoPath() {
        return new File(getLoginAccount().getFileStoreManager().getImageProcessCacheDir(), getPhotoFilename());
    }

    /**
     * nanoTime gives a distinct name for each save within the running process.
     */
    private String getPhotoFilename() {
        return System.nanoTime() + ".jpg";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful share closes the editor and reports RESULT_OK; any other result leaves
        // the user editing.
        if (requestCode == REQUEST_CODE_SHARE && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Composes the final image off the UI thread and reports success or failure back on the UI
     * thread.
     */
    private class MyImageRunnable implements Runnable {
        @Override
        public void run() {
            Bitmap newBitmap = null ;
            Bitmap foreground = null;
            Bitmap foregroundZoomed = null;
            try  {
                Bitmap bitmap;
                // Uses the filtered result when one is live, otherwise the source photo.
                if (mFilteredBitmap != null && !mFilteredBitmap.isRecycled()) {
                    bitmap = mFilteredBitmap;
                } else {
                    bitmap = mBitmap;
                }
                /*******************一次性合成*******************/
                foreground = BitmapUtils.getViewBitmap(mSquareLayout);
                // The rendered layout is scaled to the source's exact size, e.g. 1080x1080 up to
                // 3000x3000, so it lines up pixel for pixel when merged.
                foregroundZoomed = BitmapUtils.zoomBitmap(foreground, bitmap.getWidth(), bitmap.getHeight());
                // toConformBitmap combines the source with the scaled layout into newBitmap, which
                // saveBitmap writes below.
                newBitmap = BitmapUtils.toConformBitmap(bitmap, foregroundZoomed);
                /*****************保存并退出******************/
                final File savePath = getPhotoPath();
                BitmapUtils.saveBitmap(savePath, newBitmap);

                // The share screen is launched with the saved file once the dialog is dismissed.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mDialogUtils.dismissDialog(getActivity());
                        SharePublishActivity.launchForResult(getActivity(), Uri.fromFile(savePath), REQUEST_CODE_SHARE, getIntent().getBundleExtra("params"));
                    }
                });
            } catch (Exception e) {
                // Any failure while rendering, scaling or saving dismisses the dialog and shows a
                // toast instead of sharing.
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mDialogUtils.dismissDialog(getActivity());
                        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_363));
                    }
                });
            } finally {
                // The three intermediate bitmaps are recycled whether or not saving succeeded; the
                // source bitmap is left alone.
                if (foreground != null && !foreground.isRecycled()) {
                    foreground.recycle();
                }
                if (foregroundZoomed != null && !foregroundZoomed.isRecycled()) {
                    foregroundZoomed.recycle();
                }
                if (newBitmap != null && !newBitmap.isRecycled()) {
                    newBitmap.recycle();
                }
                System.gc();
            }
        }
    }
}
