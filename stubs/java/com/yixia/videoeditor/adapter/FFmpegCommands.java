// Part of the stand-in for VCamera's UtilityAdapter (com.yixia video SDK, not served by any registry): the ffmpeg
// command lines the app builds, done in pure Java with jcodec (org.jcodec:jcodec, H.264 and MP4). Only these shapes
// are run (0 on success); any other command line answers failure (-1), and so does a run that cannot be done.
// - MediaRecorderBase.startEncoding: the take's raw NV21 frames (the concat: list of its parts, read as one stream)
//   at ffmpeg's raw-video rate of 25 frames a second, scaled, to an H.264 MP4.
// - FFMpegUtils.captureThumbnail (both forms) and captureSampleThumbnail: the frame at -ss, turned, scaled, as a
//   JPEG (a PNG where the target ends in .png), written through android.graphics.Bitmap.
// - FFMpegUtils.cropVideoWithScaleCenter and cropVideoWithOffset: -t seconds from -ss, turned (transpose, vflip and
//   hflip), scaled, padded on black or white or cropped (the window kept inside the picture, as ffmpeg's crop does),
//   at -r frames a second to an H.264 MP4; -progress gets out_time_ms lines. The source's AAC audio of that range is
//   copied; audio in another codec is left out.
// - FFMpegUtils.concatVideoParts: MP4 parts (H.264 video, AAC audio) joined into one MP4 without re-encoding.
// Not done: -movflags faststart (jcodec writes the index after the media data), B-frame reordering of a source (frames
// are taken in the order they are stored), and any -vf filter, codec or format other than the ones above.
package com.yixia.videoeditor.adapter;

import android.graphics.Bitmap;

import org.jcodec.api.FrameGrab;
import org.jcodec.api.PictureWithMetadata;
import org.jcodec.codecs.h264.H264Encoder;
import org.jcodec.common.AudioCodecMeta;
import org.jcodec.common.Codec;
import org.jcodec.common.DemuxerTrack;
import org.jcodec.common.MuxerTrack;
import org.jcodec.common.VideoCodecMeta;
import org.jcodec.common.VideoEncoder;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.io.SeekableByteChannel;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Packet;
import org.jcodec.common.model.Picture;
import org.jcodec.common.model.Size;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;
import org.jcodec.containers.mp4.muxer.MP4Muxer;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.SequenceInputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Recognises a trimmed command line by trying six command patterns in turn and hands the captured
 * groups to the matching worker; any exception on the way ends in -1. The video workers write
 * through VideoOut, which encodes each Picture as H.264 at a fixed rate and deletes its file
 * unless finish ran with at least one frame. Image carries every picture between decoding and
 * encoding as three full-size 8-bit planes, so turning, scaling, padding and cropping never deal
 * with chroma subsampling.
 */
final class FFmpegCommands {
    static final int OK = 0;
    static final int FAILED = -1;

    /** ffmpeg's frame rate for raw video input that names none. */
    private static final int RAW_FPS = 25;

    private static final String TIME = "(\\d+):(\\d+):(\\d+(?:\\.\\d+)?)";
    private static final String FILE = "\"([^\"]+)\"";
    private static final String TURN = "(transpose=1,|transpose=2,|vflip,hflip,)?";
    private static final String SCALE = "scale=(-?\\d+):(-?\\d+)";

    private static final Pattern ENCODE = shape("ffmpeg -d stdout -f rawvideo -pix_fmt nv21 -s (\\d+)x(\\d+) -i \"concat:([^\"]+)\" -vf "
            + SCALE + " " + FILE);
    private static final Pattern THUMB = shape("ffmpeg -d stdout -i " + FILE + " -ss " + TIME + " -s (\\d+)x(\\d+) -vframes 1 " + FILE);
    private static final Pattern THUMB_AT = shape("ffmpeg -d stdout -ss " + TIME + " -i " + FILE + " -s (\\d+)x(\\d+) -vframes 1 " + FILE);
    private static final Pattern SAMPLE = shape("ffmpeg -d stdout -ss " + TIME + " -i " + FILE + " -vf " + TURN + SCALE + " -vframes 1 -an " + FILE);
    private static final Pattern CUT = shape("ffmpeg -d stdout -loglevel verbose -ss " + TIME + " -t " + TIME + " -i " + FILE + " -vf \"" + TURN
            + SCALE + ",(?:pad=(\\d+):(\\d+):(-?\\d+):(-?\\d+):(black|white)|crop=(\\d+):(\\d+):(-?\\d+):(-?\\d+))\"(?: -metadata:s:v rotate=\"\")?"
            + " -acodec copy -vcodec h264 -r (\\d+) -progress (\\S+) -f mp4 -movflags faststart " + FILE);
    private static final Pattern JOIN = shape("ffmpeg -d stdout -loglevel verbose -i \"concat:([^\"]+)\" -vcodec copy -acodec copy -absf aac_adtstoasc"
            + " -f mp4 -movflags faststart " + FILE);

