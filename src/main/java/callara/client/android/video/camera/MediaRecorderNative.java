/*
 * Records each part as raw frame bytes: startRecord opens an appending stream on a new part's
 * file, every preview frame that arrives while recording is written whole to it, and stopRecord
 * closes it. getConcatYUV later joins these files as the ffmpeg input.
 */
package callara.client.android.video.camera;

import android.hardware.Camera;

import callara.client.android.video.model.MediaObject;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Records each part by appending the camera's raw preview frames (NV21) to the part's file; the
 * encoder in MediaRecorderBase turns them into the video.
 */
public class MediaRecorderNative extends MediaRecorderBase {

    private static final String VIDEO_SUFFIX = ".yuv";

    private FileOutputStream mPartOutput;

    @Override
    public MediaObject.MediaPart startRecord() {
        // No directory or a recording already under way gives null without adding a part.
        if (mMediaObject == null || mRecording) {
            return null;
        }
        MediaObject.MediaPart part = mMediaObject.buildMediaPart(mCameraId, VIDEO_SUFFIX);
        try {
            // Append mode. On failure the part just added is taken off the list and its file
            // deleted.
            mPartOutput = new FileOutputStream(part.mediaPath, true);
        } catch (IOException e) {
            mMediaObject.removePart(part, true);
            return null;
        }
        // Set only after the stream opens, so frames go to this part's file.
        mRecording = true;
        return part;
    }

    @Override
    public void stopRecord() {
        super.stopRecord();
        // Closing after super.stopRecord means the flag is already false, so no new frame write
        // starts.
        closeOutput();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (mRecording && mPartOutput != null && data != null) {
            try {
                mPartOutput.write(data);
            } catch (IOException e) {
                // A failed write ends the part as if recording were stopped.
                stopRecord();
            }
        }
    }

    private synchronized void closeOutput() {
        if (mPartOutput != null) {
            try {
                mPartOutput.close();
            } catch (IOException e) {
            }
            mPartOutput = null;
        }
    }
}
