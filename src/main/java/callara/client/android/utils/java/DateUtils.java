/*
 * Day comparisons built on Calendar fields, where two times share a day when their year and day of
 * year match. isYesToday steps today back one day through Calendar.add, which rolls across the
 * start of a month or year, then compares with isSameDay.
 */
package callara.client.android.utils.java;

import java.util.Calendar;
import java.util.Date;

/** Calendar-day comparisons in the device's time zone. */
public class DateUtils {

    public static Date now() {
        return new Date();
    }

    public static boolean isSameDay(long time1, long time2) {
        Calendar c1 = Calendar.getInstance();
        c1.setTimeInMillis(time1);
        Calendar c2 = Calendar.getInstance();
        c2.setTimeInMillis(time2);
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
                && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
    }

    public static boolean isYesToday(long time) {
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        return isSameDay(yesterday.getTimeInMillis(), time);
    }
}
