/*
 * Keeps the parts of one recording in order, names each part's file by its position, and gives
 * ffmpeg its joined input and its output path. buildMediaPart adds a part already marked
 * recording; MediaPart.stop ends it, and durations come from each part's start and end stamps.
 * delete removes the part files, everything else in the directory, and the directory itself.
 */
package callara.client.android.video.model;

import java.io.File;
import java.io.Serializable;
import java.util.LinkedList;

/**
 * A recording made of parts: each press of the record button adds one MediaPart whose raw frames
 * go to its own file in the output directory; the encoder joins them into getOutputTempVideoPath().
 */
public class MediaObject implements Serializable {

    /** Parts in recording order. */
    public LinkedList<MediaPart> mMediaList = new LinkedList<MediaPart>();

    private String mKey;
    private String mOutputDirectory;

    public MediaObject(String key, String path) {
        mKey = key;
        mOutputDirectory = path;
    }

    public String getOutputDirectory() {
        return mOutputDirectory;
    }

    public String getOutputTempVideoPath() {
        // For directory dir and key k this gives dir/k.mp4.
        return mOutputDirectory + File.separator + mKey + ".mp4";
    }

    /** Total recorded time in milliseconds, the part being recorded included. */
    public int getDuration() {
        int duration = 0;
        for (MediaPart part : mMediaList) {
            duration += part.getDuration();
        }
        return duration;
    }

    public MediaPart getCurrentPart() {
        // The last part added, recording or not; null when there are none.
        return mMediaList.isEmpty() ? null : mMediaList.getLast();
    }

    public MediaPart buildMediaPart(int cameraId, String videoExt) {
        MediaPart part = new MediaPart();
        // The index is the list size, so the first three parts get files 0, 1 and 2 plus the
        // recorder's suffix, such as 0.yuv.
        part.index = mMediaList.size();
        part.cameraId = cameraId;
        part.mediaPath = mOutputDirectory + File.separator + part.index + videoExt;
        // getDuration keeps growing from this stamp until stop sets endTime.
        part.startTime = System.currentTimeMillis();
        part.recording = true;
        mMediaList.add(part);
        return part;
    }

    public void removePart(MediaPart part, boolean deleteFile) {
        mMediaList.remove(part);
        if (deleteFile) {
            // The file goes only when asked, so a part can leave the list and keep its data.
            part.delete();
        }
    }

    /** The parts' raw frame files as an ffmpeg concat input ("concat:a|b|..."). */
    public String getConcatYUV() {
        StringBuilder yuv = new StringBuilder("concat:");
        for (int i = 0; i < mMediaList.size(); i++) {
            // The bar goes only between paths, e.g. two parts give concat:dir/0.yuv|dir/1.yuv; no
            // parts give just concat:.
            yuv.append(i == 0 ? "" : "|").append(mMediaList.get(i).mediaPath);
        }
        return yuv.toString();
    }

    /** Deletes every part and the output directory. */
    public void delete() {
        for (MediaPart part : mMediaList) {
            part.delete();
        }
        mMediaList.clear();
        File dir = new File(mOutputDirectory);
        // The encoded output and any other file go too. A non-empty subfolder is not removed, and
        // then the final dir.delete fails.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
        dir.delete();
    }

    public static class MediaPart implements Serializable {
        public int index;
        public int cameraId;
        public String mediaPath;
        public long startTime;
        public long endTime;
        /** Marked for deletion: the first delete tap marks, the second removes. */
        public volatile boolean remove;
        public volatile boolean recording;

        public int getDuration() {
            // Elapsed milliseconds, e.g. start 1000 and stop 4500 give 3500; the long difference
            // is cast to int.
            return (int) ((recording ? System.currentTimeMillis() : endTime) - startTime);
        }

        public void stop() {
            endTime = System.currentTimeMillis();
            recording = false;
        }

        public void delete() {
            if (mediaPath != null) {
                new File(mediaPath).delete();
            }
        }
    }
}
