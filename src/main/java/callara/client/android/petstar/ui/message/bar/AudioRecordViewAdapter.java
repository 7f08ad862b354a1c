/*
 * Turns the talk button's touch stream into AudioRecordView calls: down starts a recording, move
 * updates the cancel hint, up stops it, and a cancelled gesture drops it. init must run once both
 * views exist; it also sizes the record box. release undoes the wiring and drops any recording in
 * progress.
 */
package callara.client.android.petstar.ui.message.bar;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

/**
 * Ties the chat bar's hold-to-talk button to the record box: pressing starts a recording, sliding
 * the finger above the button turns letting go into a cancel, letting go ends it.
 */
public class AudioRecordViewAdapter {
    private final Button mButton;
    private final AudioRecordView mRecordView;
    /**
     * Side length in pixels of the square record box, applied in init.
     */
    private final int mSize;

    public AudioRecordViewAdapter(Button button, AudioRecordView recordView, int size) {
        mButton = button;
        mRecordView = recordView;
        mSize = size;
    }

    public void init() {
        ViewGroup.LayoutParams params = mRecordView.getLayoutParams();
        // Layout params are null until the record box is in a parent, and in that case the resize
        // is skipped.
        if (params != null) {
            params.width = mSize;
            params.height = mSize;
            mRecordView.setLayoutParams(params);
        }
        mButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touch coordinates are relative to the button, so a negative y means the finger
                // has moved above its top edge; that position means cancel.
                boolean outside = event.getY() < 0;
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        // This listener consumes every event, so the button's own touch handling
                        // never runs; the pressed look is set by hand here.
                        v.setPressed(true);
                        mRecordView.startRecord();
                        // Returning true on ACTION_DOWN is what makes the rest of the gesture come
                        // to this listener.
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        // If startRecord failed there is no box to update, so moves are ignored.
                        if (mRecordView.isRecording()) {
                            mRecordView.setCancelHint(outside);
                        }
                        return true;
                    case MotionEvent.ACTION_UP:
                        v.setPressed(false);
                        mRecordView.stopRecord(outside);
                        return true;
                    // A cancelled gesture, such as a parent taking over the touch, always drops
                    // the recording instead of sending it.
                    case MotionEvent.ACTION_CANCEL:
                        v.setPressed(false);
                        mRecordView.stopRecord(true);
                        return true;
                    default:
                        return false;
                }
            }
        });
    }

    /**
     * stopRecord(true) does nothing if nothing is recording, so release is harmless when idle.
     */
    public void release() {
        mButton.setOnTouchListener(null);
        mRecordView.stopRecord(true);
        mRecordView.setAudioRecordViewAdapter(null);
    }
}
