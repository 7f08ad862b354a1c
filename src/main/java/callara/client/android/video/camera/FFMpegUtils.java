/*
 * Builds ffmpeg command lines as strings and runs them through UtilityAdapter.FFmpegRun, where an
 * exit code of 0 counts as success. The commands grab single-frame thumbnails, trim a clip into a
 * 480x480 frame by padding or cropping, and remux a concatenation input into mp4. Rotation comes
 * from MediaMetadataRetriever on JellyBean MR1 and later, or from UtilityAdapter otherwise. A
 * rotation of 90, 180 or 270 degrees becomes a transpose or flip filter, and the rotate tag is
 * cleared in the output. Duration, fps and rotation can also be read from the JSON that
 * FFmpegVideoGetInfo returns.
 */
package callara.client.android.video.camera;

import android.content.Context;
import android.media.MediaMetadataRetriever;

import com.yixia.videoeditor.adapter.UtilityAdapter;

import callara.client.android.utils.AndroidUtils;
import callara.client.android.utils.LogUtils;
import callara.client.android.utils.StringUtils;
import callara.client.android.utils.TimeUtils;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class FFMpegUtils {

	/**
	 * Flags spliced in right after "ffmpeg"; the leading space lets callers append it with no
	 * separator.
	 */
	private static final String FFMPEG_COMMAND_LOG_LOGCATE = " -d stdout -loglevel verbose";

	public static String getLogCommand() {
		return FFMPEG_COMMAND_LOG_LOGCATE;
	}

	/**
	 * Writes the frame at time zero to dstThumbFilepath at the given size. Returns true only when
	 * ffmpeg exits 0, and false for an empty path or any caught exception.
	 */
	public static boolean captureThumbnail(String path, String dstThumbFilepath, String size) {
		boolean result = false;
		try {
			if (!StringUtils.isEmpty(path)) {
				String ss = " -ss 0:0:0";
				// Removes any earlier thumbnail before ffmpeg writes the new one.
				FileUtils.deleteQuietly(new File(dstThumbFilepath));

				// Here -ss follows -i, so it acts as an output option rather than an input seek.
				String cmd = String.format("ffmpeg -d stdout -i \"%s\"%s -s %s -vframes 1 \"%s\"", path, ss, size, dstThumbFilepath);
				int ret = UtilityAdapter.FFmpegRun("", cmd);
				if (ret != 0) {
					result = false;
				} else {
					result = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Same as the plain overload but seeks to the given second. A negative value, or one of 216000
	 * (60 hours) or more, keeps " -ss 0:0:0".
	 */
	public static boolean captureThumbnail(String path, String dstThumbFilepath, String size, int second) {
		boolean result = false;
		String ss = " -ss 0:0:0";
		try {
			if (!StringUtils.isEmpty(path)) {
				if (second >= 0 && second < 60) {
					ss = " -ss 0:0:" + second;
				} else if (second >= 60 && second < 3600) {
					// Example: second 125 gives 125/60 = 2 and 125%60 = 5, so " -ss 0:2:5".
					ss = " -ss 0:" + second / 60 + ":" + second % 60;
				} else if (second >= 3600 && second < 216000) {
					// Example: 3725 gives 3725/3600 = 1, (3725%3600)/60 = 125/60 = 2 and 3725%60 =
					// 5, so " -ss 1:2:5".
					ss = " -ss " + second / 3600 + ":" + (second % 3600 > 0 ? (second % 3600) / 60 : 0) + ":" + second % 60;
				}
				FileUtils.deleteQuietly(new File(dstThumbFilepath));

				// Unlike the plain overload, -ss comes before -i and seeks the input.
				String cmd = String.format("ffmpeg -d stdout %s -i \"%s\" -s %s -vframes 1 \"%s\"", ss, path, size, dstThumbFilepath);
				int ret = UtilityAdapter.FFmpegRun("", cmd);
				if (ret != 0) {
					result = false;
				} else {
					result = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Seeks like the timed overload, rotates the frame by the rotation value, and sizes it with
	 * the scale filter rather than -s; -an drops audio.
	 */
	public static boolean captureSampleThumbnail(String path, String dstThumbFilepath, String size, int second, int rotation) {
		boolean result = false;
		String ss = " -ss 0:0:0";
		try {
			if (!StringUtils.isEmpty(path)) {
				if (second >= 0 && second < 60) {
					ss = " -ss 0:0:" + second;
				} else if (second >= 60 && second < 3600) {
					ss = " -ss 0:" + second / 60 + ":" + second % 60;
				} else if (second >= 3600 && second < 216000) {
					ss = " -ss " + second / 3600 + ":" + (second % 3600 > 0 ? (second % 3600) / 60 : 0) + ":" + second % 60;
				}
				FileUtils.deleteQuietly(new File(dstThumbFilepath));

				// The trailing comma after a rotate filter lets "scale=" follow in the same chain;
				// for any other rotation only " -vf " precedes scale.
				StringBuffer vf = new StringBuffer(" -vf ");
				switch (rotation) {
				// transpose=1 turns 90 degrees clockwise, transpose=2 turns counterclockwise, and
				// vflip plus hflip turns 180.
				case 90:
					vf.append("transpose=1,");
					break;
				case 180:
					vf.append("vflip,hflip,");
					break;
				case 270:
					vf.append("transpose=2,");
					break;
				default:
					break;
				}
				String cmd = String.format("ffmpeg -d stdout %s -i \"%s\" " + vf.toString() + "scale=%s -vframes 1 -an \"%s\"", ss, path, size,
						dstThumbFilepath);
				int ret = UtilityAdapter.FFmpegRun("", cmd);
				if (ret != 0) {
					result = false;
				} else {
					result = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 等比例缩放到固定大小，不够的地方用背景色补边
	 */
	public static boolean cropVideoWithScaleCenter(String srcVideoPath, String dstVideoPath, String dstVideoProgressPath, int videoWidth,
			int videoHeight, int requestVideoSize, long startTime, long endTime, String bgColor) {
		// Trims startTime to endTime, turns the video upright, fits it to 480 wide or high and
		// pads to 480x480 with bgColor. It then encodes h264 at 15 fps, copies audio, writes
		// progress to dstVideoProgressPath and returns true only on exit 0.
		try {
			if (!StringUtils.isEmpty(srcVideoPath)) {
				File video = new File(srcVideoPath);
				// Nothing runs unless checkFile accepts the source; otherwise the method returns
				// false.
				if (callara.client.android.utils.java.FileUtils.checkFile(video)) {

					StringBuffer buffer = new StringBuffer("ffmpeg");
					buffer.append(FFMpegUtils.getLogCommand());

					buffer.append(" -ss ");
					buffer.append(TimeUtils.formatGMTTime(startTime));

					buffer.append(" -t ");
					buffer.append(TimeUtils.formatGMTTime(endTime - startTime));

					buffer.append(" -i \"");
					buffer.append(srcVideoPath);
					buffer.append("\"");

					int width = videoWidth;
					int height = videoHeight;

					int cX = 0;
					int cY = 0;

					// Example: 640x480 gives 1.333.
					float videoAspectRatio = videoWidth * 1.0f / videoHeight;

					boolean hasRotation = false;
					int rotation = 0;
					// extractMetadata can return null, and Integer.parseInt(null) throws
					// NumberFormatException, so a missing tag leaves rotation at 0.
					if (AndroidUtils.hasJellyBeanMr1()) {
						MediaMetadataRetriever metadata = new MediaMetadataRetriever();
						metadata.setDataSource(srcVideoPath);
						try {
							rotation = Integer.parseInt(metadata.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
						} catch (NumberFormatException e) {
						}
					} else {
						rotation = UtilityAdapter.VideoGetMetadataRotate(srcVideoPath);
					}

					buffer.append(" -vf \"");
					// Set first and cleared in the default branch, so only 90, 180 and 270 count
					// as rotated.
					hasRotation = true;
					switch (rotation) {
					case 90:
						buffer.append("transpose=1,");
						break;
					case 180:
						buffer.append("vflip,hflip,");
						break;
					case 270:
						buffer.append("transpose=2,");
						break;
					default:
						hasRotation = false;
						break;
					}

					// Quarter turns swap the sides so the landscape/portrait test sees the upright
					// frame.
					if (rotation == 90 || rotation == 270) {
						width = videoHeight;
						height = videoWidth;
					}

					buffer.append("scale=");
					if (width >= height) {
						buffer.append("480:-1,");

						// Example: request 480 with ratio 1.333 gives 360, and the cast runs
						// before the division, so cY = 120/2 = 60.
						float scaleHeight = (requestVideoSize / videoAspectRatio);
						cY = (int) (requestVideoSize - scaleHeight) / 2;
					} else {
						buffer.append("-1:480,");
						float scaleWidth = (requestVideoSize / videoAspectRatio);
						cX = (int) (requestVideoSize - scaleWidth) / 2;
					}

					if (width >= height) {
						buffer.append("pad=480:480:");
						buffer.append(cX);
						buffer.append(":");
						buffer.append(cY);
						buffer.append(":" + bgColor);
					} else {
						buffer.append("pad=480:480:");
						buffer.append(cX);
						buffer.append(":");
						buffer.append(cY);
						buffer.append(":" + bgColor);
					}
					buffer.append("\"");

					// The frames are already turned by the filters, so the rotate tag is blanked
					// to keep players from turning them again.
					if (hasRotation) {
						buffer.append(" -metadata:s:v rotate=\"\"");
					}

					// -movflags faststart moves the mp4 index to the front of the file.
					buffer.append(" -acodec copy -vcodec h264 -r 15 -progress " + dstVideoProgressPath + " -f mp4 -movflags faststart \"");
					buffer.append(dstVideoPath);
					buffer.append("\"");

					LogUtils.d("demo", "rotation:" + rotation);
					LogUtils.d("demo", "videoWidth:" + videoWidth);
					LogUtils.d("demo", "videoHeight:" + videoHeight);
					LogUtils.d("demo", "width:" + width);
					LogUtils.d("demo", "height:" + height);
					LogUtils.d("demo", width >= height ? "横向" : "竖向");
					LogUtils.d("demo", "command:" + buffer.toString());
					LogUtils.d("demo", "-----------------------------------------------------------");

					int ret = UtilityAdapter.FFmpegRun("", buffer.toString());
					if (ret == 0) {
						return true;
					} else {
						return false;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Trims and uprights the clip like cropVideoWithScaleCenter. It then scales to fill 480 on the
	 * short side and crops a 480x480 window, shifted by offset along the long side.
	 */
	public static boolean cropVideoWithOffset(String srcVideoPath, String dstVideoPath, String dstVideoProgressPath, int videoWidth,
			int videoHeight, int requestVideoSize, long startTime, long endTime, int offset) {
		try {
			if (!StringUtils.isEmpty(srcVideoPath)) {
				File video = new File(srcVideoPath);
				if (callara.client.android.utils.java.FileUtils.checkFile(video)) {

					StringBuffer buffer = new StringBuffer("ffmpeg");
					buffer.append(FFMpegUtils.getLogCommand());

					buffer.append(" -ss ");
					buffer.append(TimeUtils.formatGMTTime(startTime));

					buffer.append(" -t ");
					buffer.append(TimeUtils.formatGMTTime(endTime - startTime));

					buffer.append(" -i \"");
					buffer.append(srcVideoPath);
					buffer.append("\"");

					int width = videoWidth;
					int height = videoHeight;

					boolean hasRotation = false;
					int rotation = 0;
					if (AndroidUtils.hasJellyBeanMr1()) {
						MediaMetadataRetriever metadata = new MediaMetadataRetriever();
						metadata.setDataSource(srcVideoPath);
						try {
							rotation = Integer.parseInt(metadata.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
						} catch (NumberFormatException e) {
						}
					} else {
						rotation = UtilityAdapter.VideoGetMetadataRotate(srcVideoPath);
					}

					buffer.append(" -vf \"");
					hasRotation = true;
					switch (rotation) {
					case 90:
						buffer.append("transpose=1,");
						break;
					case 180:
						buffer.append("vflip,hflip,");
						break;
					case 270:
						buffer.append("transpose=2,");
						break;
					default:
						hasRotation = false;
						break;
					}

					if (rotation == 90 || rotation == 270) {
						width = videoHeight;
						height = videoWidth;
					}

					buffer.append("scale=");
					if (width >= height) {
						// Example: 640x480 with request 480 gives 480 * 1.333 = 640, so
						// "640:480,", which leaves 160 pixels of width for the crop to move over.
						float scaleWidth = requestVideoSize * (width * 1.0f / height);
						buffer.append((int) scaleWidth + ":480,");
						int cX = (int) (scaleWidth - requestVideoSize) / 2;
					} else {
						float scaleHeight = requestVideoSize * (height * 1.0f / width);
						buffer.append("480:" + (int) scaleHeight + ",");
						int cY = (int) (scaleHeight - requestVideoSize) / 2;
					}

					// A landscape frame crops at x = offset and y = 0, a portrait frame at x = 0
					// and y = offset; the window stays inside the frame only while offset is at
					// most the scaled long side minus 480.
					if (width >= height) {
						buffer.append("crop=480:480:");
						buffer.append(offset);
						buffer.append(":");
						buffer.append(0);
					} else {
						buffer.append("crop=480:480:");
						buffer.append(0);
						buffer.append(":");
						buffer.append(offset);
					}
					buffer.append("\"");

					if (hasRotation) {
						buffer.append(" -metadata:s:v rotate=\"\"");
					}

					buffer.append(" -acodec copy -vcodec h264 -r 15 -progress " + dstVideoProgressPath + " -f mp4 -movflags faststart \"");
					buffer.append(dstVideoPath);
					buffer.append("\"");

					LogUtils.d("demo", "rotation:" + rotation);
					LogUtils.d("demo", "videoWidth:" + videoWidth);
					LogUtils.d("demo", "videoHeight:" + videoHeight);
					LogUtils.d("demo", "width:" + width);
					LogUtils.d("demo", "height:" + height);
					LogUtils.d("demo", width >= height ? "横向" : "竖向");
					LogUtils.d("demo", "command:" + buffer.toString());
					LogUtils.d("demo", "-----------------------------------------------------------");

					int ret = UtilityAdapter.FFmpegRun("", buffer.toString());
					if (ret == 0) {
						return true;
					} else {
						return false;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Returns 0 for an empty path, a missing or non-numeric tag, or any caught exception.
	 */
	public static int readRotation(String path) {
		int rotation = 0;
		try {
			if (!StringUtils.isEmpty(path)) {
				if (AndroidUtils.hasJellyBeanMr1()) {
					MediaMetadataRetriever metadata = new MediaMetadataRetriever();
					metadata.setDataSource(path);
					try {
						rotation = Integer.parseInt(metadata.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
					} catch (NumberFormatException e) {
					}
				} else {
					rotation = UtilityAdapter.VideoGetMetadataRotate(path);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rotation;
	}

	/**
	 * Duration in milliseconds is cut to whole seconds, e.g. 2999 becomes 2; a missing value
	 * throws NumberFormatException from Integer.valueOf and leaves 0.
	 */
	public static int readSecond(String path) {
		int second = 0;
		try {
			if (!StringUtils.isEmpty(path)) {
				MediaMetadataRetriever metadata = new MediaMetadataRetriever();
				metadata.setDataSource(path);
				try {
					String lengthMsStr = metadata.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
					second = Integer.valueOf(lengthMsStr) / 1000;
				} catch (NumberFormatException e) {
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return second;
	}

	/**
	 * concatYUV is passed as the -i input. Streams are copied without re-encoding, and
	 * aac_adtstoasc converts ADTS AAC for the mp4 container. result starts true and turns false on
	 * a nonzero exit or an exception.
	 */
	public static boolean concatVideoParts(Context context, String concatYUV, String outputTempVideoPath) {
		boolean result = true;
		try {
			String cmd = String.format("ffmpeg %s -i \"%s\" -vcodec copy -acodec copy -absf aac_adtstoasc -f mp4 -movflags faststart \"%s\"",
					getLogCommand(), concatYUV, outputTempVideoPath);
			LogUtils.d("demo", "------------->------------->------------->------------->------------->");
			int ret = UtilityAdapter.FFmpegRun("", cmd);
			if (ret != 0) {
				result = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}

	/**
	 * 获取视频的时间信息
	 */
	public static int getVideoDuration(String srcFilePath, int defaultDuration) {
		// The default is turned from milliseconds to seconds, and the result is cast to int before
		// multiplying, so 12.7 s gives 12000. A default of 5500 also becomes 5.5, then 5, then
		// 5000.
		return (int) getVideoInfo(srcFilePath, "duration", (float) defaultDuration / 1000) * 1000;
	}

	/**
	 * 获取视频的fps信息
	 */
	public static int getVideoFPS(String srcFilePath, int defaultFPS) {
		// The cast drops any fraction, e.g. 29.97 becomes 29.
		return (int) getVideoInfo(srcFilePath, "fps", defaultFPS);
	}

	/**
	 * 获取视频的角度信息
	 */
	public static int getVideoRotation(String srcFilePath, int defaultRotation) {
		return (int) getVideoInfo(srcFilePath, "rotation", defaultRotation);
	}

	/**
	 * The probe runs outside the try block. The key's value is returned only when the JSON parses,
	 * errcode reads 0 (a missing errcode also reads as 0), and the value is nonzero. Otherwise, or
	 * on a parse error, defaultReturn comes back.
	 */
	public static double getVideoInfo(String srcVideoPath, String key, double defaultReturn) {
		String videoInfo = UtilityAdapter.FFmpegVideoGetInfo(srcVideoPath);
		double info = defaultReturn;
		try {
			if (StringUtils.isNotEmpty(videoInfo)) {
				JSONObject json = new JSONObject(videoInfo);
				if (json != null) {
					int errcode = json.optInt("errcode");
					if (errcode == 0) {
						double value = json.optDouble(key, 0);
						// A value of 0, or a missing key (optDouble then returns 0), is handled
						// here. Only 0 is treated as absent and falls back to
						// defaultReturn.
						if (value != 0f) {
							info = value;
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return info;
	}

}
