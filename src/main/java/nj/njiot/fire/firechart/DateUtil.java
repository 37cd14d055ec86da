/*
 * Converts a yyyyMMdd date string to MM-dd form; if parsing fails, it prints the stack trace and
 * returns an empty string.
 */
package nj.njiot.fire.firechart;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class DateUtil {
    /**
     * New formatters are built on every call, so concurrent callers share none.
     */
    public static String formatDate(String date) {
        String result = "";
        //得到日期的年月日 --- 格式
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        //改变日期格式
        SimpleDateFormat sdf2 = new SimpleDateFormat("MM-dd");
        try {
            result =sdf2.format(sdf.parse(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }

}