    private FFmpegCommands() {
    }

    /** A command line as a pattern: each space stands for any run of white space. */
    private static Pattern shape(String command) {
        return Pattern.compile(command.replace(" ", "\\s+"));
    }

    static int run(String cmd) {
        if (cmd == null) {
            return FAILED;
        }
        String line = cmd.trim();
        try {
            Matcher m;
            if ((m = ENCODE.matcher(line)).matches()) {
                return encode(num(m, 1), num(m, 2), m.group(3).split("\\|"), num(m, 4), num(m, 5), new File(m.group(6)));
            }
            if ((m = THUMB.matcher(line)).matches()) {
                return thumbnail(new File(m.group(1)), seconds(m, 2), null, num(m, 5), num(m, 6), new File(m.group(7)));
            }
            if ((m = THUMB_AT.matcher(line)).matches()) {
                return thumbnail(new File(m.group(4)), seconds(m, 1), null, num(m, 5), num(m, 6), new File(m.group(7)));
            }
            if ((m = SAMPLE.matcher(line)).matches()) {
                return thumbnail(new File(m.group(4)), seconds(m, 1), m.group(5), num(m, 6), num(m, 7), new File(m.group(8)));
            }
            if ((m = CUT.matcher(line)).matches()) {
                return cut(m);
            }
            if ((m = JOIN.matcher(line)).matches()) {
                return join(m.group(1).split("\\|"), new File(m.group(2)));
            }
        } catch (Exception e) {
            return FAILED;
        }
        return FAILED;
    }

    private static int num(Matcher m, int group) {
        return Integer.parseInt(m.group(group));
    }

    /** The time of the three groups from this one on (hours, minutes, seconds). */
    private static double seconds(Matcher m, int group) {
        return num(m, group) * 3600 + num(m, group + 1) * 60 + Double.parseDouble(m.group(group + 2));
    }

    /** The take's raw frames, scaled, at 25 a second. */
    private static int encode(int width, int height, String[] parts, int outWidth, int outHeight, File out) throws IOException {
        Vector<InputStream> streams = new Vector<InputStream>();
        for (String part : parts) {
            streams.add(new FileInputStream(part));
        }
        InputStream in = new BufferedInputStream(new SequenceInputStream(streams.elements()), 1 << 16);
        byte[] nv21 = new byte[width * height + 2 * ((width + 1) / 2) * ((height + 1) / 2)];
        VideoOut video = new VideoOut(out, RAW_FPS);
        try {
            while (readFully(in, nv21)) {
                video.add(Image.fromNV21(nv21, width, height).scale(outWidth, outHeight).toPicture());
            }
            return video.finish() ? OK : FAILED;
        } finally {
            in.close();
            video.close();
        }
    }

    private static boolean readFully(InputStream in, byte[] buffer) throws IOException {
        int got = 0;
        while (got < buffer.length) {
            int n = in.read(buffer, got, buffer.length - got);
            if (n < 0) {
                return false;
            }
            got += n;
        }
        return true;
    }

    /** One picture: the frame shown at the time, turned, scaled. */
    private static int thumbnail(File src, double at, String turn, int width, int height, File dst) throws Exception {
        SeekableByteChannel channel = NIOUtils.readableChannel(src);
        try {
            Picture frame = FrameGrab.createFrameGrab(channel).seekToSecondPrecise(at).getNativeFrame();
            if (frame == null) {
                return FAILED;
            }
            Image image = Image.fromPicture(frame).turn(turn).scale(width, height);
            Bitmap bitmap = Bitmap.createBitmap(image.argb(), image.width, image.height, Bitmap.Config.ARGB_8888);
            OutputStream out = new FileOutputStream(dst);
            try {
                return bitmap.compress(dst.getName().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out) ? OK : FAILED;
            } finally {
                out.close();
            }
        } finally {
            channel.close();
        }
    }

