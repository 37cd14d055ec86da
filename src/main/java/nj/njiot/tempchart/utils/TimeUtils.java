/*
 * Formats epoch milliseconds as text using the default time zone and locale, and offers a few
 * pattern constants to callers; the one-argument form uses yyyy.MM.dd HH:mm.
 */
package nj.njiot.tempchart.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtils {
    public static String dateFormat_day = "HH:mm:ss";
    public static String hisdateFormat_day = "HH:mm";
    public static String dateFormat_month = "MM-dd";

    public static String dateToString(long time){
        return dateToString(time,"yyyy.MM.dd HH:mm");
    }
    public static String dateToString(long time, String format) {
        Date date = new Date(time);
        // Builds a new formatter on each call, so no formatter instance is shared between callers
        // or threads.
        SimpleDateFormat formatter = new SimpleDateFormat(format);
        return formatter.format(date);
    }
}
