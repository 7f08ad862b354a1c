/*
 * Date arithmetic and display formats built on Calendar and SimpleDateFormat, in the default time
 * zone and locale. Day-level comparisons go through getDayMills, which snaps a time to local
 * midnight; isToday, getIntervalDay and the relative formats all depend on it. Playback durations
 * are formatted from plain millisecond counts. getPetAge reads its strings from resources through
 * the context that ActivitiesHelper returns.
 */
package callara.client.android.utils;

import android.content.Context;
import android.text.format.DateFormat;

import callara.client.android.library.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/** Dates and durations as the screens show them; all in the device's time zone unless noted. */
public class TimeUtils {

    /**
     * The arithmetic is long from the first factor on, which gives 86,400,000 ms.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    private static Calendar calendar(long time) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        return cal;
    }

    private static String format(String pattern, long time) {
        // A new formatter on each call, so no SimpleDateFormat instance is shared between threads.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }

    public static int getYear(long time) {
        return calendar(time).get(Calendar.YEAR);
    }

    /** 1 to 12. */
    public static int getMonth(long time) {
        return calendar(time).get(Calendar.MONTH) + 1;
    }

    public static int getDay(long time) {
        return calendar(time).get(Calendar.DAY_OF_MONTH);
    }

    /** Midnight at the start of the time's day. */
    public static long getDayMills(long time) {
        Calendar cal = calendar(time);
        // HOUR_OF_DAY rather than HOUR, so afternoon times also reach 00:00.
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }

    /** Midnight of the date; month is 1 to 12. */
    public static long getMillsFromDate(int year, int month, int day) {
        Calendar cal = Calendar.getInstance();
        // clear drops the current time's fields so the result is exactly midnight; month - 1
        // because Calendar months start at 0.
        cal.clear();
        cal.set(year, month - 1, day);
        return cal.getTimeInMillis();
    }

    /** Calendar days from the first time's day to the second's. */
    public static int getIntervalDay(long from, long to) {
        // Rounding absorbs days of 23 or 25 hours at daylight-saving changes: 23 h / 24 h = 0.96
        // still counts as 1.
        return (int) Math.round((getDayMills(to) - getDayMills(from)) / (double) DAY);
    }

    /** Whole years since the birthday; 0 without one. */
    public static int getUserAge(long birthday) {
        if (birthday <= 0) {
            return 0;
        }
        Calendar birth = calendar(birthday);
        Calendar now = Calendar.getInstance();
        int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        // Takes a year off while this year's day number is still before the birth's.
        if (now.get(Calendar.DAY_OF_YEAR) < birth.get(Calendar.DAY_OF_YEAR)) {
            age--;
        }
        return age;
    }

    /** A pet's age in years and months, in months, or in days when younger than a month. */
    public static String getPetAge(long birthday) {
        Context context = ActivitiesHelper.context();
        if (birthday <= 0 || context == null) {
            return "";
        }
        Calendar birth = calendar(birthday);
        Calendar now = Calendar.getInstance();
        // The month difference comes from the year and month fields, less one when today's day of
        // month is before the birth's. A difference of 14 on the 10th, for a birth on the 20th,
        // gives 13, shown as 1 year 1 month.
        int months = (now.get(Calendar.YEAR) - birth.get(Calendar.YEAR)) * 12
                + now.get(Calendar.MONTH) - birth.get(Calendar.MONTH);
        if (now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH)) {
            months--;
        }
        if (months >= 12) {
            return context.getString(R.string.pet_age_years_months, months / 12, months % 12);
        } else if (months > 0) {
            return context.getString(R.string.pet_age_months, months);
        }
        // Under a month the age is given in whole days, and never below 0 for a birthday in the
        // future.
        return context.getString(R.string.pet_age_days, Math.max(0, getIntervalDay(birthday, now.getTimeInMillis())));
    }

    /** 1 Aries (from March 21) to 12 Pisces. */
    public static int getHoroscope(int month, int day) {
        int[] firstDays = {20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22};
        // Sign that starts in each month, with 1 = Aries: January's start is Aquarius (11).
        int sign = (month + 9) % 12 + 1;
        // firstDays holds, for each month, the day on which that month's sign begins; earlier days
        // belong to the previous sign, and Aries wraps back to 12. Month 3, day 20 gives (3 + 9) %
        // 12 + 1 = 1, then 20 < 21 gives 12.
        if (day < firstDays[month - 1]) {
            sign = sign == 1 ? 12 : sign - 1;
        }
        return sign;
    }

    /** Night hours (22:00 to 8:00) in which notices wait. */
    public static boolean isHarassTime() {
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // Hours 22, 23 and 0 to 7 count; 8:00 itself does not.
        return hour >= 22 || hour < 8;
    }

    /** Time today, month and day this year, the full date before. */
    public static String timeFormat(long time) {
        if (isToday(time)) {
            return format("HH:mm", time);
        }
        return format(getYear(time) == getYear(System.currentTimeMillis()) ? "MM-dd" : "yyyy-MM-dd", time);
    }

    public static String timeFormat3(long time) {
        return format("yyyy-MM-dd", time);
    }

    public static String timeFormat6(long time) {
        return format("yyyy.MM.dd", time);
    }

    public static String timeFormatSquareRank(long time) {
        return format("yyyy-MM-dd", time);
    }

    /** The chat list: time today, date otherwise. */
    public static String timeFormatForChats(long time) {
        return timeFormat(time);
    }

    /** The chat's time line: the time, with the date when not today, in the device's clock style. */
    public static String timeFormatToChat(Context context, long time) {
        // Follows the device's 12- or 24-hour setting; "h:mm a" adds the locale's AM/PM marker.
        String clock = DateFormat.is24HourFormat(context) ? "HH:mm" : "h:mm a";
        if (isToday(time)) {
            return format(clock, time);
        }
        // The date part keeps the year only for other years and ends with a space before the
        // clock.
        return format((getYear(time) == getYear(System.currentTimeMillis()) ? "MM-dd " : "yyyy-MM-dd ") + clock, time);
    }

    /** Milliseconds as m:ss, e.g. 65000 gives "01:05". */
    public static String getVideoTimeString(long millis) {
        long seconds = Math.max(0, millis) / 1000;
        // Minutes are not carried into hours: 3725000 ms gives "62:05". Negative input shows
        // 00:00.
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /** A play length in seconds as mm:ss. */
    public static String getPlayTime(long seconds) {
        // Seconds become milliseconds so both methods share one format.
        return getVideoTimeString(seconds * 1000);
    }

    /** Milliseconds as HH:mm:ss.SSS, the form ffmpeg takes for -ss and -t. */
    public static String formatGMTTime(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss.SSS", Locale.US);
        // GMT keeps the device's offset out, so the count reads as a plain clock from 00:00;
        // 3723456 gives 01:02:03.456.
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(new Date(millis));
    }

    private static boolean isToday(long time) {
        // Both sides are snapped to local midnight, so equality means the same calendar day.
        return getDayMills(time) == getDayMills(System.currentTimeMillis());
    }
}