    /** A range of the source, turned, scaled and padded or cropped, at the output rate, with its AAC audio. */
    private static int cut(Matcher m) throws Exception {
        double start = seconds(m, 1);
        double length = seconds(m, 4);
        File src = new File(m.group(7));
        String turn = m.group(8);
        int scaleWidth = num(m, 9);
        int scaleHeight = num(m, 10);
        boolean pad = m.group(11) != null;
        int fps = num(m, 20);
        File progress = new File(m.group(21));
        File dst = new File(m.group(22));
        if (fps <= 0 || length <= 0) {
            return FAILED;
        }
        SeekableByteChannel channel = NIOUtils.readableChannel(src);
        VideoOut video = new VideoOut(dst, fps);
        try {
            FrameGrab grab = FrameGrab.createFrameGrab(channel).seekToSecondPrecise(start);
            PictureWithMetadata next = grab.getNativeFrameWithMetadata();
            Image shown = null;
            Picture picture = null;
            double shownEnd = 0;
            for (int k = 0; k / (double) fps < length - 1e-6; k++) {
                double t = start + k / (double) fps;
                // the frame on screen at t: the last one that starts by then (decoding the next reuses its buffer)
                while (next != null && (shown == null || next.getTimestamp() <= t + 1e-6)) {
                    shown = Image.fromPicture(next.getPicture());
                    shownEnd = next.getTimestamp() + next.getDuration();
                    picture = null;
                    next = grab.getNativeFrameWithMetadata();
                }
                if (shown == null || next == null && t >= shownEnd - 1e-6) {
                    break;
                }
                if (picture == null) {
                    Image scaled = shown.turn(turn).scale(scaleWidth, scaleHeight);
                    Image framed = pad ? scaled.pad(num(m, 11), num(m, 12), num(m, 13), num(m, 14), "white".equals(m.group(15)))
                            : scaled.crop(num(m, 16), num(m, 17), num(m, 18), num(m, 19));
                    if (framed == null) {
                        return FAILED;
                    }
                    picture = framed.toPicture();
                }
                video.add(picture);
                if ((k + 1) % fps == 0) {
                    // Only out_time_ms and progress are written, once per second of output, unlike
                    // ffmpeg's -progress, which writes a fuller block of keys (frame, fps,
                    // bitrate, speed and others) on a timer.
                    progress(progress, (k + 1) * 1000000L / fps, false);
                }
            }
            copyAudio(src, start, start + length, video);
            boolean done = video.finish();
            progress(progress, video.frames * 1000000L / fps, true);
            return done ? OK : FAILED;
        } finally {
            channel.close();
            video.close();
        }
    }

    /** ffmpeg's -progress lines: the output time reached so far. */
    private static void progress(File file, long outMicros, boolean end) throws IOException {
        FileWriter writer = new FileWriter(file, true);
        try {
            writer.write("out_time_ms=" + outMicros + "\nprogress=" + (end ? "end" : "continue") + "\n");
        } finally {
            writer.close();
        }
    }

    /** The source's first AAC track from start to end, moved to start at 0. */
    private static void copyAudio(File src, double start, double end, VideoOut video) throws IOException {
        SeekableByteChannel channel = NIOUtils.readableChannel(src);
        try {
            for (DemuxerTrack track : MP4Demuxer.createMP4Demuxer(channel).getAudioTracks()) {
                if (track.getMeta().getCodec() != Codec.AAC) {
                    continue;
                }
                Packet packet;
                while ((packet = track.nextFrame()) != null && packet.getPtsD() < end) {
                    if (packet.getPtsD() >= start) {
                        // the demuxer hands AAC over with ADTS headers, as the muxer takes it
                        packet.setPts(packet.getPts() - Math.round(start * packet.getTimescale()));
                        video.addAudio(packet, track.getMeta().getAudioCodecMeta());
                    }
                }
                return;
            }
        } finally {
            channel.close();
        }
    }

