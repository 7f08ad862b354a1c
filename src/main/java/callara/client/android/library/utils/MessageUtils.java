/*
 * Reads fields out of message content strings and sizes image thumbnails. Image sizes are capped
 * to a box of 120 by 125 dp, converted to pixels through ScreenUtils.dp2px. An overflowing image
 * is scaled down by one ratio, taken from the side that overflows, so its aspect ratio is kept;
 * images inside the box keep their size. The JSON readers swallow parse errors and fall back to a
 * default value instead of throwing.
 */
package callara.client.android.library.utils;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;

import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.ValidationUtils;
import callara.client.android.utils.java.UriUtils;

import java.lang.reflect.Type;
import java.util.Map;

import org.json.JSONObject;

import yourpet.client.android.corelibrary.GsonUtils;

public class MessageUtils {
	private static final int IMAGE_MAX_WIDTH = 120;

	private static final int IMAGE_MAX_HEIGHT = 125;

	private MessageUtils() {
	}

	/**
	 * Parses the content as a map through a String-valued type token and returns it as a String
	 * map.
	 */
	public static Map<String, String> getMessageContentMap(String content) {
		Type typeOfT = new TypeToken<Map<String, String>>() {
		}.getType();

		return (Map) GsonUtils.getInstance().parseIfNull(typeOfT, content);
	}

	/**
	 * Writes the thumbnail size into wh[0] and wh[1]; an array shorter than 2 is left untouched.
	 * With a 240 by 250 pixel box, 960 by 500 overflows both sides and the width is larger, so
	 * ratio = 960 / 240 = 4, giving 240 by 125. 480 by 100 overflows only in width, so ratio 2
	 * gives 240 by 50.
	 */
	public static void getImageMessageThumbWidthAndHeight(Context context, int[] wh, int originWidth, int originHeight) {
		if (wh.length >= 2) {
			float maxThumbWidth = ScreenUtils.dp2px(context, IMAGE_MAX_WIDTH);
			float maxThumbHeight = ScreenUtils.dp2px(context, IMAGE_MAX_HEIGHT);

			float ratio = 1.0f;
			if (originWidth > maxThumbWidth && originHeight > maxThumbHeight) {
				if (originWidth > originHeight) {
					ratio = originWidth / maxThumbWidth;
				} else {
					ratio = originHeight / maxThumbHeight;
				}
			} else if (originWidth > maxThumbWidth) {
				ratio = originWidth / maxThumbWidth;
			} else if (originHeight > maxThumbHeight) {
				ratio = originHeight / maxThumbHeight;
			}

			int imageWidth = (int) (originWidth / ratio);
			try {
				wh[0] = imageWidth;
				wh[1] = (int) (originHeight / ratio);
			} catch (Exception e) {
				wh[0] = (int) maxThumbWidth;
				wh[1] = (int) maxThumbHeight;
			}
		}
	}

	/**
	 * Reads "size" as "width,height" from the JSON content. On success wh[2] and wh[3] keep the
	 * original size, while wh[0] and wh[1] get the scaled size under the same ratio rules as the
	 * other overload. Needs at least 4 slots, otherwise nothing is written.
	 */
	public static void getImageMessageThumbWidthAndHeight(Context context, int[] wh, String content) {
		if (wh.length >= 4) {
			float maxThumbWidth = ScreenUtils.dp2px(context, IMAGE_MAX_WIDTH);
			float maxThumbHeight = ScreenUtils.dp2px(context, IMAGE_MAX_HEIGHT);
			try {
				JSONObject jb = new JSONObject(content);
				String size = jb.optString("size");
				if (!TextUtils.isEmpty(size)) {
					String[] sizeParts = size.split(",");
					if (sizeParts.length >= 2) {
						// A non-numeric part leaves its slots holding whatever the caller put
						// there, and those values are still scaled below.
						if (ValidationUtils.isNumber(sizeParts[0])) {
							wh[0] = Integer.valueOf(sizeParts[0]);
							wh[2] = Integer.valueOf(sizeParts[0]);
						}
						if (ValidationUtils.isNumber(sizeParts[1])) {
							wh[1] = Integer.valueOf(sizeParts[1]);
							wh[3] = Integer.valueOf(sizeParts[1]);
						}
					}
				} else {
					// Without a size field, the box size is used for both the original and the
					// scaled slots.
					wh[0] = (int) maxThumbWidth;
					wh[1] = (int) maxThumbHeight;
					wh[2] = (int) maxThumbWidth;
					wh[3] = (int) maxThumbHeight;
				}

				float ratio = 1.0f;
				if (wh[0] > maxThumbWidth && wh[1] > maxThumbHeight) {
					if (wh[0] > wh[1]) {
						ratio = wh[0] / maxThumbWidth;
					} else {
						ratio = wh[1] / maxThumbHeight;
					}
				} else if (wh[0] > maxThumbWidth) {
					ratio = wh[0] / maxThumbWidth;
				} else if (wh[1] > maxThumbHeight) {
					ratio = wh[1] / maxThumbHeight;
				}

				wh[0] = (int) (wh[0] / ratio);
				wh[1] = (int) (wh[1] / ratio);
			} catch (Exception e) {
				wh[0] = (int) maxThumbWidth;
				wh[1] = (int) maxThumbHeight;
				wh[2] = (int) maxThumbWidth;
				wh[3] = (int) maxThumbHeight;
			}
		}
	}

	/**
	 * Returns the "time" field as an int, or 0 if it is missing, not numeric, or the content is
	 * not JSON.
	 */
	public static int getVoiceMessageTime(String content) {
		try {
			JSONObject jb = new JSONObject(content);
			String time = jb.optString("time");
			if (ValidationUtils.isNumber(time)) {
				return Integer.valueOf(time);
			}
		} catch (Exception e) {
		}
		return 0;
	}

	/**
	 * Returns null when the content is not valid JSON; otherwise it returns whatever
	 * UriUtils.parseUri makes of the "url" field.
	 */
	public static Uri getVideoMessageUri(String content) {
		Uri uri = null;
		try {
			JSONObject jb = new JSONObject(content);
			String uriStr = jb.optString("url");
			uri = UriUtils.parseUri(uriStr);
		} catch (Exception e) {
		}
		return uri;
	}

}
