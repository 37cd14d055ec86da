/*
 * Lets the user set the low and high fever alarm thresholds and then push settings to the device
 * over UDP. Tapping either preference opens a numeric dialog whose value is clamped and written
 * straight into the shared cfg fields, and the summary is redrawn from them. The button with id
 * button4 starts a setmaster thread. That thread resends a CMD52 message once a second until
 * cfg.TempSysSetAck turns true while cfg.APP is still 0xA2, or it gives up after five sends. The
 * thread reports back only through handler codes 1 to 3, which show toasts on the main thread.
 */
package nj.njiot;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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

//最高最低温度设置
public class temphilow extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Summaries of these rows show cfg.Hightemp and cfg.LowTemp. They are looked up in
     * initPreferences, so onResume and the dialogs rely on onCreate having run first.
     */
    private PreferenceScreen hightemp;//Preference 最大最小值
    private PreferenceScreen lowtemp;
    /**
     * Created on the main thread during construction, so handleMessage runs there. The worker
     * thread posts codes here instead of touching the UI: 1 means acknowledged, 2 means sending
     * started, 3 means timed out.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1: //设置参数成功
                    // Success and timeout both clear cfg.SetTemp; code 2, which only marks the
                    // start of sending, leaves it as it is.
                    cfg.SetTemp = false;
                    Toast.makeText(temphilow.this, "更新成功", Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    Toast.makeText(temphilow.this, "正在更新数据，请稍等", Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    cfg.SetTemp = false;
                    Toast.makeText(temphilow.this, "数据超时", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Read by the send loop as an extra exit condition alongside cfg.DNSiSEER.
     */
    boolean Stop = false;
    Master master = new Master();
    IProtocol protocol = new Dataprotocol();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.tempsetbtlayout);
        ActionBar ab = this.getActionBar();
        if (ab != null) {
            ab.hide();
        }
        // The preferences must be added before initPreferences, which finds the hightemp and
        // lowtemp keys in this resource.
        addPreferencesFromResource(R.xml.templow);
        initPreferences();
        // button3 only closes the screen; values already chosen stay in cfg and no packet is sent.
        Button btdetermine = (Button) findViewById(R.id.button3);
        btdetermine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Button btnreturn = (Button) findViewById(R.id.button4);
        btnreturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The acknowledgement flag is reset and cfg.APP is set to 0xA2 before the thread
                // starts, because the thread treats TempSysSetAck as success only while APP equals
                // 0xA2. A true flag left from an earlier send would otherwise end the loop on its
                // first pass.
                handler.sendEmptyMessage(2);
                cfg.TempSysSetAck = false;
                cfg.ischange = false;
                cfg.APP = 0xA2;
                new setmaster().start();
            }
        });
        // Buttons are restyled only from Lollipop (API 21) on; older versions keep the colours
        // from the layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            btdetermine.setBackgroundColor(this.getResources().getColor(R.color.encode_view));
            btnreturn.setBackgroundColor(this.getResources().getColor(R.color.encode_view));
            btdetermine.setTextColor(this.getResources().getColor(R.color.colorPrimary));
            btnreturn.setTextColor(this.getResources().getColor(R.color.colorPrimary));
        }
    }

    //设置PreferenceScreen
    private void initPreferences() {
        SharedPreferences sharedPreferences = getPreferenceScreen().getSharedPreferences();
// Preference 对象
        hightemp = (PreferenceScreen) findPreference("hightemp");
        lowtemp = (PreferenceScreen) findPreference("lowtemp");
        // Summaries are built from cfg, not from SharedPreferences, so they show whatever value
        // the app currently holds in memory.
        hightemp.setSummary(cfg.Hightemp + "°C");
        lowtemp.setSummary(cfg.LowTemp + "°C");
    }

    @Override
    protected void onResume() {
        super.onResume();
//注册监听器以监听Preference中的内容的变化
        SharedPreferences sharedPreferences = this.getPreferenceScreen()
                .getSharedPreferences();
        // Redrawn on every resume, so values changed in cfg while this screen was paused appear.
        hightemp.setSummary(cfg.Hightemp + "°C");
        lowtemp.setSummary(cfg.LowTemp + "°C");
        sharedPreferences.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
//注销监听器
        SharedPreferences sharedPreferences = this.getPreferenceScreen()
                .getSharedPreferences();
        // Unregistered on pause to match the registration in onResume, so the listener is attached
        // only while the screen is in the foreground.
        sharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        Preference preference = this.getPreferenceScreen().findPreference(key);
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        String key = preference.getKey();
        SharedPreferences sharedPreferences = preference.getSharedPreferences();
        if (key.equals("lowtemp")) {
            LayoutInflater factory = LayoutInflater.from(this);//提示框
            // The inflated layout serves only as the context for the EditText and builder; the
            // dialog shows the EditText itself.
            final View view = factory.inflate(R.layout.temp_set, null);
            final EditText inputServer = new EditText(view.getContext());
            inputServer.setText("" + cfg.LowTemp);//设置编辑框的输入内容
            inputServer.setFocusable(true);
            inputServer.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
            builder.setTitle("输入低烧报警阀值(32-42)°C");//设置对话框的标题
            builder.setView(inputServer);
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String str = inputServer.getText().toString();
                    // The text is parsed with 0.0 as the fallback argument, then clamped to
                    // 32..42. Empty input becomes 0 and is raised to 32, "45" becomes 42, and
                    // "36.8" stays 36.8.
                    cfg.LowTemp = StrTools.strToDouble(str, 0.0);
                    if (str.length() == 0) {//如果为空的话显示不为0
                        cfg.LowTemp = 0;
                    }
                    if (cfg.LowTemp > 42) {
                        cfg.LowTemp = 42;
                    }
                    if (cfg.LowTemp < 32) {
                        cfg.LowTemp = 32;
                    }
                    lowtemp.setSummary(cfg.LowTemp + "°C");
                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.show();//生成并显示对话框

        } else if (key.equals("hightemp")) {
            LayoutInflater factory = LayoutInflater.from(this);//提示框
            final View view = factory.inflate(R.layout.temp_set, null);
            final EditText inputServer = new EditText(view.getContext());
            inputServer.setFocusable(true);
            inputServer.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            inputServer.setText("" + cfg.Hightemp);//设置编辑框的输入内容
            AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
            builder.setTitle("输入高烧报警阀值(32-42)°C");//设置对话框的标题
            builder.setView(inputServer);
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String str = inputServer.getText().toString();
                    // Parsed the same way as the low threshold but clamped to 32..43, so "44"
                    // becomes 43 and "31" becomes 32. Each value is clamped on its own; the code
                    // does not compare the high value with the low one.
                    cfg.Hightemp = StrTools.strToDouble(str, 0.0);
                    if (str.length() == 0) {
                        cfg.Hightemp = 0;
                    }
                    if (cfg.Hightemp > 43) {
                        cfg.Hightemp = 43;
                    }
                    if (cfg.Hightemp < 32) {
                        cfg.Hightemp = 32;
                    }
                    hightemp.setSummary(cfg.Hightemp + "°C");
                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.show();
        }
        // Returning true marks every click as handled, so the framework does not run its default
        // action for the item.
        return true;
    }

    //设置远程桥；参数
    class setmaster extends Thread {
        /**
         * Address and port are copied from cfg when the thread is constructed, so later changes to
         * them in cfg do not affect a run in progress.
         */
        String Hostip = cfg.DEV_UDP_IPADDR;
        int port = cfg.DEV_UDP_SEND_PORT;
        /**
         * Counts sends. The post-increment test below compares the old value, so passes that see
         * 1..5 send a packet and the pass that sees 6 times out: five sends, about one second
         * apart.
         */
        int reSendTime = 1;

        @Override
        public void run() {
            // Loops until success, timeout, cfg.DNSiSEER turning true or Stop being set. Leaving
            // through this condition posts no message and leaves cfg.ControlIng untouched.
            while (!cfg.DNSiSEER && !Stop) {
                // Checked before each send, so an acknowledgement that arrives during the
                // one-second sleep is seen on the next pass, including the pass that would
                // otherwise time out.
                if (cfg.APP == 0xA2 && cfg.TempSysSetAck) {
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
                    // The fields set here are read from cfg at the moment of each pass.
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
                    // Encoding must run before the send buffer and its length are read.
                    protocol.MessageEnCode(clientmsg);//数据编码
                    byte[] senddatabuf = clientmsg.getSendData();
                    int buflen = clientmsg.getDataLen();
                    DatagramPacket send = new DatagramPacket(senddatabuf, buflen, PeerAddr, port);
                    try {
                        // Send errors are only printed; the pass still counts toward the five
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
                    // After five unanswered sends, posts the timeout toast, closes the screen and
                    // clears cfg.ControlIng.
                    handler.sendEmptyMessage(3);
                    finish();
                    cfg.ControlIng = false;
                    break;
                }
            }
        }
    }
}