    /** MP4 parts one after the other, their packets copied. */
    private static int join(String[] parts, File dst) throws IOException {
        SeekableByteChannel out = NIOUtils.writableChannel(dst);
        boolean joined = false;
        try {
            MP4Muxer muxer = MP4Muxer.createMP4MuxerToChannel(out);
            MuxerTrack[] tracks = new MuxerTrack[2];
            double offset = 0;
            for (String part : parts) {
                SeekableByteChannel in = NIOUtils.readableChannel(new File(part));
                try {
                    MP4Demuxer demuxer = MP4Demuxer.createMP4Demuxer(in);
                    double length = copyPackets(muxer, tracks, 0, demuxer.getVideoTracks(), offset);
                    copyPackets(muxer, tracks, 1, demuxer.getAudioTracks(), offset);
                    offset += length;
                } finally {
                    in.close();
                }
            }
            if (tracks[0] != null) {
                muxer.finish();
                joined = true;
            }
            return joined ? OK : FAILED;
        } finally {
            out.close();
            if (!joined) {
                dst.delete();
            }
        }
    }

    /**
     * Copies the packets of the first of these tracks (kind 0: H.264 video, else a failure; 1: AAC audio, else left
     * out), shifted by offset seconds; returns the length copied.
     */
    private static double copyPackets(MP4Muxer muxer, MuxerTrack[] tracks, int kind, List<DemuxerTrack> from, double offset) throws IOException {
        if (from.isEmpty()) {
            return 0;
        }
        DemuxerTrack track = from.get(0);
        if (track.getMeta().getCodec() != (kind == 0 ? Codec.H264 : Codec.AAC)) {
            if (kind == 0) {
                throw new IOException("not H.264: " + track.getMeta().getCodec());
            }
            return 0;
        }
        if (tracks[kind] == null) {
            tracks[kind] = kind == 0 ? muxer.addVideoTrack(Codec.H264, track.getMeta().getVideoCodecMeta())
                    : muxer.addAudioTrack(Codec.AAC, track.getMeta().getAudioCodecMeta());
        }
        double end = 0;
        Packet packet;
        while ((packet = track.nextFrame()) != null) {
            // the demuxer hands H.264 over as Annex B (with its parameter sets) and AAC with ADTS headers, as the muxer takes them
            end = Math.max(end, packet.getPtsD() + packet.getDurationD());
            packet.setPts(packet.getPts() + Math.round(offset * packet.getTimescale()));
            tracks[kind].addFrame(packet);
        }
        return end;
    }

    /** An H.264 MP4 being written: frames at a fixed rate, and AAC packets where the source had them. */
    private static final class VideoOut {
        private final File mFile;
        private final SeekableByteChannel mChannel;
        private final MP4Muxer mMuxer;
        private final H264Encoder mEncoder = H264Encoder.createH264Encoder();
        private final int mFps;
        private MuxerTrack mVideo;
        private MuxerTrack mAudio;
        private boolean mFinished;
        int frames;

        VideoOut(File file, int fps) throws IOException {
            mFile = file;
            mFps = fps;
            mChannel = NIOUtils.writableChannel(file);
            mMuxer = MP4Muxer.createMP4MuxerToChannel(mChannel);
        }

        void add(Picture picture) throws IOException {
            ByteBuffer buffer = ByteBuffer.allocate(mEncoder.estimateBufferSize(picture));
            VideoEncoder.EncodedFrame encoded = mEncoder.encodeFrame(picture, buffer);
            if (mVideo == null) {
                mVideo = mMuxer.addVideoTrack(Codec.H264, VideoCodecMeta.createSimpleVideoCodecMeta(
                        new Size(picture.getWidth(), picture.getHeight()), ColorSpace.YUV420J));
            }
            mVideo.addFrame(Packet.createPacket(encoded.getData(), frames, mFps, 1, frames,
                    encoded.isKeyFrame() ? Packet.FrameType.KEY : Packet.FrameType.INTER, null));
            frames++;
        }

        void addAudio(Packet adts, AudioCodecMeta meta) throws IOException {
            if (mAudio == null) {
                mAudio = mMuxer.addAudioTrack(Codec.AAC, meta);
            }
            mAudio.addFrame(adts);
        }

        /** Writes the index; false when no frame was written. */
        boolean finish() throws IOException {
            if (frames == 0) {
                return false;
            }
            mMuxer.finish();
            mFinished = true;
            return true;
        }

