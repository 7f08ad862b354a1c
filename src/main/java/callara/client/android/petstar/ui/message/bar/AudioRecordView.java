/*
 * Runs one microphone recording at a time and reports its outcome through OnInputVoiceListener.
 * startRecord sets up a MediaRecorder that writes into a new cache file. While the recorder field
 * is non-null the view is visible and isRecording is true. stopRecord stops and releases the
 * recorder, then hands the listener a cancel, a failure, or the file with its length. An
 * AudioRecordViewAdapter drives these calls from the touch events of the talk button, and this
 * view releases the adapter when it leaves the window.
 */
package callara.client.android.petstar.ui.message.bar;

import android.content.Context;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;

import java.io.File;

/**
 * The box shown over the chat while a voice message is recorded: it records from the microphone
 * into an AMR file and says whether letting go sends or cancels. A recording under a second is not
 * sent.
 */
public class AudioRecordView extends TextView {
    /**
     * Compared against the elapsedRealtime difference, so it is in milliseconds: one second.
     */
    private static final long MIN_RECORD_TIME = 1000;

    public interface OnInputVoiceListener {
        void onStartInputVoice();

        void onCancelInputVoice();

        void onInputVoice(Uri uri, long recordTime);

        void onInputVoiceFail(ClientException exception, String info);
    }

    private OnInputVoiceListener mListener;
    private AudioRecordViewAdapter mAdapter;
    /**
     * Non-null exactly between a successful start and the next stop or failure; isRecording and
     * the guards at the top of startRecord and stopRecord all rely on this.
     */
    private MediaRecorder mRecorder;
    /**
     * Set at each start and read at stop, either to delete the recording or to hand it over as a
     * file Uri.
     */
    private File mFile;
    private long mStartTime;

    public AudioRecordView(Context context) {
        super(context);
        init();
    }

    public AudioRecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * The box starts hidden and appears only once a recording has actually started.
     */
    private void init() {
        setGravity(Gravity.CENTER);
        setVisibility(GONE);
    }

    public void setListener(OnInputVoiceListener listener) {
        mListener = listener;
    }

    public void setAudioRecordViewAdapter(AudioRecordViewAdapter adapter) {
        mAdapter = adapter;
    }


    /** A screen closed mid-recording drops the recording and frees the button. */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The adapter's release cancels any running recording via stopRecord(true) and detaches
        // the button's touch listener.
        if (mAdapter != null) {
            mAdapter.release();
        }
    }

    public boolean isRecording() {
        return mRecorder != null;
    }

    public void startRecord() {
        // A second press while recording is ignored, so one gesture never opens two recorders on
        // the same microphone.
        if (mRecorder != null) {
            return;
        }
        // The millisecond timestamp gives each recording its own file in the app's cache
        // directory.
        mFile = new File(getContext().getCacheDir(), "voice_" + System.currentTimeMillis() + ".amr");
        try {
            // MediaRecorder only accepts these calls in this order: source, output format,
            // encoder, output file, prepare, start. Reordering them makes it throw
            // IllegalStateException, which the catch below would report as a record failure.
            mRecorder = new MediaRecorder();
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mRecorder.setOutputFile(mFile.getAbsolutePath());
            mRecorder.prepare();
            mRecorder.start();
        } catch (Exception e) {
            // The recorder is released and nulled so isRecording stays false and the box stays
            // hidden; the failure goes to the listener only.
            releaseRecorder();
            if (mListener != null) {
                mListener.onInputVoiceFail(new ClientException(new UnsupportedOperationException(e)),
                        PetStringUtil.getString(R.string.voice_record_fail));
            }
            return;
        }
        // elapsedRealtime is monotonic, so a change to the wall clock during recording cannot
        // distort the measured length.
        mStartTime = SystemClock.elapsedRealtime();
        setCancelHint(false);
        setVisibility(VISIBLE);
        if (mListener != null) {
            mListener.onStartInputVoice();
        }
    }

    /** The hint while the finger is held: up to cancel, or (cancel true) let go to cancel. */
    public void setCancelHint(boolean cancel) {
        setText(PetStringUtil.getString(cancel ? R.string.voice_record_release_cancel : R.string.voice_record_slide_cancel));
    }

    /** Ends the recording; it is sent unless cancel is set or it was too short. */
    public void stopRecord(boolean cancel) {
        if (mRecorder == null) {
            return;
        }
        // The length is taken before stop() so the time spent stopping is not counted.
        long time = SystemClock.elapsedRealtime() - mStartTime;
        boolean stopped = true;
        try {
            // MediaRecorder.stop throws a RuntimeException when no valid audio was captured, such
            // as on a very quick release. That case is treated like a recording that is too short.
            mRecorder.stop();
        } catch (RuntimeException e) {
            stopped = false;
        }
        // Released and hidden before any callback, so the listener already sees isRecording false.
        releaseRecorder();
        setVisibility(GONE);
        if (mListener == null) {
            return;
        }
        if (cancel) {
            mFile.delete();
            mListener.onCancelInputVoice();
        } else if (!stopped || time < MIN_RECORD_TIME) {
            mFile.delete();
            mListener.onInputVoiceFail(new ClientException(new UnsupportedOperationException()),
                    PetStringUtil.getString(R.string.voice_record_too_short));
        } else {
            // the chat takes the length in seconds (a voice row shows it as 5'')
            mListener.onInputVoice(Uri.fromFile(mFile), time / 1000);
        }
    }

    /**
     * Safe to call twice: the null check and the reset to null make later calls do nothing.
     */
    private void releaseRecorder() {
        if (mRecorder != null) {
            mRecorder.release();
            mRecorder = null;
        }
    }
}
