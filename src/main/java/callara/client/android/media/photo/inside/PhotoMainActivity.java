/*
 * Hosts a camera screen built from four fragments: the camera preview, a tools bar, a capture
 * control bar and a funny-voices picker. onCreate sets up the title bar, the control bar and the
 * tools bar and sizes the preview container; the camera fragment itself is added from onResume.
 * The activity implements each fragment's listener and routes calls between them. Tool toggles
 * drive the camera fragment, and a capture posts a sticky CreateImageEvent keyed by the value it
 * also passes to PhotoPrettifyActivity. A chosen voice sets the capture button icon and plays
 * through one shared AudioPlayer, while mDisplayBarMode records which bar is showing.
 */
package callara.client.android.media.photo.inside;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import callara.client.android.audio.AudioPlayer;
import callara.client.android.media.gallery.MultiMediaSelectorActivity;
import callara.client.android.media.photo.event.CreateImageEvent;
import callara.client.android.media.photo.fragment.CameraToolsFragment;
import callara.client.android.media.photo.fragment.ClientCameraFragment;
import callara.client.android.media.photo.fragment.FunnyVoicesFragment;
import callara.client.android.media.photo.fragment.PhotoControllFragment;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.uilibrary.title.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.utils.ScreenUtils;

import java.io.File;

import yourpet.client.android.R;
import yourpet.client.android.corelibrary.EventBusUtil;

