/*
 * A settings screen for a watering controller that loads its values from static cfg fields into
 * preference widgets, writes user edits back into those fields, and can push them to the device
 * over UDP. onCreate builds the screen and calls initPreferences, onResume refreshes the summaries
 * and registers the change listener, and onPause unregisters it. Checkbox, list and humidity edits
 * flow through onSharedPreferenceChanged. Time, interval and duration edits go through dialogs
 * opened from onPreferenceTreeClick. The refresh button resets cfg's acknowledgement flags and
 * starts a setmaster thread, which resends the settings until an acknowledgement arrives or its
 * retries run out, then closes the screen.
 */
package nj.njiot;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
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
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TimePicker;
import android.widget.Toast;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.UnknownHostException;

import nj.njiot.Dao.Master;
import nj.njiot.protocol.Dataprotocol;
import nj.njiot.protocol.IProtocol;
import nj.njiot.protocol.MSG;
import nj.njiot.protocol.MSGCMD;
import nj.njiot.protocol.MSGCMDTYPE;
import nj.njiot.protocol.MSGSTATE;
import nj.njiot.tools.StrTools;

/**
 * The activity also acts as the SharedPreferences listener, but only between onResume and onPause.
 */
public class menudisplay extends PreferenceActivity implements
        SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Cached preference widgets, filled in initPreferences; onResume, the listener and the click
     * handler dereference them, so initPreferences must run first.
     */
    private ListPreference mListPreference;
    private CheckBoxPreference mCheckautoonoffPreference;
    private CheckBoxPreference mCheckautotimePreference;
    private EditTextPreference startHumidity_range;
    private EditTextPreference stopHumidity_range;
    private PreferenceScreen starttime_range;
    private PreferenceScreen stoptime_range;
    private PreferenceScreen continue_time;
    private PreferenceScreen set_time;
    private PreferenceScreen datetime;
    /**
     * Created during activity construction on the main thread, so it posts to the UI thread; the
     * setmaster thread uses it to show toasts. Codes: 1 is update success, 2 is
     * wait-while-updating, 3 is timeout.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    Toast.makeText(menudisplay.this, "更新成功",
                            Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    Toast.makeText(menudisplay.this, "正在更新数据，请稍等",
                            Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    Toast.makeText(menudisplay.this, "数据超时",
                            Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };
    /**
     * Part of setmaster's loop condition alongside cfg.DNSiSEER.
     */
    boolean Stop = false;
    Master master = new Master();
    /**
     * Encodes each outgoing MSG in setmaster before its bytes are read.
     */
    IProtocol protocol = new Dataprotocol();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setbtlayout);
        // The preferences have to be loaded before initPreferences looks them up by key, or
        // findPreference returns null.
        addPreferencesFromResource(R.xml.setting_preference);
        ActionBar actbar = getActionBar();
        if (actbar != null)
            actbar.hide();
        initPreferences();
        Button btback = (Button) findViewById(R.id.button1);
        btback.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                menudisplay.this.finish();
            }
        });

        Button btrefresh = (Button) findViewById(R.id.button2);
        btrefresh.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the wait toast, then clears cfg.SysSetAck so an acknowledgement left over
                // from earlier cannot end the new thread at once, and sets cfg.APP to 0xa2, the
                // value setmaster checks together with the acknowledgement.
                handler.sendEmptyMessage(2);
                cfg.SysSetAck = false;
                cfg.ischange = false;
                cfg.APP = 0xa2;
                new setmaster().start();
            }
        });
        // Button colours are changed only on Lollipop and newer; older devices keep the layout's
        // defaults.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            btback.setBackgroundColor(getResources().getColor(R.color.encode_view));
            btrefresh.setBackgroundColor(getResources().getColor(R.color.encode_view));
            btback.setTextColor(getResources().getColor(R.color.colorPrimary));
            btrefresh.setTextColor(getResources().getColor(R.color.colorPrimary));
        }
    }

    /**
     * Looks up every widget by its XML key and sets initial checked states and summaries from cfg.
     * onResume rebuilds most of these summaries right after, so this mainly guarantees the fields
     * are non-null.
     */
    private void initPreferences() {
        SharedPreferences preferences = getPreferenceScreen()
                .getSharedPreferences();//获取控件设置值
        mListPreference = (ListPreference) findPreference("list_key");
        mCheckautoonoffPreference = (CheckBoxPreference) findPreference("Auto_watering");
        mCheckautotimePreference = (CheckBoxPreference) findPreference("Automatic_timing");
        startHumidity_range = (EditTextPreference) findPreference("startHumidity_range");
        stopHumidity_range = (EditTextPreference) findPreference("stopHumidity_range");
        datetime = (PreferenceScreen) findPreference("datetime");
        starttime_range = (PreferenceScreen) findPreference("starttime_range");
        stoptime_range = (PreferenceScreen) findPreference("stoptime_range");
        set_time = (PreferenceScreen) findPreference("set_time");
        continue_time = (PreferenceScreen) findPreference("continue_time");

        // setChecked also persists the value to SharedPreferences, and the listener is not
        // registered yet, so cfg is not written back from this echo.
        if (cfg.HimiEnable == 1)
            mCheckautoonoffPreference.setChecked(true);
        else
            mCheckautoonoffPreference.setChecked(false);//是否自动浇水
        if (cfg.AutoEnable == 1)
            mCheckautotimePreference.setChecked(true);
        else
            mCheckautotimePreference.setChecked(false);//是否定时浇水
        // The checkbox summaries below read the value setChecked just stored, so they agree with
        // cfg.
        mListPreference.setSummary(preferences.getString("list_key", ""));

        mCheckautoonoffPreference.setSummary(preferences.getBoolean(
                "Auto_watering", false) ? "开启自动浇水" : "关闭自动浇水");
        mCheckautotimePreference.setSummary(preferences.getBoolean(
                "Automatic_timing", false) ? "开启定时浇水" : "关闭定时浇水");
        starttime_range.setSummary(cfg.starthour + "点"
                + cfg.startmin + "分");
        set_time.setSummary(cfg.hour + "点" + cfg.minutes + "分");
        stoptime_range
                .setSummary(cfg.endhour + "点" + cfg.endmin + "分");
        // Temporary text; onResume, which always follows onCreate, replaces it with the every-day
        // or every-N-days form.
        datetime.setSummary(cfg.Cdate + "天");
        continue_time.setSummary(cfg.AutoOnTimer + "分钟");

        stopHumidity_range
                .setSummary("湿度高于" + cfg.HimidityUp + "%停止浇水");
        startHumidity_range
                .setSummary("湿度低于" + cfg.HimidityDw + "%开始浇水");

    }

    /*
     * 刷新设置项的显示，并注册设置变化的监听
     */
    @Override
    protected void onResume() {
        // Runs on every return to the screen, so values changed in dialogs or by the device are
        // shown again from cfg.
        super.onResume();
        SharedPreferences setting = getPreferenceScreen()
                .getSharedPreferences();//获取设置的控件值
        mListPreference.setSummary(setting.getString("list_key", ""));
        // These preference-based summaries are overwritten further down by the cfg-based humidity
        // text, so the cfg values are what the user finally sees.
        startHumidity_range.setSummary(setting.getString("startHumidity_range",
                "20"));
        stopHumidity_range.setSummary(setting.getString("stopHumidity_range",
                "20"));
        starttime_range.setSummary(cfg.starthour + "点"
                + cfg.startmin + "分");
        set_time.setSummary(cfg.hour + "点" + cfg.minutes + "分");
        stoptime_range
                .setSummary(cfg.endhour + "点" + cfg.endmin + "分");

        // Checkbox states are synced from cfg before the listener is registered at the end, so
        // these writes do not trigger onSharedPreferenceChanged.
        if (cfg.HimiEnable == 1)
            mCheckautoonoffPreference.setChecked(true);
        else
            mCheckautoonoffPreference.setChecked(false);
        if (cfg.AutoEnable == 1)
            mCheckautotimePreference.setChecked(true);
        else
            mCheckautotimePreference.setChecked(false);
        stopHumidity_range
                .setSummary("湿度高于" + cfg.HimidityUp + "%停止浇水");
        startHumidity_range
                .setSummary("湿度低于" + cfg.HimidityDw + "%开始浇水");

        // A value of 0 means water every day. Anything above 30 is clamped in cfg itself, not only
        // in the display; for example, 45 becomes 30 and shows as every 30 days.
        if (cfg.Cdate == 0)
            datetime.setSummary("每天");
        else {
            if (cfg.Cdate > 30)
                cfg.Cdate = 30;
            datetime.setSummary("每隔" + cfg.Cdate + "天");
        }
        continue_time.setSummary(cfg.AutoOnTimer + "分钟");
        // Set up a listener whenever a key changes
        setting.registerOnSharedPreferenceChangeListener(this);

    }

    /*
     * 注销设置变化的监听
     */
    @Override
    protected void onPause() {
        // Unregistering here pairs with the registration at the end of onResume, so no callbacks
        // arrive while the screen is not in the foreground.
        super.onPause();
        SharedPreferences setting = getPreferenceScreen()
                .getSharedPreferences();
        setting.unregisterOnSharedPreferenceChangeListener(this);
    }

    /*
     * 设置变化时更新配置和显示
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                                          String key) {
        // Only the humidity branches use this and cast it to EditTextPreference; the keys they
        // check are the EditTextPreference entries.
        Preference preference = getPreferenceScreen().findPreference(key);
        // Checkboxes map to cfg as 1 for checked and 0 for unchecked.
        if (key.equals("Auto_watering")) {
            if (sharedPreferences.getBoolean(key, false))
                cfg.HimiEnable = 1;//湿度自动浇水使能
            else
                cfg.HimiEnable = 0;
            mCheckautoonoffPreference.setSummary(sharedPreferences.getBoolean(
                    key, false) ? "开启自动浇水" : "关闭自动浇水");

        } else if (key.equals("list_key")) {
            // Maps the chosen label to cfg.output: the relay label gives 0, "12V" gives 1, and any
            // other value, including an empty string, gives 2.
            if (sharedPreferences.getString(key, "").equals("继电器"))
                cfg.output = 0;
            else if (sharedPreferences.getString(key, "").equals("12V"))
                cfg.output = 1;
            else
                cfg.output = 2;
            mListPreference.setSummary(sharedPreferences.getString(key, ""));

        } else if (key.equals("Automatic_timing")) {
            if (sharedPreferences.getBoolean(key, false))
                cfg.AutoEnable = 1;//定时浇水使能
            else
                cfg.AutoEnable = 0;
            mCheckautotimePreference
                    .setSummary(sharedPreferences.getBoolean(key, false) ? "开启定时浇水"
                            : "关闭定时浇水");

        } else if (key.equals("startHumidity_range")) {
            startHumidity_range.setSummary("湿度低于"
                    + sharedPreferences.getString(key, "") + "%开始浇水");
            EditTextPreference etp = (EditTextPreference) preference;
            // The typed text is parsed into cfg, then the parsed number is written back as the
            // preference text so the stored string matches cfg. If that text differs from what was
            // stored, the listener runs again for the same key.
            cfg.HimidityDw = StrTools.stringToInt(etp.getText());
            startHumidity_range.setText("" + cfg.HimidityDw);
        } else if (key.equals("stopHumidity_range")) {
            stopHumidity_range.setSummary("湿度高于"
                    + sharedPreferences.getString(key, "") + "%停止浇水");
            EditTextPreference etp = (EditTextPreference) preference;
            cfg.HimidityUp = StrTools.stringToInt(etp.getText());
            stopHumidity_range.setText("" + cfg.HimidityUp);
        }
    }

    /**
     * Handles taps on any preference. Every path returns true, marking the click as handled.
     */
    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
                                         Preference preference) {
        String key = preference.getKey();
        SharedPreferences sharedPreferences = preference.getSharedPreferences();
        if (key.equals("startHumidity_range"))//设置开始浇水阀值
            startHumidity_range.setText("" + cfg.HimidityDw);
        else if (key.equals("list_key"))//浇水电压显示
        {
            // This reads the value stored before the user picks from the list, so it syncs
            // cfg.output with the existing choice; the new choice is applied in
            // onSharedPreferenceChanged.
            if (sharedPreferences.getString(key, "").equals("继电器"))
                cfg.output = 0;
            else if (sharedPreferences.getString(key, "").equals("12V"))
                cfg.output = 1;
            else
                cfg.output = 2;
            mListPreference.setSummary(sharedPreferences.getString(key, ""));

        } else if (key.equals("stopHumidity_range"))//设置停止浇水阀值
            stopHumidity_range.setText("" + cfg.HimidityUp);

        else if (key.equals("starttime_range")) {//设置浇水开始时间
            // Only the hour is kept. The picker opens at minute 0, and onTimeSet ignores the
            // chosen minute, so the summary shows just the hour until onResume rebuilds it with
            // cfg.startmin.
            TimePickerDialog tpd = new TimePickerDialog(this,
                    new TimePickerDialog.OnTimeSetListener() {

                        @Override
                        public void onTimeSet(TimePicker view, int hourOfDay,
                                              int minute) {
                            cfg.starthour = hourOfDay;
                            starttime_range.setSummary(cfg.starthour + "点");
                        }
                    }, cfg.starthour, 0, true);
            tpd.show();
        } else if (key.equals("stoptime_range")) {//设置浇水结束时间
            // Same as the start time: only cfg.endhour changes and the chosen minute is discarded.
            TimePickerDialog tpd = new TimePickerDialog(this,
                    new TimePickerDialog.OnTimeSetListener() {

                        @Override
                        public void onTimeSet(TimePicker view, int hourOfDay,
                                              int minute) {
                            cfg.endhour = hourOfDay;
                            stoptime_range.setSummary(cfg.endhour + "点");
                        }
                    }, cfg.endhour, 0, true);
            tpd.show();
        } else if (key.equals("set_time")) {
            // Unlike the two range pickers, this one opens at cfg.hour and cfg.minutes and stores
            // both.
            TimePickerDialog tpd = new TimePickerDialog(this,
                    new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker view, int hourOfDay,
                                              int minute) {
                            cfg.hour = hourOfDay;
                            cfg.minutes = minute;
                            set_time.setSummary(cfg.hour + "点"
                                    + cfg.minutes + "分");
                        }
                    }, cfg.hour, cfg.minutes, true);
            tpd.show();
        } else if (key.equals("datetime")) {
            // The inflated layout is used only for its Context; the dialog shows a new numeric
            // EditText instead.
            View setDialog = LayoutInflater.from(this).inflate(
                    R.layout.himisettinglayout, null);
            final EditText inputServer = new EditText(setDialog.getContext());
            inputServer.setFocusable(true);
            inputServer.setInputType(InputType.TYPE_CLASS_NUMBER);
            new AlertDialog.Builder(setDialog.getContext())
                    .setTitle("输入间隔多少(0-30)天启动一次").setView(inputServer)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String string = inputServer.getText().toString();
                            cfg.Cdate = StrTools.stringToInt(string);

                            // An empty entry or 0 both mean every day, and cfg.Cdate is forced to
                            // 0.
                            if (string.length() == 0 || cfg.Cdate == 0) {
                                cfg.Cdate = 0;
                                datetime.setSummary("每天");
                            } else {
                                // Clamps both cfg and the displayed text; for example, "99" is
                                // stored and shown as 30.
                                if (cfg.Cdate > 30) {
                                    string = "30";
                                    cfg.Cdate = 30;
                                }
                                datetime.setSummary("每隔" + string + "天");
                            }
                        }
                    }).show();
        } else if (key.equals("continue_time")) {
            View setDialog = LayoutInflater.from(this).inflate(
                    R.layout.himisettinglayout, null);
            final EditText inputServer = new EditText(setDialog.getContext());
            inputServer.setFocusable(true);
            inputServer.setInputType(InputType.TYPE_CLASS_NUMBER);
            new AlertDialog.Builder(setDialog.getContext())
                    .setTitle("输入多少分钟(0-65535)后关闭").setView(inputServer)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String string = inputServer.getText().toString();
                            cfg.AutoOnTimer = StrTools
                                    .stringToInt(string);
                            // An empty entry overrides whatever the parse returned with a default
                            // of 10 minutes.
                            if (string.length() == 0) {
                                cfg.AutoOnTimer = 10;
                                string = "10";
                            }
                            // Caps the value at 16 bits; for example, "70000" becomes 0xFFFF and
                            // shows as 65535 minutes.
                            if (cfg.AutoOnTimer > 65535) {
                                cfg.AutoOnTimer = 0XFFFF;
                                string = "65535";
                            }
                            continue_time.setSummary(string + "分钟");
                        }
                    }).show();
        }

        return true;
    }

    // 发送更改设备设置的信息，最多重发5次
    class setmaster extends Thread {
        /**
         * Target address and port are read from cfg when the thread object is created, so later
         * changes to cfg do not affect a running send.
         */
        String Hostip = cfg.DEV_UDP_IPADDR;
        int port = cfg.DEV_UDP_SEND_PORT;
        int reSendTime = 1;

        @Override
        public void run() {
            // The acknowledgement is checked at the top of each pass, before any send, so one that
            // arrives during the last one-second sleep still ends the loop with success instead of
            // timeout.
            while (((cfg.DNSiSEER == false) && (Stop == false))) {
                // cfg.SysSetAck is set to true somewhere other than this loop; the refresh button
                // cleared it before starting this thread.
                if ((cfg.APP == 0xa2) && cfg.SysSetAck) {
                    handler.sendEmptyMessage(1);
                    menudisplay.this.finish();
                    break;
                }
                // Post-increment from 1: values 1 through 5 each send once and sleep 1 s, and the
                // sixth pass takes the timeout branch, roughly five seconds after the start.
                if (reSendTime++ <= 5) {
                    DatagramPacket dpsend = null;
                    InetAddress serverAddress = null;
                    try {
                        serverAddress = InetAddress.getByName(Hostip);
                    } catch (UnknownHostException e) {
                        e.printStackTrace();
                    }
                    MSG hostData = new MSG();
                    hostData.setCmdType(MSGCMDTYPE.CMDTYPE_AA);
                    hostData.setState(MSGSTATE.MSG_SEND_00);
                    hostData.setCmd(MSGCMD.CMD52);
                    hostData.setId(cfg.userId);
                    hostData.setMAC(cfg.MacAddr);
                    hostData.setpsw(cfg.userpsw);
                    hostData.setappstatus(cfg.APPStatus);
                    hostData.setmasterstatus(cfg.MasterStatus[cfg.Masterindex]);
                    // Packet bytes and length are read from hostData only after encoding, so this
                    // call must come before getSendData and getDataLen.
                    protocol.MessageEnCode(hostData);

                    byte[] senddata = hostData.getSendData();
                    int sendlen = hostData.getDataLen();
                    try {
                        dpsend = new DatagramPacket(senddata, sendlen,
                                serverAddress, port);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    try {
                        // Sends on the shared cfg.UDP_Socket rather than opening a new socket; a
                        // failed send is printed and then retried on the next pass.
                        cfg.UDP_Socket.send(dpsend);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        // Spaces the resends one second apart and gives the acknowledgement time
                        // to arrive before the next check.
                        sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    // On timeout the screen closes after posting the timeout toast, and
                    // cfg.ControlIng is cleared.
                    handler.sendEmptyMessage(3);
                    menudisplay.this.finish();
                    cfg.ControlIng = false;
                    break;
                }

            }
        }
    }
}
