/*
 * Full-screen hold-to-record video screen started for a result. Pressing the controller starts a
 * recording part through a MediaRecorderNative built in initMediaRecorder, and refreshProgressView
 * keeps redrawing the progress bar while mRecordingStatus stays true. Lifting the finger pauses,
 * while lifting more than 50dp above the controller discards the current part. A pause with at
 * least RECORD_TIME_MIN recorded, or reaching RECORD_TIME_MAX, returns the MediaObject's
 * getConcatYUV value under RESULT_DATA; shorter takes are deleted. Audio errors, two video error
 * codes, leaving the foreground, the back key and the close views all call finish, which releases
 * the recorder.
 */
package callara.client.android.media.video.record;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.yixia.videoeditor.adapter.UtilityAdapter;

import callara.client.android.audio.AudioUtil;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.media.video.record.widget.RecordProgressView;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.java.FileUtils;
import callara.client.android.video.camera.MediaRecorderBase;
import callara.client.android.video.camera.MediaRecorderNative;
import callara.client.android.video.camera.VCamera;
import callara.client.android.video.model.MediaObject;

import java.io.File;

import yourpet.client.android.R;

/**
 * Description:视频录制界面
 * 
 */
public class FloatRecordActivity extends PetstarActivity implements MediaRecorderBase.OnErrorListener {
	/**
	 * Key of the result extra that carries the take's getConcatYUV value.
	 */
	public static final String RESULT_DATA = "data";
	/**
	 * Limits compared against MediaObject.getDuration: a take stops at RECORD_TIME_MAX, and a
	 * paused take below RECORD_TIME_MIN is deleted instead of returned.
	 */
	public static final int RECORD_TIME_MAX = 6000;
	public static final int RECORD_TIME_MIN = 1200;

	/**
	 * Recording and scaled output sizes handed to the recorder before prepare in
	 * initMediaRecorder.
	 */
	private int mOutPutVideoWidth = 480;
	private int mOutPutVideoHeight = 360;
	private int mOutPutScaleVideoWidth = 320;
	private int mOutPutScaleVideoHeight = 240;

	private MediaRecorderBase mMediaRecorder;
	/**
	 * True between startRecord and stopRecord; refreshProgressView checks it on each pass to
	 * decide whether to keep looping.
	 */
	private volatile boolean mRecordingStatus;
	private MediaObject mMediaObject;
	private VCamera mVCamera = new VCamera();

	private SurfaceView mRecordPreviewView;
	private RecordProgressView mRecordProgressView;
	
	private TextView mStatusText;
	private View mClose;
	private View mCloseLayout;
	private ImageView mSwitchCamera;
	private TextView mController;
	private ImageView mFocusView;
	
	/**
	 * The fade-in transition used here is the same one finish plays on exit.
	 */
	public static void launchForResult(Activity activity, int requestCode){
		Intent intent = new Intent(activity, FloatRecordActivity.class);
		activity.startActivityForResult(intent, requestCode);
		activity.overridePendingTransition(R.anim.alpha_activityin_slow, R.anim.none_activity);	
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Keeps the display on while the camera preview is shown.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_float_record);
		mController = (TextView) findViewById(R.id.controller);//录制的控制界面
		mSwitchCamera = (ImageView) findViewById(R.id.switch_camera);//切换摄像头
		mClose = findViewById(R.id.close);
		mCloseLayout = findViewById(R.id.close_layout);
		mStatusText = (TextView) findViewById(R.id.status_txt);//录制时状态提示