public class PhotoMainActivity extends PetstarActivity implements ClientCameraFragment.ClientCameraFragmentListener,
        CameraToolsFragment.CameraToolsFragmentListener, PhotoControllFragment.PhotoControllFragmentListener,
        FunnyVoicesFragment.FunnyVoicesFragmentListener {

    /**
     * Shared by the prettify and gallery launches; a RESULT_OK from either one finishes this
     * activity with RESULT_OK.
     */
    private final static int REQUEST_CODE_SHARE = 0xfb01;

    private ClientCameraFragment mCurrentCameraFragment;
    private CameraToolsFragment mCameraToolsFragment;
    private PhotoControllFragment mPhotoControllFragment;
    private FunnyVoicesFragment mFunnyVoicesFragment;
    /**
     * One player serves every voice: each new voice goes to the same instance, and onRelease stops
     * it.
     */
    private AudioPlayer mCurrentAudioPlayer = new AudioPlayer();

    /**
     * Voice of the last chosen item, replayed in a loop by onPlayVoice; null when that item had no
     * voice file or no icon.
     */
    private Uri mCurrentVoiceUri;

    /**
     * Set to false again in onCreate and never set true in this class, so the low-screen branches
     * are the ones taken.
     */
    private boolean isHighScreenMode = false;

    /**
     * Null only until the first hide; onCreate's showCameraToolsFragment reaches
     * hideFunnyVoicesFragment, which sets it to None.
     */
    private DisplayBarMode mDisplayBarMode = null;

    private enum DisplayBarMode {
        Tools, FunnyVoices, None
    }

    /**
     * Camera id given to both the camera fragment and the tools fragment when they are created.
     */
    private int mDefaultCameraId = 0;

    private int mCameraFragmentLayoutWidth;
    private int mCameraFragmentLayoutHeight;
    private int mTopBarHeight;
    /**
     * Set before the camera fragment is posted, so an onResume that runs again before the fragment
     * field is filled does not post a second one.
     */
    private boolean isInitCamera;

    /**
     * The params bundle is forwarded later to PhotoPrettifyActivity and
     * MultiMediaSelectorActivity.
     */
    public static void launchToShare(Activity activity, int requestCode, Bundle params) {
        activity.startActivityForResult(new Intent(activity, PhotoMainActivity.class)
                .putExtra("params", params)
                .putExtra("type", 1), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        isHighScreenMode = false;

        setContentView(R.layout.activity_photo_main_low_screen);

        initTitleBar();
        initCameraControllFragment();
        showCameraToolsFragment();
        // Runs after showCameraToolsFragment; the sizes it stores are read when onResume creates
        // the camera fragment.
        initCameraFragmentLayout();
    }

    @Override
    protected void onResume() {
        super.onResume();
        initCameraFragment();
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftView(R.drawable.icon_close);
        titleBar.setTitleViewIsGone();
        titleBar.setRightViewIsGone();
        titleBar.setFullScreen(true);
        titleBar.setLeftViewOnClickListener(new OnClickListener() {

            @Override
            public void onClickNotFast(View v) {
                finish();
            }
        });
    }

    private void initCameraFragmentLayout() {
        // Camera preview area uses the full screen width with a 3:4 aspect ratio
        mCameraFragmentLayoutWidth = getResources().getDisplayMetrics().widthPixels;
        // For example, a width of 1080 px gives 1080 * 4 / 3 = 1440 px; integer division drops any
        // remainder.
        mCameraFragmentLayoutHeight = mCameraFragmentLayoutWidth * 4 / 3;
        // 48 dp in pixels, passed to the camera fragment as the top bar height.
        mTopBarHeight = ScreenUtils.dp2px(getContext(), 48f);
        FrameLayout cameraFragmentLayout = (FrameLayout) findViewById(R.id.camera_fragment);
        ViewGroup.LayoutParams params = cameraFragmentLayout.getLayoutParams();
        // Builds fresh params only when the container has none; otherwise the existing ones are
        // resized in place.
        if (params == null) {
            params = new ViewGroup.LayoutParams(mCameraFragmentLayoutWidth, mCameraFragmentLayoutHeight);
        } else {
            params.width = mCameraFragmentLayoutWidth;
            params.height = mCameraFragmentLayoutHeight;
        }
        cameraFragmentLayout.setLayoutParams(params);
    }

    private void initCameraFragment() {
        // Only the first onResume adds the camera; the fragment field then stays set for later
        // resumes.
        if (isInitCamera || mCurrentCameraFragment != null) {
            return;
        }
        isInitCamera = true;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mCurrentCameraFragment == null) {
                    mCurrentCameraFragment = ClientCameraFragment.newInstance(mDefaultCameraId, mCameraFragmentLayoutWidth, mCameraFragmentLayoutHeight, mTopBarHeight);
                    mCurrentCameraFragment.setClientCameraFragmentListener(PhotoMainActivity.this);
                }
                // commitAllowingStateLoss lets the commit run even after the activity's state has
                // been saved, accepting that the transaction may be missing after a restore.
                getSupportFragmentManager().beginTransaction().replace(R.id.camera_fragment, mCurrentCameraFragment)
                        .commitAllowingStateLoss();
            }
        }, 100);
    }

    private void initCameraControllFragment() {
        if (mPhotoControllFragment == null) {
            mPhotoControllFragment = PhotoControllFragment.newInstance();
            mPhotoControllFragment.setPhotoControllFragmnetListener(this);
            mPhotoControllFragment.showPicturesButton(true);
            mPhotoControllFragment.showFunnyVoicesButton(true);
        }
        // The fragment is kept in a field and reused, so another call re-adds the same instance.
        getSupportFragmentManager().beginTransaction().replace(R.id.controller_fragment, mPhotoControllFragment)
                .commitAllowingStateLoss();
    }

    private void initCameraToolsFragment() {
        if (mCameraToolsFragment == null) {
            mCameraToolsFragment = CameraToolsFragment.newInstance(mDefaultCameraId);
            mCameraToolsFragment.setCameraToolsFragmentListener(this);
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.tools_fragment, mCameraToolsFragment)
                .commitAllowingStateLoss();
    }

    private void showCameraToolsFragment() {
        findViewById(R.id.tools_fragment).setVisibility(View.VISIBLE);
        initCameraToolsFragment();
        // Hiding the voices container here is what sets mDisplayBarMode to None in low-screen
        // mode.
        hideFunnyVoicesFragment();
        if (isHighScreenMode) {
            mDisplayBarMode = DisplayBarMode.Tools;
        }
    }

    private void hideCameraToolsFragment() {
        findViewById(R.id.tools_fragment).setVisibility(View.INVISIBLE);
        mDisplayBarMode = DisplayBarMode.None;
    }

    /**
     * Unlike the other init methods, this one commits only on first creation; later calls reuse
     * the fragment already added.
     */
    private void initFunnyVoicesFragment() {
        if (mFunnyVoicesFragment == null) {
            mFunnyVoicesFragment = FunnyVoicesFragment.newInstance();
            mFunnyVoicesFragment.setFunnyVoicesFragmentListener(this);
            getSupportFragmentManager().beginTransaction().replace(R.id.funny_voice_fragment, mFunnyVoicesFragment)
                    .commitAllowingStateLoss();
        }
    }

    private void showFunnyVoicesFragment() {
        findViewById(R.id.funny_voice_fragment).setVisibility(View.VISIBLE);
        initFunnyVoicesFragment();
        // In high-screen mode the tools bar is hidden when voices show; hideCameraToolsFragment
        // sets None, which the next line replaces with FunnyVoices.
        if (isHighScreenMode) {
            hideCameraToolsFragment();
        }
        mDisplayBarMode = DisplayBarMode.FunnyVoices;
    }

    private void hideFunnyVoicesFragment() {
        findViewById(R.id.funny_voice_fragment).setVisibility(View.INVISIBLE);
        mDisplayBarMode = DisplayBarMode.None;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE_SHARE && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onCheckLightGrating(boolean isChecked) {
        if (isChecked) {
            findViewById(R.id.gridLineView).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.gridLineView).setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onCheckCamera(int cameraId) {
        // Passes the camera fragment's result back to the tools fragment that asked.
        return mCurrentCameraFragment.switchCamera(cameraId);
    }

    @Override
    public void onCheckFlash(boolean isChecked) {
        if (isChecked) {
            mCurrentCameraFragment.flashOn();
        } else {
            mCurrentCameraFragment.flashOff();
        }
    }

    @Override
    public void onCreateImageStart(long eventKey) {
        // Opens the prettify screen with the capture key; the bitmap itself is delivered
        // separately by onCreateImageComplete or onCreateImageFail under the same key.
        PhotoPrettifyActivity.launchToShareForResult(getActivity(), eventKey,
                REQUEST_CODE_SHARE, getIntent().getBundleExtra("params"));
    }

    @Override
    public void onCreateImageComplete(long eventKey, Bitmap bitmap) {
        CreateImageEvent event = new CreateImageEvent(eventKey, bitmap);
        // Posted sticky so the event stays available to a subscriber that registers after the
        // post.
        EventBusUtil.getInstance().getCommonEventBus().postSticky(event);
    }

    @Override
    public void onCreateImageFail(long eventKey) {
        // A null bitmap with the key marks the capture as failed.
        CreateImageEvent event = new CreateImageEvent(eventKey, null);
        EventBusUtil.getInstance().getCommonEventBus().postSticky(event);
    }

    @Override
    public void onClickPhotos() {
        MultiMediaSelectorActivity.launchToShareImageForResult(getActivity(), REQUEST_CODE_SHARE,
                getIntent().getBundleExtra("params"));
    }

    @Override
    public void onClickTakePicture() {
        // nanoTime serves as the key that ties this capture to the start, complete and fail
        // callbacks.
        long eventKey = System.nanoTime();
        mCurrentCameraFragment.takePicture(eventKey);
    }

    @Override
    public void onClickSounds() {
        // High-screen mode swaps between the two bars; otherwise the voices bar toggles, with
        // FunnyVoices hiding it and None or null showing it.
        if (isHighScreenMode) {
            if (mDisplayBarMode == DisplayBarMode.Tools) {
                showFunnyVoicesFragment();
            } else if (mDisplayBarMode == DisplayBarMode.FunnyVoices) {
                showCameraToolsFragment();
            }
        } else {
            if (mDisplayBarMode == DisplayBarMode.FunnyVoices) {
                hideFunnyVoicesFragment();
            } else {
                showFunnyVoicesFragment();
            }
        }
    }

    @Override
    public void onPlayVoice() {
        if (mCurrentVoiceUri != null) {
            playVoice(mCurrentVoiceUri, true);
        }
    }

    @Override
    public void onStopPlayVoice() {
        if (mCurrentAudioPlayer != null) {
            mCurrentAudioPlayer.stopPlaying();
        }
    }

    @Override
    public void onChoiceVoice(String iconPath, File voiceFile) {
        // Picking a voice closes the voices bar in low-screen mode; in high-screen mode it swaps
        // bars as onClickSounds does.
        if (isHighScreenMode) {
            if (mDisplayBarMode == DisplayBarMode.FunnyVoices) {
                showCameraToolsFragment();
            } else if (mDisplayBarMode == DisplayBarMode.Tools) {
                showFunnyVoicesFragment();
            }
        } else {
            hideFunnyVoicesFragment();
        }

        // An empty icon path clears both the capture button image and the voice; with an icon, the
        // voice file plays once without looping and is remembered for onPlayVoice.
        if (!TextUtils.isEmpty(iconPath)) {
            mPhotoControllFragment.setTakePictureButtonImage(Uri.fromFile(new File(iconPath)));
            if (voiceFile != null) {
                Uri uri = Uri.fromFile(voiceFile);
                playVoice(uri, false);
                mCurrentVoiceUri = uri;
            } else {
                mCurrentVoiceUri = null;
            }
        } else {
            mPhotoControllFragment.setTakePictureButtonImage(null);
            mCurrentVoiceUri = null;
        }
    }

    private void playVoice(Uri voiceUri, boolean isLooping) {
        // Every voice plays through the shared player; looping is requested only by onPlayVoice.
        mCurrentAudioPlayer.startPlaying(this, voiceUri, null, isLooping);
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        // Stops any voice still playing when PetstarActivity calls onRelease.
        mCurrentAudioPlayer.stopPlaying();
    }
}
