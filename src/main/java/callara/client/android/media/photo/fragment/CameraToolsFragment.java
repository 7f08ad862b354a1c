/*
 * Shows the camera tool toggles for the grating overlay, the flash and front/back camera, and
 * forwards each change to a registered listener. The camera id comes from the newInstance
 * arguments; a camera switch is kept only when the listener's onCheckCamera returns true,
 * otherwise the toggle is put back. The flash toggle is shown only when the device reports an LED
 * flash and, after a switch, only for the back camera.
 */
package callara.client.android.media.photo.fragment;

import android.hardware.Camera;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import callara.client.android.petstar.PetstarFragment;
import callara.client.android.utils.DeviceUtils;

import yourpet.client.android.R;

public class CameraToolsFragment extends PetstarFragment {

    private CheckBox mLightGratingCheckBox;
    private CheckBox mFlashCheckBox;
    private CheckBox mSwitchCameraCheckBox;

    private CameraToolsFragmentListener mCameraToolsFragmentListener;

    /**
     * Last camera id the listener accepted; used to ignore toggles that would not change the
     * camera.
     */
    private int mCurrentCameraId;

    public CameraToolsFragment() {

    }

    public static CameraToolsFragment newInstance(int defaultCameraId) {
        CameraToolsFragment favoriteFragment = new CameraToolsFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("defaultCameraId", defaultCameraId);
        favoriteFragment.setArguments(bundle);
        return favoriteFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        float width = dm.widthPixels;
        float height = dm.heightPixels;
        View view;
        // Picks the layout by aspect ratio, e.g. 1080×1920 gives 1.777, so it uses the high
        // layout, while 1080×1800 gives 1.667, so it uses the low one.
        if (height / width < 1.77f) {
            view = inflater.inflate(R.layout.fragment_camera_tools_low, null);
        } else {
            view = inflater.inflate(R.layout.fragment_camera_tools_high, null);
        }

        return view;
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle bundle = getArguments();
        mCurrentCameraId = bundle.getInt("defaultCameraId");

        mLightGratingCheckBox = (CheckBox) view.findViewById(R.id.lightGratingCheckBox);
        mFlashCheckBox = (CheckBox) view.findViewById(R.id.flashCheckBox);
        mSwitchCameraCheckBox = (CheckBox) view.findViewById(R.id.switchCameraCheckBox);

        mLightGratingCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(mCameraToolsFragmentListener != null) {
                    mCameraToolsFragmentListener.onCheckLightGrating(isChecked);
                }
            }
        });

        mFlashCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(mCameraToolsFragmentListener != null) {
                    mCameraToolsFragmentListener.onCheckFlash(isChecked);
                }
            }
        });

        mSwitchCameraCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                int cameraId;
                if(isChecked) {//后置
                    cameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
                } else {//前置
                    cameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;
                }

                // Acts only on a real change, so the initial setChecked below, which yields the
                // current id, triggers no switch.
                if(mCurrentCameraId != cameraId) {
                    // A missing listener counts as a refusal, so the toggle reverts.
                    if(mCameraToolsFragmentListener != null && mCameraToolsFragmentListener.onCheckCamera(cameraId)) {
                        mCurrentCameraId = cameraId;
                        // After an accepted switch the flash toggle is shown only for the back
                        // camera on a device with an LED flash; otherwise it is unchecked first,
                        // so the listener hears flash off, and then hidden.
                        if(mCurrentCameraId != Camera.CameraInfo.CAMERA_FACING_FRONT && DeviceUtils.isSupportCameraLedFlash(getContext().getPackageManager())) {
                            mFlashCheckBox.setVisibility(View.VISIBLE);
                        } else {
                            mFlashCheckBox.setChecked(false);
                            mFlashCheckBox.setVisibility(View.GONE);
                        }
                    } else {
                        // Detaching the listener while flipping the box back keeps the revert from
                        // re-entering this handler; this then reattaches the same listener.
                        mSwitchCameraCheckBox.setOnCheckedChangeListener(null);
                        mSwitchCameraCheckBox.setChecked(isChecked ? false : true);
                        mSwitchCameraCheckBox.setOnCheckedChangeListener(this);
                    }
                }
            }
        });

        // Syncs the switch to the starting camera: checked means back, unchecked means front.
        if(mCurrentCameraId == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            mSwitchCameraCheckBox.setChecked(false);
        } else {
            mSwitchCameraCheckBox.setChecked(true);
        }

        // Sets the flash toggle's first visibility from device support alone, whichever camera is
        // active.
        if(!DeviceUtils.isSupportCameraLedFlash(getContext().getPackageManager())) {
            mFlashCheckBox.setVisibility(View.GONE);
        } else {
            mFlashCheckBox.setVisibility(View.VISIBLE);
        }
    }


    public void setCameraToolsFragmentListener(CameraToolsFragmentListener listener) {
        mCameraToolsFragmentListener = listener;
    }


    public interface CameraToolsFragmentListener {

        void onCheckLightGrating(boolean checked);

        void onCheckFlash(boolean checked);

        /**
         * Returns whether the switch to cameraId succeeded; false makes the fragment undo the
         * toggle and keep the current camera.
         */
        boolean onCheckCamera(int cameraId);
    }

}
