/*
 * Holds process-wide static settings for the rule being edited, such as its slot, start time
 * (17:00 by default) and whether saving was requested.
 */
package nj.njiot.framewater_dev;

import android.app.Application;

public class rules extends Application{

    public static int Rules_pos = 0;/*存放规则在规则库中的位置*/
    public static int Repet_Cnt= 0;
    public static int SlaveDev_index = 0;
    public static int ContinueTimes = 0;//持续时间

    public static int StartHours = 17;  //开始的时间几点
    public static int StartMinutes = 0; //开始的时间 几分

    public static boolean rulesSetIsok = false; //记录是否执行当前规则保存操作

}
