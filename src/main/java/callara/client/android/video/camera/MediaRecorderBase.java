/*
 * Drives the camera for a recorder: it opens the camera, sizes its preview, feeds each frame to
 * the subclass's onPreviewFrame, then hands the recorded parts to one ffmpeg run. Preview starts
 * only once prepare() has been called and the surface exists, whichever comes second;
 * surfaceDestroyed and release let the camera go. setOutputDirectory must come before startRecord
 * and startEncoding, which do nothing without a MediaObject. Output sizes must be set before
 * preview starts, because the preview size is fixed when the camera opens.
 */
package callara.client.android.video.camera;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import com.yixia.videoeditor.adapter.UtilityAdapter;

import callara.client.android.video.model.MediaObject;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Camera preview and part recording on a SurfaceHolder; subclasses store the frames of each part.
 * startEncoding joins the parts into the MediaObject's output video with ffmpeg and reports to the
 * OnEncodeListener on the main thread.
 */
public abstract class MediaRecorderBase implements SurfaceHolder.Callback, Camera.PreviewCallback {

    /**
     * Passed as the what argument of onVideoError.
     */
    public static final int MEDIA_ERROR_CAMERA_PREVIEW = 101;
    public static final int MEDIA_ERROR_CAMERA_SET_PREVIEW_DISPLAY = 102;

    protected Camera mCamera;
    protected Camera.Parameters mParameters;
    protected SurfaceHolder mSurfaceHolder;
    protected MediaObject mMediaObject;
    /**
     * Index passed to Camera.open; changed only by switchCamera.
     */
    protected int mCameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
    /**
     * volatile so a change from start or stop is seen by the frame callback.
     */
    protected volatile boolean mRecording;
    /**
     * Both flags must be true for preview to start; prepare and surfaceCreated each set their own
     * and check the other.
     */
    protected boolean mPrepared;
    protected boolean mSurfaceCreated;

    /**
     * Requested as the camera's preview size; the scale pair is the size ffmpeg scales the output
     * to.
     */
    protected int mOutPutVideoWidth = 480;
    protected int mOutPutVideoHeight = 480;
    protected int mOutPutScaleVideoWidth = 480;
    protected int mOutPutScaleVideoHeight = 480;

    protected OnErrorListener mOnErrorListener;
    protected OnEncodeListener mOnEncodeListener;
    /**
     * Bound to the main looper so encode results reach the listener on the main thread while
     * ffmpeg runs on a worker.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public interface OnErrorListener {
        void onVideoError(int what, int extra);

        void onAudioError(int what, String message);
    }

    public interface OnEncodeListener {
        void onEncodeStart();

        void onEncodeProgress(int progress);

        void onEncodeComplete();

        void onEncodeError();
    }

    public void setOutPutVideoWidth(int width) {
        mOutPutVideoWidth = width;
    }

    public void setOutPutVideoHeight(int height) {
        mOutPutVideoHeight = height;
    }

    public void setOutPutScaleVideoWidth(int width) {
        mOutPutScaleVideoWidth = width;
    }

    public void setOutPutScaleVideoHeight(int height) {
        mOutPutScaleVideoHeight = height;
    }

    public void setOnErrorListener(OnErrorListener l) {
        mOnErrorListener = l;
    }

    public void setOnEncodeListener(OnEncodeListener l) {
        mOnEncodeListener = l;
    }

    /** Makes the output directory and the MediaObject the parts are recorded into. */
    public MediaObject setOutputDirectory(String key, String path) {
        // An existing directory is reused; the new MediaObject replaces any earlier one.
        new File(path).mkdirs();
        mMediaObject = new MediaObject(key, path);
        return mMediaObject;
    }

    public void setSurfaceHolder(SurfaceHolder holder) {
        if (holder != null) {
            // Registering makes surfaceCreated and surfaceDestroyed drive the preview. A null
            // holder is ignored and any earlier holder kept.
            holder.addCallback(this);
            mSurfaceHolder = holder;
        }
    }

    public void prepare() {
        mPrepared = true;
        // With the surface already there, preview starts now; otherwise surfaceCreated starts it.
        if (mSurfaceCreated) {
            startPreview();
        }
    }

    public abstract MediaObject.MediaPart startRecord();

    public void stopRecord() {
        // Cleared first so the frame callback stops writing before the part's end time is stamped.
        mRecording = false;
        if (mMediaObject != null) {
            MediaObject.MediaPart part = mMediaObject.getCurrentPart();
            // part.stop fixes the end time so getDuration stops growing.
            if (part != null && part.recording) {
                part.stop();
            }
        }
    }

    /** Switches between the front and back camera. */
    public void switchCamera() {
        switchCamera(mCameraId == Camera.CameraInfo.CAMERA_FACING_BACK
                ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK);
    }

