/*
 * Opens the chosen android.hardware.Camera in onResume and releases it in onPause, and starts the
 * preview only once both the camera and the SurfaceView's holder exist, whichever arrives last.
 * takePicture allows one capture at a time through mTaking, restarts the preview in the shutter
 * callback, then decodes, turns and crops on a background thread and reports on the UI thread.
 * mCamera, mHolder and mTaking are shared by the lifecycle methods, the surface callbacks and the
 * capture path.
 */
package callara.client.android.media.photo.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import callara.client.android.petstar.PetstarFragment;

import java.io.IOException;
import java.util.List;

/**
 * The photo camera: a preview of width x height (3:4) and a shutter that reports the picture,
 * turned upright and cut to the preview's shape, to ClientCameraFragmentListener under the key
 * given to takePicture.
 */
public class ClientCameraFragment extends PetstarFragment implements SurfaceHolder.Callback {

    /**
     * eventKey is passed back unchanged so the caller can match results to requests; a busy or
     * closed camera fails at once without onCreateImageStart.
     */
    public interface ClientCameraFragmentListener {
        void onCreateImageStart(long eventKey);

        void onCreateImageComplete(long eventKey, Bitmap bitmap);

        void onCreateImageFail(long eventKey);
    }

    private ClientCameraFragmentListener mClientCameraFragmentListener;
    private Camera mCamera;
    private int mCameraId;
    private int mWidth;
    private int mHeight;
    private SurfaceHolder mHolder;
    /**
     * True from takePicture until the picture callback or closeCamera; it blocks a second capture
     * meanwhile.
     */
    private boolean mTaking;

    /**
     * width and height become the SurfaceView size and the shape the picture is cut to.
     */
    public static ClientCameraFragment newInstance(int cameraId, int width, int height, int topBarHeight) {
        ClientCameraFragment fragment = new ClientCameraFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("cameraId", cameraId);
        bundle.putInt("width", width);
        bundle.putInt("height", height);
        bundle.putInt("topBarHeight", topBarHeight);
        fragment.setArguments(bundle);
        return fragment;
    }

