/*
 * Shows three check boxes over the video recording screen (camera facing, flash and a light
 * grating toggle) and turns their changes into calls on a CameraToolsFragmentListener. The
 * starting facing arrives through newInstance's arguments and is kept in mCurrentCameraId, which
 * changes only after the listener's onCheckCamera accepts a switch; a refused switch flips the box
 * back. The flash box follows the facing: it is unchecked and hidden for the front camera or when
 * the device reports no LED flash. With no listener set, toggles are not forwarded and every
 * camera switch is reverted.
 */
package callara.client.android.media.video.record;

import android.hardware.Camera;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;

import callara.client.android.petstar.PetstarFragment;
import callara.client.android.utils.DeviceUtils;

import yourpet.client.android.R;

/**
 * Description:录视频界面的摄像机工具的&状态变更处理
 * 
 */
public class CameraToolsFragment extends PetstarFragment{
	private CheckBox mSwitchCameraCheckBox;
	private CheckBox mFlashCheckBox;
	private CheckBox mLightGratingCheckBox;

	private CameraToolsFragmentListener mCameraToolsFragmentListener;
	/**
	 * Facing constant (front or back) the tools treat as active; it starts from the
	 * defaultCameraId argument and is updated only once onCheckCamera returns true.
	 */
	private int mCurrentCameraId;
	
	/**
	 * The starting facing goes into the arguments bundle so onViewCreated can read it back, also
	 * when the framework recreates the fragment.
	 */
	public static CameraToolsFragment newInstance(int defaultCameraId){
		CameraToolsFragment fragment = new CameraToolsFragment();
		Bundle params = new Bundle();
		params.putInt("defaultCameraId", defaultCameraId);
		fragment.setArguments(params);
		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Picks the layout by height-to-width ratio: a 1080x1920 screen gives 1.78 and gets the
		// high layout, while a 720x1200 screen gives 1.67 and gets the low one.
		float widthPixels = getResources().getDisplayMetrics().widthPixels;
		float heightPixels = getResources().getDisplayMetrics().heightPixels;
		float ratio = heightPixels / widthPixels;
		if (ratio < 1.77f) {
			return inflater.inflate(R.layout.fragment_camera_tools_low, null);
		} else {
			return inflater.inflate(R.layout.fragment_camera_tools_high, null);
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mCurrentCameraId = getArguments().getInt("defaultCameraId");

		mLightGratingCheckBox = (CheckBox) view
				.findViewById(R.id.lightGratingCheckBox);
		mFlashCheckBox = (CheckBox) view.findViewById(R.id.flashCheckBox);
		mSwitchCameraCheckBox = (CheckBox) view
				.findViewById(R.id.switchCameraCheckBox);

		mLightGratingCheckBox
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (mCameraToolsFragmentListener != null) {
							mCameraToolsFragmentListener
									.onCheckLightGrating(isChecked);
						}
					}
				});
		mFlashCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (mCameraToolsFragmentListener != null) {
					mCameraToolsFragmentListener.onCheckFlash(isChecked);
				}
			}
		});
		mSwitchCameraCheckBox
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Checked means front camera; if the requested facing already matches
						// mCurrentCameraId nothing happens.
						int cameraId = isChecked ? Camera.CameraInfo.CAMERA_FACING_FRONT
								: Camera.CameraInfo.CAMERA_FACING_BACK;
						if (mCurrentCameraId != cameraId) {
							if (mCameraToolsFragmentListener != null
									&& mCameraToolsFragmentListener
											.onCheckCamera(cameraId)) {
								mCurrentCameraId = cameraId;

								// Flash is offered only for the back camera on devices with an LED
								// flash; unchecking a checked flash box also sends
								// onCheckFlash(false) through its own handler.
								if (mCurrentCameraId == Camera.CameraInfo.CAMERA_FACING_FRONT
										|| !DeviceUtils.isSupportCameraLedFlash(
												getContext()
														.getPackageManager())) {
									mFlashCheckBox.setChecked(false);
									mFlashCheckBox.setVisibility(View.GONE);
								} else {
									mFlashCheckBox.setVisibility(View.VISIBLE);
								}
							} else {
								// Switch refused or no listener: the box is reverted with its
								// listener detached so this setChecked does not re-enter the
								// handler, then the listener is reattached.
								mSwitchCameraCheckBox
										.setOnCheckedChangeListener(null);
								mSwitchCameraCheckBox.setChecked(!isChecked);
								mSwitchCameraCheckBox
										.setOnCheckedChangeListener(this);
							}
						}
					}
				});
		
		// Runs after the listeners are attached; because mCurrentCameraId already equals this
		// facing, the switch handler makes no onCheckCamera call.
		if(mCurrentCameraId == Camera.CameraInfo.CAMERA_FACING_FRONT){
			mSwitchCameraCheckBox.setChecked(true);
		}else{
			mSwitchCameraCheckBox.setChecked(false);
		}
		// Initial flash visibility checks device support only; facing is taken into account from
		// the first accepted switch on.
		if (!DeviceUtils.isSupportCameraLedFlash(getContext().getPackageManager())) {
			mFlashCheckBox.setVisibility(View.GONE);
		}else{
			mFlashCheckBox.setVisibility(View.VISIBLE);
		}
	}

	public void setCameraToolsFragmentListener(CameraToolsFragmentListener l){
		mCameraToolsFragmentListener = l;
	}
	
	/**
	 * The null checks let this run before onViewCreated, in which case it has no effect.
	 */
	public void setEnable(boolean enable) {
		if (mSwitchCameraCheckBox != null) {
			mSwitchCameraCheckBox.setEnabled(enable);
		}
		if (mFlashCheckBox != null) {
			mFlashCheckBox.setEnabled(enable);
		}
		if (mLightGratingCheckBox != null) {
			mLightGratingCheckBox.setEnabled(enable);
		}
	}

	public interface CameraToolsFragmentListener {
		/**
		 * Return true to accept the switch to cameraId; false makes the fragment revert the switch
		 * box and keep its current facing.
		 */
		public boolean onCheckCamera(int cameraId);
		public void onCheckFlash(boolean on);
		public void onCheckLightGrating(boolean on);
	}
}