    public boolean switchCamera(int cameraId) {
        // Refused while recording, so a part keeps the camera id it was built with; ids outside
        // the device's camera count are refused too.
        if (cameraId < 0 || cameraId >= Camera.getNumberOfCameras() || mRecording) {
            return false;
        }
        mCameraId = cameraId;
        // startPreview returns early while mCamera is set, so the old camera must be released
        // first.
        stopPreview();
        startPreview();
        // False when the new camera failed to open, or failed to configure and was let go.
        return mCamera != null;
    }

    public boolean toggleFlashMode() {
        if (mCamera == null || mParameters == null) {
            return false;
        }
        List<String> modes = mParameters.getSupportedFlashModes();
        if (modes == null || !modes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
            return false;
        }
        // Any mode other than torch, auto for instance, becomes torch; torch becomes off.
        mParameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH.equals(mParameters.getFlashMode())
                ? Camera.Parameters.FLASH_MODE_OFF : Camera.Parameters.FLASH_MODE_TORCH);
        mCamera.setParameters(mParameters);
        return true;
    }

    protected void startPreview() {
        // An open camera or a missing surface ends the call, so a second call does not open the
        // camera twice.
        if (mCamera != null || mSurfaceHolder == null) {
            return;
        }
        try {
            mCamera = Camera.open(mCameraId);
        } catch (RuntimeException e) {
            mCamera = null;
        }
        if (mCamera == null) {
            onError(MEDIA_ERROR_CAMERA_PREVIEW, 0);
            return;
        }
        try {
            // Rotates only the on-screen preview; the frame bytes handed to onPreviewFrame are not
            // rotated by this.
            mCamera.setDisplayOrientation(90);
            mParameters = mCamera.getParameters();
            // the frames come at the recording size the screen set (480 x 360 for the chat's small recorder)
            mParameters.setPreviewSize(mOutPutVideoWidth, mOutPutVideoHeight);
            mCamera.setParameters(mParameters);
            mCamera.setPreviewDisplay(mSurfaceHolder);
            // This is how the subclass receives each frame it records.
            mCamera.setPreviewCallback(this);
            mCamera.startPreview();
        } catch (IOException e) {
            // The camera stays open in this branch, unlike the one below.
            onError(MEDIA_ERROR_CAMERA_SET_PREVIEW_DISPLAY, 0);
        } catch (RuntimeException e) {
            // a size the camera does not take: the camera is let go and the error reported
            stopPreview();
            onError(MEDIA_ERROR_CAMERA_PREVIEW, 0);
        }
    }

    protected void stopPreview() {
        if (mCamera != null) {
            // The callback is removed first so no frame arrives for a released camera.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            // Nulling lets startPreview open a camera again.
            mCamera = null;
        }
    }

    public void release() {
        // Recording stops first so the part's end time is stamped before the camera goes.
        stopRecord();
        stopPreview();
        if (mSurfaceHolder != null) {
            mSurfaceHolder.removeCallback(this);
        }
        // Cleared so a later surfaceCreated does not restart preview until prepare is called
        // again.
        mPrepared = false;
    }

    private void onError(int what, int extra) {
        if (mOnErrorListener != null) {
            mOnErrorListener.onVideoError(what, extra);
        }
    }

    /** Joins the parts' frames into the output video off the main thread. */
    public void startEncoding() {
        if (mMediaObject == null) {
            return;
        }
        if (mOnEncodeListener != null) {
            mOnEncodeListener.onEncodeStart();
        }
        // Uses the preview size the camera holds, falling back to the configured output size when
        // preview never started.
        Camera.Size frame = mParameters != null ? mParameters.getPreviewSize() : null;
        // All parts' raw NV21 frames are read as one concatenated input at the frame size and
        // scaled to the scale pair, e.g. frames 640x480 with scale 480x480 give -s 640x480 and
        // scale=480:480.
        final String cmd = String.format("ffmpeg -d stdout -f rawvideo -pix_fmt nv21 -s %dx%d -i \"%s\" -vf scale=%d:%d \"%s\"",
                frame != null ? frame.width : mOutPutVideoWidth, frame != null ? frame.height : mOutPutVideoHeight, mMediaObject.getConcatYUV(),
                mOutPutScaleVideoWidth, mOutPutScaleVideoHeight, mMediaObject.getOutputTempVideoPath());
        // ffmpeg blocks for the whole encode, so it runs on a new thread; this method never calls
        // onEncodeProgress.
        new Thread() {
            @Override
            public void run() {
                // Only a return value of 0 counts as success.
                final boolean ok = UtilityAdapter.FFmpegRun("", cmd) == 0;
                // The listener is read when the post runs, so one cleared in the meantime hears
                // nothing.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mOnEncodeListener != null) {
                            if (ok) {
                                mOnEncodeListener.onEncodeComplete();
                            } else {
                                mOnEncodeListener.onEncodeError();
                            }
                        }
                    }
                });
            }
        }.start();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mSurfaceHolder = holder;
        mSurfaceCreated = true;
        if (mPrepared) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        mSurfaceHolder = holder;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Clearing the flag makes a later prepare wait for the next surfaceCreated; the camera
        // goes because its display surface is gone.
        mSurfaceCreated = false;
        stopPreview();
    }
}
