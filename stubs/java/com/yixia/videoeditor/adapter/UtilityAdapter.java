// Stand-in for VCamera's UtilityAdapter (com.yixia video SDK: native recorder, filter parser and ffmpeg,
// not served by any registry). There is no native engine here: FFmpegRun hands the few command lines the app
// builds to FFmpegCommands beside it, which does them with jcodec in pure Java (0 on success); any other command
// answers failure (non-zero). The filter parser calls do nothing; video metadata (rotation, duration, fps) is read
// with the platform's MediaMetadataRetriever and reported in the engine's JSON form ({"errcode":0,...}; errcode -1
// on failure).
package com.yixia.videoeditor.adapter;

import android.media.MediaMetadataRetriever;

import org.json.JSONObject;

/**
 * Every metadata call opens, reads and releases its own MediaMetadataRetriever, so
 * FFmpegVideoGetInfo reads the file three times; an unreadable file gives rotation 0 and the
 * errcode -1 answer.
 */
public class UtilityAdapter {
    public static void initFilterParser() {
    }

    public static void freeFilterParser() {
    }

    public static int FFmpegRun(String tag, String cmd) {
        return FFmpegCommands.run(cmd);
    }

    public static int VideoGetMetadataRotate(String path) {
        String rotation = extract(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
        try {
            return rotation == null ? 0 : Integer.parseInt(rotation);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** duration in seconds, rotation in degrees, fps when the file states a capture frame rate. */
    public static String FFmpegVideoGetInfo(String path) {
        try {
            JSONObject json = new JSONObject();
            String duration = extract(path, MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (duration == null) {
                return json.put("errcode", -1).toString();
            }
            json.put("errcode", 0);
            json.put("duration", Long.parseLong(duration) / 1000.0);
            json.put("rotation", VideoGetMetadataRotate(path));
            String fps = extract(path, MediaMetadataRetriever.METADATA_KEY_CAPTURE_FRAMERATE);
            if (fps != null) {
                json.put("fps", Double.parseDouble(fps));
            }
            return json.toString();
        } catch (Exception e) {
            return "{\"errcode\":-1}";
        }
    }

    private static String extract(String path, int key) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            return retriever.extractMetadata(key);
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
            }
        }
    }
}
