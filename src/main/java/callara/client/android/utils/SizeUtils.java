/*
 * Turns a byte count into text, with 1024 as the step between units. Below 1024 the raw count is
 * shown without decimals; 5242880 gives 5.00MB.
 */
package callara.client.android.utils;

import java.text.DecimalFormat;

public class SizeUtils {

    /** A byte count as B, KB, MB or GB with two decimals, e.g. 1536 gives "1.50KB". */
    public static String formetFileSize(long size) {
        DecimalFormat df = new DecimalFormat("0.00");
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return df.format(size / 1024d) + "KB";
        } else if (size < 1024 * 1024 * 1024) {
            return df.format(size / (1024d * 1024)) + "MB";
        }
        return df.format(size / (1024d * 1024 * 1024)) + "GB";
    }
}
