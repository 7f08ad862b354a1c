/*
 * Runs a full-screen camera screen that records video in segments through a native recorder, then
 * encodes the segments, grabs a thumbnail and opens the share/publish screen. A long press
 * reported by the control fragment calls onRecording, which starts a segment and a UI-thread
 * polling loop that redraws progress. Releasing calls onPauseRecord, which stops the segment and
 * has checkStatus refresh the delete and done buttons. The recorder and its MediaObject are
 * rebuilt in every onResume and released in onPause, so each resume starts an empty recording. A
 * second path picks a gallery video, sends it to the crop screen and then to the same share
 * screen.
 */
package callara.client.android.media.video.record;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.yixia.videoeditor.adapter.UtilityAdapter;

import callara.client.android.audio.AudioUtil;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.media.gallery.MultiMediaSelectorActivity;
import callara.client.android.media.video.crop.CropVideoActivity;
import callara.client.android.media.video.record.widget.RecordProgressView;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.ui.shares.SharePublishActivity;
import callara.client.android.uilibrary.title.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.ActivitiesHelper;
import callara.client.android.utils.java.FileUtils;
import callara.client.android.utils.java.UriUtils;
import callara.client.android.video.camera.FFMpegUtils;
import callara.client.android.video.camera.MediaRecorderBase;
import callara.client.android.video.camera.MediaRecorderNative;
import callara.client.android.video.camera.VCamera;
import callara.client.android.video.model.MediaObject;
import callara.client.android.video.model.MediaObject.MediaPart;

import java.io.File;
import java.util.List;

import yourpet.client.android.R;

