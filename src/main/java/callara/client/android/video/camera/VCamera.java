/*
 * Holds the application context and a recordings cache path; getContext gives null until
 * initialize runs.
 */
package callara.client.android.video.camera;

import android.content.Context;

/**
 * Set-up of the recorder: the application context and the folder recordings are cached in.
 */
public class VCamera {

    private Context mContext;
    private String mVideoCachePath;

    public void initialize(Context context) {
        // Storing the application context keeps no Activity alive through this object.
        mContext = context.getApplicationContext();
    }

    public Context getContext() {
        return mContext;
    }

    public void setVideoCachePath(String path) {
        mVideoCachePath = path;
    }

    public String getVideoCachePath() {
        return mVideoCachePath;
    }
}
