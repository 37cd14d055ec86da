/*
 * Edits the night-light settings held in cfg: an on/off checkbox, a brightness slider, and start
 * and stop times, each shown in a preference summary. The checkbox reaches cfg.lightEnable through
 * the SharedPreferences change listener, while the time pickers and the slider write cfg directly
 * from their callbacks. The button with id button4 sets cfg.APP to 0xA8 and starts setmaster1.
 * That thread sends a CMD52 message up to five times, once a second, until cfg.SysSetAck turns
 * true. Results come back as handler codes 1 to 3, which are shown as toasts.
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
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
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

public class tempmenudisplay extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Mirrors cfg.lightEnable: it is set from cfg on create and on resume, and the listener writes
     * it back to cfg when the user toggles it.
     */
    private CheckBoxPreference lightonPreference;//小夜灯开关
    private PreferenceScreen lightduty;//亮度
    private PreferenceScreen starttime;//开始时间
    private PreferenceScreen stoptime;//结束时间
    /**
     * Made on the main thread, so toasts posted by setmaster1 run there: 1 acknowledged, 2 sending
     * started, 3 timed out. Unlike the temperature screen's handler, no cfg flag is changed here.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1: //设置参数成功
                    Toast.makeText(tempmenudisplay.this, "更新成功", Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    Toast.makeText(tempmenudisplay.this, "正在更新数据，请稍等", Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    Toast.makeText(tempmenudisplay.this, "数据超时", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };
    boolean Stop = false;
    Master master = new Master();

    IProtocol protocol = new Dataprotocol();
    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tempsetbtlayout);
        // Loads the lighton, lightduty, starttime and stoptime keys that initPreferences casts to
        // CheckBoxPreference and PreferenceScreen. findPreference gives null for a key that is
        // missing from the resource.
        addPreferencesFromResource(R.xml.himisetting);
        ActionBar ab = this.getActionBar();
        if (ab != null) {
            ab.hide();
        }
        initPreferences();
        Button btdetermine = (Button) findViewById(R.id.button3);
        Button btnreturn = (Button) findViewById(R.id.button4);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            btdetermine.setBackgroundColor(this.getResources().getColor(R.color.encode_view));
            btnreturn.setBackgroundColor(this.getResources().getColor(R.color.encode_view));
            btdetermine.setTextColor(this.getResources().getColor(R.color.colorPrimary));
            btnreturn.setTextColor(this.getResources().getColor(R.color.colorPrimary));
        }
        // button3 only closes the screen; cfg keeps the edited values and no packet is sent.
        btdetermine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btnreturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.sendEmptyMessage(2);
                // Clears SysSetAck and sets APP to 0xA8 first, because setmaster1 accepts
                // SysSetAck as success only while APP equals 0xA8. A true flag left from a
                // previous send would otherwise end the loop immediately.
                cfg.SysSetAck = false;
                cfg.ischange = false;
                cfg.APP = 0xA8;
                new setmaster1().start();
            }
        });
    }

    private void initPreferences() {
        SharedPreferences sharedPreferences = getPreferenceScreen().getSharedPreferences();
// Preference 对象
        lightonPreference = (CheckBoxPreference) findPreference("lighton");
        lightduty = (PreferenceScreen) findPreference("lightduty");
        starttime = (PreferenceScreen) findPreference("starttime");
        stoptime = (PreferenceScreen) findPreference("stoptime");
        // setChecked also stores the value in SharedPreferences. This runs before onResume
        // registers the listener, so it does not feed back into cfg.lightEnable. Any value other
        // than 1 shows as unchecked.
        if (cfg.lightEnable == 1) {
            lightonPreference.setChecked(true);
        } else {
            lightonPreference.setChecked(false);
        }
        // Times are shown without padding; for example, hour 7 and minute 5 give 7点5分.
        starttime.setSummary(cfg.lightstartime + "点" + cfg.lightstarmin + "分");
        stoptime.setSummary(cfg.lightstoptime + "点" + cfg.lightstopmin + "分");
        // The brightness summary is cfg.backlight followed by a percent sign, the same format the
        // slider callback writes.
        lightduty.setSummary(cfg.backlight + "%");
    }

    @Override
    protected void onResume() {
        super.onResume();
//注册监听器以监听Preference中的内容的变化
        SharedPreferences sharedPreferences = this.getPreferenceScreen()
                .getSharedPreferences();
        // Re-synced on every resume, before the listener is registered, for the same reason as in
        // initPreferences; values changed in cfg while the screen was paused show up here.
        if (cfg.lightEnable == 1) {
            lightonPreference.setChecked(true);
        } else {
            lightonPreference.setChecked(false);
        }
        starttime.setSummary(cfg.lightstartime + "点" + cfg.lightstarmin + "分");
        stoptime.setSummary(cfg.lightstoptime + "点" + cfg.lightstopmin + "分");
        lightduty.setSummary(cfg.backlight + "%");
        sharedPreferences.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
//注销监听器
        SharedPreferences sharedPreferences = this.getPreferenceScreen()
                .getSharedPreferences();
        // Unregistered on pause to match onResume, so toggles are turned into cfg changes only
        // while the screen is in the foreground.
        sharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
// 将改变后的值更新到对应的 summary 中，注意根据规定的格式取值
        Preference preference = this.getPreferenceScreen().findPreference(key);
        if (key.equals("lighton")) {
            // The stored boolean maps to 1 when checked and to 0 otherwise; the summary is then
            // set from the same stored value.
            if (sharedPreferences.getBoolean(key, false)) {
                cfg.lightEnable = 1;
            } else {
                cfg.lightEnable = 0;
            }
            lightonPreference.setSummary(sharedPreferences.getBoolean(key, false) ? "开启小夜灯" : "关闭小夜灯");
        }
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        String key = preference.getKey();
        SharedPreferences sharedPreferences = preference.getSharedPreferences();
        // The time pickers open at the current cfg values in 24-hour mode, so hourOfDay is 0..23
        // and minute is 0..59. Both cfg fields are written only when a time is confirmed.
        if (key.equals("starttime")) {
            TimePickerDialog stimePicker = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    cfg.lightstartime = hourOfDay;
                    cfg.lightstarmin = minute;
                    starttime.setSummary(cfg.lightstartime + "点" + cfg.lightstarmin + "分");
                }
            }, cfg.lightstartime, cfg.lightstarmin, true);
            stimePicker.show();
        } else if (key.equals("stoptime")) {
            TimePickerDialog stimePicker = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    cfg.lightstoptime = hourOfDay;
                    cfg.lightstopmin = minute;
                    stoptime.setSummary(cfg.lightstoptime + "点" + cfg.lightstopmin + "分");
                }
            }, cfg.lightstoptime, cfg.lightstopmin, true);
            stimePicker.show();
        } else if (key.equals("hightemp")) {
        } else if (key.equals("lowtemp")) {
        } else if (key.equals("lightduty")) {
            // The brightness dialog has an empty title and cannot be dismissed by touching outside
            // it. Its positive button only closes it, because the slider has already stored the
            // value.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("");
            final View view = LayoutInflater.from(this).inflate(R.layout.lightset, null);
            builder.setView(view);
            final SeekBar sklight = (SeekBar) view.findViewById(R.id.sklight);
            // The slider starts at cfg.backlight; its range comes from the lightset layout.
            sklight.setProgress(cfg.backlight);
            sklight.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // cfg.backlight and the summary change only when a drag ends, not on each
                    // onProgressChanged step; for example, releasing at 60 stores 60 and shows
                    // 60%.
                    cfg.backlight = sklight.getProgress();
                    lightduty.setSummary(cfg.backlight + "%");
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress,
                                              boolean fromUser) {
                }
            });
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            final AlertDialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            // Window animations are set through the window of the dialog already created and shown
            // above.
            dialog.getWindow().setWindowAnimations(R.style.dialog);
        }
        // Returning true marks every click as handled, including the empty hightemp and lowtemp
        // branches, so the framework runs no default action.
        return true;
    }

    class setmaster1 extends Thread {
        /**
         * Address and port are copied from cfg when the thread is created. Success here means
         * cfg.SysSetAck is true while cfg.APP is 0xA8.
         */
        String Hostip = cfg.DEV_UDP_IPADDR;
        int port = cfg.DEV_UDP_SEND_PORT;
        /**
         * Post-increment test: passes that see 1..5 each send one packet and the pass that sees 6
         * times out, giving at most five sends about a second apart.
         */
        int reSendTime = 1;

        @Override
        public void run() {
            // Stops on success, on timeout, or when cfg.DNSiSEER or Stop becomes true. The last
            // two exits post no toast and leave cfg.ControlIng unchanged.
            while (!cfg.DNSiSEER && !Stop) {
                // Checked before each send, so an acknowledgement that arrives during a sleep is
                // caught on the next pass, even the pass that would otherwise time out.
                if (cfg.APP == 0xA8 && cfg.SysSetAck) {
                    handler.sendEmptyMessage(1);
                    finish();
                    break;
                }
                if (reSendTime++ <= 5) {
                    InetAddress PeerAddr = null;
                    try {
                        // A failed lookup is only printed, and PeerAddr stays null for this pass.
                        PeerAddr = InetAddress.getByName(Hostip);
                    } catch (UnknownHostException e) {
                        e.printStackTrace();
                    }
                    // Every field set here is read from cfg at the moment of this pass.
                    // cfg.Masterindex must be a valid index into cfg.MasterStatus.
                    MSG clientmsg = new MSG();
                    clientmsg.setCmdType(MSGCMDTYPE.CMDTYPE_AA);
                    clientmsg.setState(MSGSTATE.MSG_SEND_00);
                    clientmsg.setCmd(MSGCMD.CMD52);
                    clientmsg.setId(cfg.TempuserId);
                    clientmsg.setMAC(cfg.MacAddr);
                    clientmsg.setpsw(cfg.userpsw);
                    clientmsg.setappstatus(cfg.APPStatus);
                    clientmsg.setmasterstatus(cfg.MasterStatus[cfg.Masterindex]);
                    // Encoding must run before the buffer and its length are read below.
                    protocol.MessageEnCode(clientmsg);//数据编码
                    byte[] senddatabuf = clientmsg.getSendData();
                    int buflen = clientmsg.getDataLen();
                    DatagramPacket send = new DatagramPacket(senddatabuf, buflen, PeerAddr, port);
                    try {
                        // Send errors are only printed; the pass still counts as one of the five
                        // attempts.
                        cfg.UDP_Socket.send(send);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Reached after five unanswered sends: posts the timeout toast, closes the
                    // screen and clears cfg.ControlIng.
                    handler.sendEmptyMessage(3);
                    finish();
                    cfg.ControlIng = false;
                    break;
                }
            }
        }
    }
}
