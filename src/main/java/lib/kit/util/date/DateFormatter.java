package lib.kit.util.date;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats picked dates (birthdays) as "yyyy-MM-dd", the form the server takes.
 */
public class DateFormatter {

    public static final String PATTERN = "yyyy-MM-dd";

    public static String format(Date date) {
        return format(date, PATTERN);
    }

    public static String format(Date date, String pattern) {
        if (date == null) {
            return "";
        }
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }
}
