/*
 * Shows and edits the timer schedule of six outputs kept in the static arrays of cfg, then sends
 * the whole schedule to the device over UDP or SMS. The preference widgets mirror cfg.
 * ISTimerEnable1 to 6 copy the enable flags into the switches and enable or grey out the time
 * entries, and TimerSet1 to 6 refresh the time summaries. onSharedPreferenceChanged and the time
 * picker callbacks write user edits back into cfg. The send button starts a background thread that
 * waits for an acknowledgement flag in cfg, reports success or timeout through the handler and
 * then closes the screen.
 */
package nj.njiot;

import android.Manifest;
import android.app.ActionBar;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.DataSetObserver;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TimePicker;
import android.widget.Toast;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.UnknownHostException;

import nj.njiot.Dao.Master;
import nj.njiot.db.ContolrDev;
import nj.njiot.protocol.Dataprotocol;
import nj.njiot.protocol.IProtocol;
import nj.njiot.protocol.IsmsPro;
import nj.njiot.protocol.MSG;
import nj.njiot.protocol.MSGCMD;
import nj.njiot.protocol.MSGCMDTYPE;
import nj.njiot.protocol.MSGSTATE;
import nj.njiot.protocol.SmsDataPro;

/**
 * A PreferenceActivity that also listens to its own SharedPreferences. It reads and writes the
 * static fields of cfg directly, so each edit made here changes shared state at once, before
 * anything is sent to the device.
 */
