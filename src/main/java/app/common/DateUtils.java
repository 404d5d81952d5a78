/*
 * Formats and parses dates with a fixed "yyyy-MM-dd HH:mm:ss" pattern in the US locale, plus
 * helpers for custom patterns and Unix-second timestamps.
 */
package app.common;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {
    /**
     * SimpleDateFormat is not thread-safe, so each thread gets its own instance.
     */
    public static final ThreadLocal<SimpleDateFormat> formatter = new ThreadLocal<SimpleDateFormat>() {
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        }
    };

    /**
     * The offset is in seconds from now and may be negative; for example, 90 gives the time a
     * minute and a half ahead.
     */
    public static String getTimeAfter(int after) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.SECOND, after);
        Date date = calendar.getTime();
        if (date != null) {
            return formatter.get().format(date);
        }
        return "";
    }

    /**
     * Returns null for a null or empty string and for text the pattern cannot parse; parse errors
     * go only to the debug log.
     */
    public static Date parseDate(String dateString) {
        Date date = null;
        if (!TextUtils.isEmpty(dateString)) {
            try {
                date = formatter.get().parse(dateString);
            } catch (Exception e) {
                Logger.logDebug("WeDateUtils", e.getMessage());
            }
        }
        return date;
    }

    public static String now() {
        Date date = new Date();
        return formatter.get().format(date);
    }

    /**
     * Builds a new formatter on every call, since the pattern changes from call to call.
     */
    public static String format(Date date, String format) {
        return new SimpleDateFormat(format, Locale.US).format(date);
    }

    /**
     * The value is in seconds and is multiplied by 1000 to get milliseconds; for example,
     * 1700000000 becomes 1700000000000 ms.
     */
    public static String formatTimestamp(long value, String format) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(value * 1000);
        return format(calendar.getTime(), format);
    }
}
