/*
 * Lets the user edit one timed rule for a slave device (weekday repeat mask, start time, run
 * length in minutes, target valve or socket, and rule slot) and sends it to the device over UDP.
 * Every picker and popup writes its choice straight into static fields of rules, and onCreate
 * fills the screen from those same fields. The set button clears rules.rulesSetIsok, sets cfg.APP
 * to 0xab and starts a setRules thread. That thread sends a CMD52 message up to five times, one
 * second apart, until rulesSetIsok becomes true. It reports success or timeout through the
 * handler, which shows toasts on the main thread, and then closes the activity.
 */
package nj.njiot;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.pickerview.TimePickerView;
import com.bigkoo.pickerview.listener.CustomListener;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import nj.njiot.Dao.Master;
import nj.njiot.framewater_dev.DevBean;
import nj.njiot.framewater_dev.DevicePar;
import nj.njiot.framewater_dev.SelectRemindCyclePopup;
import nj.njiot.framewater_dev.SelectRemindWayPopup;
import nj.njiot.framewater_dev.rules;
import nj.njiot.protocol.Dataprotocol;
import nj.njiot.protocol.IProtocol;
import nj.njiot.protocol.MSG;
import nj.njiot.protocol.MSGCMD;
import nj.njiot.protocol.MSGCMDTYPE;
import nj.njiot.protocol.MSGSTATE;

public class FramewaterSet extends AppCompatActivity implements View.OnClickListener {
    //选择插座菜单
    private RelativeLayout dev_choice;
    /**
     * Shows the chosen device; written by the device picker and, on creation, from
     * rules.SlaveDev_index.
     */
    private TextView dev_choice_value;
    /**
     * Device picker whose rows are devItem, so getDEVData must fill that list before setPicker
     * receives it.
     */
    private OptionsPickerView pvCustomOptions;
    private RelativeLayout Rsw_rule;
    private TextView sw_rule_value;
    /**
     * Rule slot picker over RulesItem; the chosen row index is stored as rules.Rules_pos.
     */
    private OptionsPickerView RulesCustomOptions;
    /**
     * After getRuleData holds 规则1 to 规则4, so row index n stands for rule n+1.
     */
    private ArrayList<String> RulesItem = new ArrayList<>();
    private TextView tv_ring_value;
    private TextView tv_repeat_value;
    private int ring;
    /**
     * Last repeat choice: the custom weekday mask, or 0 when daily or off was picked.
     */
    private int cycle;
    private String time;
    private TextView date_tv;
    //设置按钮
    private Button set_btn;
    //菜单布局
    private RelativeLayout cont_time;
    private TextView cont_time_value;
    private RelativeLayout repeat_rl;
    private RelativeLayout ring_rl;
    /**
     * Root view used as the anchor when the duration and repeat popups are shown.
     */
    private LinearLayout allLayout;