		mFocusView = (ImageView) findViewById(R.id.focus_view);
		mRecordProgressView = (RecordProgressView) findViewById(R.id.record_progress); //录制进度
		// The bar spans 0 to RECORD_TIME_MAX and marks no minimum of its own.
		mRecordProgressView.setMaxDuration(RECORD_TIME_MAX); //设置最大时长
		mRecordProgressView.setMinDuration(0);
		mRecordProgressView.setBackgroundColor(0);
		// Order matters: the cache directory must be set before initMediaRecorder (run from
		// onResume) builds paths from it, and the preview is sized before its holder is handed to
		// the recorder.
		initVCameraLib();
		initRecordPreviewView();
		mSwitchCamera.setOnClickListener(new OnClickListener() {
			@Override
			public void onClickNotFast(View v) {
				// Switching is delegated to the recorder; startRecord hides this button while a
				// part records.
				if(mMediaRecorder != null){
					mMediaRecorder.switchCamera();
				}
			}
		});
		mClose.setOnClickListener(new OnClickListener() {
			@Override
			public void onClickNotFast(View v) {
				finish();
			}
		});
		mCloseLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClickNotFast(View v) {
				finish();
			}
		});
	}

	/**
	 * Activity进入前台时调用
	 */
	@Override
	public void onResume() {
		super.onResume();
		// The filter parser is rebuilt on each resume; onPause frees it again.
		UtilityAdapter.freeFilterParser();
		UtilityAdapter.initFilterParser();

		//初始化编辑工具
		if (mMediaRecorder == null) {
			initMediaRecorder();
		} else {
			mMediaRecorder.prepare();
			mRecordProgressView.setData(mMediaObject);
		}

		//手指滑动监听
		mController.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.setAlpha(0.5f);
					onRecording();
					return true;
				} else if (event.getAction() == MotionEvent.ACTION_UP
						|| event.getAction() == MotionEvent.ACTION_CANCEL) {
					v.setAlpha(1f);
					// getY is relative to the controller, so below -50dp means the finger left
					// well above it; that stops and deletes the current part instead of pausing.
					// At density 3 the line is y < -150 px.
					if(event.getY() < -ScreenUtils.dp2px(getContext(), 50)){
						stopRecord();
						deleteAll();
						mStatusText.setVisibility(View.GONE);
					}else{
						onPauseRecord();
					}
					return true;
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
					//手指的位置
					mStatusText.setPadding(ScreenUtils.dp2px(getContext(), 8),0,ScreenUtils.dp2px(getContext(), 8),0);
					// While moving, one of two hints with its own background is shown depending on
					// which side of the same 50dp line the finger is.
					if(event.getY() < -ScreenUtils.dp2px(getContext(), 50)){
						mStatusText.setText(PetStringUtil.getString(R.string.pet_text_575));
						mStatusText.setVisibility(View.VISIBLE);
						mStatusText.setBackgroundDrawable(getResources().getDrawable(R.drawable.corners_vi_background_14));
					}else{
						mStatusText.setText(PetStringUtil.getString(R.string.pet_text_1085));
						mStatusText.setVisibility(View.VISIBLE);
						mStatusText.setBackgroundDrawable(getResources().getDrawable(R.drawable.corners_1b1e21_background));
					}
				}
				return true;
			}
		});

		// Focus indicator shrinks from full to 70% size over 2000 ms with an overshoot, visible
		// only while the animation runs.
		AnimatorSet set = new AnimatorSet();
		set.playTogether(
				ObjectAnimator.ofFloat(mFocusView, "scaleX", 1, 0.7f), 
				ObjectAnimator.ofFloat(mFocusView, "scaleY", 1, 0.7f)
		);
		//置动画监听
		set.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
				mFocusView.setVisibility(View.VISIBLE);
			}
			@Override
			public void onAnimationEnd(Animator animation) {
				mFocusView.setVisibility(View.GONE);
			}
			@Override
			public void onAnimationCancel(Animator animation) {
				mFocusView.setVisibility(View.GONE);
			}
			@Override
			public void onAnimationRepeat(Animator animation) {

			}
		});
		set.setInterpolator(new OvershootInterpolator());//特效
		set.setDuration(2000).start();//特效时间
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		//请求音频焦点
		AudioUtil.requestFocus(getContext());
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		//放弃音频焦点
		AudioUtil.abandonAudioFocus(getContext());
		// Leaving the foreground ends the screen, so returning to recording means a fresh launch.
		this.finish();
	}

	/**
	 * 清空所有段视频
	 */
	private void deleteAll() {
		if (this.mMediaObject != null) {
			// Only the current part is removed, then the bar is redrawn so the discarded time
			// disappears.
			MediaObject.MediaPart part = this.mMediaObject.getCurrentPart();
			if (part != null)
				this.mMediaObject.removePart(part, true);
			if (this.mRecordProgressView != null)
				this.mRecordProgressView.invalidate();
		}
	}

	@Override
	public void onPause() {
		super.onPause();//停留录制界面，当结束或进入下一步录制停止
		// Stopping here clears mRecordingStatus, which ends the refreshProgressView loop.
		stopRecord();
		UtilityAdapter.freeFilterParser();
		mController.setOnTouchListener(null);
	}

	@Override
	public void finish() {
		super.finish();
		// Close views, back key, errors, onStop and a finished take all end here, so this is where
		// the recorder is released.
		if (this.mMediaRecorder != null) this.mMediaRecorder.release();
		overridePendingTransition(R.anim.alpha_activityin_slow, R.anim.none_activity);	
	}

	/**
	 * 初始化摄影机
	 */
	private void initMediaRecorder() {
		try{
			File f = new File(mVCamera.getVideoCachePath());
			if (!FileUtils.checkFile(f)) f.mkdirs();
			// The current time in milliseconds names this session's output directory under the
			// cache path.
			String key = String.valueOf(System.currentTimeMillis());
			mMediaRecorder = new MediaRecorderNative();
			//设置录制宽
			mMediaRecorder.setOutPutVideoWidth(mOutPutVideoWidth);
			//设置录制高
			mMediaRecorder.setOutPutVideoHeight(mOutPutVideoHeight);
			//设置缩放宽
			mMediaRecorder.setOutPutScaleVideoWidth(mOutPutScaleVideoWidth);
			//设置缩放高
			mMediaRecorder.setOutPutScaleVideoHeight(mOutPutScaleVideoHeight);
			//设置错误监听器
			mMediaRecorder.setOnErrorListener(this);
			//设置预览的SurfaceHolder
			mMediaRecorder.setSurfaceHolder(mRecordPreviewView.getHolder());
			// Output sizes, error listener and preview holder are all set before prepare.
			mMediaRecorder.prepare();
			//录制的视频文件集合模型
			mMediaObject = mMediaRecorder.setOutputDirectory(key,
					mVCamera.getVideoCachePath() + File.separator + key);
		}catch(Exception e){
			// Any setup failure shows an error toast and closes the screen.
			ToastUtils.show(getContext(),PetStringUtil.getString(R.string.pet_text_787));
			mMediaRecorder.release();
			finish();
		}
	}

	/**
	 * 初始化VCamera并设置视频缓存目录
	 */
	private void initVCameraLib() {
		mVCamera.initialize(this);
		mVCamera.setVideoCachePath(getLoginAccount().getFileStoreManager()
				.getVideoRecordCacheDir().getAbsolutePath());
	}

	/**
	 * 初始化录视频预览View 截出界面中合适的视频区域，方便录制出来是一个较好的视频
	 */
	private void initRecordPreviewView() {
		//获取屏幕的参数
		int width = getResources().getDisplayMetrics().widthPixels;
		//变形之后的高（如果录制时是这样的效果）
		int height = width * 4 / 3;
		// Sizes the preview as a 3:4 portrait frame and moves it with a bottom margin. Example:
		// width 1080 gives height 1440 and screenRatioHeight 810; with 120dp = 360 px the offset
		// is -(630 - 360) = -270.
		int screenRatioHeight = width * 3 / 4;
		int offset = -(Math.abs(height - screenRatioHeight) - ScreenUtils.dp2px(getContext(), 120));
		mRecordPreviewView = (SurfaceView) findViewById(R.id.record_preview);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mRecordPreviewView.getLayoutParams();
		params.width = width;
		params.height = height;
		params.setMargins(0, 0, 0, offset);

		mRecordPreviewView.setLayoutParams(params);
	}

	/**
	 * 开始录制
	 */
	private void startRecord() {
		if (this.mMediaObject != null) {
			mSwitchCamera.setVisibility(View.GONE);
			
			if (this.mMediaRecorder != null) {
				//录制视频的信息
				MediaObject.MediaPart part = this.mMediaRecorder.startRecord();
				// If the recorder returns no part the method stops before mRecordingStatus is set,
				// so no progress loop starts.
				if (part == null) {
					return;
				}
				this.mRecordProgressView.setData(this.mMediaObject);
			}
			this.mRecordingStatus = true;
			
			refreshProgressView();
		}
	}

	/**
	 * 停止录制
	 */
	private void stopRecord() {
		if (this.mMediaObject != null) {
			// The camera switch reappears and the flag is cleared before the recorder stops, which
			// ends the progress loop.
			mSwitchCamera.setVisibility(View.VISIBLE);
			
			this.mRecordingStatus = false;
			if (this.mMediaRecorder != null) this.mMediaRecorder
					.stopRecord();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// Back discards the whole recording before closing, so no result is set.
			if (this.mMediaObject != null) this.mMediaObject.delete();
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void refreshProgressView(){
		// The loop stops on its own once recording stops, the activity is destroyed or the recorder
		// or MediaObject is gone.
		if (this.mMediaObject != null && this.mMediaRecorder != null && this.mRecordingStatus && !isDestroyedActivity()) {
			runOnUiThread(new Runnable(){
				@Override
				public void run() {
					// At RECORD_TIME_MAX the take is paused, and since that is above
					// RECORD_TIME_MIN it is returned; otherwise the bar is redrawn and the next
					// pass is queued through the two-argument runOnUiThread with 38.
					if (FloatRecordActivity.this.mMediaObject.getDuration() >= RECORD_TIME_MAX) {
						FloatRecordActivity.this.onPauseRecord();
					}else{
						//刷新录制的视频时长进度
						if (FloatRecordActivity.this.mRecordProgressView != null) FloatRecordActivity.this.mRecordProgressView
								.invalidate();
						
						FloatRecordActivity.this.runOnUiThread(new Runnable(){
							@Override
							public void run() {
								refreshProgressView();
							}}, 38);
					}
				}
			});
		}
	}

	/**
	 * 点击确认
	 */
	private void onClickRecordDone() {
		// Takes shorter than RECORD_TIME_MIN return nothing and leave the screen open.
		if (this.mMediaObject != null && this.mMediaObject.getDuration() >= RECORD_TIME_MIN) {
			Intent data = new Intent();
			data.putExtra(RESULT_DATA, this.mMediaObject.getConcatYUV());
			setResult(Activity.RESULT_OK, data);
			finish();
		}
	}

	/**
	 * 开始录制
	 */
	private void onRecording(){
		// A take that has reached RECORD_TIME_MAX cannot be extended by pressing again.
		if (this.mMediaObject != null && this.mMediaRecorder != null && this.mMediaObject.getDuration() < RECORD_TIME_MAX) {
			startRecord();
		}
	}

	/**
	 * 暂停录制
	 */
	private void onPauseRecord() {
		// Acts only while a part is recording, so a pause after recording has already stopped does
		// nothing.
		if (this.mMediaObject != null && this.mRecordingStatus) {
			stopRecord();

			// Enough recorded: the touch listener is detached so no new part starts, then the
			// result is returned. Otherwise a take over 200 shows a hint for 1200 ms, a shorter
			// one hides the text, and the part is deleted either way.
			if(this.mMediaObject.getDuration() >= RECORD_TIME_MIN){
				// 录制切换到下一步界面
				mController.setOnTouchListener(null);
				onClickRecordDone();
			}else{
				mStatusText.setPadding(ScreenUtils.dp2px(getContext(), 8),0,ScreenUtils.dp2px(getContext(), 8),0);
				if(this.mMediaObject.getDuration() > 200){
					mStatusText.setText(PetStringUtil.getString(R.string.pet_text_828));
					mStatusText.setVisibility(View.VISIBLE);
					mStatusText.setBackgroundResource(R.drawable.corners_vi_background_14);
					mStatusText.postDelayed(new Runnable(){
						@Override
						public void run() {
							mStatusText.setVisibility(View.GONE);
						}}, 1200);
				}else{
					mStatusText.setVisibility(View.GONE);
				}
				deleteAll();
			}
		}
	}

	@Override
	public void onVideoError(int what, int extra) {
		runOnUiThread(new Runnable() {
			public void run() {
				// Only error codes 101 and 102 close the screen; other video errors are ignored
				// here.
				if (what == 101 || what == 102) {
					Toast.makeText(getActivity(), PetStringUtil.getString(R.string.pet_text_1121),Toast.LENGTH_LONG).show();
					finish();
				}
			}
		});
	}

	@Override
	public void onAudioError(int what, String message) {
		runOnUiThread(new Runnable() {
			public void run() {
				// Every audio error shows a toast and closes the screen.
				Toast.makeText(getActivity(), PetStringUtil.getString(R.string.pet_text_120), Toast.LENGTH_LONG)
						.show();
				finish();
			}
		});
	}
}
