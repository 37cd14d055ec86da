/*
 * Formats epoch milliseconds as local-time text, either in a given pattern or in a default
 * year-month-day hour-minute pattern.
 */
package nj.njiot.himichart.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtils {
    public static String dateFormat_day = "HH:mm";
    public static String dateFormat_month = "MM-dd";


    public static String dateToString(long timeMills) {
        return dateToString(timeMills, "yyyy.MM.dd HH:mm");
    }

    public static String dateToString(long timeMills, String format) {
        Date date = new Date(timeMills);
        // A new formatter is built on each call, so no formatter instance is shared between calls.
        SimpleDateFormat dateFormat = new SimpleDateFormat(format);
        return dateFormat.format(date);
    }

}