    /**
     * Built on the thread that creates the activity, so setRules can post codes here and the
     * toasts run on the main thread: 1 success, 2 busy, 3 timeout.
     */
    Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what)
            {
                case 1:
                    Toast.makeText(FramewaterSet.this,"更新成功",Toast.LENGTH_SHORT).show();
                    // Only a confirmed update clears this flag; the timeout path leaves it
                    // unchanged.
                    cfg.FrameReadSettings = false;
                    break;
                case 2:
                    Toast.makeText(FramewaterSet.this,"正在更新数据，请稍等",Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    Toast.makeText(FramewaterSet.this,"数据超时",Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };
    /**
     * One DevBean per valve or socket slot; its id is the slot number, not the list position.
     */
    private ArrayList<DevBean> devItem = new ArrayList<>();
    private DevicePar devicePar = new DevicePar();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.framewatersettings);

        allLayout = (LinearLayout)findViewById(R.id.all_layout);

        //设置按钮
        set_btn = (Button)findViewById(R.id.set_btn);
        set_btn.setOnClickListener(this);
        //日期
        date_tv = (TextView)findViewById(R.id.date_tv);
        //循环周期菜单布局
        repeat_rl = (RelativeLayout)findViewById(R.id.repeat_rl);
        repeat_rl.setOnClickListener(this);
        //开启时间
        ring_rl = (RelativeLayout)findViewById(R.id.ring_rl);
        //周期值
        tv_repeat_value = (TextView)findViewById(R.id.tv_repeat_value);
        //开启时间
        tv_ring_value = (TextView)findViewById(R.id.tv_ring_value);
        //插座
        dev_choice = (RelativeLayout)findViewById(R.id.dev_choice);
        // dev_choice, cont_time and Rsw_rule get the activity as listener here, but a view keeps a
        // single click listener, so the anonymous listeners set further down replace these.
        dev_choice.setOnClickListener(this);
        dev_choice_value = (TextView)findViewById(R.id.dev_choice_value);


        //持续时间菜单布局
        cont_time = (RelativeLayout)findViewById(R.id.cont_time);
        cont_time.setOnClickListener(this);
        cont_time_value = (TextView)findViewById(R.id.cont_time_value);
        //规则
        Rsw_rule = (RelativeLayout)findViewById(R.id.Rsw_rule);
        Rsw_rule.setOnClickListener(this);
        sw_rule_value = (TextView)findViewById(R.id.sw_rule_value);



        //持续时间
        cont_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setContineTime();
            }
        });

        //周期
        if ((rules.Repet_Cnt == 0))
        {
            tv_repeat_value.setText("关闭");
        }
        // Not chained to the check above: for 0 the else branch runs as well and parseRepeat(0, 0)
        // returns 关闭 again, so the label is the same. 127 has all seven weekday bits set and reads
        // as daily.
        if ((rules.Repet_Cnt == 127))
        {
            tv_repeat_value.setText("每天");
        }
        else
        {
            tv_repeat_value.setText(parseRepeat(rules.Repet_Cnt, 0));
        }


        //开启时间
        Date date = new Date();
        date.setHours(rules.StartHours);
        date.setMinutes(rules.StartMinutes);
        tv_ring_value.setText(getTime(date));
        //  时间选择器

        //设置日期
        Calendar calendar = Calendar.getInstance();

        // Year, month and day are placeholders, because the picker below shows only hour and
        // minute columns.
        calendar.set( 0,0,0,rules.StartHours,rules.StartMinutes);




        // setType flags are year, month, day, hour, minute and second, so only hours and minutes
        // are shown. The callback writes the choice into rules.StartHours and rules.StartMinutes
        // and refreshes the label.
        pvTime = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                //选中事件回调
                rules.StartHours = date.getHours();
                rules.StartMinutes = date.getMinutes();
                tv_ring_value.setText(getTime(date));

            }
        }).setType(new boolean []{false, false, false, true, true, false})
                .isCyclic(true)
                .isCenterLabel(false)
                .setDate(calendar)
                .setOutSideCancelable(false)
                .build();
        ring_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pvTime.show();
            }
        });

        // 插座选择器
        //初始化设备列表
        getDEVData();

        pvCustomOptions = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                rules.SlaveDev_index = devItem.get(options1).getId();
                String Devmsg = devItem.get(options1).getPickerViewText();
                dev_choice_value.setText(Devmsg);

            }
        })
                .setLayoutRes(R.layout.pickerview_custom_options, new CustomListener() {
                    @Override
                    public void customLayout(View v) {
                        final TextView tvFinish = (TextView)v.findViewById(R.id.tv_finish);
                        ImageView ivCancel = (ImageView) v.findViewById(R.id.iv_cancel);
                        tvFinish.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // returnData fires the select listener for the current row before
                                // the dialog closes; the cancel icon only dismisses, leaving rules
                                // untouched.
                                pvCustomOptions.returnData();
                                pvCustomOptions.dismiss();
                            }
                        });

                        ivCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                pvCustomOptions.dismiss();
                            }
                        });

                    }
                })
                .setOutSideCancelable(false)
                .isDialog(true)//是否显示为对话框样式
                .build();

        // The picker is handed the same list object, so it shows whatever getDEVData put into
        // devItem above.
        pvCustomOptions.setPicker(devItem);//添加数据源

        dev_choice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                pvCustomOptions.show();
            }
        });

        //规则
        getRuleData();
        // Same dialog layout and finish/cancel handling as the device picker, but over the rule
        // labels.
        RulesCustomOptions = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                rules.Rules_pos = options1;
                String item = RulesItem.get(options1);
                sw_rule_value.setText(item);

            }
        })
                .setLayoutRes(R.layout.pickerview_custom_options, new CustomListener() {
                    @Override
                    public void customLayout(View v) {
                        final TextView tvFinish = (TextView)v.findViewById(R.id.tv_finish);
                        ImageView ivCancel = (ImageView) v.findViewById(R.id.iv_cancel);
                        tvFinish.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                RulesCustomOptions.returnData();
                                RulesCustomOptions.dismiss();
                            }
                        });

                        ivCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                RulesCustomOptions.dismiss();
                            }
                        });

                    }
                })
                .setOutSideCancelable(false)
                .isDialog(true)//是否显示为对话框样式
                .build();

        // The label lookup below also needs the four labels from getRuleData. A stored Rules_pos
        // outside 0..3 would make RulesItem.get throw IndexOutOfBoundsException.
        RulesCustomOptions.setPicker(RulesItem);//添加数据源

        Rsw_rule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                RulesCustomOptions.show();
            }
        });

        //显示规则插座类型
        String rules_item =RulesItem.get(rules.Rules_pos);
        sw_rule_value.setText(rules_item);

        // rules.SlaveDev_index is a unit number (as the picker above stores it), not a list row.
        for (DevBean dev_item : devItem) {
            // If no device carries that id, the label keeps its layout text.
            if (dev_item.getId() == rules.SlaveDev_index)
                dev_choice_value.setText(dev_item.getPickerViewText());
        }
    }


    /**
     * Scans slots 0 to cfg.Dev_Num-1 of devicePar.SlaveClass and lists class 1 as a valve and
     * class 2 as a socket, numbered by slot; any other class is left out.
     */
    private void getDEVData() {
        for (int i=0;i<cfg.Dev_Num;i++)
        {
            if (devicePar.SlaveClass[i] == 1)
            {
                devItem.add(new DevBean(i, "水阀-" + i));

            }
            else if (devicePar.SlaveClass[i] == 2)
            {
                devItem.add(new DevBean(i, "插座-"+ i));
            }

        }
        for (int i = 0;i< devItem.size();i++)
        {
            // Card numbers longer than six characters are cut to their first six followed by "..."
            // so picker rows stay short.
            if (devItem.get(i).getCardNo().length() > 6)
            {
                String CardNo_Clip =  devItem.get(i).getCardNo().substring(0,6);
                CardNo_Clip = CardNo_Clip + "...";
                devItem.get(i).setCardNo(CardNo_Clip);
            }
        }
    }

    private TimePickerView pvTime;

    /**
     * Loop runs for i = 1..4, giving exactly four rule slots.
     */
    private void getRuleData() {
        for (int i=1;i<5;i++)
        {
            RulesItem.add("规则"+i);
        }

    }


    /**
     * 24-hour hour and minute, e.g. 7:05 pm formats as "19:05".
     */
    public static String getTime(Date date) {//可根据需要自行截取数据显示
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        return format.format(date);
    }

    /**
     * Only the repeat row and the set button reach this method in practice, because the other
     * rows' listeners were replaced in onCreate.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId())
        {
            case R.id.repeat_rl:
                selectRemindCycle();//显示周期窗口
                break;
            case R.id.Rsw_rule:
                break;
            case R.id.set_btn:
                //设置按钮

                rules.rulesSetIsok = false;
                //循环读取设备数据
                cfg.APP = 0xab;
                // rulesSetIsok is cleared and cfg.APP set before the thread starts, so its first
                // check cannot see an earlier success. Each tap starts another thread.
                new setRules().start();


                break;

        }
    }
    //持续时间
    public void setContineTime() {
        // The popup reports a minute count; the label shows it as "N分钟" and rules.ContinueTimes
        // keeps it.
        final SelectRemindWayPopup fp = new SelectRemindWayPopup(this);
        fp.showPopup(allLayout);
        fp.setOnSelectRemindWayPopupListener(new SelectRemindWayPopup.SelectRemindWayPopupOnClickListener() {

            @Override
            public void obtainMessage(int minutes) {
                cont_time_value.setText(minutes+"分钟");
                rules.ContinueTimes = minutes ;
                fp.dismiss();
            }
        });
    }


    // 点击周期监听器
    public void selectRemindCycle() {
        // Flag 7 carries a custom mask as a decimal string, 8 means every day and 9 means off.
        // Each case updates rules.Repet_Cnt, the label and cycle, then closes the popup.
        final SelectRemindCyclePopup fp = new SelectRemindCyclePopup(this);

        fp.showPopup(allLayout);
        fp.setOnSelectRemindCyclePopupListener(new SelectRemindCyclePopup.SelectRemindCyclePopupOnClickListener() {

            @Override
            public void obtainMessage(int flag, String value) {
                switch (flag) {
                    case 7:// 自定义
                        // Integer.valueOf throws NumberFormatException on a non-numeric string.
                        // Example: "21" = 1+4+16, which shows as 周一,周三,周五.
                        int v = Integer.valueOf(value);
                        if ((v != 127) && (v != 0)) {
                            rules.Repet_Cnt = v;
                            tv_repeat_value.setText(parseRepeat(rules.Repet_Cnt, 0));
                        } else if (v == 127) {
                            rules.Repet_Cnt = 127;
                            tv_repeat_value.setText("每天");
                            v = 0;
                        }
                        else {
                            rules.Repet_Cnt = 0;
                            tv_repeat_value.setText("关闭");
                            v = 0;
                        }
                        // cycle keeps the custom mask, but 0 for the daily and off cases.
                        cycle = v;
                        fp.dismiss();
                        break;
                    case 8:// 每天
                        rules.Repet_Cnt = 127;
                        tv_repeat_value.setText("每天");
                        cycle = 0;
                        fp.dismiss();
                        break;
                    case 9:// 关闭
                        cycle = 0;
                        rules.Repet_Cnt = 0;
                        tv_repeat_value.setText("关闭");
                        fp.dismiss();
                        break;
                }
            }
        });
    }



    /**
     * Decodes a weekday bitmask: bit 0 (1) is Monday through bit 5 (32) Saturday, and 64 is
     * Sunday. Type 0 returns Chinese day names and any other type returns day numbers. Example: 69
     * = 64+4+1 gives "周一,周三,周日" or "1,3,7".
     */
    public static String parseRepeat(int repeat, int type) {
        String dayRepeat = "";
        String number = "";
        if(repeat == 0){
            dayRepeat = "关闭";
        }
        // Each test repeat % 2^(k+1) >= 2^k checks bit k. The first day found starts the string
        // and later ones are appended after a comma.
        if (repeat % 2 == 1) {
            dayRepeat = "周" + "一";
            number = "1";
        }
        if (repeat % 4 >= 2) {
            if ("".equals(dayRepeat)) {
                dayRepeat = "周" + "二";
                number = "2";
            } else {
                dayRepeat = dayRepeat + "," + "周" + "二";
                number = number + "," + "2";
            }
        }
        if (repeat % 8 >= 4) {
            if ("".equals(dayRepeat)) {
                dayRepeat = "周" + "三";
                number = "3";
            } else {
                dayRepeat = dayRepeat + "," + "周" + "三";
                number = number + "," + "3";
            }
        }
        if (repeat % 16 >= 8) {
            if ("".equals(dayRepeat)) {
                dayRepeat = "周" + "四";
                number = "4";
            } else {
                dayRepeat = dayRepeat + "," + "周" + "四";
                number = number + "," + "4";
            }
        }
        if (repeat % 32 >= 16) {
            if ("".equals(dayRepeat)) {
                dayRepeat = "周" + "五";
                number = "5";
            } else {
                dayRepeat = dayRepeat + "," + "周" + "五";
                number = number + "," + "5";
            }
        }
        if (repeat % 64 >= 32) {
            if ("".equals(dayRepeat)) {
                dayRepeat = "周" + "六";
                number = "6";
            } else {
                dayRepeat = dayRepeat + "," + "周" + "六";
                number = number + "," + "6";
            }
        }
        // Sunday is added only when repeat is 64..127; a value of 128 or more gives repeat / 64 >=
        // 2 and no Sunday.
        if (repeat / 64 == 1) {
            if ("".equals(dayRepeat)) {
                dayRepeat = "周" + "日";
                number = "7";
            } else {
                dayRepeat = dayRepeat + "," + "周" + "日";
                number = number + "," + "7";
            }
        }
        // For 0, type 0 gives 关闭 and any other type gives an empty string.
        if (type != 0) {
            return number;
        } else {
            return dayRepeat;
        }
    }
    /**
     * The send loop also ends once this is true.
     */
    boolean Stop = false;

    Master master = new Master();
    IProtocol protocol = new Dataprotocol();
    /**
     * Retry loop for the CMD52 send: it checks for success, then sends and sleeps one second, up
     * to five times. On success it posts code 1; on running out it posts code 3 and clears
     * cfg.ControlIng. Either way it then finishes the activity.
     */
    class setRules extends Thread    {
        /**
         * Host and port are read once, when the thread object is built.
         */
        String Hostip = cfg.DEV_UDP_IPADDR;
        int port = cfg.DEV_UDP_SEND_PORT;
        int i = 1;
        @Override
        public void run()
        {
            // If cfg.DNSiSEER is already true, the loop never runs and neither toast is posted.
            while (!cfg.DNSiSEER && !Stop)
            {
                // Success is checked before every send, so a reply is noticed within about a
                // second: the device's 0xAB acknowledgement sets rulesSetIsok.
                if (cfg.APP == 0xab && rules.rulesSetIsok)
                {
                    handler.sendEmptyMessage(1);//更新成功
                    finish();
                    break;
                }

                // i starts at 1, so sends happen while i is 1..5. The sixth pass, about five
                // seconds in, checks success once more before taking the timeout branch.
                if (i++ <= 5) {
                    InetAddress address = null;
                    try {
                        // On UnknownHostException the trace is printed and address stays null.
                        address = InetAddress.getByName(Hostip);
                    } catch (UnknownHostException e) {
                        e.printStackTrace();
                    }
                    //发送数据
                    MSG senddata = new MSG();
                    senddata.setCmdType(MSGCMDTYPE.CMDTYPE_AA);
                    senddata.setState(MSGSTATE.MSG_SEND_00);
                    senddata.setCmd(MSGCMD.CMD52);
                    senddata.setId(cfg.TempuserId);
                    senddata.setMAC(cfg.MacAddr);
                    senddata.setpsw(cfg.userpsw);
                    senddata.setappstatus(cfg.APPStatus);
                    // Sends the status of the master chosen by cfg.Masterindex from
                    // cfg.MasterStatus.
                    senddata.setmasterstatus(cfg.MasterStatus[cfg.Masterindex]);

                    // The buffer and its length are read from the message only after MessageEnCode
                    // has run on it.
                    protocol.MessageEnCode(senddata);
                    byte[] sendbuf = senddata.getSendData();

                    int lenth = senddata.getDataLen();
                    DatagramPacket sendPacket = new DatagramPacket(sendbuf,
                            lenth, address, port);
                    try {
                        cfg.UDP_Socket.send(sendPacket);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        // One second between sends, which also bounds how long a success takes to
                        // be noticed.
                        sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                }else
                {
                    // Reached after five sends without rulesSetIsok turning true.
                    handler.sendEmptyMessage(3);//数据超时
                    cfg.ControlIng = false;
                    finish();
                    break;
                }

            }
        }
    }
}
