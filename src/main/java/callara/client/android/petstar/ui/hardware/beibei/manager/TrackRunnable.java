/*
 * Moves a marker along a polyline's points at a fixed pace on whatever thread runs it, while
 * pauseDraw and stopDraw from another thread end the loop. mIndex survives between runs, which is
 * what lets a paused playback resume.
 */
package callara.client.android.petstar.ui.hardware.beibei.manager;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polyline;

import java.util.List;

/**
 * Plays a pet's track back: moves the pet marker point by point along the polyline. Run again
 * after pauseDraw it goes on from where it paused; at the end (or after stopDraw) it starts over.
 */
public class TrackRunnable implements Runnable {
    /**
     * Pause between two points: a track of 100 points takes about 30 seconds to play.
     */
    private static final long STEP_MILLIS = 300;

    private OnTrackRunnableCallback mCallback;
    /**
     * Starts true so the first run begins at point 0. Volatile, so pauseDraw and stopDraw from
     * another thread are seen by the loop.
     */
    private volatile boolean mStop = true;
    private volatile boolean mPause;
    private int mIndex;

    public void setOnTrackRunnableListener(OnTrackRunnableCallback callback) {
        mCallback = callback;
    }

    public boolean isStop() {
        return mStop;
    }

    public boolean isPause() {
        return mPause;
    }

    public void pauseDraw() {
        mPause = true;
    }

    public void stopDraw() {
        mStop = true;
    }

    @Override
    public void run() {
        if (mStop) {
            mIndex = 0;
        }
        mStop = false;
        mPause = false;
        mCallback.onStart();
        while (true) {
            // The polyline and marker are fetched anew on each step, so the callback may swap them
            // mid-playback.
            Polyline polyline = mCallback.getPolyline();
            Marker marker = mCallback.getPetMarker();
            List<LatLng> points = polyline == null ? null : polyline.getPoints();
            // Stop is checked before pause, so a run past the last point ends with onStop and the
            // next run restarts at 0.
            if (mStop || marker == null || points == null || mIndex >= points.size()) {
                mStop = true;
                mCallback.onStop();
                return;
            }
            if (mPause) {
                mCallback.onPause();
                return;
            }
            marker.setPosition(points.get(mIndex++));
            try {
                Thread.sleep(STEP_MILLIS);
            } catch (InterruptedException e) {
                // An interrupt ends playback at the next pass through the stop check.
                mStop = true;
            }
        }
    }

    public interface OnTrackRunnableCallback {
        void onStart();

        void onStop();

        void onPause();

        Marker getPetMarker();

        Polyline getPolyline();
    }
}