        /** Closes the file, removing it unless it was finished. */
        void close() throws IOException {
            mChannel.close();
            if (!mFinished) {
                mFile.delete();
            }
        }
    }

    /**
     * A picture as three full-size planes (Y, Cb, Cr, full range, 0 to 255) and the filters the commands use.
     */
    private static final class Image {
        final int width;
        final int height;
        final byte[][] planes;

        Image(int width, int height) {
            this.width = width;
            this.height = height;
            planes = new byte[3][width * height];
        }

        /** NV21: the Y plane, then V and U interleaved for each 2 x 2 block. */
        static Image fromNV21(byte[] nv21, int width, int height) {
            Image image = new Image(width, height);
            System.arraycopy(nv21, 0, image.planes[0], 0, width * height);
            int stride = (width + 1) / 2 * 2;
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    int c = width * height + (y / 2) * stride + (x / 2) * 2;
                    image.planes[2][y * width + x] = nv21[c];
                    image.planes[1][y * width + x] = nv21[c + 1];
                }
            }
            return image;
        }

        /** A decoded picture: jcodec keeps 8-bit samples as value - 128, chroma at the colour space's subsampling. */
        static Image fromPicture(Picture picture) {
            ColorSpace color = picture.getColor();
            if (!color.planar || color.nComp != 3 || picture.isHiBD()) {
                throw new IllegalArgumentException("unsupported picture " + color);
            }
            Image image = new Image(picture.getCroppedWidth(), picture.getCroppedHeight());
            for (int p = 0; p < 3; p++) {
                byte[] data = picture.getPlaneData(p);
                int stride = picture.getPlaneWidth(p);
                int sx = color.compWidth[p];
                int sy = color.compHeight[p];
                for (int y = 0; y < image.height; y++) {
                    int row = ((y + picture.getStartY()) >> sy) * stride;
                    for (int x = 0; x < image.width; x++) {
                        image.planes[p][y * image.width + x] = (byte) (data[row + ((x + picture.getStartX()) >> sx)] + 128);
                    }
                }
            }
            return image;
        }

        /** 4:2:0 full range for the encoder, each chroma sample the mean of its 2 x 2 block. */
        Picture toPicture() {
            Picture picture = Picture.create(width, height, ColorSpace.YUV420J);
            byte[] luma = picture.getPlaneData(0);
            for (int i = 0; i < width * height; i++) {
                luma[i] = (byte) ((planes[0][i] & 0xff) - 128);
            }
            int cw = picture.getPlaneWidth(1);
            int ch = picture.getPlaneHeight(1);
            for (int p = 1; p < 3; p++) {
                byte[] out = picture.getPlaneData(p);
                for (int y = 0; y < ch; y++) {
                    for (int x = 0; x < cw; x++) {
                        int x0 = Math.min(2 * x, width - 1);
                        int x1 = Math.min(2 * x + 1, width - 1);
                        int y0 = Math.min(2 * y, height - 1) * width;
                        int y1 = Math.min(2 * y + 1, height - 1) * width;
                        int sum = (planes[p][y0 + x0] & 0xff) + (planes[p][y0 + x1] & 0xff) + (planes[p][y1 + x0] & 0xff) + (planes[p][y1 + x1] & 0xff);
                        out[y * cw + x] = (byte) ((sum + 2) / 4 - 128);
                    }
                }
            }
            return picture;
        }

        /** The colours (JFIF's full range BT.601). */
        int[] argb() {
            int[] pixels = new int[width * height];
            for (int i = 0; i < pixels.length; i++) {
                int y = planes[0][i] & 0xff;
                int u = (planes[1][i] & 0xff) - 128;
                int v = (planes[2][i] & 0xff) - 128;
                int r = clip(y + 1.402 * v);
                int g = clip(y - 0.344136 * u - 0.714136 * v);
                int b = clip(y + 1.772 * u);
                pixels[i] = 0xff000000 | r << 16 | g << 8 | b;
            }
            return pixels;
        }

        private static int clip(double value) {
            return (int) Math.max(0, Math.min(255, Math.round(value)));
        }

        /** transpose=1 turns a quarter clockwise, transpose=2 a quarter back, vflip,hflip half round. */
        Image turn(String turn) {
            if (turn == null) {
                return this;
            }
            boolean half = turn.startsWith("vflip");
            boolean clockwise = turn.startsWith("transpose=1");
            Image out = half ? new Image(width, height) : new Image(height, width);
            for (int p = 0; p < 3; p++) {
                for (int y = 0; y < out.height; y++) {
                    for (int x = 0; x < out.width; x++) {
                        int from = half ? (height - 1 - y) * width + (width - 1 - x)
                                : clockwise ? (height - 1 - x) * width + y : x * width + (width - 1 - y);
                        out.planes[p][y * out.width + x] = planes[p][from];
                    }
                }
            }
            return out;
        }

        /** Bilinear; a side of -1 keeps the aspect ratio. */
        Image scale(int w, int h) {
            if (w < 0 && h < 0) {
                w = width;
                h = height;
            } else if (w < 0) {
                w = (int) Math.max(1, Math.round(width * (double) h / height));
            } else if (h < 0) {
                h = (int) Math.max(1, Math.round(height * (double) w / width));
            }
            // A side of 0 fails here, whereas ffmpeg's scale filter takes the input's size for a 0
            // width or height.
            if (w == 0 || h == 0) {
                throw new IllegalArgumentException("scale to " + w + "x" + h);
            }
            if (w == width && h == height) {
                return this;
            }
            Image out = new Image(w, h);
            int[] x0 = new int[w];
            int[] x1 = new int[w];
            float[] fx = new float[w];
            for (int x = 0; x < w; x++) {
                float sx = Math.max(0, Math.min(width - 1, (x + 0.5f) * width / w - 0.5f));
                x0[x] = (int) sx;
                x1[x] = Math.min(width - 1, x0[x] + 1);
                fx[x] = sx - x0[x];
            }
            for (int y = 0; y < h; y++) {
                float sy = Math.max(0, Math.min(height - 1, (y + 0.5f) * height / h - 0.5f));
                int r0 = (int) sy * width;
                int r1 = Math.min(height - 1, (int) sy + 1) * width;
                float fy = sy - (int) sy;
                for (int p = 0; p < 3; p++) {
                    byte[] in = planes[p];
                    byte[] o = out.planes[p];
                    for (int x = 0; x < w; x++) {
                        float top = (in[r0 + x0[x]] & 0xff) * (1 - fx[x]) + (in[r0 + x1[x]] & 0xff) * fx[x];
                        float bottom = (in[r1 + x0[x]] & 0xff) * (1 - fx[x]) + (in[r1 + x1[x]] & 0xff) * fx[x];
                        o[y * w + x] = (byte) (int) (top * (1 - fy) + bottom * fy + 0.5f);
                    }
                }
            }
            return out;
        }

        /** On a w x h background with the picture at x, y; null when it does not fit there. */
        Image pad(int w, int h, int x, int y, boolean white) {
            // A negative x or y, or a size smaller than the picture, fails here, whereas ffmpeg's
            // pad centres the picture for a negative offset and takes the input's size for a 0
            // width or height.
            if (x < 0 || y < 0 || x + width > w || y + height > h) {
                return null;
            }
            Image out = new Image(w, h);
            Arrays.fill(out.planes[0], (byte) (white ? 255 : 0));
            Arrays.fill(out.planes[1], (byte) 128);
            Arrays.fill(out.planes[2], (byte) 128);
            for (int p = 0; p < 3; p++) {
                for (int row = 0; row < height; row++) {
                    System.arraycopy(planes[p], row * width, out.planes[p], (y + row) * w + x, width);
                }
            }
            return out;
        }

        /** The w x h window at x, y, moved inside the picture as ffmpeg's crop does; null when it is larger. */
        Image crop(int w, int h, int x, int y) {
            if (w <= 0 || h <= 0 || w > width || h > height) {
                return null;
            }
            // The offsets are used exactly as given, whereas ffmpeg's crop, unless its exact
            // option is set, rounds them down to the chroma grid, which means even values for a
            // 4:2:0 picture.
            x = Math.max(0, Math.min(x, width - w));
            y = Math.max(0, Math.min(y, height - h));
            Image out = new Image(w, h);
            for (int p = 0; p < 3; p++) {
                for (int row = 0; row < h; row++) {
                    System.arraycopy(planes[p], (y + row) * width + x, out.planes[p], row * w, w);
                }
            }
            return out;
        }
    }
}