public class conmenudisplay extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    private CheckBoxPreference mCheckautoonoffPreference;
    private CheckBoxPreference mCheckautotimePreference;
    /**
     * output1 to output6 are the nested screens, one per output. Their titles come from
     * cfg.switchname and their summaries list the enabled timer slots of that output.
     */
    private PreferenceScreen output1;
    private PreferenceScreen output2;
    private PreferenceScreen output3;
    private PreferenceScreen output4;
    private PreferenceScreen output5;
    private PreferenceScreen output6;

    /**
     * timerN_M is the on/off switch of slot M of output N. ISTimerEnableN and
     * onSharedPreferenceChanged keep its checked state equal to cfg.ContimeEnable[N-1][M-1].
     */
    private SwitchPreference timer1_1;
    private SwitchPreference timer1_2;
    private SwitchPreference timer1_3;
    private SwitchPreference timer1_4;
    private SwitchPreference timer2_1;
    private SwitchPreference timer2_2;
    private SwitchPreference timer2_3;
    private SwitchPreference timer2_4;
    private SwitchPreference timer3_1;
    private SwitchPreference timer3_2;
    private SwitchPreference timer3_3;
    private SwitchPreference timer3_4;
    private SwitchPreference timer4_1;
    private SwitchPreference timer4_2;
    private SwitchPreference timer4_3;
    private SwitchPreference timer4_4;
    private SwitchPreference timer5_1;
    private SwitchPreference timer5_2;
    private SwitchPreference timer5_3;
    private SwitchPreference timer5_4;
    private SwitchPreference timer6_1;
    private SwitchPreference timer6_2;
    private SwitchPreference timer6_3;
    private SwitchPreference timer6_4;

    /**
     * timeNM are the four slot headings of output N. Their titles change with the output's mode:
     * four plain timers in mode 0, or on/off pairs in mode 1.
     */
    private Preference time11;
    private Preference time12;
    private Preference time13;
    private Preference time14;
    private Preference time21;
    private Preference time22;
    private Preference time23;
    private Preference time24;
    private Preference time31;
    private Preference time32;
    private Preference time33;
    private Preference time34;
    private Preference time41;
    private Preference time42;
    private Preference time43;
    private Preference time44;
    private Preference time51;
    private Preference time52;
    private Preference time53;
    private Preference time54;
    private Preference time61;
    private Preference time62;
    private Preference time63;
    private Preference time64;

    /**
     * stimerN_M opens the time picker for slot M of output N. It is enabled only while the
     * matching switch is on, and its summary shows cfg.timeHour and cfg.timeminute for that slot.
     */
    private PreferenceScreen stimer1_1;
    private PreferenceScreen stimer1_2;
    private PreferenceScreen stimer1_3;
    private PreferenceScreen stimer1_4;
    private PreferenceScreen stimer2_1;
    private PreferenceScreen stimer2_2;
    private PreferenceScreen stimer2_3;
    private PreferenceScreen stimer2_4;
    private PreferenceScreen stimer3_1;
    private PreferenceScreen stimer3_2;
    private PreferenceScreen stimer3_3;
    private PreferenceScreen stimer3_4;
    private PreferenceScreen stimer4_1;
    private PreferenceScreen stimer4_2;
    private PreferenceScreen stimer4_3;
    private PreferenceScreen stimer4_4;
    private PreferenceScreen stimer5_1;
    private PreferenceScreen stimer5_2;
    private PreferenceScreen stimer5_3;
    private PreferenceScreen stimer5_4;
    private PreferenceScreen stimer6_1;
    private PreferenceScreen stimer6_2;
    private PreferenceScreen stimer6_3;
    private PreferenceScreen stimer6_4;

    private EditTextPreference startHumidity_range;
    private EditTextPreference stopHumidity_range;

    /**
     * keyclassN selects the mode of output N. onSharedPreferenceChanged compares its stored string
     * with R.string.UnkeyClass and R.string.EnkeyClass to set cfg.keyClass[N-1] to 0 or 1.
     */
    private ListPreference keyclass1;
    private ListPreference keyclass2;
    private ListPreference keyclass3;
    private ListPreference keyclass4;
    private ListPreference keyclass5;
    private ListPreference keyclass6;

    /* 处理控制对话框的显示消息  */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Code 1 is the success toast (更新成功, updated), 2 is the please-wait notice shown when
            // send is tapped, and 3 is the timeout notice; other codes are ignored. The handler is
            // created with the activity on the main thread, so toasts posted from the worker
            // threads with sendEmptyMessage are shown on that thread.
            switch (msg.what) {
                case 1:
                    Toast.makeText(conmenudisplay.this, "更新成功", Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    Toast.makeText(conmenudisplay.this, "正在更新数据，请稍等", Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    Toast.makeText(conmenudisplay.this, "数据超时", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };
    ContolrDev contolrDev = new ContolrDev();
    /**
     * Encoder for the SMS path of the send button; its output is kept in smsString.
     */
    IsmsPro Smsprotocol = new SmsDataPro();
    /**
     * Encoded SMS text, rebuilt on each tap of the send button.
     */
    String smsString;
    /**
     * Checked on each pass of the setmaster loop; when true the loop ends with no toast and
     * without closing the screen.
     */
    boolean Stop = false;
    Master master = new Master();
    /**
     * Encoder that setmaster uses to turn each MSG into bytes.
     */
    IProtocol protocol = new Dataprotocol();
    /**
     * Shared loop counter used by onSharedPreferenceChanged and onPreferenceTreeClick; methods
     * that need their own counter declare a local i instead.
     */
    int i = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The layout supplies the list the preferences are shown in, plus the two buttons found
        // below. It has to be set before the preferences are added and the buttons are looked up.
        setContentView(R.layout.setbtlayout);

        // Builds the preference tree from consetting.xml. initPreferences then looks every item up
        // by key, so each key it names must exist there with the matching type or its casts and
        // calls fail.
        addPreferencesFromResource(R.xml.consetting);

        // Fills titles and summaries from cfg and registers the change listener; onResume runs it
        // again.
        initPreferences();
        // The action bar is hidden; the two buttons below take over going back and sending.
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        //实现Button按钮的返回操作
        Button buttonCancel = (Button) findViewById(R.id.button1);
        // Leaves without sending; edits already written into cfg stay there.
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        //发送Button按钮的 发送信息操作
        Button buttonSend = (Button) findViewById(R.id.button2);
        buttonSend.setOnClickListener(new View.OnClickListener() {

            @Override


            public void onClick(View v) {

                /* 发送定时控制命令
                */
                handler.sendEmptyMessage(2);
                // cfg.SenddatForNet picks the transport: true sends over UDP from setmaster, and
                // false builds an SMS here and waits in SMSsetmaster.
                if(cfg.SenddatForNet)
                {
                    // The acknowledgement flag is cleared before the thread starts, so an
                    // acknowledgement left over from an earlier exchange cannot end the wait at
                    // once. cfg.APP set to 162 is the other half of the success test in setmaster.
                    cfg.SysSetAck = false;
                    cfg.ischange = false;
                    cfg.APP = 162;                //数据设置命令
                    // setmaster sends up to five messages one second apart and then reports
                    // success or timeout.
                    new setmaster().start();
                }
                else
                {
                    // Same reset for the SMS acknowledgement. The waiting thread starts before the
                    // payload is built and before the permission check, so it runs even when the
                    // send below returns early. It then closes the screen after about 60 seconds
                    // unless the flag turns true.
                    cfg.SMSSysSetAck = false;
                    new SMSsetmaster().start();                //设置新线程用于等待设备回应
                    // Seven bytes per output, six outputs, 42 bytes in all; output i starts at
                    // byte i*7.
                    byte[] content = new byte[42];
                    for (int i =0 ;i<6;i++)
                    {
                        // Byte 0 of each output holds the enable flags of slots 0 to 3 in bits 0
                        // to 3 and the mode cfg.keyClass in bit 7. This relies on each flag and
                        // the mode being 0 or 1, as this class stores them. For example, slots 0
                        // and 2 on in mode 1 give 1|4|128 = 133.
                        content[i*7] = (byte)(cfg.ContimeEnable[i][0]|cfg.ContimeEnable[i][1]<<1|cfg.ContimeEnable[i][2]<<2|cfg.ContimeEnable[i][3]<<3|cfg.keyClass[i]<<7);
                        // Bytes 1 to 4 put the hours of slots 0 to 3 in the low five bits, which
                        // is enough for 0 to 23. The top three bits carry the minutes of slots 0
                        // and 1: minute bits 3 to 5 go into byte 1 or 3, and bits 0 to 2 into byte
                        // 2 or 4. For hour 8, minute 45 (binary 101101): 45&0x38 = 40, shifted
                        // left by 2 gives 160, so byte 1 = 8|160 = 168.
                        content[i*7+1] = (byte)(cfg.timeHour[i][0]|((cfg.timeminute[i][0]&0x38)<<2));
                        // Second half of slot 0's minute: 45&0x7 = 5, shifted left by 5 gives 160,
                        // so with slot 1 at hour 20, byte 2 = 20|160 = 180. Reading back, the top
                        // bits of byte 1 (5) times 8 plus the top bits of byte 2 (5) give 45.
                        content[i*7+2] = (byte)(cfg.timeHour[i][1]|((cfg.timeminute[i][0]&0x7)<<5));
                        // Same split for the minute of slot 1, stored on top of the hours of slots
                        // 2 and 3 in bytes 3 and 4.
                        content[i*7+3] = (byte)(cfg.timeHour[i][2]|((cfg.timeminute[i][1]&0x38)<<2));
                        content[i*7+4] = (byte)(cfg.timeHour[i][3]|((cfg.timeminute[i][1]&0x7)<<5));
                        // The hour bytes have no spare bits left, so the minutes of slots 2 and 3
                        // take whole bytes 5 and 6.
                        content[i*7+5] = (byte)(cfg.timeminute[i][2]);
                        content[i*7+6] = (byte)(cfg.timeminute[i][3]);
                    }

                    // Encodes the payload with the user id and the code 162, the same value the
                    // UDP path puts in cfg.APP. The length argument is the 42 payload bytes plus
                    // 11, that is 53.
                    smsString = Smsprotocol.SmsEnCode(cfg.TempuserId, 162,content,11+content.length);
                    // SEND_SMS is checked at run time, after the text is already encoded.
                    if(ContextCompat.checkSelfPermission(conmenudisplay.this, Manifest.permission.SEND_SMS)
                            !=PackageManager.PERMISSION_GRANTED)
                    {
                        // The request only starts the permission prompt. Nothing is sent now; the
                        // user taps send again once the permission is granted.
                        ActivityCompat.requestPermissions(conmenudisplay.this,new String[]{Manifest.permission.SEND_SMS},1//1的值是请求码，用于区分请求动作标记
                        );
                        // Returns before any SMS is sent; smsString keeps the encoded text, but
                        // the next tap encodes it again anyway.
                        return;
                    }
                    // The text goes to cfg.DevPhoneNum as a single message. sentPI broadcasts an
                    // intent with action SENT_SMS_ACTION when the send result is known, and no
                    // delivery report is requested.
                    SmsManager smsManager = SmsManager.getDefault();
                    //创建一个延时意图
                    Intent sentIntent = new Intent("SENT_SMS_ACTION");

                    // Request code 0 and flags 0, so each send gets the matching existing
                    // PendingIntent for this action instead of a distinct one.
                    PendingIntent sentPI = PendingIntent.getBroadcast(conmenudisplay.this,0,sentIntent,0);

                    smsManager.sendTextMessage(cfg.DevPhoneNum,null,smsString,sentPI,null);
                }
            }
        });
        // Lollipop 及以上重新设置按钮颜色
        if (Build.VERSION.SDK_INT >= 21) {
            buttonCancel.setBackgroundColor(getResources().getColor(R.color.encode_view));
            buttonSend.setBackgroundColor(getResources().getColor(R.color.encode_view));
            buttonCancel.setTextColor(getResources().getColor(R.color.colorPrimary));
            buttonSend.setTextColor(getResources().getColor(R.color.colorPrimary));
        }
        // Six identical observers, one on the root adapter of each output screen. When an item
        // inside one of those screens changes and its adapter reports it, the titles and summaries
        // of all six outputs are rebuilt from cfg, so the top list reflects edits made in a nested
        // screen.
        output1.getRootAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                Log.d("CDSP","onChanged");
                // Titles come from cfg.switchname, indices 0 to 5 for output1 to output6.
                output1.setTitle(cfg.switchname[0]);
                output2.setTitle(cfg.switchname[1]);
                output3.setTitle(cfg.switchname[2]);
                output4.setTitle(cfg.switchname[3]);
                output5.setTitle(cfg.switchname[4]);
                output6.setTitle(cfg.switchname[5]);
                String[] keyClassString = new String[6];
                for(int i =0;i<6;i++)
                {
                    // Mode 0 labels each enabled slot as a trigger (触发). Any other mode pairs the
                    // slots, marking slots 0 and 2 as on (开启) and slots 1 and 3 as off (关闭).
                    if(cfg.keyClass[i] == 0)
                    {
                        keyClassString[i] = getString(R.string.UnkeyClass);
                        for(int j =0;j<4;j++)
                        {
                            if(cfg.ContimeEnable[i][j] == 1)
                            {
                                // Minutes are not zero padded, so slot 0 at 7:05 in mode 0 adds "
                                // T0-7:5" and then 触发.
                                keyClassString[i] += "  T"+j+"-"+cfg.timeHour[i][j]+":"+cfg.timeminute[i][j];
                                if(j == 0) keyClassString[i] += "触发";
                                if(j == 1) keyClassString[i] += "触发";
                                if(j == 2) keyClassString[i] += "触发";
                                if(j == 3) keyClassString[i] += "触发";
                            }
                        }
                    }
                    else
                    {
                        keyClassString[i] = getString(R.string.EnkeyClass);
                        for(int j =0;j<4;j++)
                        {
                            if(cfg.ContimeEnable[i][j] == 1)
                            {
                                // Example in mode 1 with slots 0 and 1 enabled at 7:05 and 19:30:
                                // the summary becomes the EnkeyClass text followed by "  T0-7:5开启
                                // T1-19:30关闭". Disabled slots add nothing.
                                keyClassString[i] += "  T"+j+"-"+cfg.timeHour[i][j]+":"+cfg.timeminute[i][j];
                                if(j == 0) keyClassString[i] += "开启";
                                if(j == 1) keyClassString[i] += "关闭";
                                if(j == 2) keyClassString[i] += "开启";
                                if(j == 3) keyClassString[i] += "关闭";
                            }
                        }
                    }
                }
                // Summary index i goes to output i+1.
                output1.setSummary(keyClassString[0]);
                output2.setSummary(keyClassString[1]);
                output3.setSummary(keyClassString[2]);
                output4.setSummary(keyClassString[3]);
                output5.setSummary(keyClassString[4]);
                output6.setSummary(keyClassString[5]);
            }
        });
        // Same rebuild as the observer on output1, fired from changes in output2's list.
        output2.getRootAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                Log.d("CDSP","onChanged");
                output1.setTitle(cfg.switchname[0]);
                output2.setTitle(cfg.switchname[1]);
                output3.setTitle(cfg.switchname[2]);
                output4.setTitle(cfg.switchname[3]);
                output5.setTitle(cfg.switchname[4]);
                output6.setTitle(cfg.switchname[5]);
                String[] keyClassString = new String[6];
                for(int i =0;i<6;i++)
                {
                    if(cfg.keyClass[i] == 0)
                    {
                        keyClassString[i] = getString(R.string.UnkeyClass);
                        for(int j =0;j<4;j++)
                        {
                            if(cfg.ContimeEnable[i][j] == 1)
                            {
                                keyClassString[i] += "  T"+j+"-"+cfg.timeHour[i][j]+":"+cfg.timeminute[i][j];
                                if(j == 0) keyClassString[i] += "触发";
                                if(j == 1) keyClassString[i] += "触发";
                                if(j == 2) keyClassString[i] += "触发";
                                if(j == 3) keyClassString[i] += "触发";
                            }
                        }
                    }
                    else
                    {
                        keyClassString[i] = getString(R.string.EnkeyClass);
                        for(int j =0;j<4;j++)
                        {
                            if(cfg.ContimeEnable[i][j] == 1)
                            {
                                keyClassString[i] += "  T"+j+"-"+cfg.timeHour[i][j]+":"+cfg.timeminute[i][j];
                                if(j == 0) keyClassString[i] += "开启";
                                if(j == 1) keyClassString[i] += "关闭";
                                if(j == 2) keyClassString[i] += "开启";
                                if(j == 3) keyClassString[i] += "关闭";
                            }
                        }
                    }
                }
                output1.setSummary(keyClassString[0]);
                output2.setSummary(keyClassString[1]);
                output3.setSummary(keyClassString[2]);
                output4.setSummary(keyClassString[3]);
                output5.setSummary(keyClassString[4]);
                output6.setSummary(keyClassString[5]);
            }
        });
        // Same rebuild, fired from output3's list.
        output3.getRootAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                Log.d("CDSP","onChanged");
                output1.setTitle(cfg.switchname[0]);
                output2.setTitle(cfg.switchname[1]);
                output3.setTitle(cfg.switchname[2]);
                output4.setTitle(cfg.switchname[3]);
                output5.setTitle(cfg.switchname[4]);
                output6.setTitle(cfg.switchname[5]);
                String[] keyClassString = new String[6];
                for(int i =0;i<6;i++)
                {
                    if(cfg.keyClass[i] == 0)
                    {
                        keyClassString[i] = getString(R.string.UnkeyClass);
                        for(int j =0;j<4;j++)
                        {
                            if(cfg.ContimeEnable[i][j] == 1)
                            {
                                keyClassString[i] += "  T"+j+"-"+cfg.timeHour[i][j]+":"+cfg.timeminute[i][j];
                                if(j == 0) keyClassString[i] += "触发";
                                if(j == 1) keyClassString[i] += "触发";
                                if(j == 2) keyClassString[i] += "触发";
                                if(j == 3) keyClassString[i] += "触发";
                            }
                        }
                    }
                    else
                    {
                        keyClassString[i] = getString(R.string.EnkeyClass);
                        for(int j =0;j<4;j++)
                        {
                            if(cfg.ContimeEnable[i][j] == 1)
                            {
                                keyClassString[i] += "  T"+j+"-"+cfg.timeHour[i][j]+":"+cfg.timeminute[i][j];
                                if(j == 0) keyClassString[i] += "开启";
                                if(j == 1) keyClassString[i] += "关闭";
                                if(j == 2) keyClassString[i] += "开启";
                                if(j == 3) keyClassString[i] += "关闭";
                            }
                        }
                    }
                }
                output1.setSummary(keyClassString[0]);
                output2.setSummary(keyClassString[1]);
                output3.setSummary(keyClassString[2]);
                output4.setSummary(keyClassString[3]);
                output5.setSummary(keyClassString[4]);
                output6.setSummary(keyClassString[5]);
            }
        });
        // Same rebuild, fired from output4's list.
        output4.getRootAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                Log.d("CDSP","onChanged");
                output1.setTitle(cfg.switchname[0]);
                output2.setTitle(cfg.switchname[1]);
                output3.setTitle(cfg.switchname[2]);
                output4.setTitle(cfg.switchname[3]);
                output5.setTitle(cfg.switchname[4]);
                output6.setTitle(cfg.switchname[5]);
                String[] keyClassString = new String[6];
                for(int i =0;i<6;i++)
                {
                    if(cfg.keyClass[i] == 0)
                    {
                        keyClassString[i] = getString(R.string.UnkeyClass);
                        for(int j =0;j<4;j++)
                        {
                            if(cfg.ContimeEnable[i][j] == 1)
                            {
                                keyClassString[i] += "  T"+j+"-"+cfg.timeHour[i][j]+":"+cfg.timeminute[i][j];
                                if(j == 0) keyClassString[i] += "触发";
                                if(j == 1) keyClassString[i] += "触发";
                                if(j == 2) keyClassString[i] += "触发";
                                if(j == 3) keyClassString[i] += "触发";
                            }
                        }
                    }
                    else
                    {
                        keyClassString[i] = getString(R.string.EnkeyClass);
                        for(int j =0;j<4;j++)
                        {
                            if(cfg.ContimeEnable[i][j] == 1)
                            {
                                keyClassString[i] += "  T"+j+"-"+cfg.timeHour[i][j]+":"+cfg.timeminute[i][j];
                                if(j == 0) keyClassString[i] += "开启";
                                if(j == 1) keyClassString[i] += "关闭";
                                if(j == 2) keyClassString[i] += "开启";
                                if(j == 3) keyClassString[i] += "关闭";
                            }
                        }
                    }
                }
                output1.setSummary(keyClassString[0]);
                output2.setSummary(keyClassString[1]);
                output3.setSummary(keyClassString[2]);
                output4.setSummary(keyClassString[3]);
                output5.setSummary(keyClassString[4]);
                output6.setSummary(keyClassString[5]);
            }
        });
        // Same rebuild, fired from output5's list.
        output5.getRootAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                Log.d("CDSP","onChanged");
                output1.setTitle(cfg.switchname[0]);
                output2.setTitle(cfg.switchname[1]);
                output3.setTitle(cfg.switchname[2]);
                output4.setTitle(cfg.switchname[3]);
                output5.setTitle(cfg.switchname[4]);
                output6.setTitle(cfg.switchname[5]);
                String[] keyClassString = new String[6];
                for(int i =0;i<6;i++)
                {
                    if(cfg.keyClass[i] == 0)
                    {
                        keyClassString[i] = getString(R.string.UnkeyClass);
                        for(int j =0;j<4;j++)
                        {
                            if(cfg.ContimeEnable[i][j] == 1)
                            {
                                keyClassString[i] += "  T"+j+"-"+cfg.timeHour[i][j]+":"+cfg.timeminute[i][j];
                                if(j == 0) keyClassString[i] += "触发";
                                if(j == 1) keyClassString[i] += "触发";
                                if(j == 2) keyClassString[i] += "触发";
                                if(j == 3) keyClassString[i] += "触发";
                            }
                        }
                    }
                    else
                    {
                        keyClassString[i] = getString(R.string.EnkeyClass);
                        for(int j =0;j<4;j++)
                        {
                            if(cfg.ContimeEnable[i][j] == 1)
                            {
                                keyClassString[i] += "  T"+j+"-"+cfg.timeHour[i][j]+":"+cfg.timeminute[i][j];
                                if(j == 0) keyClassString[i] += "开启";
                                if(j == 1) keyClassString[i] += "关闭";
                                if(j == 2) keyClassString[i] += "开启";
                                if(j == 3) keyClassString[i] += "关闭";
                            }
                        }
                    }
                }
                output1.setSummary(keyClassString[0]);
                output2.setSummary(keyClassString[1]);
                output3.setSummary(keyClassString[2]);
                output4.setSummary(keyClassString[3]);
                output5.setSummary(keyClassString[4]);
                output6.setSummary(keyClassString[5]);
            }
        });
        // Same rebuild, fired from output6's list.
        output6.getRootAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                Log.d("CDSP","onChanged");
                output1.setTitle(cfg.switchname[0]);
                output2.setTitle(cfg.switchname[1]);
                output3.setTitle(cfg.switchname[2]);
                output4.setTitle(cfg.switchname[3]);
                output5.setTitle(cfg.switchname[4]);
                output6.setTitle(cfg.switchname[5]);
                String[] keyClassString = new String[6];
                for(int i =0;i<6;i++)
                {
                    if(cfg.keyClass[i] == 0)
                    {
                        keyClassString[i] = getString(R.string.UnkeyClass);
                        for(int j =0;j<4;j++)
                        {
                            if(cfg.ContimeEnable[i][j] == 1)
                            {
                                keyClassString[i] += "  T"+j+"-"+cfg.timeHour[i][j]+":"+cfg.timeminute[i][j];
                                if(j == 0) keyClassString[i] += "触发";
                                if(j == 1) keyClassString[i] += "触发";
                                if(j == 2) keyClassString[i] += "触发";
                                if(j == 3) keyClassString[i] += "触发";
                            }
                        }
                    }
                    else
                    {
                        keyClassString[i] = getString(R.string.EnkeyClass);
                        for(int j =0;j<4;j++)
                        {
                            if(cfg.ContimeEnable[i][j] == 1)
                            {
                                keyClassString[i] += "  T"+j+"-"+cfg.timeHour[i][j]+":"+cfg.timeminute[i][j];
                                if(j == 0) keyClassString[i] += "开启";
                                if(j == 1) keyClassString[i] += "关闭";
                                if(j == 2) keyClassString[i] += "开启";
                                if(j == 3) keyClassString[i] += "关闭";
                            }
                        }
                    }
                }
                output1.setSummary(keyClassString[0]);
                output2.setSummary(keyClassString[1]);
                output3.setSummary(keyClassString[2]);
                output4.setSummary(keyClassString[3]);
                output5.setSummary(keyClassString[4]);
                output6.setSummary(keyClassString[5]);
            }
        });
    }

    //为Prefenence 设置 ActionBar
    public static void initializeActionBar(PreferenceScreen preferenceScreen) {
        // Gives the dialog of a nested PreferenceScreen an up arrow that dismisses it. getDialog
        // is null until that screen has been opened, and in that case nothing is changed.
        final Dialog dialog = preferenceScreen.getDialog();

        if (dialog != null) {
            // 在 dialog 的 actionbar 上显示返回按钮
            dialog.getActionBar().setDisplayHomeAsUpEnabled(true);
            dialog.getActionBar().setHomeButtonEnabled(true);

            //必须将返回按钮点击设置
            ImageView homeBtn = (ImageView) dialog.findViewById(android.R.id.home);
            if (homeBtn != null) {
                View.OnClickListener dismissDialogClickListener = new View.OnClickListener() {
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                };

                ViewParent homeBtnContainer = homeBtn.getParent();

                // The home icon can sit in a FrameLayout that itself sits in a LinearLayout. The
                // dismiss listener goes on the LinearLayout if there is one, otherwise on the
                // FrameLayout, so a tap anywhere on the up area closes the dialog. If the icon has
                // no FrameLayout parent, the listener goes on the icon itself.
                if (homeBtnContainer instanceof FrameLayout) {
                    ViewGroup containerParent = (ViewGroup) homeBtnContainer
                            .getParent();
                    if (containerParent instanceof LinearLayout) {
                        ((LinearLayout) containerParent).setOnClickListener(dismissDialogClickListener);
                    } else {
                        ((FrameLayout) homeBtnContainer)
                                .setOnClickListener(dismissDialogClickListener);
                    }
                } else {
                    homeBtn.setOnClickListener(dismissDialogClickListener);
                }
            }
        }
    }

    /**
     * Only writes a debug log line; no state changes.
     */
    public void onButtonClick(View v) {
        Log.d("Button", "Yeah, button was clicked");
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item closes the activity; any other item goes to the default handling.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Looks up every preference by key, then fills the output titles, the summaries and the
     * per-output widgets from cfg. It runs from onCreate and again from each onResume, so cfg
     * changes made while the screen was paused show up when it returns.
     */
    private void initPreferences() {

        PreferenceScreen preferenceScreen = getPreferenceScreen();
        // The store the preferences persist to. It seeds output1's switch summaries and is the
        // store the change listener is attached to at the end.
        SharedPreferences sharPre = preferenceScreen.getSharedPreferences();

        // Each cast assumes consetting.xml declares that key with exactly this preference type.
        output1 = (PreferenceScreen) findPreference("output1");
        output2 = (PreferenceScreen) findPreference("output2");
        output3 = (PreferenceScreen) findPreference("output3");
        output4 = (PreferenceScreen) findPreference("output4");
        output5 = (PreferenceScreen) findPreference("output5");
        output6 = (PreferenceScreen) findPreference("output6");
        time11 = findPreference("time11");
        time12 = findPreference("time12");
        time13 = findPreference("time13");
        time14 = findPreference("time14");
        time21 = findPreference("time21");
        time22 = findPreference("time22");
        time23 = findPreference("time23");
        time24 = findPreference("time24");
        time31 = findPreference("time31");
        time32 = findPreference("time32");
        time33 = findPreference("time33");
        time34 = findPreference("time34");
        time41 = findPreference("time41");
        time42 = findPreference("time42");
        time43 = findPreference("time43");
        time44 = findPreference("time44");
        time51 = findPreference("time51");
        time52 = findPreference("time52");
        time53 = findPreference("time53");
        time54 = findPreference("time54");
        time61 = findPreference("time61");
        time62 = findPreference("time62");
        time63 = findPreference("time63");
        time64 = findPreference("time64");

        stimer1_1 = (PreferenceScreen) findPreference("stimer1_1");
        stimer1_2 = (PreferenceScreen) findPreference("stimer1_2");
        stimer1_3 = (PreferenceScreen) findPreference("stimer1_3");
        stimer1_4 = (PreferenceScreen) findPreference("stimer1_4");
        stimer2_1 = (PreferenceScreen) findPreference("stimer2_1");
        stimer2_2 = (PreferenceScreen) findPreference("stimer2_2");
        stimer2_3 = (PreferenceScreen) findPreference("stimer2_3");
        stimer2_4 = (PreferenceScreen) findPreference("stimer2_4");
        stimer3_1 = (PreferenceScreen) findPreference("stimer3_1");
        stimer3_2 = (PreferenceScreen) findPreference("stimer3_2");
        stimer3_3 = (PreferenceScreen) findPreference("stimer3_3");
        stimer3_4 = (PreferenceScreen) findPreference("stimer3_4");
        stimer4_1 = (PreferenceScreen) findPreference("stimer4_1");
        stimer4_2 = (PreferenceScreen) findPreference("stimer4_2");
        stimer4_3 = (PreferenceScreen) findPreference("stimer4_3");
        stimer4_4 = (PreferenceScreen) findPreference("stimer4_4");
        stimer5_1 = (PreferenceScreen) findPreference("stimer5_1");
        stimer5_2 = (PreferenceScreen) findPreference("stimer5_2");
        stimer5_3 = (PreferenceScreen) findPreference("stimer5_3");
        stimer5_4 = (PreferenceScreen) findPreference("stimer5_4");
        stimer6_1 = (PreferenceScreen) findPreference("stimer6_1");
        stimer6_2 = (PreferenceScreen) findPreference("stimer6_2");
        stimer6_3 = (PreferenceScreen) findPreference("stimer6_3");
        stimer6_4 = (PreferenceScreen) findPreference("stimer6_4");

        timer1_1 = (SwitchPreference) findPreference("timer1_1");
        timer1_2 = (SwitchPreference) findPreference("timer1_2");
        timer1_3 = (SwitchPreference) findPreference("timer1_3");
        timer1_4 = (SwitchPreference) findPreference("timer1_4");
        timer2_1 = (SwitchPreference) findPreference("timer2_1");
        timer2_2 = (SwitchPreference) findPreference("timer2_2");
        timer2_3 = (SwitchPreference) findPreference("timer2_3");
        timer2_4 = (SwitchPreference) findPreference("timer2_4");
        timer3_1 = (SwitchPreference) findPreference("timer3_1");
        timer3_2 = (SwitchPreference) findPreference("timer3_2");
        timer3_3 = (SwitchPreference) findPreference("timer3_3");
        timer3_4 = (SwitchPreference) findPreference("timer3_4");
        timer4_1 = (SwitchPreference) findPreference("timer4_1");
        timer4_2 = (SwitchPreference) findPreference("timer4_2");
        timer4_3 = (SwitchPreference) findPreference("timer4_3");
        timer4_4 = (SwitchPreference) findPreference("timer4_4");
        timer5_1 = (SwitchPreference) findPreference("timer5_1");
        timer5_2 = (SwitchPreference) findPreference("timer5_2");
        timer5_3 = (SwitchPreference) findPreference("timer5_3");
        timer5_4 = (SwitchPreference) findPreference("timer5_4");
        timer6_1 = (SwitchPreference) findPreference("timer6_1");
        timer6_2 = (SwitchPreference) findPreference("timer6_2");
        timer6_3 = (SwitchPreference) findPreference("timer6_3");
        timer6_4 = (SwitchPreference) findPreference("timer6_4");

        keyclass1 = (ListPreference) findPreference("keyclass1");
        keyclass2 = (ListPreference) findPreference("keyclass2");
        keyclass3 = (ListPreference) findPreference("keyclass3");
        keyclass4 = (ListPreference) findPreference("keyclass4");
        keyclass5 = (ListPreference) findPreference("keyclass5");
        keyclass6 = (ListPreference) findPreference("keyclass6");

        // Only output1's four switch summaries are seeded from the stored booleans here.
        // ISTimerEnable1 below overwrites them from cfg anyway, and the other outputs get theirs
        // only from cfg.
        Boolean timerOn = sharPre.getBoolean("timer1_1", false);
        timer1_1.setSummary(timerOn ? "开启" : "关闭");

        timerOn = sharPre.getBoolean("timer1_2", false);
        timer1_2.setSummary(timerOn ? "开启" : "关闭");

        timerOn = sharPre.getBoolean("timer1_3", false);
        timer1_3.setSummary(timerOn ? "开启" : "关闭");

        timerOn = sharPre.getBoolean("timer1_4", false);
        timer1_4.setSummary(timerOn ? "开启" : "关闭");

        output1.setTitle(cfg.switchname[0]);
        output2.setTitle(cfg.switchname[1]);
        output3.setTitle(cfg.switchname[2]);
        output4.setTitle(cfg.switchname[3]);
        output5.setTitle(cfg.switchname[4]);
        output6.setTitle(cfg.switchname[5]);
        // Same summary text as the observers in onCreate build, but without the 触发, 开启 or 关闭
        // suffix, so the text changes once an observer fires.
        String[] keyClassString = new String[6];
        for(int i =0;i<6;i++)
        {
            // Mode 0 starts with the UnkeyClass text and any other value with EnkeyClass. Each
            // enabled slot j adds "  T" + j + "-" + hour + ":" + minute.
            if(cfg.keyClass[i] == 0)
            {
                keyClassString[i] = getString(R.string.UnkeyClass);
                for(int j =0;j<4;j++)
                {
                    if(cfg.ContimeEnable[i][j] == 1)
                    {
                        keyClassString[i] += "  T"+j+"-"+cfg.timeHour[i][j]+":"+cfg.timeminute[i][j];
                    }
                }
            }
            else
            {
                keyClassString[i] = getString(R.string.EnkeyClass);
                for(int j =0;j<4;j++)
                {
                    if(cfg.ContimeEnable[i][j] == 1)
                    {
                        keyClassString[i] += "  T"+j+"-"+cfg.timeHour[i][j]+":"+cfg.timeminute[i][j];
                    }
                }
            }
        }
        output1.setSummary(keyClassString[0]);
        output2.setSummary(keyClassString[1]);
        output3.setSummary(keyClassString[2]);
        output4.setSummary(keyClassString[3]);
        output5.setSummary(keyClassString[4]);
        output6.setSummary(keyClassString[5]);


        // Pushes cfg.ContimeEnable into the switches and time entries of all six outputs, which
        // also refreshes every time summary.
        ISTimerEnable1();
        ISTimerEnable2();
        ISTimerEnable3();
        ISTimerEnable4();
        ISTimerEnable5();
        ISTimerEnable6();
        // Registered last, after the widgets have been synced from cfg. onPause removes it, and
        // the next onResume registers it again through this method.
        sharPre.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onResume() {
        // Re-reads cfg into every widget and re-attaches the listener that onPause removed. On the
        // first start this runs right after onCreate has done the same.
        super.onResume();
        initPreferences();
        Log.d("CDSP","onResume");
    }

    @Override
    protected void onPause() {
        // Removing the listener stops preference writes from reaching cfg while the screen is not
        // in front.
        Log.d("CDSP","onPause");
        super.onPause();
        // Unregister the listener
        getPreferenceScreen().getSharedPreferences()
                .unregisterOnSharedPreferenceChangeListener(this);
    }
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

        // Called for each stored key that changes while registered, including writes made by
        // setChecked and setValueIndex in this class. The store is taken from the preference with
        // that key. The loops below match the key against timer1_1 to timer6_4, and the if chain
        // after them matches keyclass1 to keyclass6.
        SharedPreferences sharPre = getPreferenceScreen().findPreference(key).getSharedPreferences();

        // For key timer2_3, say, the second loop matches at i = 2 and sets cfg.ContimeEnable[1][2]
        // to 1 or 0 from the switch, then ISTimerEnable2 re-syncs that output's widgets. A key
        // that matches none of the six loops passes through all of them without effect.
        for(i =0;i<4;i++)
        {
            if (key.equals("timer1_" + (i + 1)))
            {
                Boolean isSwitch1On = sharPre.getBoolean(key, false);
                if(isSwitch1On){
                    cfg.ContimeEnable[0][i] = 1;
                }else{
                    cfg.ContimeEnable[0][i] = 0;
                }
                ISTimerEnable1();
                break;
            }
        }
        for(i =0;i<4;i++)
        {
            if (key.equals("timer2_" + (i + 1)))
            {
                Boolean isSwitch1On = sharPre.getBoolean(key, false);
                if(isSwitch1On){
                    cfg.ContimeEnable[1][i] = 1;
                }else{
                    cfg.ContimeEnable[1][i] = 0;
                }
                ISTimerEnable2();
                break;
            }
        }
        for(i =0;i<4;i++)
        {
            if (key.equals("timer3_" + (i + 1)))
            {
                Boolean isSwitch1On = sharPre.getBoolean(key, false);
                if(isSwitch1On){
                    cfg.ContimeEnable[2][i] = 1;
                }else{
                    cfg.ContimeEnable[2][i] = 0;
                }
                ISTimerEnable3();
                break;
            }
        }
        for(i =0;i<4;i++)
        {
            if (key.equals("timer4_" + (i + 1)))
            {
                Boolean isSwitch1On = sharPre.getBoolean(key, false);
                if(isSwitch1On){
                    cfg.ContimeEnable[3][i] = 1;
                }else{
                    cfg.ContimeEnable[3][i] = 0;
                }
                ISTimerEnable4();
                break;
            }
        }
        for(i =0;i<4;i++)
        {
            if (key.equals("timer5_" + (i + 1)))
            {
                Boolean isSwitch1On = sharPre.getBoolean(key, false);
                if(isSwitch1On){
                    cfg.ContimeEnable[4][i] = 1;
                }else{
                    cfg.ContimeEnable[4][i] = 0;
                }
                ISTimerEnable5();
                break;
            }
        }
        for(i =0;i<4;i++)
        {
            if (key.equals("timer6_" + (i + 1)))
            {
                Boolean isSwitch1On = sharPre.getBoolean(key, false);
                if(isSwitch1On){
                    cfg.ContimeEnable[5][i] = 1;
                }else{
                    cfg.ContimeEnable[5][i] = 0;
                }
                ISTimerEnable6();
                break;
            }
        }
        // The stored list value must equal one of the two resource strings exactly. A match sets
        // cfg.keyClass[0] and renames the four slot headings; EnkeyClass gives 开启时间-1, 关闭时间-1,
        // 开启时间-2, 关闭时间-2, meaning on time 1, off time 1, on time 2, off time 2. Any other value
        // leaves the mode and headings as they were, but it still becomes the list's summary.
        if (key.equals("keyclass1")){
            String keyClassValue = sharedPreferences.getString(key,"");
            if(keyClassValue.equals(getString(R.string.UnkeyClass)))
            {
                cfg.keyClass[0] = 0;
                time11.setTitle("定时器-1");
                time12.setTitle("定时器-2");
                time13.setTitle("定时器-3");
                time14.setTitle("定时器-4");
            }
            else if(keyClassValue.equals(getString(R.string.EnkeyClass)))
            {
                cfg.keyClass[0] = 1;
                time11.setTitle("开启时间-1");
                time12.setTitle("关闭时间-1");
                time13.setTitle("开启时间-2");
                time14.setTitle("关闭时间-2");
            }
            ISTimerEnable1();
            keyclass1.setSummary(sharedPreferences.getString(key,""));
        }
        else if (key.equals("keyclass2")){
            // Same handling for output 2, and below for outputs 3 to 6, using cfg.keyClass indices
            // 2 to 5.
            String keyClassValue = sharedPreferences.getString(key,"");
            if(keyClassValue.equals(getString(R.string.UnkeyClass)))
            {
                cfg.keyClass[1] = 0;
                time21.setTitle("定时器-1");
                time22.setTitle("定时器-2");
                time23.setTitle("定时器-3");
                time24.setTitle("定时器-4");
            }
            else if(keyClassValue.equals(getString(R.string.EnkeyClass)))
            {
                cfg.keyClass[1] = 1;
                time21.setTitle("开启时间-1");
                time22.setTitle("关闭时间-1");
                time23.setTitle("开启时间-2");
                time24.setTitle("关闭时间-2");
            }
            ISTimerEnable2();
            keyclass2.setSummary(sharedPreferences.getString(key,""));
        }
        else if (key.equals("keyclass3")){
            String keyClassValue = sharedPreferences.getString(key,"");
            if(keyClassValue.equals(getString(R.string.UnkeyClass)))
            {
                cfg.keyClass[2] = 0;
                time31.setTitle("定时器-1");
                time32.setTitle("定时器-2");
                time33.setTitle("定时器-3");
                time34.setTitle("定时器-4");
            }
            else if(keyClassValue.equals(getString(R.string.EnkeyClass)))
            {
                cfg.keyClass[2] = 1;
                time31.setTitle("开启时间-1");
                time32.setTitle("关闭时间-1");
                time33.setTitle("开启时间-2");
                time34.setTitle("关闭时间-2");
            }
            ISTimerEnable3();
            keyclass3.setSummary(sharedPreferences.getString(key,""));
        }
        else if (key.equals("keyclass4")){
            String keyClassValue = sharedPreferences.getString(key,"");
            if(keyClassValue.equals(getString(R.string.UnkeyClass)))
            {
                cfg.keyClass[3] = 0;
                time41.setTitle("定时器-1");
                time42.setTitle("定时器-2");
                time43.setTitle("定时器-3");
                time44.setTitle("定时器-4");
            }
            else if(keyClassValue.equals(getString(R.string.EnkeyClass)))
            {
                cfg.keyClass[3] = 1;
                time41.setTitle("开启时间-1");
                time42.setTitle("关闭时间-1");
                time43.setTitle("开启时间-2");
                time44.setTitle("关闭时间-2");
            }
            ISTimerEnable4();
            keyclass4.setSummary(sharedPreferences.getString(key,""));
        }
        else if (key.equals("keyclass5")){
            String keyClassValue = sharedPreferences.getString(key,"");
            if(keyClassValue.equals(getString(R.string.UnkeyClass)))
            {
                cfg.keyClass[4] = 0;
                time51.setTitle("定时器-1");
                time52.setTitle("定时器-2");
                time53.setTitle("定时器-3");
                time54.setTitle("定时器-4");
            }
            else if(keyClassValue.equals(getString(R.string.EnkeyClass)))
            {
                cfg.keyClass[4] = 1;
                time51.setTitle("开启时间-1");
                time52.setTitle("关闭时间-1");
                time53.setTitle("开启时间-2");
                time54.setTitle("关闭时间-2");
            }
            ISTimerEnable5();
            keyclass5.setSummary(sharedPreferences.getString(key,""));
        }
        else if (key.equals("keyclass6")){
            String keyClassValue = sharedPreferences.getString(key,"");
            if(keyClassValue.equals(getString(R.string.UnkeyClass)))
            {
                cfg.keyClass[5] = 0;
                time61.setTitle("定时器-1");
                time62.setTitle("定时器-2");
                time63.setTitle("定时器-3");
                time64.setTitle("定时器-4");
            }
            else if(keyClassValue.equals(getString(R.string.EnkeyClass)))
            {
                cfg.keyClass[5] = 1;
                time61.setTitle("开启时间-1");
                time62.setTitle("关闭时间-1");
                time63.setTitle("开启时间-2");
                time64.setTitle("关闭时间-2");
            }
            ISTimerEnable6();
            keyclass6.setSummary(sharedPreferences.getString(key,""));
        }
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, final Preference preference) {
        /* 设置 切换显示输出定时器的字样*/
        final String key = preference.getKey();
        // Runs on each tap on an item in the tree and syncs that item with cfg. A mode list gets
        // its selection from cfg.keyClass. An output screen gets its mode summary, slot headings
        // and switches refreshed. A time entry opens a 24-hour TimePickerDialog.
        SharedPreferences sharPre = preference.getSharedPreferences();
        // Index 0 is taken as the UnkeyClass entry and index 1 as the EnkeyClass entry, the
        // strings onSharedPreferenceChanged compares against. setValueIndex stores the value, so
        // if it differs from what was stored, the change listener runs with it. Mode values other
        // than 0 and 1 leave the list as it is.
        if(key.equals("keyclass1")){
            if(cfg.keyClass[0] ==0)
            {
                keyclass1.setValueIndex(0);
            }
            else if(cfg.keyClass[0] == 1)
            {
                keyclass1.setValueIndex(1);
            }
        }
        if(key.equals("keyclass2")){
            if(cfg.keyClass[1] ==0)
            {
                keyclass2.setValueIndex(0);
            }
            else if(cfg.keyClass[1] == 1)
            {
                keyclass2.setValueIndex(1);
            }
        }
        if(key.equals("keyclass3")){
            if(cfg.keyClass[2] ==0)
            {
                keyclass3.setValueIndex(0);
            }
            else if(cfg.keyClass[2] == 1)
            {
                keyclass3.setValueIndex(1);
            }
        }
        if(key.equals("keyclass4")){
            if(cfg.keyClass[3] ==0)
            {
                keyclass4.setValueIndex(0);
            }
            else if(cfg.keyClass[3] == 1)
            {
                keyclass4.setValueIndex(1);
            }
        }
        if(key.equals("keyclass5")){
            if(cfg.keyClass[4] ==0)
            {
                keyclass5.setValueIndex(0);
            }
            else if(cfg.keyClass[4] == 1)
            {
                keyclass5.setValueIndex(1);
            }
        }
        if(key.equals("keyclass6")){
            if(cfg.keyClass[5] ==0)
            {
                keyclass6.setValueIndex(0);
            }
            else if(cfg.keyClass[5] == 1)
            {
                keyclass6.setValueIndex(1);
            }
        }
        // i runs from 0 to 5 over output1 to output6, and only the tapped output's branch does
        // anything. That branch sets the mode summary and slot headings from cfg.keyClass[i] and
        // calls the output's ISTimerEnable to sync its switches and time entries.
        for(i = 0;i<6;i++)
        {
            final String keyOutput = "output"+(i+1);
            if(key.equals(keyOutput)){
                if(keyOutput.equals("output1"))
                {
                    if(cfg.keyClass[i] ==0)
                    {
                        keyclass1.setSummary(getString(R.string.UnkeyClass));
                        time11.setTitle("定时器-1");
                        time12.setTitle("定时器-2");
                        time13.setTitle("定时器-3");
                        time14.setTitle("定时器-4");
                    }
                    else if(cfg.keyClass[i] == 1)
                    {
                        keyclass1.setSummary(getString(R.string.EnkeyClass));
                        time11.setTitle("开启时间-1");
                        time12.setTitle("关闭时间-1");
                        time13.setTitle("开启时间-2");
                        time14.setTitle("关闭时间-2");
                    }
                    ISTimerEnable1();
                }
                else if(keyOutput.equals("output2"))
                {
                    if(cfg.keyClass[i] ==0)
                    {
                        keyclass2.setSummary(getString(R.string.UnkeyClass));
                        time21.setTitle("定时器-1");
                        time22.setTitle("定时器-2");
                        time23.setTitle("定时器-3");
                        time24.setTitle("定时器-4");
                    }
                    else if(cfg.keyClass[i] == 1)
                    {
                        keyclass2.setSummary(getString(R.string.EnkeyClass));
                        time21.setTitle("开启时间-1");
                        time22.setTitle("关闭时间-1");
                        time23.setTitle("开启时间-2");
                        time24.setTitle("关闭时间-2");
                    }
                    ISTimerEnable2();
                }
                else if(keyOutput.equals("output3"))
                {
                    if(cfg.keyClass[i] ==0)
                    {
                        keyclass3.setSummary(getString(R.string.UnkeyClass));
                        time31.setTitle("定时器-1");
                        time32.setTitle("定时器-2");
                        time33.setTitle("定时器-3");
                        time34.setTitle("定时器-4");
                    }
                    else if(cfg.keyClass[i] == 1)
                    {
                        keyclass3.setSummary(getString(R.string.EnkeyClass));
                        time31.setTitle("开启时间-1");
                        time32.setTitle("关闭时间-1");
                        time33.setTitle("开启时间-2");
                        time34.setTitle("关闭时间-2");
                    }
                    ISTimerEnable3();
                }
                else if(keyOutput.equals("output4"))
                {
                    if(cfg.keyClass[i] ==0)
                    {
                        keyclass4.setSummary(getString(R.string.UnkeyClass));
                        time41.setTitle("定时器-1");
                        time42.setTitle("定时器-2");
                        time43.setTitle("定时器-3");
                        time44.setTitle("定时器-4");
                    }
                    else if(cfg.keyClass[i] == 1)
                    {
                        keyclass4.setSummary(getString(R.string.EnkeyClass));
                        time41.setTitle("开启时间-1");
                        time42.setTitle("关闭时间-1");
                        time43.setTitle("开启时间-2");
                        time44.setTitle("关闭时间-2");
                    }
                    ISTimerEnable4();
                }
                else if(keyOutput.equals("output5"))
                {
                    if(cfg.keyClass[i] ==0)
                    {
                        keyclass5.setSummary(getString(R.string.UnkeyClass));
                        time51.setTitle("定时器-1");
                        time52.setTitle("定时器-2");
                        time53.setTitle("定时器-3");
                        time54.setTitle("定时器-4");
                    }
                    else if(cfg.keyClass[i] == 1)
                    {
                        keyclass5.setSummary(getString(R.string.EnkeyClass));
                        time51.setTitle("开启时间-1");
                        time52.setTitle("关闭时间-1");
                        time53.setTitle("开启时间-2");
                        time54.setTitle("关闭时间-2");
                    }
                    ISTimerEnable5();
                }
                else if(keyOutput.equals("output6"))
                {
                    if(cfg.keyClass[i] ==0)
                    {
                        keyclass6.setSummary(getString(R.string.UnkeyClass));
                        time61.setTitle("定时器-1");
                        time62.setTitle("定时器-2");
                        time63.setTitle("定时器-3");
                        time64.setTitle("定时器-4");
                    }
                    else if(cfg.keyClass[i] == 1)
                    {
                        keyclass6.setSummary(getString(R.string.EnkeyClass));
                        time61.setTitle("开启时间-1");
                        time62.setTitle("关闭时间-1");
                        time63.setTitle("开启时间-2");
                        time64.setTitle("关闭时间-2");
                    }
                    ISTimerEnable6();
                }
            }
        }
        /* 定时配置*/
        if(key.equals("stimer1_1")){
            // The picker starts at the slot's current cfg time in 24-hour form. Confirming writes
            // the hour and minute into cfg.timeHour[0][0] and cfg.timeminute[0][0], and TimerSet1
            // refreshes the summaries. Cancelling changes nothing, and nothing reaches the device
            // until the send button is tapped.
            new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {

                @Override
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    cfg.timeHour[0][0] = hourOfDay;
                    cfg.timeminute[0][0] = minute;
                    TimerSet1();
                }
            }, cfg.timeHour[0][0],cfg.timeminute[0][0], true).show();
        }
        // Slot 2 of output 1. The blocks below follow the same pattern, with cfg indices
        // [output-1][slot-1].
        if(key.equals("stimer1_2")){
            new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {

                @Override
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    cfg.timeHour[0][1] = hourOfDay;
                    cfg.timeminute[0][1] = minute;
                    TimerSet1();
                }
            }, cfg.timeHour[0][1],cfg.timeminute[0][1], true).show();
        }

        if(key.equals("stimer1_3")){
            new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {

                @Override
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    cfg.timeHour[0][2] = hourOfDay;
                    cfg.timeminute[0][2] = minute;
                    TimerSet1();
                }
            }, cfg.timeHour[0][2],cfg.timeminute[0][2], true).show();
        }

        if(key.equals("stimer1_4")){
            new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {

                @Override
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    cfg.timeHour[0][3] = hourOfDay;
                    cfg.timeminute[0][3] = minute;
                    TimerSet1();
                }
            }, cfg.timeHour[0][3],cfg.timeminute[0][3], true).show();
        }
        // Output 2's slots, written to cfg row 1 and shown by TimerSet2.
        if(key.equals("stimer2_1")){
            new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {

                @Override
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    cfg.timeHour[1][0] = hourOfDay;
                    cfg.timeminute[1][0] = minute;
                    TimerSet2();
                }
            }, cfg.timeHour[1][0],cfg.timeminute[1][0], true).show();
        }
        if(key.equals("stimer2_2")){
            new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {

                @Override
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    cfg.timeHour[1][1] = hourOfDay;
                    cfg.timeminute[1][1] = minute;
                    TimerSet2();
                }
            }, cfg.timeHour[1][1],cfg.timeminute[1][1], true).show();
        }

        if(key.equals("stimer2_3")){
            new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {

                @Override
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    cfg.timeHour[1][2] = hourOfDay;
                    cfg.timeminute[1][2] = minute;
                    TimerSet2();
                }
            }, cfg.timeHour[1][2],cfg.timeminute[1][2], true).show();
        }

        if(key.equals("stimer2_4")){
            new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {

                @Override
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    cfg.timeHour[1][3] = hourOfDay;
                    cfg.timeminute[1][3] = minute;
                    TimerSet2();
                }
            }, cfg.timeHour[1][3],cfg.timeminute[1][3], true).show();
        }
        // Output 3's slots, cfg row 2, shown by TimerSet3.
        if(key.equals("stimer3_1")){
            new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {

                @Override
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    cfg.timeHour[2][0] = hourOfDay;
                    cfg.timeminute[2][0] = minute;
                    TimerSet3();
                }
            }, cfg.timeHour[2][0],cfg.timeminute[2][0], true).show();
        }
        if(key.equals("stimer3_2")){
            new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {

                @Override
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    cfg.timeHour[2][1] = hourOfDay;
                    cfg.timeminute[2][1] = minute;
                    TimerSet3();
                }
            }, cfg.timeHour[2][1],cfg.timeminute[2][1], true).show();
        }

        if(key.equals("stimer3_3")){
            new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {

                @Override
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    cfg.timeHour[2][2] = hourOfDay;
                    cfg.timeminute[2][2] = minute;
                    TimerSet3();
                }
            }, cfg.timeHour[2][2],cfg.timeminute[2][2], true).show();
        }

        if(key.equals("stimer3_4")){
            new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {

                @Override
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    cfg.timeHour[2][3] = hourOfDay;
                    cfg.timeminute[2][3] = minute;
                    TimerSet3();
                }
            }, cfg.timeHour[2][3],cfg.timeminute[2][3], true).show();
        }
        // Output 4's slots, cfg row 3, shown by TimerSet4.
        if(key.equals("stimer4_1")){
            new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {

                @Override
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    cfg.timeHour[3][0] = hourOfDay;
                    cfg.timeminute[3][0] = minute;
                    TimerSet4();
                }
            }, cfg.timeHour[3][0],cfg.timeminute[3][0], true).show();
        }
        if(key.equals("stimer4_2")){
            new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {

                @Override
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    cfg.timeHour[3][1] = hourOfDay;
                    cfg.timeminute[3][1] = minute;
                    TimerSet4();
                }
            }, cfg.timeHour[3][1],cfg.timeminute[3][1], true).show();
        }

        if(key.equals("stimer4_3")){
            new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {

                @Override
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    cfg.timeHour[3][2] = hourOfDay;
                    cfg.timeminute[3][2] = minute;
                    TimerSet4();
                }
            }, cfg.timeHour[3][2],cfg.timeminute[3][2], true).show();
        }

        if(key.equals("stimer4_4")){
            new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {

                @Override
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    cfg.timeHour[3][3] = hourOfDay;
                    cfg.timeminute[3][3] = minute;
                    TimerSet4();
                }
            }, cfg.timeHour[3][3],cfg.timeminute[3][3], true).show();
        }
        // Output 5's slots, cfg row 4, shown by TimerSet5.
        if(key.equals("stimer5_1")){
            new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {

                @Override
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    cfg.timeHour[4][0] = hourOfDay;
                    cfg.timeminute[4][0] = minute;
                    TimerSet5();
                }
            }, cfg.timeHour[4][0],cfg.timeminute[4][0], true).show();
        }
        if(key.equals("stimer5_2")){
            new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {

                @Override
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    cfg.timeHour[4][1] = hourOfDay;
                    cfg.timeminute[4][1] = minute;
                    TimerSet5();
                }
            }, cfg.timeHour[4][1],cfg.timeminute[4][1], true).show();
        }

        if(key.equals("stimer5_3")){
            new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {

                @Override
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    cfg.timeHour[4][2] = hourOfDay;
                    cfg.timeminute[4][2] = minute;
                    TimerSet5();
                }
            }, cfg.timeHour[4][2],cfg.timeminute[4][2], true).show();
        }

        if(key.equals("stimer5_4")){
            new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {

                @Override
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    cfg.timeHour[4][3] = hourOfDay;
                    cfg.timeminute[4][3] = minute;
                    TimerSet5();
                }
            }, cfg.timeHour[4][3],cfg.timeminute[4][3], true).show();
        }
        // Output 6's slots, cfg row 5, shown by TimerSet6.
        if(key.equals("stimer6_1")){
            new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {

                @Override
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    cfg.timeHour[5][0] = hourOfDay;
                    cfg.timeminute[5][0] = minute;
                    TimerSet6();
                }
            }, cfg.timeHour[5][0],cfg.timeminute[5][0], true).show();
        }
        if(key.equals("stimer6_2")){
            new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {

                @Override
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    cfg.timeHour[5][1] = hourOfDay;
                    cfg.timeminute[5][1] = minute;
                    TimerSet6();
                }
            }, cfg.timeHour[5][1],cfg.timeminute[5][1], true).show();
        }

        if(key.equals("stimer6_3")){
            new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {

                @Override
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    cfg.timeHour[5][2] = hourOfDay;
                    cfg.timeminute[5][2] = minute;
                    TimerSet6();
                }
            }, cfg.timeHour[5][2],cfg.timeminute[5][2], true).show();
        }

        if(key.equals("stimer6_4")){
            new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {

                @Override
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    cfg.timeHour[5][3] = hourOfDay;
                    cfg.timeminute[5][3] = minute;
                    TimerSet6();
                }
            }, cfg.timeHour[5][3],cfg.timeminute[5][3], true).show();
        }
        // Returning false does not mark the click as consumed, so any default action the framework
        // takes after this listener still runs.
        return false;
    }
    /**
     * Copies cfg.ContimeEnable[0] into output 1's widgets. A flag of 1 checks the slot's switch,
     * sets its summary to 开启 (on) and enables its time entry. Any other value unchecks it, sets 关闭
     * (off) and disables the entry, and setShouldDisableView(true) makes the disabled entry render
     * greyed. setChecked persists the switch state, so a registered change listener may see these
     * writes. The method ends with TimerSet1.
     */
    public void ISTimerEnable1()
    {

        for(int i = 0;i<4;i++)
        {
            if(cfg.ContimeEnable[0][i] == 1)
            {
                // i selects which of the four slot widgets to update.
                if(i == 0){
                    timer1_1.setChecked(true);
                    timer1_1.setSummary("开启");

                    stimer1_1.setEnabled(true);
                    stimer1_1.setShouldDisableView(true);
                }
                else if(i==1){
                    timer1_2.setChecked(true);
                    timer1_2.setSummary("开启");

                    stimer1_2.setEnabled(true);
                    stimer1_2.setShouldDisableView(true);
                }
                else if(i==2){
                    timer1_3.setChecked(true);
                    timer1_3.setSummary("开启");

                    stimer1_3.setEnabled(true);
                    stimer1_3.setShouldDisableView(true);
                }
                else if(i==3){
                    timer1_4.setChecked(true);
                    timer1_4.setSummary("开启");

                    stimer1_4.setEnabled(true);
                    stimer1_4.setShouldDisableView(true);
                }
            }
            else
            {
                if(i == 0){
                    timer1_1.setChecked(false);
                    timer1_1.setSummary("关闭");

                    stimer1_1.setEnabled(false);
                    stimer1_1.setShouldDisableView(true);
                }
                else if(i==1){
                    timer1_2.setChecked(false);
                    timer1_2.setSummary("关闭");

                    stimer1_2.setEnabled(false);
                    stimer1_2.setShouldDisableView(true);
                }
                else if(i==2){
                    timer1_3.setChecked(false);
                    timer1_3.setSummary("关闭");

                    stimer1_3.setEnabled(false);
                    stimer1_3.setShouldDisableView(true);
                }
                else if(i==3){
                    timer1_4.setChecked(false);
                    timer1_4.setSummary("关闭");

                    stimer1_4.setEnabled(false);
                    stimer1_4.setShouldDisableView(true);
                }
            }
        }
        // Refreshes the four time summaries so they match cfg.
        TimerSet1();
    }
    /**
     * Same as ISTimerEnable1 for output 2, reading cfg row 1 and ending with TimerSet2.
     */
    public void ISTimerEnable2()
    {
        for(int i = 0;i<4;i++)
        {
            if(cfg.ContimeEnable[1][i] == 1)
            {
                if(i == 0){
                    timer2_1.setChecked(true);
                    timer2_1.setSummary("开启");

                    stimer2_1.setEnabled(true);
                    stimer2_1.setShouldDisableView(true);
                }
                else if(i==1){
                    timer2_2.setChecked(true);
                    timer2_2.setSummary("开启");

                    stimer2_2.setEnabled(true);
                    stimer2_2.setShouldDisableView(true);
                }
                else if(i==2){
                    timer2_3.setChecked(true);
                    timer2_3.setSummary("开启");

                    stimer2_3.setEnabled(true);
                    stimer2_3.setShouldDisableView(true);
                }
                else if(i==3){
                    timer2_4.setChecked(true);
                    timer2_4.setSummary("开启");

                    stimer2_4.setEnabled(true);
                    stimer2_4.setShouldDisableView(true);
                }
            }
            else
            {
                if(i == 0){
                    timer2_1.setChecked(false);
                    timer2_1.setSummary("关闭");

                    stimer2_1.setEnabled(false);
                    stimer2_1.setShouldDisableView(true);
                }
                else if(i==1){
                    timer2_2.setChecked(false);
                    timer2_2.setSummary("关闭");

                    stimer2_2.setEnabled(false);
                    stimer2_2.setShouldDisableView(true);
                }
                else if(i==2){
                    timer2_3.setChecked(false);
                    timer2_3.setSummary("关闭");

                    stimer2_3.setEnabled(false);
                    stimer2_3.setShouldDisableView(true);
                }
                else if(i==3){
                    timer2_4.setChecked(false);
                    timer2_4.setSummary("关闭");

                    stimer2_4.setEnabled(false);
                    stimer2_4.setShouldDisableView(true);
                }
            }
        }
        TimerSet2();
    }
    /**
     * Same for output 3, cfg row 2, ending with TimerSet3.
     */
    public void ISTimerEnable3()
    {
        for(int i = 0;i<4;i++)
        {
            if(cfg.ContimeEnable[2][i] == 1)
            {
                if(i == 0){
                    timer3_1.setChecked(true);
                    timer3_1.setSummary("开启");

                    stimer3_1.setEnabled(true);
                    stimer3_1.setShouldDisableView(true);
                }
                else if(i==1){
                    timer3_2.setChecked(true);
                    timer3_2.setSummary("开启");

                    stimer3_2.setEnabled(true);
                    stimer3_2.setShouldDisableView(true);
                }
                else if(i==2){
                    timer3_3.setChecked(true);
                    timer3_3.setSummary("开启");

                    stimer3_3.setEnabled(true);
                    stimer3_3.setShouldDisableView(true);
                }
                else if(i==3){
                    timer3_4.setChecked(true);
                    timer3_4.setSummary("开启");

                    stimer3_4.setEnabled(true);
                    stimer3_4.setShouldDisableView(true);
                }
            }
            else
            {
                if(i == 0){
                    timer3_1.setChecked(false);
                    timer3_1.setSummary("关闭");

                    stimer3_1.setEnabled(false);
                    stimer3_1.setShouldDisableView(true);
                }
                else if(i==1){
                    timer3_2.setChecked(false);
                    timer3_2.setSummary("关闭");

                    stimer3_2.setEnabled(false);
                    stimer3_2.setShouldDisableView(true);
                }
                else if(i==2){
                    timer3_3.setChecked(false);
                    timer3_3.setSummary("关闭");

                    stimer3_3.setEnabled(false);
                    stimer3_3.setShouldDisableView(true);
                }
                else if(i==3){
                    timer3_4.setChecked(false);
                    timer3_4.setSummary("关闭");

                    stimer3_4.setEnabled(false);
                    stimer3_4.setShouldDisableView(true);
                }
            }
        }
        TimerSet3();
    }
    /**
     * Same for output 4, cfg row 3, ending with TimerSet4.
     */
    public void ISTimerEnable4()
    {
        for(int i = 0;i<4;i++)
        {
            if(cfg.ContimeEnable[3][i] == 1)
            {
                if(i == 0){
                    timer4_1.setChecked(true);
                    timer4_1.setSummary("开启");

                    stimer4_1.setEnabled(true);
                    stimer4_1.setShouldDisableView(true);
                }
                else if(i==1){
                    timer4_2.setChecked(true);
                    timer4_2.setSummary("开启");

                    stimer4_2.setEnabled(true);
                    stimer4_2.setShouldDisableView(true);
                }
                else if(i==2){
                    timer4_3.setChecked(true);
                    timer4_3.setSummary("开启");

                    stimer4_3.setEnabled(true);
                    stimer4_3.setShouldDisableView(true);
                }
                else if(i==3){
                    timer4_4.setChecked(true);
                    timer4_4.setSummary("开启");

                    stimer4_4.setEnabled(true);
                    stimer4_4.setShouldDisableView(true);
                }
            }
            else
            {
                if(i == 0){
                    timer4_1.setChecked(false);
                    timer4_1.setSummary("关闭");

                    stimer4_1.setEnabled(false);
                    stimer4_1.setShouldDisableView(true);
                }
                else if(i==1){
                    timer4_2.setChecked(false);
                    timer4_2.setSummary("关闭");

                    stimer4_2.setEnabled(false);
                    stimer4_2.setShouldDisableView(true);
                }
                else if(i==2){
                    timer4_3.setChecked(false);
                    timer4_3.setSummary("关闭");

                    stimer4_3.setEnabled(false);
                    stimer4_3.setShouldDisableView(true);
                }
                else if(i==3){
                    timer4_4.setChecked(false);
                    timer4_4.setSummary("关闭");

                    stimer4_4.setEnabled(false);
                    stimer4_4.setShouldDisableView(true);
                }
            }
        }
        TimerSet4();
    }
    /**
     * Same for output 5, cfg row 4, ending with TimerSet5.
     */
    public void ISTimerEnable5()
    {
        for(int i = 0;i<4;i++)
        {
            if(cfg.ContimeEnable[4][i] == 1)
            {
                if(i == 0){
                    timer5_1.setChecked(true);
                    timer5_1.setSummary("开启");

                    stimer5_1.setEnabled(true);
                    stimer5_1.setShouldDisableView(true);
                }
                else if(i==1){
                    timer5_2.setChecked(true);
                    timer5_2.setSummary("开启");

                    stimer5_2.setEnabled(true);
                    stimer5_2.setShouldDisableView(true);
                }
                else if(i==2){
                    timer5_3.setChecked(true);
                    timer5_3.setSummary("开启");

                    stimer5_3.setEnabled(true);
                    stimer5_3.setShouldDisableView(true);
                }
                else if(i==3){
                    timer5_4.setChecked(true);
                    timer5_4.setSummary("开启");

                    stimer5_4.setEnabled(true);
                    stimer5_4.setShouldDisableView(true);
                }
            }
            else
            {
                if(i == 0){
                    timer5_1.setChecked(false);
                    timer5_1.setSummary("关闭");

                    stimer5_1.setEnabled(false);
                    stimer5_1.setShouldDisableView(true);
                }
                else if(i==1){
                    timer5_2.setChecked(false);
                    timer5_2.setSummary("关闭");

                    stimer5_2.setEnabled(false);
                    stimer5_2.setShouldDisableView(true);
                }
                else if(i==2){
                    timer5_3.setChecked(false);
                    timer5_3.setSummary("关闭");

                    stimer5_3.setEnabled(false);
                    stimer5_3.setShouldDisableView(true);
                }
                else if(i==3){
                    timer5_4.setChecked(false);
                    timer5_4.setSummary("关闭");

                    stimer5_4.setEnabled(false);
                    stimer5_4.setShouldDisableView(true);
                }
            }
        }
        TimerSet5();
    }
    /**
     * Same for output 6, cfg row 5, ending with TimerSet6.
     */
    public void ISTimerEnable6()
    {
        for(int i = 0;i<4;i++)
        {
            if(cfg.ContimeEnable[5][i] == 1)
            {
                if(i == 0){
                    timer6_1.setChecked(true);
                    timer6_1.setSummary("开启");

                    stimer6_1.setEnabled(true);
                    stimer6_1.setShouldDisableView(true);
                }
                else if(i==1){
                    timer6_2.setChecked(true);
                    timer6_2.setSummary("开启");

                    stimer6_2.setEnabled(true);
                    stimer6_2.setShouldDisableView(true);
                }
                else if(i==2){
                    timer6_3.setChecked(true);
                    timer6_3.setSummary("开启");

                    stimer6_3.setEnabled(true);
                    stimer6_3.setShouldDisableView(true);
                }
                else if(i==3){
                    timer6_4.setChecked(true);
                    timer6_4.setSummary("开启");

                    stimer6_4.setEnabled(true);
                    stimer6_4.setShouldDisableView(true);
                }
            }
            else
            {
                if(i == 0){
                    timer6_1.setChecked(false);
                    timer6_1.setSummary("关闭");

                    stimer6_1.setEnabled(false);
                    stimer6_1.setShouldDisableView(true);
                }
                else if(i==1){
                    timer6_2.setChecked(false);
                    timer6_2.setSummary("关闭");

                    stimer6_2.setEnabled(false);
                    stimer6_2.setShouldDisableView(true);
                }
                else if(i==2){
                    timer6_3.setChecked(false);
                    timer6_3.setSummary("关闭");

                    stimer6_3.setEnabled(false);
                    stimer6_3.setShouldDisableView(true);
                }
                else if(i==3){
                    timer6_4.setChecked(false);
                    timer6_4.setSummary("关闭");

                    stimer6_4.setEnabled(false);
                    stimer6_4.setShouldDisableView(true);
                }
            }
        }
        TimerSet6();
    }
    /**
     * Writes each slot's time as hour 点 minute 分 with no padding, so 7:05 shows as 7点5分. Disabled
     * slots keep their time text too; only their entry is greyed.
     */
    public void TimerSet1()
    {
        stimer1_1.setSummary("" + cfg.timeHour[0][0]  + "点" + cfg.timeminute[0][0] + "分");
        stimer1_2.setSummary("" + cfg.timeHour[0][1] + "点" + cfg.timeminute[0][1] + "分");
        stimer1_3.setSummary("" + cfg.timeHour[0][2]  + "点" + cfg.timeminute[0][2] + "分");
        stimer1_4.setSummary("" + cfg.timeHour[0][3]  + "点" + cfg.timeminute[0][3] + "分");
    }
    /**
     * Same for output 2, cfg row 1.
     */
    public void TimerSet2()
    {
        stimer2_1.setSummary("" + cfg.timeHour[1][0]  + "点" + cfg.timeminute[1][0] + "分");
        stimer2_2.setSummary("" + cfg.timeHour[1][1] + "点" + cfg.timeminute[1][1] + "分");
        stimer2_3.setSummary("" + cfg.timeHour[1][2]  + "点" + cfg.timeminute[1][2] + "分");
        stimer2_4.setSummary("" + cfg.timeHour[1][3]  + "点" + cfg.timeminute[1][3] + "分");
    }
    /**
     * Same for output 3, cfg row 2.
     */
    public void TimerSet3()
    {
        stimer3_1.setSummary("" + cfg.timeHour[2][0]  + "点" + cfg.timeminute[2][0] + "分");
        stimer3_2.setSummary("" + cfg.timeHour[2][1] + "点" + cfg.timeminute[2][1] + "分");
        stimer3_3.setSummary("" + cfg.timeHour[2][2]  + "点" + cfg.timeminute[2][2] + "分");
        stimer3_4.setSummary("" + cfg.timeHour[2][3]  + "点" + cfg.timeminute[2][3] + "分");
    }
    /**
     * Same for output 4, cfg row 3.
     */
    public void TimerSet4()
    {
        stimer4_1.setSummary("" + cfg.timeHour[3][0]  + "点" + cfg.timeminute[3][0] + "分");
        stimer4_2.setSummary("" + cfg.timeHour[3][1] + "点" + cfg.timeminute[3][1] + "分");
        stimer4_3.setSummary("" + cfg.timeHour[3][2]  + "点" + cfg.timeminute[3][2] + "分");
        stimer4_4.setSummary("" + cfg.timeHour[3][3]  + "点" + cfg.timeminute[3][3] + "分");
    }
    /**
     * Same for output 5, cfg row 4.
     */
    public void TimerSet5()
    {
        stimer5_1.setSummary("" + cfg.timeHour[4][0]  + "点" + cfg.timeminute[4][0] + "分");
        stimer5_2.setSummary("" + cfg.timeHour[4][1] + "点" + cfg.timeminute[4][1] + "分");
        stimer5_3.setSummary("" + cfg.timeHour[4][2]  + "点" + cfg.timeminute[4][2] + "分");
        stimer5_4.setSummary("" + cfg.timeHour[4][3]  + "点" + cfg.timeminute[4][3] + "分");
    }
    /**
     * Same for output 6, cfg row 5.
     */
    public void TimerSet6()
    {
        stimer6_1.setSummary("" + cfg.timeHour[5][0]  + "点" + cfg.timeminute[5][0] + "分");
        stimer6_2.setSummary("" + cfg.timeHour[5][1] + "点" + cfg.timeminute[5][1] + "分");
        stimer6_3.setSummary("" + cfg.timeHour[5][2]  + "点" + cfg.timeminute[5][2] + "分");
        stimer6_4.setSummary("" + cfg.timeHour[5][3]  + "点" + cfg.timeminute[5][3] + "分");
    }
    /**
     * Background sender for the UDP path. Each pass of its loop either reports success, sends one
     * more message or gives up. The address and port are read from cfg when the thread object is
     * created, not when it runs.
     */
    class setmaster extends Thread {
        String Hostip = cfg.DEV_UDP_IPADDR;
        int port = cfg.DEV_UDP_SEND_PORT;
        /**
         * Counts passes from 1. The post-increment test lets passes 1 to 5 send, so the sixth pass
         * reports a timeout, about five seconds after the start given the one-second sleeps.
         */
        int reSendTime = 1;//发送次数

        @Override
        public void run() {

            // The loop is skipped entirely while cfg.DNSiSEER is true and ends if it turns true.
            // In that case no toast is shown and the screen stays open.
            while (cfg.DNSiSEER == false)
            {
                if(Stop) break;
                // Success needs cfg.APP still at 162 and cfg.SysSetAck set; this class only ever
                // clears that flag. The test comes before each send, so an acknowledgement that
                // arrives during a sleep is seen on the next pass.
                if ((cfg.APP == 162) && (cfg.SysSetAck == true)) {
                    handler.sendEmptyMessage(1);
                    // finish is called from this worker thread; the toast itself runs on the main
                    // thread through the handler.
                    conmenudisplay.this.finish();
                    break;
                }
                else if (reSendTime++ <= 5) {
                    DatagramPacket dpsend = null;
                    InetAddress objectAddr;
                    try {
                        objectAddr = InetAddress.getByName(Hostip);//读取IP地址
                    } catch (UnknownHostException e) {
                        e.printStackTrace();
                        objectAddr = null;
                    }
                    /* 注意消息内容*/
                    MSG msg  = new MSG();
                    // A fresh message is built for each attempt from cfg: user id, MAC, password,
                    // app status and the status of the master at cfg.Masterindex. MessageEnCode
                    // turns it into the bytes and length read next.
                    msg.setCmdType(MSGCMDTYPE.CMDTYPE_AA);
                    msg.setState(MSGSTATE.MSG_SEND_00);
                    msg.setCmd(MSGCMD.CMD52);
                    msg.setId(cfg.TempuserId);
                    msg.setMAC(cfg.MacAddr);
                    msg.setpsw(cfg.userpsw);
                    msg.setappstatus(cfg.APPStatus);
                    msg.setmasterstatus(cfg.MasterStatus[cfg.Masterindex]);
                    protocol.MessageEnCode(msg);
                    byte[] sendData = msg.getSendData();
                    //将字节数组类型数据进行打包
                    try {
                        // Only the first getDataLen bytes of the encoded buffer go into the
                        // packet, addressed to cfg.DEV_UDP_IPADDR on cfg.DEV_UDP_SEND_PORT.
                        dpsend = new DatagramPacket(sendData, msg.getDataLen(), objectAddr, port);
                    } catch (Exception e) {

                        e.printStackTrace();
                    }
                    try {
                        // Sent through the socket held in cfg. A failed send is only logged and
                        // still counts as one of the five attempts.
                        cfg.UDP_Socket.send(dpsend);

                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    try {
                        // Waits one second for the acknowledgement before the next pass.
                        sleep(1 * 1000);//休眠1秒
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                }
                else {
                    // After five unanswered attempts the timeout toast is shown, cfg.ControlIng is
                    // cleared and the screen is closed.
                    handler.sendEmptyMessage(3);//超过发送次数
                    cfg.ControlIng = false;
                    conmenudisplay.this.finish();
                    break;
                }
            }
        }
    }
    /**
     * Waiting thread for the SMS path: it sends nothing itself and only polls cfg.SMSSysSetAck
     * once a second, then reports the outcome and closes the screen.
     */
    class SMSsetmaster extends Thread {
        String Hostip = cfg.DEV_UDP_IPADDR;
        int port = cfg.DEV_UDP_SEND_PORT;
        /**
         * Passes 1 to 60 each sleep one second, so the wait lasts about a minute before the
         * timeout branch runs.
         */
        int reSendTime = 1;
        @Override
        public void run() {


            // The flag is tested before each sleep. Once it is true the loop exits straight to the
            // success path below.
            while (cfg.SMSSysSetAck == false)
            {
                if (reSendTime++ <= 60) {
                    try {
                        sleep(1 * 1000);//休眠1秒
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                }
                else {
                    // Timeout: toast code 3 and close the screen. Unlike setmaster, this path
                    // leaves cfg.ControlIng as it is.
                    handler.sendEmptyMessage(3);//超过等待次数
                    conmenudisplay.this.finish();
                    return;
                }
            }
            // Acknowledged: success toast, then the screen is closed.
            handler.sendEmptyMessage(1);
            conmenudisplay.this.finish();
        }
    }
}