    public void setClientCameraFragmentListener(ClientCameraFragmentListener l) {
        mClientCameraFragmentListener = l;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        // Read here, and onCreateView runs before onResume, so mCameraId is set before openCamera
        // needs it.
        mCameraId = args.getInt("cameraId");
        mWidth = args.getInt("width");
        mHeight = args.getInt("height");
        SurfaceView view = new SurfaceView(getActivity());
        view.setLayoutParams(new ViewGroup.LayoutParams(mWidth, mHeight));
        // Needed so surfaceCreated can supply mHolder; without it the preview never starts.
        view.getHolder().addCallback(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        openCamera();
    }

    @Override
    public void onPause() {
        super.onPause();
        closeCamera();
    }

    private void openCamera() {
        // An open camera is kept; switchCamera closes first to force a reopen.
        if (mCamera != null) {
            return;
        }
        try {
            mCamera = Camera.open(mCameraId);
        } catch (RuntimeException e) {
            mCamera = null;
        }
        // If the surface is not ready yet, surfaceCreated starts the preview later.
        if (mCamera != null && mHolder != null) {
            startPreview();
        }
    }

    private void startPreview() {
        try {
            // The preview is fixed at 90 degrees for portrait; the saved picture is turned
            // separately in toPicture from CameraInfo.orientation.
            mCamera.setDisplayOrientation(90);
            mCamera.setPreviewDisplay(mHolder);
            mCamera.startPreview();
        } catch (IOException e) {
            // The camera is released on this error, so later captures fail instead of running
            // without a preview.
            closeCamera();
        }
    }

    private void closeCamera() {
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
        // Cleared even without a camera, so a capture cut off by onPause does not block the next
        // one.
        mTaking = false;
    }

    public boolean switchCamera(int cameraId) {
        // Example with 2 cameras: ids 0 and 1 are accepted, 2 or -1 returns false and leaves the
        // current camera as it is.
        if (cameraId < 0 || cameraId >= Camera.getNumberOfCameras()) {
            return false;
        }
        mCameraId = cameraId;
        // Close must come first, because openCamera returns early while a camera is open.
        closeCamera();
        openCamera();
        // False also when the new camera fails to open; the old one is already released then, so
        // no camera is left.
        return mCamera != null;
    }

    public void flashOn() {
        setFlashMode(Camera.Parameters.FLASH_MODE_ON);
    }

    public void flashOff() {
        setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
    }

    private void setFlashMode(String mode) {
        if (mCamera != null) {
            Camera.Parameters parameters = mCamera.getParameters();
            List<String> modes = parameters.getSupportedFlashModes();
            // getSupportedFlashModes gives null for a camera without flash; an unsupported mode or
            // a missing camera changes nothing and reports nothing.
            if (modes != null && modes.contains(mode)) {
                parameters.setFlashMode(mode);
                mCamera.setParameters(parameters);
            }
        }
    }

    public void takePicture(final long eventKey) {
        // No listener means no capture and no failure callback.
        if (mClientCameraFragmentListener == null) {
            return;
        }
        if (mCamera == null || mTaking) {
            mClientCameraFragmentListener.onCreateImageFail(eventKey);
            return;
        }
        // Set before takePicture so a second tap before the callback fails at once.
        mTaking = true;
        mClientCameraFragmentListener.onCreateImageStart(eventKey);
        mCamera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(final byte[] data, Camera camera) {
                mTaking = false;
                if (mCamera != null) {
                    // The preview stops after a capture, so it is restarted here; the null check
                    // covers a close between shutter and callback.
                    mCamera.startPreview();
                }
                runOnBackgroundThread(new Runnable() {
                    @Override
                    public void run() {
                        final Bitmap bitmap = toPicture(data);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The listener may have been cleared while the picture was being
                                // processed.
                                if (mClientCameraFragmentListener == null) {
                                    return;
                                }
                                if (bitmap != null) {
                                    mClientCameraFragmentListener.onCreateImageComplete(eventKey, bitmap);
                                } else {
                                    mClientCameraFragmentListener.onCreateImageFail(eventKey);
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    /** The JPEG turned upright (mirrored for the front camera) and centre-cut to width:height. */
    private Bitmap toPicture(byte[] data) {
        Bitmap src = data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
        if (src == null) {
            return null;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(mCameraId, info);
        Matrix matrix = new Matrix();
        // Turns by the sensor orientation, for example 90 turns a 4000x3000 JPEG into 3000x4000;
        // for the front camera the mirror is applied after the turn.
        matrix.postRotate(info.orientation);
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            matrix.postScale(-1, 1);
        }
        Bitmap upright = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
        int w = upright.getWidth();
        int h = upright.getHeight();
        // Example: upright 3000x4000 with preview 1080x1920 gives 3000*1920 = 5,760,000 >
        // 4000*1080 = 4,320,000, so w = 4000*1080/1920 = 2250, cut 375 px in from each side; the
        // long casts keep these products from overflowing int.
        if (mWidth > 0 && mHeight > 0) {
            if ((long) w * mHeight > (long) h * mWidth) {
                w = (int) ((long) h * mWidth / mHeight);
            } else {
                h = (int) ((long) w * mHeight / mWidth);
            }
        }
        Bitmap picture = Bitmap.createBitmap(upright, (upright.getWidth() - w) / 2, (upright.getHeight() - h) / 2, w, h);
        // With an identity matrix createBitmap can return src itself, and recycling it would then
        // destroy the result.
        if (upright != src) {
            src.recycle();
        }
        return picture;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mHolder = holder;
        // Covers the camera being opened before the surface was ready.
        if (mCamera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Cleared so a later openCamera does not start a preview on a gone surface; the camera
        // stays open until onPause.
        mHolder = null;
        if (mCamera != null) {
            mCamera.stopPreview();
        }
    }
}