public class RecordMainActivity extends PetstarActivity implements CameraToolsFragment.CameraToolsFragmentListener,
        VideoControllFragment.VideoControllFragmentListener,
        MediaRecorderBase.OnErrorListener, MediaRecorderBase.OnEncodeListener{

    /**
     * These request codes chain together: a gallery pick leads to crop, crop leads to share, and a
     * successful share ends this activity with RESULT_OK.
     */
    private static final int REQUEST_CODE_SHARE = 151;
    private static final int REQUEST_CODE_PICKER_SINGLE = 152;
    private static final int REQUEST_CODE_CROP = 153;
    
    /**
     * The "params" bundle is reused as the control fragment's arguments and is passed to the share
     * screen on both publish paths.
     */
    public static void launchToShareForResult(Activity activity, int requestCode, Bundle params){
        activity.startActivityForResult(new Intent(activity, RecordMainActivity.class).putExtra("params", params), requestCode);
    }
    
	/**
	 * These durations are in milliseconds. The minimum gates the done button and done click, and
	 * onSwap picks one of the two maximums.
	 */
	public static final int RECORD_TIME_MIN = 3 * 1000;
	public static final int RECORD_TIME_MAX_SHORT = 10 * 1000;
	public static final int RECORD_TIME_MAX_LONG = 60 * 1000;
	
	private TitleBar mTitleBar;
	
	private CameraToolsFragment mCameraToolsFragment;
	
	/**
	 * 拍摄中心控制面板
	 */
	private VideoControllFragment mVideoControllFragmnet;
	
	// 默认摄像头ID
	private int mDefaultCameraId = 0;

	/**
	 * Is initialized in onCreate before any recorder exists, because initMediaRecorder reads its
	 * video cache path.
	 */
	private VCamera mVCamera = new VCamera();

	/**
	 * 视频分段进行录制
	 */
	private MediaObject mMediaObject;

	/**
	 * Is null between onPause and the next onResume, and most callbacks check for null before
	 * using it.
	 */
	private MediaRecorderBase mMediaRecorder;

	/**
	 * 录制进度条
	 */
	private RecordProgressView mRecordProgressView;

	/**
	 * 显示照相预览视图
	 */
	private SurfaceView mRecordPreviewView;

	/**
	 * 检测滑动监听, 用来监听其是否左右滑动，从而切换录制时长
	 */
	private VelocityTracker mTracker;

	private MaterialDialog mProgressDialog;

	// 录制分辨率
	private int mOutPutVideoWidth = 480;

	private int mOutPutVideoHeight = 480;

	private int mOutPutScaleVideoWidth = 480;

	private int mOutPutScaleVideoHeight = 480;

	/**
	 * 录制最大时长 10sec
	 */
	private int mMaxRecordTime = RECORD_TIME_MAX_SHORT;

	/**
	 * 录制状态
	 */
	private volatile boolean mRecordingStatus;

	/**
	 * The window feature and flags are set before setContentView, which Android requires for
	 * requestWindowFeature. Views and fragments are set up here, while the recorder waits until
	 * onResume because the preview holder must exist first.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	    final Window win = getWindow();  
	    win.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_record_main_low_screen);
		initVCameraLib();
		initTitleBar();
		initRecordPreviewView();
		initCameraControllFragment();
		initCameraToolsFragment();
		// One tracker is obtained for the activity's lifetime and reused for every gesture;
		// onTouchEvent clears it on each ACTION_DOWN.
		mTracker = VelocityTracker.obtain();		
		mRecordProgressView = (RecordProgressView) findViewById(R.id.record_progress);
		// Starts at the short maximum to match the initial mMaxRecordTime; onSwap changes it
		// later.
		mRecordProgressView.setMaxDuration(RECORD_TIME_MAX_SHORT);
		mRecordProgressView.setMinDuration(RECORD_TIME_MIN);
		
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		// Paired with the unregisterReceiver call in onRelease.
		registerReceiver(mScreenOffReceiver, filter);
	}

	@Override
	protected void onRelease() {
		super.onRelease();
		unregisterReceiver(mScreenOffReceiver);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		AudioUtil.requestFocus(getContext());
		// 绑定滤镜
		UtilityAdapter.freeFilterParser();
		// Frees any parser from an earlier resume before making a new one; onPause frees it again.
		UtilityAdapter.initFilterParser();
		// Creates a fresh MediaObject, so checkStatus sees a duration of 0 and resets the controls
		// to their idle layout.
		initMediaRecorder();
		checkStatus();
	}

	@Override
	public void onPause() {
		super.onPause();
		hideProgress();
		// stopRecord must run before releaseRecorder, which sets mMediaRecorder to null; the null
		// recorder also ends the refresh loop on its next tick.
		stopRecord();
		releaseRecorder();
		UtilityAdapter.freeFilterParser();
		AudioUtil.abandonAudioFocus(getContext());
	}
	
	/**
	 * The current time in milliseconds is the recording key and also names its subfolder under the
	 * cache path. Any exception shows a toast, releases a partly built recorder and finishes the
	 * activity.
	 */
	private void initMediaRecorder(){
		try{
			File f = new File(mVCamera.getVideoCachePath()); 
			if(!FileUtils.checkFile(f)){
				f.mkdirs(); 
			}
	         
			String key =  String.valueOf(System.currentTimeMillis());
			mMediaRecorder = new MediaRecorderNative();		 
			// The returned MediaObject collects the recorded parts and is what the progress view,
			// checkStatus and encoding read.
			mMediaObject = mMediaRecorder.setOutputDirectory(key, mVCamera.getVideoCachePath() + File.separator + key);
			mMediaRecorder.setOutPutVideoWidth(mOutPutVideoWidth);
			mMediaRecorder.setOutPutVideoHeight(mOutPutVideoHeight);
			mMediaRecorder.setOutPutScaleVideoWidth(mOutPutScaleVideoWidth);
			mMediaRecorder.setOutPutScaleVideoHeight(mOutPutScaleVideoHeight);
			mMediaRecorder.setOnErrorListener(this);
			mMediaRecorder.setOnEncodeListener(this);
			mMediaRecorder.setSurfaceHolder(mRecordPreviewView.getHolder());
			// Called after every setter, including the surface holder, so the recorder is fully
			// configured before it prepares.
			mMediaRecorder.prepare();
		}catch (Exception e) {
			ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_787));
			if(mMediaRecorder != null){
				mMediaRecorder.release();
			}
			finish();
		}
		 
	}

	/**
	 * 初始化拍摄SDK
	 */
	private void initVCameraLib() {
		mVCamera.initialize(this);
		mVCamera.setVideoCachePath(getLoginAccount().getFileStoreManager().getVideoRecordCacheDir()
				.getAbsolutePath());
	}


	/**
	 * 初始化标题栏
	 */
	private void initTitleBar() {
		mTitleBar = (TitleBar) findViewById(R.id.titleBar);
		mTitleBar.setLeftView(R.drawable.icon_close);
		mTitleBar.setTitleViewIsGone();
		mTitleBar.setRightViewIsGone();
		mTitleBar.setFullScreen(true);
		// Only the dialog's positive button finishes the activity; the negative button just closes
		// the dialog.
		mTitleBar.setLeftViewOnClickListener(new OnClickListener() {
			@Override
			public void onClickNotFast(View view) {
				new MaterialDialog.Builder(getActivity())
                .content(PetStringUtil.getString(R.string.pet_text_230))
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
	 * 初始化预览视图尺寸，宽为屏幕宽度，高宽比4:3
	 */
	private void initRecordPreviewView() {
		// The height is derived from the width with integer math, e.g. a 1080 px wide screen gives
		// 1080 * 4 / 3 = 1440 px.
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int w_screen = dm.widthPixels;
		int h_screen = w_screen * 4 / 3;
		mRecordPreviewView = (SurfaceView) findViewById(R.id.record_preview);
		ViewGroup.LayoutParams params = mRecordPreviewView.getLayoutParams();
		params.width = w_screen;
		params.height = h_screen;
		mRecordPreviewView.setLayoutParams(params);
	}
	
	/**
	 * 拍摄中心控制面板，由fragment替换
	 */
	private void initCameraControllFragment() {
		// The fragment is built only once, with the intent's "params" as arguments; later calls
		// just replace it into the container again. commitAllowingStateLoss lets the commit go
		// through even after state has been saved.
		if(mVideoControllFragmnet == null){
			mVideoControllFragmnet = (VideoControllFragment) Fragment.instantiate(this, 
					VideoControllFragment.class.getName(), getIntent().getBundleExtra("params"));
			mVideoControllFragmnet.setVideoControllFragmentListener(this);
		}
		getSupportFragmentManager().beginTransaction().replace(R.id.controller_fragment, mVideoControllFragmnet).commitAllowingStateLoss();
	}
	
	/**
	 * 初始化相机工具布局
	 */
	private void initCameraToolsFragment() {
		if (mCameraToolsFragment == null) {
			mCameraToolsFragment = CameraToolsFragment.newInstance(mDefaultCameraId);
			mCameraToolsFragment.setCameraToolsFragmentListener(this);
		}
		getSupportFragmentManager().beginTransaction().replace(R.id.tools_fragment, mCameraToolsFragment).commitAllowingStateLoss();
	}
	
	/**
	 * 开始录制
	 */
	private void startRecord() {
		// If the recorder returns no part, the method returns with mRecordingStatus still false,
		// so no polling loop starts.
		if (mMediaObject != null) {
			if (mMediaRecorder != null) {
				// 录制新的一段视频
				MediaPart part = mMediaRecorder.startRecord();
				if (part == null) {
					return;
				}
				
				// Binds the progress bar to the media object so it can draw each part, including
				// parts marked for removal.
				mRecordProgressView.setData(mMediaObject);
			}

			mRecordingStatus = true;

			// Starts the self-rescheduling loop that redraws progress while mRecordingStatus is
			// true.
			refreshProgressView();
		}
	}

	/**
	 * 停止录制
	 */
	private void stopRecord() {
		if (mMediaObject != null) {

			// The flag is cleared first so the polling loop stops on its next tick.
			mRecordingStatus = false;
			if (mMediaRecorder != null) {
				mMediaRecorder.stopRecord();
			}

			// 检测录制状态
			checkStatus();
		}
	}

	/**
	 * 释放资源
	 */
	private void releaseRecorder() {
		if (mMediaRecorder != null) {
			mMediaRecorder.release();
			mMediaRecorder = null;
		}
	}

	/**
	 * 取消删除段落
	 *
	 * @return 是否取消了删除标记
	 */
	private boolean cancelDelete() {
		// A marked part gets unmarked instead of a new recording starting; a true result makes
		// onRecording return early. So a long press after one delete tap cancels the pending
		// delete.
		if (mMediaObject != null) {
			MediaPart part = mMediaObject.getCurrentPart();

			if (part != null && part.remove) {
				part.remove = false;

				if (mRecordProgressView != null) {
					mRecordProgressView.invalidate();
				}
				return true;
			}
		}
		return false;
	}

	// 点击返回时
	@Override
	public void onBackPressed() {
		// Does nothing while the media object is null. Above 1 ms of footage, a non-cancelable
		// dialog asks before deleting and finishing; otherwise it deletes and finishes at once.
		if (mMediaObject != null) {
        	if (mMediaObject.getDuration() > 1) {
				new MaterialDialog.Builder(getActivity())
                .theme(Theme.LIGHT)
                .title(R.string.hint)
                .content(R.string.record_camera_exit_dialog_message)
                .positiveText(R.string.record_camera_cancel_dialog_yes)
                .negativeText(R.string.record_camera_cancel_dialog_no)
                .positiveColor(getResources().getColor(R.color.light_theme_text_color_primary))
                .negativeColor(getResources().getColor(R.color.light_theme_text_color_primary))
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        mMediaObject.delete();
                        finish();
                    }
                })
                .cancelable(false)
                .show();
			} else {
				mMediaObject.delete();
	            finish();
        	}
        }
	}

	/**
	 * 检测录制状态，刷新按钮显示
	 *
	 */
	private void checkStatus() {
		if(mMediaObject == null)
			return;
		if(isDestroyedActivity())
			return;
		
		// For example, 2500 ms of footage enables the delete logic but disables done, since it is
		// below 3000.
		int duration = mMediaObject.getDuration();
		if (duration == 0) {
			//隐藏删除按钮
			mVideoControllFragmnet.hideDeleteButton();
			mVideoControllFragmnet.hideDoneButton();
			mVideoControllFragmnet.hideProgressText();
			//显示拍摄中心控制面板
			mVideoControllFragmnet.showOptionLayout();

			// 清空进度条
			mRecordProgressView.clear();
		} else {

			boolean deletable = false;
			// The delete button is enabled if any part is marked for removal, not only the current
			// one.
			for (MediaPart vp : mMediaObject.mMediaList) {
				if (vp.remove == true) {
					deletable = true;
					break;
				}
			}

			if (deletable) {
				//删除按钮可点
				mVideoControllFragmnet.showDeleteButton(true);
			} else {
				//删除按钮置灰
				mVideoControllFragmnet.showDeleteButton(false);
			}
			if (duration < RECORD_TIME_MIN) {
				//隐藏完成按钮
				mVideoControllFragmnet.showDoneButton(false);
			} else {
				//显示完成按钮
				mVideoControllFragmnet.showDoneButton(true);
			}
			//隐藏拍摄中心控制面板
			mVideoControllFragmnet.hideOptionLayout();
		}
	}

	/**
	 * 刷新拍摄进度条
	 *
	 */
	private void refreshProgressView() {
		// Each tick re-checks these guards, so clearing mRecordingStatus or nulling the recorder
		// ends the loop.
		if(mMediaObject == null || mMediaRecorder == null || !mRecordingStatus)
			return;
		if(isDestroyedActivity())
			return;
		
		// Polls on the UI thread about every 38 ms while recording and schedules itself again each
		// time. The loop ends once recording stops, once the duration reaches mMaxRecordTime, which
		// calls onPauseRecord, or once the recorder or media object is null or the activity is
		// destroyed on the next tick.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Reaching the limit goes through onPauseRecord, which stops the segment and
				// starts encoding on its own.
				if (mMediaObject.getDuration() >= mMaxRecordTime) {
					onPauseRecord();
				} else {
					if (mRecordProgressView != null) {
						mRecordProgressView.invalidate();
						//更新计时控件
						updateRecordDuration();
					}
					
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							refreshProgressView();
						}						
					}, 38L);
				}
			}			
		});
	}

	// 打开网格回调
	@Override
	public void onCheckLightGrating(boolean isChecked) {
		if(isChecked){
			findViewById(R.id.gridLineView).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.gridLineView).setVisibility(View.GONE);
		}
	}

	// 转换摄像头回调
	@Override
	public boolean onCheckCamera(int cameraId) {
		// Returns the recorder's switch result, or false when no recorder exists.
		return mMediaRecorder != null ? mMediaRecorder.switchCamera(cameraId) : false;
	}
	
	@Override
	public void onCheckFlash(boolean isChecked) {
		// Toggles the flash whatever isChecked says; the flash state lives in the recorder.
		if(mMediaRecorder != null){
			mMediaRecorder.toggleFlashMode();
		}
	}

	// 点击删除回调
	@Override
	public void onClickDelete() {
		// Deleting takes two taps: the first marks the current part for removal, the second
		// removes it. The redraw and checkStatus update the bar and buttons after either step.
		if (mMediaObject != null) {
			MediaPart part = mMediaObject.getCurrentPart();
			if (part != null) {
				if (part.remove) {
					mMediaObject.removePart(part, true);
				} else {
					part.remove = true;
				}
			}
			if (mRecordProgressView != null) {
				mRecordProgressView.invalidate();
			}
			checkStatus();
		}
	}

	// 点击完成回调
	@Override
	public void onClickRecordDone() {
		// Below the 3 s minimum only a toast is shown. Otherwise encoding starts, and its outcome
		// arrives in onEncodeStart, onEncodeComplete or onEncodeError.
		if (mMediaObject != null) {
            if (mMediaObject.getDuration() < RECORD_TIME_MIN) { 
                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_2170));
                return;
            } 
          	//直接开始合成
          	mMediaRecorder.startEncoding();
		}
	}
	
	// 从相册选择回调
	@Override
	public void onClickPicker() {
		// Asks the picker for a single item, returned under the REQUEST_CODE_PICKER_SINGLE code.
		MultiMediaSelectorActivity.launchSingleForResult(getActivity(),1, REQUEST_CODE_PICKER_SINGLE);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the first selected path is used. The thumbnail list is optional and passes null to
		// the crop screen when it is empty.
		if(requestCode == REQUEST_CODE_PICKER_SINGLE && resultCode == RESULT_OK && data != null) {
			List<String> paths = data.getStringArrayListExtra("select_result");
    		if (paths != null && !paths.isEmpty()) {
    			Uri uri = UriUtils.parseUri(paths.get(0));
    			if(uri != null){
    				List<String> thumbs = data.getStringArrayListExtra("select_result_thumb");
    				Uri thumb = null;
    				if (thumbs != null && !thumbs.isEmpty()) {
    					thumb = UriUtils.parseUri(thumbs.get(0));
	    			}
    				CropVideoActivity.launchForResult(getActivity(), uri.getPath(), thumb == null ? null : thumb.getPath(), REQUEST_CODE_CROP);
    			}
    		}
		} else if (requestCode == REQUEST_CODE_CROP && resultCode == RESULT_OK && data != null){
			// The crop result's "uri" and "thumb" extras go to the share screen with true, while
			// recorded videos are passed with false.
			SharePublishActivity.launchForResult(getActivity(), UriUtils.parseUri(data.getStringExtra("uri")), 
					UriUtils.parseUri(data.getStringExtra("thumb")), true, REQUEST_CODE_SHARE, getIntent().getBundleExtra("params"));
		} else if(requestCode == REQUEST_CODE_SHARE && resultCode == RESULT_OK){
			//发布完成，处理
			setResult(RESULT_OK);
			finish();
		}
	}

	// 长按录制回调
	@Override
	public void onRecording() {
		if (mMediaObject == null || mMediaRecorder == null) {
			return;
		}
		// Order matters: a full recording ignores the press, and a pending delete is cancelled
		// before any recording. Camera tools are disabled only when recording actually begins.
		int duration = mMediaObject.getDuration();
		if (duration >= mMaxRecordTime) {
			//最大时长了，处理
			return;
		}
		boolean isCancel = cancelDelete();
		if (isCancel) {
			return;
		}
		if(mCameraToolsFragment != null){
			mCameraToolsFragment.setEnable(false);
		}
		startRecord();
		//隐藏拍摄中心控制面板
		mVideoControllFragmnet.hideOptionLayout();
	}

	/**
	 * 触碰松开回调
	 */
	@Override
	public void onPauseRecord(){
		// Tools are re-enabled and the timer hidden even when not recording. Only an active
		// recording is stopped, and if the limit was reached the done flow runs, e.g. 60000 ms in
		// long mode.
		if (mMediaObject != null) {
			if(mCameraToolsFragment != null){
				mCameraToolsFragment.setEnable(true);
			}
			if(mVideoControllFragmnet != null){
				//隐藏计时控件
				hideRecordDuration();
			}
			if (mRecordingStatus) {
				stopRecord();
				if(mMediaObject.getDuration() >= mMaxRecordTime){
					//录制时长达到上限，执行完成
					onClickRecordDone();
				}
			}
		}
	}
	
	@Override
	public void onSwap(int flag) {
		// A value of 1 picks 10 s and -1 picks 60 s. Any other value, such as the 0 from a slow
		// swipe, keeps the current limit but still redraws the bar.
		if(flag == 1){
			mMaxRecordTime = RECORD_TIME_MAX_SHORT;			
		}else if(flag == -1){
			mMaxRecordTime = RECORD_TIME_MAX_LONG;
		}
		mRecordProgressView.setMaxDuration(mMaxRecordTime);
		mRecordProgressView.invalidate();
	}

	@Override
	public void onEncodeStart() {
		showProgress(getString(R.string.record_camera_progress_message));
	}

	@Override
	public void onEncodeProgress(int progress) {

	}

	/**
	 * The thumbnail goes to the image cache dir under a nanoTime-based .jpg name. On success the
	 * encoded temp video and thumbnail go to the share screen; on failure the current part is
	 * removed. The progress dialog is hidden either way.
	 */
	@Override
	public void onEncodeComplete() {
		//视频转码后截取缩略图
		
		File thumbTmpFile = new File(getLoginAccount().getFileStoreManager().getImageProcessCacheDir(), System.nanoTime() + ".jpg");
		// With both values at 480, the size string passed here is "480x480".
		boolean captureThumb = FFMpegUtils.captureThumbnail(mMediaObject.getOutputTempVideoPath(), 
        		thumbTmpFile.getAbsolutePath(), mOutPutVideoWidth + "x" + mOutPutVideoWidth);
		
		if(captureThumb){
			SharePublishActivity.launchForResult(getActivity(), Uri.fromFile(new File(mMediaObject.getOutputTempVideoPath())), 
					Uri.fromFile(thumbTmpFile), false, REQUEST_CODE_SHARE, getIntent().getBundleExtra("params"));
		}else{
			ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1315));
			deleteAll();
		}
		hideProgress();
	}

	/**
	 * Removes only the media object's current part, if there is one, then redraws the bar.
	 */
	private void deleteAll() {
		if(mMediaObject == null) return;
		MediaPart part = mMediaObject.getCurrentPart();
		if (part != null) {
			mMediaObject.removePart(part, true);
		}
		if (mRecordProgressView != null) {
			mRecordProgressView.invalidate();
		}
	}
	
	@Override
	public void onEncodeError() {
		// The dialog, toast and finish run inside runOnUiThread.
		runOnUiThread(new Runnable(){
			@Override
			public void run() {
				hideProgress();
				Toast.makeText(getActivity(), R.string.record_video_transcoding_faild, Toast.LENGTH_SHORT).show();
				finish();
			}
		});
	}

	@Override
	public void onVideoError(final int what,final  int extra) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Only what values 101 and 102 show the message and finish; any other value, and
				// extra, is ignored.
				if (what == 101) {
					Toast.makeText(getActivity(), PetStringUtil.getString(R.string.pet_text_1121), Toast.LENGTH_LONG).show();
					finish();
				} else if(what == 102){
					Toast.makeText(getActivity(), PetStringUtil.getString(R.string.pet_text_1121), Toast.LENGTH_LONG).show();
					finish();
				}
			}
		});
	}

	@Override
	public void onAudioError(int what, String message) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(getActivity(), PetStringUtil.getString(R.string.pet_text_120), Toast.LENGTH_LONG).show();
				finish();
			}
		});
	}


	public void showProgress(String message) {
		// Each call replaces mProgressDialog; the dialog is indeterminate and not cancelable, so
		// only hideProgress dismisses it.
		mProgressDialog = new MaterialDialog.Builder(getActivity())
                    .theme(Theme.LIGHT)
                    .content(message)
                    .progress(true, 0)
                    .cancelable(false)
                    .show();
	}

	public void hideProgress() {
		// Clearing the field makes repeated calls harmless, as onPause and onEncodeComplete may
		// both call it.
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	private BroadcastReceiver mScreenOffReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Finishes only if this activity is the topmost one when the screen turns off.
			if (Intent.ACTION_SCREEN_OFF.equals(action)) {
				Activity activity = ActivitiesHelper.getInstance().getTopActivity();
				if(activity == RecordMainActivity.this){
					finish();
				}
			}
		}
	};
	
	/**
	 * 更新拍摄时长文本显示
	 */
	private void updateRecordDuration() {
		//更新文本
		mVideoControllFragmnet.showProgressText(mMediaObject.getDuration());
		
	}
	
	/**
	 * 隐藏拍摄时长文本
	 */
	private void hideRecordDuration() {
		//隐藏文本显示
		mVideoControllFragmnet.hideProgressText();
	}
		

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning true keeps the activity receiving MOVE and UP events for the gesture. Only
		// MOVE events feed the tracker, and on UP the direction from checkTracker goes to the
		// control fragment, which reports back through onSwap.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			//触屏开始，清除tracker
			mTracker.clear();
			break;
		case MotionEvent.ACTION_MOVE:
			//手指移动，记录tracker
			mTracker.addMovement(event);
			break;
		case MotionEvent.ACTION_UP:
			//手指抬起，计算tracker的移动速度，传入后执行切换
			mVideoControllFragmnet.swapDuration(checkTracker(mTracker));
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * 根据X轴速度返回切换方向
	 */
	public int checkTracker(VelocityTracker mTracker) {
		// Units of 1 give velocity in pixels per millisecond, so the threshold is 1000 px/s. For
		// example, a right swipe at 1.5 px/ms returns 1, -2 px/ms returns -1, and 0.4 px/ms
		// returns 0.
		mTracker.computeCurrentVelocity(1);
		//获取X轴速度float
		float X = mTracker.getXVelocity();
		//X轴正向速度大于1的时候，切换到10秒
		if (X > 1.0f) {
			return 1;
			//X轴负向速度小于-1的时候，切换到60秒
		} else if (X < -1.0f) {
			return -1;
		}
		return 0;
	}
	
}
