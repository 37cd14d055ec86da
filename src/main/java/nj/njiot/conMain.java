/*
 * Drives one networked relay controller. After a login dialog, the screen shows six switchable
 * outputs and eight input indicators, and it sends commands either as UDP datagrams through the
 * shared socket in cfg or as SMS text. Nearly all state sits in static fields of cfg, which these
 * threads and a reply path outside this class both read and write. Each worker thread repeats one
 * request until a cfg flag flips or its retry budget runs out, then posts a code to the
 * main-thread handler, which is the only place views change. Runnables posted on that handler pace
 * registration, heartbeat and password change, and registration must succeed first because every
 * send loop waits on cfg.ConLoginServiceOk.
 */
package nj.njiot;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.PhoneNumberUtils;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.WriterException;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.List;

import nj.njiot.Dao.ConfigDao;
import nj.njiot.Dao.Master;
import nj.njiot.db.ContolrDev;
import nj.njiot.db.ControlDbFun;
import nj.njiot.framewater_dev.DevicePar;
import nj.njiot.protocol.Dataprotocol;
import nj.njiot.protocol.IProtocol;
import nj.njiot.protocol.IsmsPro;
import nj.njiot.protocol.MSG;
import nj.njiot.protocol.MSGCMD;
import nj.njiot.protocol.MSGCMDTYPE;
import nj.njiot.protocol.MSGSTATE;
import nj.njiot.protocol.SmsDataPro;
import nj.njiot.tempchart.utils.AnimationUtils;
import nj.njiot.tempchart.utils.ShowUtils;
import nj.njiot.tools.StrTools;
import nj.njiot.xycode.encoding.EncodingHandler;

/**
 * The activity is its own click and long-click listener. Taps toggle outputs, switch between
 * network and SMS mode, or open the settings popup, and long taps on any of the fourteen labels
 * open a rename dialog.
 */
public class conMain extends Activity implements View.OnClickListener,View.OnLongClickListener {
    /**
     * Static so the value outlives the activity instance. Worker loops (IsMasterOnlineThread,
     * Readswitchonff, Switchonoff, ReadSet, ServiceIsOk) exit once this is true. onCreate and
     * onResume clear it, while onDestroy and switching to SMS mode set it, which stops the network
     * refresh.
     */
    static boolean conMainStop=true;
    /**
     * Loop guard for IsMasterOnlineSMSThread. It is false only between tapping the SMS button and
     * leaving SMS mode or destroying the activity.
     */
    static boolean SMsconMainStop =true;
    final String TAG = "控制器";
    /**
     * Holds data outside this class that the handler reads: the user names for deletion
     * (usernamedisplay) and the record strings (CONRecordstr).
     */
    DevicePar devicePar = new DevicePar();
    /**
     * One row object reused for every name and phone-number read or write through ControlDbFun, so
     * fields set by one call stay set for the next.
     */
    ContolrDev contolrDev = new ContolrDev();
    Master master = new Master();
    TextView master_title;
    TextView Usemode;
    ImageView tv_date;
    ListView Recordlist;
    TextView tx1, tx2, tx3, tx4, tx5, tx6;
    TextView iptx1, iptx2, iptx3, iptx4, iptx5, iptx6, iptx7, iptx8;
    ImageView sw1, sw2, sw3, sw4, sw5, sw6,ivDate;
    ImageView ip1, ip2, ip3, ip4, ip5, ip6, ip7, ip8;
    RadioButton wifibutton,smsbutton;
    Button sendsms;
    CheckBox  cb1,cb2,cb3,cb4,cb5,cb6;
    /**
     * Encoder shared by every UDP send. Each sender fills a new MSG, passes it to MessageEnCode,
     * then reads getSendData and getDataLen to build the datagram.
     */
    IProtocol protocol = new Dataprotocol();
    /**
     * The login dialog built in onCreate. It cannot be cancelled and is dismissed only by a
     * successful PswnameCheckok, so the user either logs in or presses cancel, which finishes the
     * activity.
     */
    AlertDialog PswUsenameDialog;
    /**
     * Dialog from popup position 4. It is closed on a successful add or by its cancel button, and
     * stays open when the device reports its user list is full.
     */
    AlertDialog ADDPswUsenameDialog;
    EditText regpsw, reguser, oldpsw, newpsw, confirmpsw, AddPsw, Adduser;
    Button sureok, cancle;
    TextView pswwaar, regUserwaar, regpswwaar, Addpswwaar;
    /**
     * Device id as bytes, decoded from the hex devId extra. It addresses every SMS built by
     * Smsprotocol.
     */
    byte[] ConId;
    private IntentFilter sendFilter;
    private IntentFilter receiveFilter;
    private SendStatusReceiver sendStatusReceiver;
    private MessageReceiver messageReceiver;
    /**
     * Builds outgoing SMS bodies (SmsEnCode) and parses incoming replies (SmsdeCode) in
     * MessageReceiver.
     */
    IsmsPro Smsprotocol=new SmsDataPro();

    /**
     * Channel being renamed: 0–5 are output labels tx1–tx6 and 6–13 are input labels iptx1–iptx8.
     * onLongClick sets it, and both the rename confirmation and the UpdataName case read it, so it
     * must not change between them.
     */
    int switchNameIndex = 0;
    /**
     * Codes for the handler's switch. Only distinctness matters; the runnables and worker threads
     * below post them, and the handler reads all payload data from cfg rather than from the
     * Message.
     */
    final int ConloginSucced = 1;
    final int ConloginFailed = 2;
    final int NetWorkUnknow = 3;
    final int NetWorkOk = 4;
    final int DEV_NOTOK=7;
    final int SwitchChange = 5;
    final int UpdataName = 6;
    final int setpswfaild = 8;
    final int setpswok = 9;
    final int pswerr=10;
    final int PswnameCheckTimeout = 11;
    final int PswnameCheckok = 12;
    final int GetRuleOK = 13;
    final int GetRulefailed = 14;
    final int Pswnameaddok = 15;
    final int Pswnameaddfaild = 16;
    final int Pswnamedelok = 17;
    final int Pswnamedelfaild = 18;
    final int Pswnamereadok = 19;
    final int Pswnamereadfaild = 20;
    final int keyClassetfaild = 21;
    final int keyClassetok = 22;
    final int UnknowStatus=0xff;
    final int ReadsetOK = 0xAA;
    final int devtimeout = 0xEE;
    /**
     * Main-thread handler. Worker threads cannot touch views, so they post only msg.what and leave
     * their results in cfg; each case then redraws from cfg. Cases that open dialogs use the
     * shared builder1 and several of the view fields declared above.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Reached from popup position 0 in network mode immediately, and in SMS mode from
                // smsReadSet once the device's settings arrive. It closes the progress dialog,
                // cancels any pending registration repost, and opens the settings screen.
                case ReadsetOK:
                    mProgressDialog.dismiss();
                    handler.removeCallbacks(SendRegThread);
                    Intent intent=new Intent(conMain.this,conmenudisplay.class);
                    conMain.this.startActivity(intent);
                    break;
                case devtimeout:
                    // Posted when Readswitchonff, smsReadSet or ReadSet runs out of retries.
                    Toast.makeText(conMain.this,"设备超时",Toast.LENGTH_SHORT).show();
                    break;
                case ConloginSucced:
                    // Registration confirmed. Setting ConLoginServiceOk unblocks every worker send
                    // loop. Clearing ConReadIOStatus makes SwitchChange wait for a fresh status
                    // reply, and zeroing TimeOut_cnt gives the heartbeat a full budget before the
                    // heartbeat and the one-second refresh thread start.
                    cfg.ConLoginServiceOk = true;
                    cfg.ConReadIOStatus = false;
                    cfg.TimeOut_cnt=0;
                    master_title.setTextColor(getResources().getColor(R.color.gold));
                    handler.post(SendheartThread);
                    new IsMasterOnlineThread().start();
                    break;
                case ConloginFailed:
                    master_title.setTextColor(getResources().getColor(R.color.red));
                    break;
                // Posted after four unanswered heartbeats. Clearing ConLoginServiceOk stalls every
                // worker loop until registration succeeds again; the title turns red.
                case NetWorkUnknow:
                    master_title.setTextColor(getResources().getColor(R.color.red));
                    cfg.ConLoginServiceOk = false;
                    cfg.TimeOutrunfalg = false;
                    break;
                case NetWorkOk:
                    break;
                // Posted each second by IsMasterOnlineThread while cfg.MasterStatus for this
                // device is not 1.
                case DEV_NOTOK:
                    master_title.setTextColor(getResources().getColor(R.color.red));
                    break;
                case SwitchChange:
                    // The record list is refreshed once per status reply. It is skipped while
                    // Readswitchonff is still polling, because that thread consumes the same flag
                    // to post UpdataName.
                    if (cfg.ConReadIOStatus && !ReadIOWait) {
                        cfg.ConReadIOStatus = false;
                        updatalist();
                    }
                    // Each output icon depends on two cfg values: [i][0]==1 selects "on", and
                    // [i][1]==0 selects the con family instead of uncon. Example: row {1,0} shows
                    // conon and row {0,1} shows unconoff. The same test repeats for sw2–sw6 on
                    // rows 1–5.
                    if (cfg.OutputStauts[0][1] == 0) {
                        if (cfg.OutputStauts[0][0] == 1)
                            sw1.setImageResource(R.drawable.conon);
                        else
                            sw1.setImageResource(R.drawable.conoff);
                    } else {
                        if (cfg.OutputStauts[0][0] == 1)
                            sw1.setImageResource(R.drawable.unconon);
                        else
                            sw1.setImageResource(R.drawable.unconoff);
                    }

                    // Row 1 drives sw2, with the same rule as sw1.
                    if (cfg.OutputStauts[1][1] == 0) {
                        if (cfg.OutputStauts[1][0] == 1)
                            sw2.setImageResource(R.drawable.conon);
                        else
                            sw2.setImageResource(R.drawable.conoff);
                    } else {
                        if (cfg.OutputStauts[1][0] == 1)
                            sw2.setImageResource(R.drawable.unconon);
                        else
                            sw2.setImageResource(R.drawable.unconoff);
                    }
                    // Row 2 drives sw3.
                    if (cfg.OutputStauts[2][1] == 0) {
                        if (cfg.OutputStauts[2][0] == 1)
                            sw3.setImageResource(R.drawable.conon);
                        else
                            sw3.setImageResource(R.drawable.conoff);
                    } else {
                        if (cfg.OutputStauts[2][0] == 1)
                            sw3.setImageResource(R.drawable.unconon);
                        else
                            sw3.setImageResource(R.drawable.unconoff);
                    }

                    // Row 3 drives sw4.
                    if (cfg.OutputStauts[3][1] == 0) {
                        if (cfg.OutputStauts[3][0] == 1)
                            sw4.setImageResource(R.drawable.conon);
                        else
                            sw4.setImageResource(R.drawable.conoff);
                    } else {
                        if (cfg.OutputStauts[3][0] == 1)
                            sw4.setImageResource(R.drawable.unconon);
                        else
                            sw4.setImageResource(R.drawable.unconoff);
                    }
                    // Row 4 drives sw5.
                    if (cfg.OutputStauts[4][1] == 0) {
                        if (cfg.OutputStauts[4][0] == 1)
                            sw5.setImageResource(R.drawable.conon);
                        else
                            sw5.setImageResource(R.drawable.conoff);
                    } else {
                        if (cfg.OutputStauts[4][0] == 1)
                            sw5.setImageResource(R.drawable.unconon);
                        else
                            sw5.setImageResource(R.drawable.unconoff);
                    }
                    // Row 5 drives sw6.
                    if (cfg.OutputStauts[5][1] == 0) {
                        if (cfg.OutputStauts[5][0] == 1)
                            sw6.setImageResource(R.drawable.conon);
                        else
                            sw6.setImageResource(R.drawable.conoff);
                    } else {
                        if (cfg.OutputStauts[5][0] == 1)
                            sw6.setImageResource(R.drawable.unconon);
                        else
                            sw6.setImageResource(R.drawable.unconoff);
                    }

                    // Inputs use a single value: 1 shows inputon, and any other value, including a
                    // stale one, shows inputoff. Indices 0–7 map to ip1–ip8.
                    if (cfg.InputStauts[0] == 1)
                        ip1.setImageResource(R.drawable.inputon);
                    else
                        ip1.setImageResource(R.drawable.inputoff);
                    if (cfg.InputStauts[1] == 1)
                        ip2.setImageResource(R.drawable.inputon);
                    else
                        ip2.setImageResource(R.drawable.inputoff);
                    if (cfg.InputStauts[2] == 1)
                        ip3.setImageResource(R.drawable.inputon);
                    else
                        ip3.setImageResource(R.drawable.inputoff);
                    if (cfg.InputStauts[3] == 1)
                        ip4.setImageResource(R.drawable.inputon);
                    else
                        ip4.setImageResource(R.drawable.inputoff);
                    if (cfg.InputStauts[4] == 1)
                        ip5.setImageResource(R.drawable.inputon);
                    else
                        ip5.setImageResource(R.drawable.inputoff);
                    if (cfg.InputStauts[5] == 1)
                        ip6.setImageResource(R.drawable.inputon);
                    else
                        ip6.setImageResource(R.drawable.inputoff);
                    if (cfg.InputStauts[6] == 1)
                        ip7.setImageResource(R.drawable.inputon);
                    else
                        ip7.setImageResource(R.drawable.inputoff);
                    if (cfg.InputStauts[7] == 1)
                        ip8.setImageResource(R.drawable.inputon);
                    else
                        ip8.setImageResource(R.drawable.inputoff);

                    break;
                case GetRuleOK:
                    break;
                case GetRulefailed:
                    break;
                case UpdataName:
                    // Refreshes the record list, then relabels only the view whose index matches
                    // switchNameIndex, using the name already written into cfg.switchname by the
                    // rename dialog. The other labels keep their current text.
                    updatalist();
                    if (switchNameIndex == 0)
                        tx1.setText(cfg.switchname[switchNameIndex]);
                    if (switchNameIndex == 1)
                        tx2.setText(cfg.switchname[switchNameIndex]);
                    if (switchNameIndex == 2)
                        tx3.setText(cfg.switchname[switchNameIndex]);
                    if (switchNameIndex == 3)
                        tx4.setText(cfg.switchname[switchNameIndex]);
                    if (switchNameIndex == 4)
                        tx5.setText(cfg.switchname[switchNameIndex]);
                    if (switchNameIndex == 5)
                        tx6.setText(cfg.switchname[switchNameIndex]);

                    if (switchNameIndex == 6)
                        iptx1.setText(cfg.switchname[switchNameIndex]);
                    if (switchNameIndex == 7)
                        iptx2.setText(cfg.switchname[switchNameIndex]);
                    if (switchNameIndex == 8)
                        iptx3.setText(cfg.switchname[switchNameIndex]);
                    if (switchNameIndex == 9)
                        iptx4.setText(cfg.switchname[switchNameIndex]);
                    if (switchNameIndex == 10)
                        iptx5.setText(cfg.switchname[switchNameIndex]);
                    if (switchNameIndex == 11)
                        iptx6.setText(cfg.switchname[switchNameIndex]);
                    if (switchNameIndex == 12)
                        iptx7.setText(cfg.switchname[switchNameIndex]);
                    if (switchNameIndex == 13)
                        iptx8.setText(cfg.switchname[switchNameIndex]);
                    break;

                case setpswfaild:
                    // Posted by SendPasswordThread after four unanswered change requests.
                    pswwaar.setText("修改密码失败");
                    break;
                case setpswok:
                    // The device accepted the new password, so registration must run again with
                    // it. This dialog asks for the password, stores it as cfg.userpsw, and
                    // restarts SendRegThread.
                    cfg.SetPswOK = false;
                    builder1 = new AlertDialog.Builder(conMain.this);
                    builder1.setTitle("修改密码成功");
                    LayoutInflater inflater1 = LayoutInflater.from(conMain.this);
                    final View layout2 = inflater1.inflate(R.layout.inputpsw, null);
                    builder1.setView(layout2);
                    regpsw = (EditText) layout2.findViewById(R.id.regpsw);
                    regpswwaar = (TextView) layout2.findViewById(R.id.regpswwaar);
                    builder1.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int Index) {
                            regpswwaar.setText("");
                            Field field;
                            String pswA = regpsw.getText().toString();
                            // Accepts 5 to 32 characters. For example, 4 characters are rejected
                            // with a warning and 8 are accepted.
                            if (pswA.length() < 5 || pswA.length() > 32) {
                                regpswwaar.setText("新密码长度错误");
                                try {
                                    // AlertDialog dismisses itself after a button's onClick, and
                                    // that dismissal is skipped when Dialog's private mShowing
                                    // field is false. Clearing the field therefore keeps the
                                    // dialog on screen so the user can correct the entry. If the
                                    // reflection throws, the exception is logged and the dialog
                                    // closes as usual.
                                    field = dialog.getClass().getSuperclass().getDeclaredField(
                                            "mShowing");
                                    field.setAccessible(true);
                                    // 将mShowing变量设为false，表示对话框已关闭
                                    field.set(dialog, false);
                                } catch (Exception e) {
                                    Log.e(e.getMessage(), null);
                                    e.printStackTrace();
                                }
                                return;
                            }
                            // The typed password becomes both the registration password and
                            // newPassword. All reply flags are cleared before SendRegThread is
                            // posted, so it waits for a fresh isLogin or pswerror instead of
                            // acting on an old one.
                            cfg.newPassword = pswA;
                            cfg.userpsw = cfg.newPassword.getBytes();
                            cfg.SetpswtimeOut = 0;
                            cfg.SetPswOK = false;
                            cfg.pswerror=false;
                            cfg.isLogin=false;
                            handler.post(SendRegThread);
                            regpswwaar.setText("正在登录...");
                            regpswwaar.setTextColor(getResources().getColor(R.color.chartreuse));

                            // Setting mShowing back to true lets the automatic dismiss close the
                            // dialog, and undoes a false left by an earlier rejected attempt in
                            // the same dialog.
                            try {
                                Field field1 = dialog.getClass().getSuperclass().getDeclaredField(
                                        "mShowing");
                                field1.setAccessible(true);
                                field1.set(dialog, true);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }


                        }
                    });
                    // Cancelling leaves the activity, since the device would reject every command
                    // made with the old password.
                    builder1.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            conMain.this.finish();
                            handler.removeCallbacks(SendPasswordThread);
                            Field field;
                            try {
                                field = dialog.getClass().getSuperclass().getDeclaredField(
                                        "mShowing");
                                field.setAccessible(true);
                                field.set(dialog, true);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    // Touches outside do not cancel the dialog, so only its two buttons decide
                    // what happens next.
                    AlertDialog dialog1 = builder1.create();
                    dialog1.setCanceledOnTouchOutside(false);
                    dialog1.show();
                    dialog1.getWindow().setWindowAnimations(R.style.dialog);
                    break;

                    // Registration was rejected. This shows the same re-entry dialog as setpswok,
                    // but it binds its views to locals that shadow the regpsw and regpswwaar
                    // fields, so cases that write to the fields do not reach this dialog.
                    case pswerr: {
                    builder1 = new AlertDialog.Builder(conMain.this);
                    builder1.setTitle("密码错误");
                    LayoutInflater inflater2 = LayoutInflater.from(conMain.this);
                    final View layout3 = inflater2.inflate(R.layout.inputpsw, null);
                    builder1.setView(layout3);
                    final EditText regpsw = (EditText) layout3.findViewById(R.id.regpsw);
                    final TextView regpswwaar = (TextView) layout3.findViewById(R.id.regpswwaar);
                    builder1.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int Index) {
                            regpswwaar.setText("");
                            Field field;
                            String pswA=regpsw.getText().toString();
                            // Same 5–32 character rule as the setpswok dialog.
                            if (pswA.length()<5||pswA.length()>32){
                                regpswwaar.setText("新密码长度错误");
                                try {
                                    field = dialog.getClass().getSuperclass().getDeclaredField(
                                            "mShowing");
                                    field.setAccessible(true);
                                    // 将mShowing变量设为false，表示对话框已关闭
                                    field.set(dialog, false);
                                } catch (Exception e) {
                                    Log.e(e.getMessage(), null);
                                    e.printStackTrace();
                                }
                                return;
                            }
                            // Same state reset as setpswok before registration is retried with the
                            // typed password.
                            cfg.newPassword=pswA;
                            cfg.userpsw = cfg.newPassword.getBytes();
                            cfg.SetpswtimeOut = 0;
                            cfg.SetPswOK = false;
                            cfg.pswerror=false;
                            cfg.isLogin=false;
                            handler.post(SendRegThread);
                            regpswwaar.setText("正在登录...");
                            regpswwaar.setTextColor(getResources().getColor(R.color.chartreuse));


                            try {
                                Field field1 = dialog.getClass().getSuperclass().getDeclaredField(
                                        "mShowing");
                                field1.setAccessible(true);
                                field1.set(dialog, true);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }


                        }
                    });
                    builder1.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            conMain.this.finish();
                            handler.removeCallbacks(SendPasswordThread);
                            Field field;
                            try {
                                field = dialog.getClass().getSuperclass().getDeclaredField(
                                        "mShowing");
                                field.setAccessible(true);
                                field.set(dialog, true);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    AlertDialog dialog2 = builder1.create();
                    dialog2.setCanceledOnTouchOutside(false);
                    dialog2.show();
                    dialog2.getWindow().setWindowAnimations(R.style.dialog);
                    break;
                    }

                case PswnameCheckTimeout:
                    // Posted by DevCheckAppUserPsw after ten unanswered credential checks. The
                    // text goes to the login dialog's warning view, and pressing OK again starts a
                    // new check thread.
                    regpswwaar.setText("登录设备超时,请重新点击确定");
                    break;
                case PswnameCheckok:
                    // PswCheckFlag==1 means the device accepted the credentials. UserMode 1 shows
                    // the administrator label and any other value shows the user label. On any
                    // other flag the dialog stays open with a warning.
                    if (cfg.PswCheckFlag == 1) {
                        if (cfg.UserMode == 1) {
                            Usemode.setText("管理员");

                        } else {
                            Usemode.setText("用户");
                        }
                        PswUsenameDialog.dismiss();
                        // Successful credentials are saved in two stores: the username in
                        // SharedPreferences "ControlUser" and the password in ConfigDao keyed by
                        // the device id. onCreate reads both back to prefill the next login.
                        SharedPreferences settings=getSharedPreferences("ControlUser",Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putString("username",new String(cfg.FreamUsername));
                        ConfigDao dao=new ConfigDao(conMain.this);
                        dao.updateConfig(master.getId(0),new String(cfg.FreamUserPsw));
                        editor.commit();
                        // After login the current I/O states and records are read; Readswitchonff
                        // posts UpdataName when the reply flag arrives.
                        new Readswitchonff().start();
                        } else {
                        regpswwaar.setText("密码验证失败,请重新重新输入");
                        }
                    break;

                case Pswnameaddok:
                    // The add-reply flag also arrives when the device has no free user slot.
                    // AppADDUserPswFUll tells the two apart and is cleared so the next attempt
                    // starts clean. In the full case the dialog stays open.
                    if (cfg.AppADDUserPswFUll) {
                        cfg.AppADDUserPswFUll = false;
                        Addpswwaar.setText("用户已满,请删除某个用户，再添加");
                    } else {
                        ADDPswUsenameDialog.dismiss();
                        Toast.makeText(conMain.this, "添加用户成功", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case Pswnameaddfaild:
                    // Posted by AddAppUserPsw after its two sends went unanswered.
                    Addpswwaar.setText("添加用户超时,请重新点击确定");
                    break;
                case Pswnamedelok:
                    Toast.makeText(conMain.this, "删除成功", Toast.LENGTH_SHORT).show();
                    break;
                case Pswnamedelfaild:
                    break;
                case Pswnamereadok:
                    // ReadAppUserPsw has filled the user list, which is now offered for deletion.
                    UserDisplay();
                    break;
                case Pswnamereadfaild:
                    break;
                case keyClassetfaild:
                    Toast.makeText(conMain.this,"设置失败",Toast.LENGTH_SHORT).show();
                    break;
                case keyClassetok:
                    // The device confirmed the key association, so the full-screen dialog from
                    // keyClassinfo is closed.
                    mAlerDialog.dismiss();
                    Toast.makeText(conMain.this,"设置成功",Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };
    /**
     * dates is static, so it is initialised before this instance field reads it. The list order
     * fixes popup positions 0–7, which onClick handles one by one.
     */
    private List<String> dateList = Arrays.asList(dates);
    private static final String dates[] = {"控制设置", "短信号码", "设备二维码", "修改管理密码", "新增访客", "删除访客", "按键关联", "操作说明"};
    public boolean checkedSwitch=false;
    /**
     * Registration loop on the handler. Every 100 ms it starts a RegThread send and watches
     * cfg.isLogin and cfg.pswerror, which the reply path sets. The first flag yields
     * ConloginSucced, the second pswerr, and a DNS failure stops the loop with a toast.
     */
    Runnable SendRegThread = new Runnable() {
        // Lives in the single runnable instance, so the count carries across posts. Only the login
        // and password-error outcomes reset it.
        int RegServerCount=0;
        @Override
        public void run() {
            if (cfg.DNSiSEER) {
                Toast.makeText(conMain.this, "网络错误,DNS解析失败", Toast.LENGTH_SHORT).show();
                handler.removeCallbacks(SendRegThread);
                return;
            }
            if (cfg.isLogin) {
                RegServerCount=0;
                Message message = new Message();
                message.what = ConloginSucced;
                handler.sendMessage(message);
                handler.removeCallbacks(SendRegThread);
                return;
            }
            if (cfg.pswerror) {
                RegServerCount=0;
                Message message = new Message();
                message.what = pswerr;
                handler.sendMessage(message);
                handler.removeCallbacks(SendRegThread);
                return;
            }
            // The runnable sends, reposts itself, then checks the budget; removeCallbacks cancels
            // the repost it just made. Starting from 0, runs with count 0–5 continue and the
            // seventh run (count 6) sends once more and stops. That gives 7 registration packets
            // about 100 ms apart.
            new RegThread().start();
            handler.postDelayed(SendRegThread, 100);
            if (RegServerCount++>5){
                handler.removeCallbacks(SendRegThread);
            }
            Log.e(TAG, "注册服务器次数" + RegServerCount);
        }
    };

    /**
     * Heartbeat every 10 s while logged in. It uses the shared cfg.TimeOut_cnt, which
     * ConloginSucced resets to 0.
     */
    Runnable SendheartThread = new Runnable() {
        @Override
        public void run() {
            if (cfg.DNSiSEER) {
                Toast.makeText(conMain.this, "网络错误,DNS解析失败", Toast.LENGTH_SHORT).show();
                handler.removeCallbacks(SendheartThread);
                return;
            }
            // Post-increment: counts 0–3 pass and 4 fails. Without a reset in between, four
            // heartbeats go out and the fifth run, about 40 s after the first, reports
            // NetWorkUnknow, clears ServerOnlineFlag and stops.
            if (cfg.TimeOut_cnt++ > 3) {
                Message message = new Message();
                message.what = NetWorkUnknow;
                handler.sendMessage(message);
                cfg.TimeOut_cnt=0;
                cfg.ServerOnlineFlag=false;
                handler.removeCallbacks(SendheartThread);
                return;
            }
            new heartThread().start();
            handler.postDelayed(SendheartThread, 10000);
        }
    };

    /**
     * Retries a password change every 10 s. Success is noticed by IsMasterOnlineThread through
     * cfg.SetPswOK, which removes this runnable. The budget matches the heartbeat: four sends,
     * then setpswfaild about 40 s after the first.
     */
    Runnable SendPasswordThread = new Runnable() {
        @Override
        public void run() {
            if (cfg.SetpswtimeOut++ > 3) {
                Message message = new Message();
                message.what = setpswfaild;
                handler.sendMessage(message);
                cfg.SetpswtimeOut = 0;
                handler.removeCallbacks(SendPasswordThread);
                return;
            }
            new PasswordThread().start();
            handler.postDelayed(SendPasswordThread, 10000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature must be requested before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.contorler);
        //隐藏顶部控制栏
        ActionBar ab = this.getActionBar();
        // Starts in network mode. The SMS button clears this flag, and onDestroy uses it to decide
        // whether SMS receivers need unregistering.
        cfg.SenddatForNet=true;
        setdata=true;
        if (ab != null) {
            ab.hide();
        }
        master_title = (TextView) findViewById(R.id.master_title);
        Usemode = (TextView) findViewById(R.id.Usemode);
        tv_date = (ImageView) findViewById(R.id.tv_date);
        ivDate = (ImageView) findViewById(R.id.iv_date);
        Recordlist = (ListView) findViewById(R.id.recordlist);
        tx1 = (TextView) this.findViewById(R.id.tx1);
        tx2 = (TextView) this.findViewById(R.id.tx2);
        tx3 = (TextView) this.findViewById(R.id.tx3);
        tx4 = (TextView) this.findViewById(R.id.tx4);
        tx5 = (TextView) this.findViewById(R.id.tx5);
        tx6 = (TextView) this.findViewById(R.id.tx6);
        iptx1 = (TextView) this.findViewById(R.id.iptx1);
        iptx2 = (TextView) this.findViewById(R.id.iptx2);
        iptx3 = (TextView) this.findViewById(R.id.iptx3);
        iptx4 = (TextView) this.findViewById(R.id.iptx4);
        iptx5 = (TextView) this.findViewById(R.id.iptx5);
        iptx6 = (TextView) this.findViewById(R.id.iptx6);
        iptx7 = (TextView) this.findViewById(R.id.iptx7);
        iptx8 = (TextView) this.findViewById(R.id.iptx8);
        sw1 = (ImageView) this.findViewById(R.id.sw1);
        sw2 = (ImageView) this.findViewById(R.id.sw2);
        sw3 = (ImageView) this.findViewById(R.id.sw3);
        sw4 = (ImageView) this.findViewById(R.id.sw4);
        sw5 = (ImageView) this.findViewById(R.id.sw5);
        sw6 = (ImageView) this.findViewById(R.id.sw6);
        ip1 = (ImageView) this.findViewById(R.id.ip1);
        ip2 = (ImageView) this.findViewById(R.id.ip2);
        ip3 = (ImageView) this.findViewById(R.id.ip3);
        ip4 = (ImageView) this.findViewById(R.id.ip4);
        ip5 = (ImageView) this.findViewById(R.id.ip5);
        ip6 = (ImageView) this.findViewById(R.id.ip6);
        ip7 = (ImageView) this.findViewById(R.id.ip7);
        ip8 = (ImageView) this.findViewById(R.id.ip8);
        wifibutton = (RadioButton)this.findViewById(R.id.wificontorl);
        smsbutton = (RadioButton)this.findViewById(R.id.smscontorl);
        sendsms=(Button)this.findViewById(R.id.sendsms);
        cb1 = (CheckBox)this.findViewById(R.id.cb1);
        cb2 = (CheckBox)this.findViewById(R.id.cb2);
        cb3 = (CheckBox)this.findViewById(R.id.cb3);
        cb4 = (CheckBox)this.findViewById(R.id.cb4);
        cb5 = (CheckBox)this.findViewById(R.id.cb5);
        cb6 = (CheckBox)this.findViewById(R.id.cb6);
        cfg.con_dev = true;
        // Clears all six output pairs and input entries 0–3, so the icons show "off" until the
        // first status reply arrives.
        for (int i = 0; i < 6; i++) {
            cfg.OutputStauts[i][0] = 0;
            cfg.OutputStauts[i][1] = 0;
        }
        for (int i = 0; i < 4; i++) {
            cfg.InputStauts[i] = 0;
        }
        Intent intent = getIntent();
        // Hex id of the controller. It also prefixes the fourteen name rows kept in ControlDbFun.
        final String devId = intent.getStringExtra("devId");
        // The position extra selects which entry of cfg.MasterStatus the senders and the online
        // check read.
        master = cfg.getDevById(devId, intent.getIntExtra("pos", 0));
        cfg.Masterindex = intent.getIntExtra("pos", 0);
        // Fixed default registration password. It stays in use until a login, re-login or
        // password-error dialog replaces cfg.userpsw.
        cfg.userpsw = "123456".getBytes();
        cfg.newPassword = "123456";
        ConId = StrTools.hexStringToBytes(devId);
        cfg.TempuserId =ConId;
        Log.d("位置第", intent.getIntExtra("pos", 0) + "个" + devId);
        SharedPreferences usersp = getSharedPreferences("ControlUser", Context.MODE_PRIVATE);
        // Prefilling needs both stores to hold a value. With only one of them, the empty dialog in
        // the else branch is shown.
        final String sName =usersp.getString("username", null);
        ConfigDao dao=new ConfigDao(conMain.this);
        final String strPass = dao.getCfgByKey(master.getId(0));
        // Both branches build the same dialog. The prefilled one leaves cfg.userpsw at the default
        // and sends only FreamUsername and FreamUserPsw to the credential check, while the empty
        // branch also makes the typed password the registration password.
        if(sName!=null&&strPass!=null) {
            LinearLayout frame= (LinearLayout) getLayoutInflater().inflate(R.layout.frameuserpswinput,null);
            PswUsenameDialog=new AlertDialog.Builder(conMain.this).create();
            regpsw=(EditText) frame.findViewById(R.id.Checkpsw);
            reguser= (EditText) frame.findViewById(R.id.checkUser);
            regpswwaar = (TextView) frame.findViewById(R.id.regpswwaar);
            cancle = (Button) frame.findViewById(R.id.checkcancel);
            sureok = (Button) frame.findViewById(R.id.checksubit);
            regpsw.setText(strPass);
            reguser.setText(sName);
            regpsw.setFocusable(true);
            PswUsenameDialog.setCancelable(false);

            // The content is replaced after show(), because an AlertDialog installs its own
            // content while showing and would overwrite an earlier setContentView.
            PswUsenameDialog.show();
            PswUsenameDialog.getWindow().setContentView(frame);
            // Clearing FLAG_ALT_FOCUSABLE_IM lets the EditTexts inside the custom content bring up
            // the soft keyboard.
            PswUsenameDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            PswUsenameDialog.getWindow().setWindowAnimations(R.style.dialog);

            sureok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    regpswwaar.setText("");
                    String psw = regpsw.getText().toString();
                    String username = reguser.getText().toString();
                    // The username must be non-empty and the password exactly 6 or 8 characters.
                    // For example, a 7-character password shows the red warning and nothing is
                    // sent.
                    if (username.length()==0|| (psw.length() != 6 && psw.length() != 8)) {
                        regpswwaar.setText("密码或者账号输入错误");
                        regpswwaar.setTextColor(getResources().getColor(R.color.red));
                        return;
                    }

                    cfg.FreamUserPsw = psw.getBytes();
                    cfg.FreamUsername = username.getBytes();
                    cfg.SetpswtimeOut = 0;
                    cfg.SetPswOK = false;
                    cfg.pswerror=false;
                    cfg.isLogin=false;
                    // The reply flag is cleared before the checker starts, so a true left from an
                    // earlier check cannot produce an instant PswnameCheckok.
                    cfg.AppCheckUserPswFlag = false;
                    new DevCheckAppUserPsw().start();
                    regpswwaar.setText("正在登录...");
                    regpswwaar.setTextColor(getResources().getColor(R.color.contents_text));
                }
            });

            cancle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing the dialog leaves the activity; Dev_Num is reset and any pending
                    // password retry is removed.
                    conMain.this.finish();
                    cfg.Dev_Num=0;
                    handler.removeCallbacks(SendPasswordThread);

                }
            });
        }
        else {
            LinearLayout frame= (LinearLayout) getLayoutInflater().inflate(R.layout.frameuserpswinput,null);
            PswUsenameDialog=new AlertDialog.Builder(conMain.this).create();
            regpsw=(EditText) frame.findViewById(R.id.Checkpsw);
            reguser= (EditText) frame.findViewById(R.id.checkUser);
            regpswwaar = (TextView) frame.findViewById(R.id.regpswwaar);
            cancle = (Button) frame.findViewById(R.id.checkcancel);
            sureok = (Button) frame.findViewById(R.id.checksubit);

            regpsw.setFocusable(true);

            PswUsenameDialog.setCancelable(false);
            PswUsenameDialog.show();
            PswUsenameDialog.getWindow().setContentView(frame);
            PswUsenameDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            PswUsenameDialog.getWindow().setWindowAnimations(R.style.dialog);
            sureok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    regpswwaar.setText("");
                    String psw = regpsw.getText().toString();
                    String username = reguser.getText().toString();
                    // Same input rule as the prefilled branch: non-empty username and a 6- or
                    // 8-character password.
                    if (username.length()==0|| (psw.length() != 6 && psw.length() != 8)) {
                        regpswwaar.setText("密码或者账号输入错误");
                        regpswwaar.setTextColor(getResources().getColor(R.color.red));
                        return;
                    }

                    // Unlike the prefilled branch, the typed password here also becomes
                    // cfg.userpsw and is used by every later UDP request.
                    cfg.newPassword = psw;
                    cfg.userpsw = cfg.newPassword.getBytes();
                    cfg.FreamUserPsw = psw.getBytes();
                    cfg.FreamUsername = username.getBytes();
                    cfg.SetpswtimeOut = 0;
                    cfg.SetPswOK = false;
                    cfg.pswerror=false;
                    cfg.isLogin=false;
                    cfg.AppCheckUserPswFlag = false;
                    new DevCheckAppUserPsw().start();
                    regpswwaar.setText("正在登录...");
                    regpswwaar.setTextColor(getResources().getColor(R.color.contents_text));
                }
            });

            cancle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    conMain.this.finish();
                    cfg.Dev_Num=0;
                    handler.removeCallbacks(SendPasswordThread);

                }
            });
        }



        // Loads or creates the fourteen name rows, whose ids are devId followed by 0–13. An
        // existing row supplies its name and its phone number, so the last row found sets
        // cfg.DevPhoneNum. A missing row gets a default name and is inserted.
        ControlDbFun Condbfun = new ControlDbFun(conMain.this);
        for(int i=0;i<14;i++) {
            contolrDev.ContolrDevId=devId+String.valueOf(i);
            contolrDev.SetDevId(devId+String.valueOf(i));
            // ConDevquery returning 1 means the row exists and has been copied into contolrDev.
            if (Condbfun.ConDevquery(contolrDev)==1) {
                cfg.switchname[i]=contolrDev.ContolrDevname;
                cfg.DevPhoneNum=contolrDev.Contolrphonenum;
            } else {
                // Default names: rows 0–5 become "输出"+i and rows 6–13 become "输入"+(i-5). Example:
                // i=0 gives 输出0, i=6 gives 输入1 and i=13 gives 输入8.
                if (i>5)
                    cfg.switchname[i] = "输入" + (i-5);
                else
                    cfg.switchname[i] = "输出" + i;
                // contolrDev is reused, so a phone number read from an earlier row is also written
                // into each newly inserted row.
                contolrDev.ContolrDevname=cfg.switchname[i];
                Condbfun.ConDevinsert(contolrDev);
            }
        }
        tx1.setText(cfg.switchname[0]);
        tx2.setText(cfg.switchname[1]);
        tx3.setText(cfg.switchname[2]);
        tx4.setText(cfg.switchname[3]);
        tx5.setText(cfg.switchname[4]);
        tx6.setText(cfg.switchname[5]);

        iptx1.setText(cfg.switchname[6]);
        iptx2.setText(cfg.switchname[7]);
        iptx3.setText(cfg.switchname[8]);
        iptx4.setText(cfg.switchname[9]);
        iptx5.setText(cfg.switchname[10]);
        iptx6.setText(cfg.switchname[11]);
        iptx7.setText(cfg.switchname[12]);
        iptx8.setText(cfg.switchname[13]);
        // Taps go to onClick and long taps to onLongClick; both switch on the view id.
        ivDate.setOnClickListener(this);
        tv_date.setOnClickListener(this);
        sw1.setOnClickListener(this);
        sw2.setOnClickListener(this);
        sw3.setOnClickListener(this);
        sw4.setOnClickListener(this);
        sw5.setOnClickListener(this);
        sw6.setOnClickListener(this);
        wifibutton.setOnClickListener(this);
        smsbutton.setOnClickListener(this);
        sendsms.setOnClickListener(this);
        tx1.setOnLongClickListener(this);
        tx2.setOnLongClickListener(this);
        tx3.setOnLongClickListener(this);
        tx4.setOnLongClickListener(this);
        tx5.setOnLongClickListener(this);
        tx6.setOnLongClickListener(this);
        iptx1.setOnLongClickListener(this);
        iptx2.setOnLongClickListener(this);
        iptx3.setOnLongClickListener(this);
        iptx4.setOnLongClickListener(this);
        iptx5.setOnLongClickListener(this);
        iptx6.setOnLongClickListener(this);
        iptx7.setOnLongClickListener(this);
        iptx8.setOnLongClickListener(this);
        // In SMS mode the checkboxes only choose which outputs one text message will cover. Each
        // one writes SmsOutputStauts[i][0]; the target on/off for the same output is [i][1], which
        // the switch taps set.
        cb1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    cfg.SmsOutputStauts[0][0]=1;
                }
                else
                {
                    cfg.SmsOutputStauts[0][0]=0;
                }
            }
        });
        cb2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    cfg.SmsOutputStauts[1][0]=1;
                }
                else
                {
                    cfg.SmsOutputStauts[1][0]=0;
                }
            }
        });
        cb3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    cfg.SmsOutputStauts[2][0]=1;
                }
                else
                {
                    cfg.SmsOutputStauts[2][0]=0;
                }
            }
        });
        cb4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    cfg.SmsOutputStauts[3][0]=1;
                }
                else
                {
                    cfg.SmsOutputStauts[3][0]=0;
                }
            }
        });
        cb5.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    cfg.SmsOutputStauts[4][0]=1;
                }
                else
                {
                    cfg.SmsOutputStauts[4][0]=0;
                }
            }
        });
        cb6.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    cfg.SmsOutputStauts[5][0]=1;
                }
                else
                {
                    cfg.SmsOutputStauts[5][0]=0;
                }

            }
        });
        // The screen counts as logged out until ConloginSucced. onResume, which runs right after
        // onCreate, starts the registration loop.
        cfg.ConLoginServiceOk = false;
        conMainStop=false;
    }

    /**
     * Shows the first cfg.Userinfocnt names from devicePar.usernamedisplay as a single-choice
     * list. With zero users the list is empty and the title says there is nothing to delete.
     */
    public void UserDisplay() {
        AlertDialog.Builder builder = new AlertDialog.Builder(conMain.this);
        // -1 means no row is preselected. Pressing delete does nothing until the user picks a row.
        mSingleChoiceID = -1;
        final String names[] = new String[cfg.Userinfocnt];
        for (int i = 0; i < cfg.Userinfocnt; i++)
            names[i] = devicePar.usernamedisplay[i];
        if (cfg.Userinfocnt != 0)
            builder.setTitle("选择需要删除的用户");
        else
            builder.setTitle("没有用户可删除");
        builder.setSingleChoiceItems(names, mSingleChoiceID, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialg, int which) {
                mSingleChoiceID = which;

            }
        });
        builder.setPositiveButton("删除", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // The chosen row index goes to the device as a byte, e.g. the third name gives 2.
                // The reply flag is cleared before DelAppUserPsw starts waiting on it.
                if (mSingleChoiceID >= 0) {
                    cfg.AppDELUserPswFlag = false;
                    cfg.AppDELUserPswIndex = (byte) (mSingleChoiceID);
                    new DelAppUserPsw().start();
                }
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });

        builder.create().show();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Raising the stop flags ends the network and SMS refresh loops on their next check.
        // Removing the runnables stops the registration and heartbeat reposts.
        conMainStop=true;
        SMsconMainStop=true;
        cfg.ConHeartStop=true;
        handler.removeCallbacks(SendRegThread);
        handler.removeCallbacks(SendheartThread);
        // Receivers are registered only when switching to SMS mode, and only that mode leaves
        // SenddatForNet false. Unregistering a receiver that was never registered throws
        // IllegalArgumentException.
        if (!cfg.SenddatForNet){
            unregisterReceiver(messageReceiver);
            unregisterReceiver(sendStatusReceiver);
        }
        Log.i(TAG, "onDestroy");

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Pending runnables are cancelled and the login flags cleared, so returning from another
        // screen always restarts registration cleanly. In SMS mode no registration is posted.
        handler.removeCallbacks(SendRegThread);
        handler.removeCallbacks(SendheartThread);
        conMainStop=false;
        cfg.isLogin=false;
        cfg.ConLoginServiceOk=false;
        cfg.pswerror=false;
        if (cfg.SenddatForNet){
            cfg.isLogin=false;
            handler.post(SendRegThread);
        }
        cfg.ConHeartStop=false;
        Log.i(TAG, "onResume");
    }

    /**
     * Back stops all three runnables, sends one brokeThread packet to the device, and finishes.
     * Returning true consumes the key so the default handling does not also run.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            handler.removeCallbacks(SendPasswordThread);
            handler.removeCallbacks(SendRegThread);
            handler.removeCallbacks(SendheartThread);
            new brokeThread().start();
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.smscontorl:
                // The guard keeps the receivers from being registered twice. Network registration
                // and heartbeat stop first.
                if (cfg.SenddatForNet){
                    cfg.isLogin=false;
                    handler.removeCallbacks(SendRegThread);
                    handler.removeCallbacks(SendheartThread);
                    // A number shorter than 11 characters keeps network mode, though registration
                    // and heartbeat have already been stopped above.
                    if(cfg.DevPhoneNum==null){
                        Toast.makeText(this, "设备短信号码未设置", Toast.LENGTH_LONG).show();
                        break;
                    }
                    if(cfg.DevPhoneNum.length()<11){
                        Toast.makeText(this, "请在设置里检查设备短信号码的正确性", Toast.LENGTH_LONG).show();
                        break;
                    }
                    // Two receivers: SendStatusReceiver reports the result of each sendSMS, and
                    // MessageReceiver parses replies from the device's number.
                    sendFilter = new IntentFilter();
                    sendFilter.addAction("SENT_SMS_ACTION");
                    sendStatusReceiver = new SendStatusReceiver();
                    registerReceiver(sendStatusReceiver, sendFilter);
                    receiveFilter = new IntentFilter();
                    receiveFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
                    // Priority 100 places MessageReceiver ahead of lower-priority SMS_RECEIVED
                    // receivers, which its abortBroadcast then shuts out.
                    receiveFilter.setPriority(100);
                    messageReceiver = new MessageReceiver();
                    registerReceiver(messageReceiver, receiveFilter);
                    // Raising conMainStop ends the network refresh thread, and clearing
                    // SMsconMainStop lets the SMS refresh thread run its one-second redraw.
                    conMainStop=true;
                    SMsconMainStop =false;
                    new IsMasterOnlineSMSThread().start();
                    cfg.SenddatForNet=false;
                    smsbutton.setBackgroundColor(Color.parseColor("#00bfff"));
                    wifibutton.setBackgroundColor(Color.parseColor("#a9a9a9"));
                    sendsms.setVisibility(View.VISIBLE);
                    cb1.setVisibility(View.VISIBLE);
                    cb2.setVisibility(View.VISIBLE);
                    cb3.setVisibility(View.VISIBLE);
                    cb4.setVisibility(View.VISIBLE);
                    cb5.setVisibility(View.VISIBLE);
                    cb6.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.wificontorl:
                // Returning to network mode stops the SMS refresh thread, clears login flags and
                // restarts registration, then hides the SMS controls.
                if(!cfg.SenddatForNet){
                    SMsconMainStop =true;
                    conMainStop=false;
                    cfg.ConLoginServiceOk=false;
                    cfg.isLogin=false;
                    cfg.pswerror=false;
                    handler.post(SendRegThread);
                    cfg.SenddatForNet=true;
                    smsbutton.setBackgroundColor(Color.parseColor("#a9a9a9"));
                    wifibutton.setBackgroundColor(Color.parseColor("#00bfff"));
                    sendsms.setVisibility(View.GONE);
                    cb1.setVisibility(View.GONE);
                    cb2.setVisibility(View.GONE);
                    cb3.setVisibility(View.GONE);
                    cb4.setVisibility(View.GONE);
                    cb5.setVisibility(View.GONE);
                    cb6.setVisibility(View.GONE);
                }
                break;

            case R.id.sendsms:
                checkedSwitch=false;
                // Twelve bytes, two per output: byte 2i is the checkbox selection and byte 2i+1
                // the target state. Example: cb1 checked and sw1 toggled on gives b[0]=1, b[1]=1.
                byte[] b=new byte[12];
                for(int i=0;i<6;i++){
                    if(cfg.SmsOutputStauts[i][0]==1){
                        checkedSwitch=true;
                    }
                    b[2*i]=cfg.SmsOutputStauts[i][0];
                    b[2*i+1]=cfg.SmsOutputStauts[i][1];
                }
                // Nothing is sent unless at least one checkbox is ticked.
                if(!checkedSwitch){
                    Toast.makeText(conMain.this,"请勾选需要控制的端口！！",Toast.LENGTH_SHORT).show();
                    break;
                }

                // Passes 163 as the command argument and 23 (12 payload bytes plus 11) as the
                // length argument.
                String codeMsg= Smsprotocol.SmsEnCode(ConId,163, b,b.length+11);
                // Without SEND_SMS permission the app asks for it and skips this send, so the user
                // must tap again after granting.
                if (ContextCompat.checkSelfPermission(conMain.this, Manifest.permission.SEND_SMS)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(conMain.this,new String[]{Manifest.permission.SEND_SMS},1);
                    Toast.makeText(conMain.this,"未开启发送短信权限",Toast.LENGTH_SHORT).show();
                }
                else{
                    if (validate(cfg.DevPhoneNum,codeMsg)){
                        sendSMS(cfg.DevPhoneNum,codeMsg);
                    }
                }
                break;
            case R.id.tv_date:
                new brokeThread().start();
                finish();
                break;
            case R.id.iv_date:
                // UserMode 0 (plain user) cannot open the settings popup.
                if (cfg.UserMode==0){
                    break;
                }
                // A second tap on the icon while the popup is open closes it and reverses the
                // animation.
                if (!ShowUtils.isPopupWindowShowing()) {
                    AnimationUtils.startModeSelectAnimation(ivDate, true);
                    ShowUtils.showPopupWindow(this, ivDate, 200, 350, dateList, new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent,
                                                View view, int position, long id) {
                            ShowUtils.updatePopupWindow(position);

                            AnimationUtils.startModeSelectAnimation(ivDate, false);
                            ShowUtils.popupWindowDismiss();
                            // Position 0 opens the controller settings. In network mode ReadsetOK
                            // is posted at once; it is handled only after this click returns, when
                            // mProgressDialog below already exists, so its dismiss succeeds.
                            if (position == 0) {
                                if (cfg.SenddatForNet){
                                    Message message = new Message();
                                    message.what = ReadsetOK;
                                    handler.sendMessage(message);
                                }
                                else {
                                    // In SMS mode smsReadSet is started to wait for
                                    // cfg.SmsConReadset before the request goes out. The request
                                    // uses command 165 with a one-byte zero payload and length 12.
                                    byte b[]=new byte[1];
                                    cfg.cancle=false;
                                    cfg.SmsConReadset=false;
                                    new smsReadSet().start();
                                    b[0]=0;
                                    String Msg = Smsprotocol.SmsEnCode(ConId,165, b,b.length+11);
                                    if (ContextCompat.checkSelfPermission(conMain.this, Manifest.permission.SEND_SMS)
                                            != PackageManager.PERMISSION_GRANTED) {
                                        ActivityCompat.requestPermissions(conMain.this,new String[]{Manifest.permission.SEND_SMS},1);
                                        Toast.makeText(conMain.this,"未开启发送短信权限",Toast.LENGTH_SHORT).show();
                                        // A missing permission returns before the progress dialog
                                        // is built, while smsReadSet is already waiting.
                                        return;

                                    }
                                    if(validate(cfg.DevPhoneNum,Msg)){
                                        sendSMS(cfg.DevPhoneNum,Msg);
                                    }
                                }

                                mProgressDialog = new ProgressDialog(conMain.this);
                                mProgressDialog.setMessage("加载数据中...");
                                mProgressDialog.setCanceledOnTouchOutside(false);
                                mProgressDialog.setButton(DialogInterface.BUTTON_POSITIVE,"取消...", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Setting cfg.cancle ends the smsReadSet and ReadSet loops
                                        // on their next check, without a timeout message.
                                        cfg.cancle=true;
                                        mProgressDialog.dismiss();
                                    }
                                });
                                mProgressDialog.show();
                                mProgressDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
                            }
                            if (position == 1) {
                                final EditText et=new EditText(conMain.this);
                                et.setText(cfg.DevPhoneNum);
                                et.setInputType(InputType.TYPE_CLASS_PHONE);
                                new AlertDialog.Builder(conMain.this).setTitle("短信号码").setView(et)
                                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                String input=et.getText().toString();
                                                // Empty input is only toasted and nothing is stored.
                                                if(input.equals("")){
                                                    Toast.makeText(getApplicationContext(), "内容不能为空！"+input, Toast.LENGTH_LONG).show();
                                                }else{
                                                    // A length other than 11 only warns; the number is
                                                    // still stored and saved.
                                                    if(input.length()!=11){
                                                        Toast.makeText(getApplicationContext(), "号码长度错误！"+input, Toast.LENGTH_LONG).show();
                                                    }
                                                    cfg.DevPhoneNum=input;
                                                    ControlDbFun Condbfun = new ControlDbFun(conMain.this);
                                                    // The number is saved on row 13, the last row
                                                    // onCreate reads, so it ends up as cfg.DevPhoneNum
                                                    // next time.
                                                    contolrDev.ContolrDevId=master.getId(0)+13;//onCreate读最后一行的号码
                                                    contolrDev.ContolrDevname=cfg.switchname[13];
                                                    contolrDev.Contolrphonenum=cfg.DevPhoneNum;
                                                    Condbfun.ConDevupdate(contolrDev);

                                                }

                                            }
                                        }).setNegativeButton("取消", null).show();

                            }
                            if (position == 2) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(conMain.this);
                                builder.setTitle("");
                                LayoutInflater inflater = LayoutInflater.from(conMain.this);
                                final View layout = inflater.inflate(R.layout.imagexycode, null);
                                builder.setView(layout);
                                ImageView imageView = (ImageView) layout.findViewById(R.id.iv_qr_image);
                                try {
                                    // The QR code encodes master.getoldId(0) at 450 pixels. A
                                    // blank id shows a toast and an empty image view.
                                    String text = master.getoldId(0);
                                    if (text == null || text.trim().length() <= 0) {
                                        Toast.makeText(conMain.this, "Text can not be empty", Toast.LENGTH_SHORT).show();
                                    } else {
                                        Bitmap qrCodeBitmap = EncodingHandler.createQRCode(text, 450);
                                        imageView.setImageBitmap(qrCodeBitmap);
                                    }
                                } catch (WriterException e) {
                                    e.printStackTrace();
                                }
                                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int Index) {

                                    }
                                });
                                AlertDialog dialog1 = builder.create();
                                dialog1.setCanceledOnTouchOutside(false);
                                dialog1.show();
                                dialog1.getWindow().setWindowAnimations(R.style.dialog);
                            }
                            if (position == 3) {
                                builder = new AlertDialog.Builder(conMain.this);
                                builder.setTitle("");
                                LayoutInflater inflater1 = LayoutInflater.from(conMain.this);
                                final View layout2 = inflater1.inflate(R.layout.setpsw, null);
                                builder.setView(layout2);
                                oldpsw = (EditText) layout2.findViewById(R.id.oldpsw);
                                newpsw = (EditText) layout2.findViewById(R.id.newpsw);
                                confirmpsw = (EditText) layout2.findViewById(R.id.confirmpsw);
                                pswwaar = (TextView) layout2.findViewById(R.id.pswwaar);
                                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int Index) {
                                        pswwaar.setText("");
                                        Field field;
                                        String oldpswS = oldpsw.getText().toString();
                                        String newpswS = newpsw.getText().toString();
                                        String confirmpswS = confirmpsw.getText().toString();
                                        SharedPreferences pre = getSharedPreferences("FrameUser", Context.MODE_PRIVATE);
                                        ConfigDao dao=new ConfigDao(conMain.this);
                                        // The old password is checked against the one ConfigDao
                                        // saved at the last successful login.
                                        String ControlerPsw = dao.getCfgByKey(master.getId(0));
                                        // Checks run in order and the first failure is shown. Old
                                        // and new passwords must be exactly 8 characters, the
                                        // confirmation must equal the new one, and the old one
                                        // must match the stored value.
                                        if (oldpswS.length() != 8) {
                                            pswwaar.setText("原始密码长度错误");
                                            try {
                                                field = dialog.getClass().getSuperclass().getDeclaredField(
                                                        "mShowing");
                                                field.setAccessible(true);
                                                // 将mShowing变量设为false，表示对话框已关闭
                                                field.set(dialog, false);
                                            } catch (Exception e) {
                                                Log.e(e.getMessage(), null);
                                                e.printStackTrace();
                                            }
                                            return;
                                        }
                                        if (newpswS.length() != 8) {
                                            pswwaar.setText("新密码长度错误");
                                            try {
                                                field = dialog.getClass().getSuperclass().getDeclaredField(
                                                        "mShowing");
                                                field.setAccessible(true);
                                                // 将mShowing变量设为false，表示对话框已关闭
                                                field.set(dialog, false);
                                            } catch (Exception e) {
                                                Log.e(e.getMessage(), null);
                                                e.printStackTrace();
                                            }
                                            return;
                                        }
                                        if (!newpswS.equals(confirmpswS)) {
                                            pswwaar.setText("两次输入的密码不一样");
                                            try {
                                                field = dialog.getClass().getSuperclass().getDeclaredField(
                                                        "mShowing");
                                                field.setAccessible(true);
                                                // 将mShowing变量设为false，表示对话框已关闭
                                                field.set(dialog, false);
                                            } catch (Exception e) {
                                                Log.e(e.getMessage(), null);
                                                e.printStackTrace();
                                            }
                                            return;
                                        }
                                        if (!oldpswS.equals(ControlerPsw)) {
                                            pswwaar.setText("原密码错误");
                                            try {
                                                field = dialog.getClass().getSuperclass().getDeclaredField(
                                                        "mShowing");
                                                field.setAccessible(true);
                                                // 将mShowing变量设为false，表示对话框已关闭
                                                field.set(dialog, false);
                                            } catch (Exception e) {
                                                Log.e(e.getMessage(), null);
                                                e.printStackTrace();
                                            }
                                            return;
                                        }
                                        // cfg.newPassword is what PasswordThread sends.
                                        // cfg.userpsw stays unchanged until the setpswok dialog
                                        // collects the password again.
                                        cfg.newPassword = newpswS;
                                        cfg.SetpswtimeOut = 0;
                                        cfg.SetPswOK = false;
                                        // Starts the 10 s retry runnable. The dialog closes after
                                        // this click; success shows up later as the setpswok
                                        // dialog, failure as setpswfaild.
                                        handler.post(SendPasswordThread);
                                        pswwaar.setText("正在修改密码...");
                                        pswwaar.setTextColor(getResources().getColor(R.color.chartreuse));
                                        try {
                                            Field field1 = dialog.getClass().getSuperclass().getDeclaredField(
                                                    "mShowing");
                                            field1.setAccessible(true);
                                            field1.set(dialog, true);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // Cancelling removes any pending retry of the change
                                        // request.
                                        handler.removeCallbacks(SendPasswordThread);
                                        Field field;
                                        try {
                                            field = dialog.getClass().getSuperclass().getDeclaredField(
                                                    "mShowing");
                                            field.setAccessible(true);
                                            field.set(dialog, true);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                                AlertDialog dialog1 = builder.create();
                                dialog1.setCanceledOnTouchOutside(false);
                                dialog1.show();
                                dialog1.getWindow().setWindowAnimations(R.style.dialog);
                            }
                            if (position == 4) {
                                LinearLayout frame = (LinearLayout) getLayoutInflater().inflate(R.layout.frameuserpswinput, null);
                                ADDPswUsenameDialog = new AlertDialog.Builder(conMain.this).create();
                                TextView title = (TextView) frame.findViewById(R.id.logintitle);
                                title.setText("添加新用户");
                                AddPsw = (EditText) frame.findViewById(R.id.Checkpsw);
                                Adduser = (EditText) frame.findViewById(R.id.checkUser);
                                Addpswwaar = (TextView) frame.findViewById(R.id.regpswwaar);
                                Button addCancel = (Button) frame.findViewById(R.id.checkcancel);
                                Button addSubmit = (Button) frame.findViewById(R.id.checksubit);
                                AddPsw.setFocusable(true);
                                ADDPswUsenameDialog .setCancelable(false);
                                ADDPswUsenameDialog .show();
                                ADDPswUsenameDialog .getWindow().setContentView(frame);
                                ADDPswUsenameDialog .getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                                ADDPswUsenameDialog .getWindow().setWindowAnimations(R.style.dialog);
                                addSubmit.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Addpswwaar.setText("");
                                        String psw = AddPsw.getText().toString();
                                        String username = Adduser.getText().toString();
                                        // The new user's name must be 11 characters and the
                                        // password 6. For example, a 10-digit name is rejected in
                                        // red and nothing is sent.
                                        if (username.length() != 11 || psw.length() != 6) {

                                            Addpswwaar.setText("电话11位,密码6位");
                                            Addpswwaar.setTextColor(getResources().getColor(R.color.red));
                                            return;
                                        }

                                        // AddAppUserPsw waits on AppADDUserPswFlag, so it is
                                        // cleared first. The new credentials stay in cfg for the
                                        // encoder.
                                        cfg.ADDFreamUserPsw = psw.getBytes();
                                        cfg.ADDFreamUsername = username.getBytes();
                                        cfg.AppADDUserPswFlag = false;
                                        new AddAppUserPsw().start();
                                        Addpswwaar.setText("正在添加...");
                                        Addpswwaar.setTextColor(getResources().getColor(R.color.contents_text));
                                    }
                                });

                                addCancel.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        ADDPswUsenameDialog.dismiss();

                                    }
                                });


                            } else if (position == 5) {
                                // GetUserinfo is cleared so ReadAppUserPsw waits for a fresh user
                                // list rather than reusing an old one.
                                cfg.GetUserinfo = false;
                                new ReadAppUserPsw().start();

                            }else if (position == 6) {
                                keyClassinfo();
                            }else if (position == 7) {
                                conMain.this.startActivity(new Intent(conMain.this, getconimg.class));
                            }
                        }
                    });

                } else {

                    AnimationUtils.startModeSelectAnimation(ivDate, false);
                    ShowUtils.popupWindowDismiss();
                }
                break;
            case R.id.sw1:
                // A tap flips [0][0] locally and redraws the icon at once, before the device
                // answers. It mirrors the new target into SmsOutputStauts[0][1] for SMS mode, and
                // sets OutPutIndex 1-based (sw1 gives 1).
                if (cfg.OutputStauts[0][0] == 1) {
                    cfg.OutputStauts[0][0] = 0;
                    cfg.SmsOutputStauts[0][1]=0;
                    if (cfg.OutputStauts[0][1] == 0)
                        sw1.setImageResource(R.drawable.conoff);
                    else
                        sw1.setImageResource(R.drawable.unconoff);
                } else {
                    cfg.OutputStauts[0][0] = 1;
                    cfg.SmsOutputStauts[0][1]=1;
                    if (cfg.OutputStauts[0][1] == 0)
                        sw1.setImageResource(R.drawable.conon);
                    else
                        sw1.setImageResource(R.drawable.unconon);
                }
                cfg.OutPutIndex = 1;
                // ConTurnonoff is cleared before Switchonoff starts, so its loop runs until the
                // flag is set again or its single send is spent.
                cfg.ConTurnonoff=false;
                new Switchonoff().start();
                Log.d(TAG, "sw1");
                break;
            case R.id.sw2:
                // Same toggle as sw1 for row 1 with OutPutIndex 2.
                if (cfg.OutputStauts[1][0] == 1) {
                    cfg.OutputStauts[1][0] = 0;
                    cfg.SmsOutputStauts[1][1]=0;
                    if (cfg.OutputStauts[1][1] == 0)
                        sw2.setImageResource(R.drawable.conoff);
                    else
                        sw2.setImageResource(R.drawable.unconoff);
                } else {
                    cfg.OutputStauts[1][0] = 1;
                    cfg.SmsOutputStauts[1][1] =1;
                    if (cfg.OutputStauts[1][1]== 0)
                        sw2.setImageResource(R.drawable.conon);
                    else
                        sw2.setImageResource(R.drawable.unconon);
                }
                cfg.OutPutIndex = 2;
                cfg.ConTurnonoff=false;
                Log.d(TAG, "sw2");
                new Switchonoff().start();
                break;
            case R.id.sw3:
                // Same toggle for row 2 with OutPutIndex 3.
                if (cfg.OutputStauts[2][0] == 1) {
                    cfg.OutputStauts[2][0] = 0;
                    cfg.SmsOutputStauts[2][1]=0;
                    if (cfg.OutputStauts[2][1] == 0)
                        sw3.setImageResource(R.drawable.conoff);
                    else
                        sw3.setImageResource(R.drawable.unconoff);
                } else {
                    cfg.OutputStauts[2][0] = 1;
                    cfg.SmsOutputStauts[2][1]=1;
                    if (cfg.OutputStauts[2][1] == 0)
                        sw3.setImageResource(R.drawable.conon);
                    else
                        sw3.setImageResource(R.drawable.unconon);
                }
                cfg.OutPutIndex = 3;
                cfg.ConTurnonoff=false;
                Log.d(TAG, "sw3");
                new Switchonoff().start();
                break;
            case R.id.sw4:
                // Same toggle for row 3 with OutPutIndex 4.
                if (cfg.OutputStauts[3][0] == 1) {
                    cfg.OutputStauts[3][0] = 0;
                    cfg.SmsOutputStauts[3][1]=0;
                    if (cfg.OutputStauts[3][1] == 0)
                        sw4.setImageResource(R.drawable.conoff);
                    else
                        sw4.setImageResource(R.drawable.unconoff);
                } else {
                    cfg.OutputStauts[3][0] = 1;
                    cfg.SmsOutputStauts[3][1]=1;
                    if (cfg.OutputStauts[3][1] == 0)
                        sw4.setImageResource(R.drawable.conon);
                    else
                        sw4.setImageResource(R.drawable.unconon);
                }
                cfg.OutPutIndex = 4;
                cfg.ConTurnonoff=false;
                Log.d(TAG, "sw4");
                new Switchonoff().start();
                break;
            case R.id.sw5:
                // Same toggle for row 4 with OutPutIndex 5.
                if (cfg.OutputStauts[4][0] == 1) {
                    cfg.OutputStauts[4][0] = 0;
                    cfg.SmsOutputStauts[4][1]=0;
                    if (cfg.OutputStauts[4][1] == 0)
                        sw5.setImageResource(R.drawable.conoff);
                    else
                        sw5.setImageResource(R.drawable.unconoff);
                } else {
                    cfg.OutputStauts[4][0] = 1;
                    cfg.SmsOutputStauts[4][1]=1;
                    if (cfg.OutputStauts[4][1] == 0)
                        sw5.setImageResource(R.drawable.conon);
                    else
                        sw5.setImageResource(R.drawable.unconon);
                }
                cfg.OutPutIndex = 5;
                cfg.ConTurnonoff=false;
                Log.d(TAG, "sw5");
                new Switchonoff().start();
                break;
            case R.id.sw6:
                // Same toggle for row 5 with OutPutIndex 6.
                if (cfg.OutputStauts[5][0] == 1) {
                    cfg.OutputStauts[5][0] = 0;
                    cfg.SmsOutputStauts[5][1]=0;
                    if (cfg.OutputStauts[5][1] == 0)
                        sw6.setImageResource(R.drawable.conoff);
                    else
                        sw6.setImageResource(R.drawable.unconoff);
                } else {
                    cfg.OutputStauts[5][0] = 1;
                    cfg.SmsOutputStauts[5][1]=1;
                    if (cfg.OutputStauts[5][1] == 0)
                        sw6.setImageResource(R.drawable.conon);
                    else
                        sw6.setImageResource(R.drawable.unconon);
                }
                cfg.OutPutIndex = 6;
                cfg.ConTurnonoff=false;
                new Switchonoff().start();
                Log.d(TAG, "sw6");
                break;
        }

    }

    /**
     * Builder used by popup position 3. onLongClick declares a local with the same name, which
     * hides this field there.
     */
    AlertDialog.Builder builder;
    /**
     * All fourteen labels share one rename dialog. The view id picks switchNameIndex and the
     * title; the method always returns true, so a long click never also fires as a click.
     */
    public boolean onLongClick(View v) {
        switch (v.getId()) {
            case R.id.tx1:
            case R.id.tx2:
            case R.id.tx3:
            case R.id.tx4:
            case R.id.tx5:
            case R.id.tx6:
            case R.id.iptx1:
            case R.id.iptx2:
            case R.id.iptx3:
            case R.id.iptx4:
            case R.id.iptx5:
            case R.id.iptx6:
            case R.id.iptx7:
            case R.id.iptx8:
                AlertDialog.Builder builder = new AlertDialog.Builder(conMain.this);
                if (v.getId() == R.id.tx1) {
                    switchNameIndex = 0;
                    builder.setTitle("修改" + tx1.getText() + "名称");
                }
                if (v.getId() == R.id.tx2) {
                    switchNameIndex = 1;
                    builder.setTitle("修改" + tx2.getText() + "名称");
                }
                if (v.getId() == R.id.tx3) {
                    switchNameIndex = 2;
                    builder.setTitle("修改" + tx3.getText() + "名称");
                }
                if (v.getId() == R.id.tx4) {
                    switchNameIndex = 3;
                    builder.setTitle("修改" + tx4.getText() + "名称");
                }
                if (v.getId() == R.id.tx5) {
                    switchNameIndex = 4;
                    builder.setTitle("修改" + tx5.getText() + "名称");
                }
                if (v.getId() == R.id.tx6) {
                    switchNameIndex = 5;
                    builder.setTitle("修改" + tx6.getText() + "名称");
                }

                if (v.getId() == R.id.iptx1) {
                    switchNameIndex = 6;
                    builder.setTitle("修改" + iptx1.getText() + "名称");
                }
                if (v.getId() == R.id.iptx2) {
                    switchNameIndex = 7;
                    builder.setTitle("修改" + iptx2.getText() + "名称");
                }
                if (v.getId() == R.id.iptx3) {
                    switchNameIndex = 8;
                    builder.setTitle("修改" + iptx3.getText() + "名称");
                }
                if (v.getId() == R.id.iptx4) {
                    switchNameIndex = 9;
                    builder.setTitle("修改" + iptx4.getText() + "名称");
                }
                if (v.getId() == R.id.iptx5) {
                    switchNameIndex = 10;
                    builder.setTitle("修改" + iptx5.getText() + "名称");
                }
                if (v.getId() == R.id.iptx6) {
                    switchNameIndex = 11;
                    builder.setTitle("修改" + iptx6.getText() + "名称");
                }
                if (v.getId() == R.id.iptx7) {
                    switchNameIndex = 12;
                    builder.setTitle("修改" + iptx7.getText() + "名称");
                }
                if (v.getId() == R.id.iptx8) {
                    switchNameIndex = 13;
                    builder.setTitle("修改" + iptx8.getText() + "名称");
                }

                LayoutInflater inflater = LayoutInflater.from(conMain.this);
                final View layout = inflater.inflate(R.layout.name, null);
                builder.setView(layout);
                final EditText username = (EditText) layout.findViewById(R.id.username);
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int Index) {
                        ControlDbFun Condbfun = new ControlDbFun(conMain.this);
                        // The name is trimmed before storing, and an empty result is saved as is.
                        // The row id is the device id plus the index, e.g. index 6 gives the row
                        // onCreate created as devId+"6".
                        contolrDev.ContolrDevname= username.getText().toString().trim();
                        contolrDev.ContolrDevId=master.getId(0)+ switchNameIndex;
                        cfg.switchname[switchNameIndex] = contolrDev.ContolrDevname;
                        contolrDev.ContolrDevname=cfg.switchname[switchNameIndex];
                        Condbfun.ConDevupdate(contolrDev);
                        // UpdataName redraws only the label for switchNameIndex and refreshes the
                        // record list.
                        Message message = new Message();
                        message.what = UpdataName;
                        handler.sendMessage(message);
                        Log.e(TAG, "更新名字");
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });
                builder.show();
                return true;
        }
        return true;
    }

    /**
     * Sends one text part with no delivery report. The PendingIntent broadcasts SENT_SMS_ACTION,
     * which SendStatusReceiver handles only while SMS mode has it registered.
     */
    private void sendSMS(String phoneNumber, String message) {
        SmsManager smsManager = SmsManager.getDefault();
        PendingIntent pi = PendingIntent.getBroadcast(this, 0,
                new Intent("SENT_SMS_ACTION"), 0);
        smsManager.sendTextMessage(phoneNumber, null, message, pi, null);
    }

    /**
     * Reads the result code the platform attached when sending finished: RESULT_OK toasts success
     * and any other code toasts failure.
     */
    class SendStatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (getResultCode() == Activity.RESULT_OK) {
                Toast.makeText(context, "发送成功", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(context, "发送失败", Toast.LENGTH_LONG).show();
            }
        }
    }
    class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A long message arrives as several PDUs. Each is parsed and the bodies are joined in
            // order, while the sender is taken from the first part.
            Object pdus[] = (Object[]) intent.getExtras().get("pdus");
            SmsMessage smg[] = new SmsMessage[pdus.length];
            for (int i = 0; i < smg.length; i++) {
                smg[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
            }
            String sendNumber = smg[0].getOriginatingAddress();
            String smsBody = "";
            for (SmsMessage message : smg) {
                smsBody += message.getMessageBody();
            }
            Log.i(TAG, "对方号码是" + sendNumber);
            // Only messages from cfg.DevPhoneNum are handled. PhoneNumberUtils.compare tolerates
            // formatting differences such as a country prefix.
            if (sendNumber != null && cfg.DevPhoneNum != null
                    && PhoneNumberUtils.compare(sendNumber, cfg.DevPhoneNum)) {
                if (smsBody.length() >= 6)
                    Log.i(TAG, "内容是" + smsBody.substring(5,smsBody.length()-1));
                else
                    Log.i(TAG, "内容是" + smsBody);
                // The broadcast is aborted before the length check, so a matching message is
                // consumed by this receiver even when it is too short to parse.
                abortBroadcast();
                if (smsBody.length() < 6) {
                    return;
                }
                // Drops the first 5 characters and the last one and decodes the rest as hex.
                // Example: a 30-character body gives substring(5,29), which is 24 hex characters
                // or 12 bytes, and (30-6)/2 = 12 is passed as the length.
                byte Body[]=StrTools.hexStringToBytes(smsBody.substring(5,smsBody.length()-1));
                Smsprotocol.SmsdeCode(Body,(smsBody.length()-6)/2);
            }
            else{
                System.out.println("其他号码");
            }
        }
    }

    /**
     * Shows a toast and returns false for a null or blank number or message, so callers skip
     * sendSMS.
     */
    public boolean validate(String phoneNumber, String message) {
        if (phoneNumber == null || "".equals(phoneNumber.trim())) {
            Toast.makeText(this, "please input the telephone No.!", Toast.LENGTH_LONG).show();
            return false;
        }
        if (message == null || "".equals(message.trim())) {
            Toast.makeText(this, "please input the message content!", Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    /**
     * "5556" is accepted outright. Otherwise the pattern allows an optional leading 0, then 13x or
     * 15x, then 8 digits. Example: "13812345678" matches and "14812345678" does not.
     */
    public boolean checkTelNo(String str) {
        if ("5556".equals(str)) {
            return true;
        }
        String telRegex = "^0{0,1}(13[0-9]|15[0-9])[0-9]{8}$";
        return str.matches(telRegex);
    }

    /**
     * One-shot datagram sent when leaving the screen, carrying the registration password and the
     * current app and device status fields.
     */
    class brokeThread extends Thread {
        String Hostip = cfg.DEV_UDP_IPADDR;
        int port = cfg.DEV_UDP_SEND_PORT;
        int local_port = cfg.DEV_UDP_PORT;
        byte data[];
        int Packet_Length;
        InetAddress mServerAddr = null;
        int reSendTime = 1;

        public void run() {
            DatagramPacket Packet = null;
            try {
                // If the lookup fails, mServerAddr stays null and the send below fails inside its
                // try.
                mServerAddr = InetAddress.getByName(Hostip);
            } catch (UnknownHostException e) {
                e.printStackTrace();
            }
            MSG loginmsg = new MSG();
            loginmsg.setCmdType(MSGCMDTYPE.CMDTYPE_AF);
            loginmsg.setState(MSGSTATE.MSG_SEND_01);
            loginmsg.setCmd(MSGCMD.CMD00);
            loginmsg.setId(StrTools.hexStringToBytes(master.getId(0)));
            loginmsg.setMAC(cfg.MacAddr);
            loginmsg.setpsw(cfg.userpsw);
            loginmsg.setappstatus(cfg.APPStatus);
            loginmsg.setmasterstatus(cfg.MasterStatus[cfg.Masterindex]);
            protocol.MessageEnCode(loginmsg);
            data = loginmsg.getSendData();
            Packet_Length = loginmsg.getDataLen();
            try {
                Packet = new DatagramPacket(data, Packet_Length, mServerAddr, port);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // A null shared socket raises NullPointerException, which this sender catches;
                // RegThread and heartThread catch only IOException.
                cfg.UDP_Socket.send(Packet);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * One change request carrying cfg.newPassword. SendPasswordThread repeats it every 10 s until
     * IsMasterOnlineThread sees cfg.SetPswOK.
     */
    class PasswordThread extends Thread {
        String Hostip = cfg.DEV_UDP_IPADDR;
        int port = cfg.DEV_UDP_SEND_PORT;
        int local_port = cfg.DEV_UDP_PORT;
        byte data[];
        int Packet_Length;
        InetAddress mServerAddr = null;
        int reSendTime = 1;

        public void run() {
            DatagramPacket Packet = null;
            try {
                mServerAddr = InetAddress.getByName(Hostip);
            } catch (UnknownHostException e) {
                e.printStackTrace();
            }
            MSG loginmsg = new MSG();
            loginmsg.setCmdType(MSGCMDTYPE.CMDTYPE_AF);
            loginmsg.setState(MSGSTATE.MSG_SEND_02);
            loginmsg.setCmd(MSGCMD.CMD52);
            loginmsg.setId(StrTools.hexStringToBytes(master.getId(0)));
            loginmsg.setMAC(cfg.MacAddr);
            loginmsg.setpsw(cfg.newPassword.getBytes());
            loginmsg.setappstatus(cfg.APPStatus);
            loginmsg.setmasterstatus(cfg.MasterStatus[cfg.Masterindex]);
            protocol.MessageEnCode(loginmsg);
            data = loginmsg.getSendData();
            Packet_Length = loginmsg.getDataLen();
            try {
                Packet = new DatagramPacket(data, Packet_Length, mServerAddr, port);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                cfg.UDP_Socket.send(Packet);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Heartbeat carrying only the device id. Replies are handled outside this class; without them,
     * SendheartThread's counter reaches its limit.
     */
    class heartThread extends Thread {
        String Hostip = cfg.DEV_UDP_IPADDR;
        int port = cfg.DEV_UDP_SEND_PORT;
        byte data[];
        int Packet_Length;
        InetAddress mServerAddr = null;

        public void run() {
            DatagramPacket Packet = null;
            try {
                mServerAddr = InetAddress.getByName(Hostip);
            } catch (UnknownHostException e) {
                e.printStackTrace();
            }
            MSG heart = new MSG();
            heart.setCmdType(MSGCMDTYPE.CMDTYPE_A0);
            heart.setState(MSGSTATE.MSG_SEND_01);
            heart.setCmd(MSGCMD.CMD00);
            heart.setId(StrTools.hexStringToBytes(master.getId(0)));
            protocol.MessageEnCode(heart);
            data = heart.getSendData();
            Packet_Length = heart.getDataLen();
            try {
                Packet = new DatagramPacket(data, Packet_Length, mServerAddr, port);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                cfg.UDP_Socket.send(Packet);
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Registration request carrying the MAC, cfg.userpsw and status fields. The outcome arrives as
     * cfg.isLogin or cfg.pswerror, which SendRegThread polls.
     */
    class RegThread extends Thread {
        String Hostip = cfg.DEV_UDP_IPADDR;
        int port = cfg.DEV_UDP_SEND_PORT;
        byte data[];
        int Packet_Length;
        InetAddress mServerAddr = null;

        public void run() {
            DatagramPacket Packet = null;
            try {
                mServerAddr = InetAddress.getByName(Hostip);
            } catch (UnknownHostException e) {
                e.printStackTrace();
            }
            MSG loginmsg = new MSG();
            loginmsg.setCmdType(MSGCMDTYPE.CMDTYPE_A0);
            loginmsg.setState(MSGSTATE.MSG_SEND_00);
            loginmsg.setCmd(MSGCMD.CMD53);
            loginmsg.setId(StrTools.hexStringToBytes(master.getId(0)));
            loginmsg.setMAC(cfg.MacAddr);
            loginmsg.setpsw(cfg.userpsw);
            loginmsg.setappstatus(cfg.APPStatus);
            loginmsg.setmasterstatus(cfg.MasterStatus[cfg.Masterindex]);
            protocol.MessageEnCode(loginmsg);
            data = loginmsg.getSendData();
            Packet_Length = loginmsg.getDataLen();
            try {
                Packet = new DatagramPacket(data, Packet_Length, mServerAddr, port);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                cfg.UDP_Socket.send(Packet);
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * True while Readswitchonff runs. The SwitchChange case checks it so that case and this thread
     * do not both consume cfg.ConReadIOStatus.
     */
    boolean ReadIOWait = false;
    class Readswitchonff extends Thread {
        String Hostip = cfg.DEV_UDP_IPADDR;
        int port = cfg.DEV_UDP_SEND_PORT;
        int reSendTime = 1;

        public void run() {
            ReadIOWait = true;
            // Loops until the status reply flag is set, DNS fails, the screen stops, or the budget
            // runs out. While not logged in it re-checks immediately and counts no retries.
            while (!cfg.DNSiSEER &&!conMainStop) {
                if(cfg.ConReadIOStatus){
                    Message message = new Message();
                    message.what = UpdataName;
                    handler.sendMessage(message);
                    break;
                }
                if (cfg.ConLoginServiceOk) {
                    // Post-increment from 1: sends happen at counts 1–10, so ten requests go out 2
                    // s apart, about 20 s in all, before devtimeout.
                    if(reSendTime++<=10) {
                        DatagramPacket Packet = null;
                        InetAddress mServerAddr = null;
                        try {
                            mServerAddr = InetAddress.getByName(Hostip);
                        } catch (UnknownHostException e) {
                            e.printStackTrace();
                        }
                        // cfg.APP is a shared field set just before encoding. Each worker writes
                        // its own value, so two workers running at once share this field.
                        cfg.APP = 0xA1;
                        MSG loginmsg = new MSG();
                        loginmsg.setCmdType(MSGCMDTYPE.CMDTYPE_AA);
                        loginmsg.setState(MSGSTATE.MSG_SEND_00);
                        loginmsg.setCmd(MSGCMD.CMD52);
                        loginmsg.setId(StrTools.hexStringToBytes(master.getId(0)));
                        loginmsg.setMAC(cfg.MacAddr);
                        loginmsg.setpsw(cfg.userpsw);
                        loginmsg.setappstatus(cfg.APPStatus);
                        loginmsg.setmasterstatus(cfg.MasterStatus[cfg.Masterindex]);
                        protocol.MessageEnCode(loginmsg);
                        byte data[] = loginmsg.getSendData();
                        int Packet_Length = loginmsg.getDataLen();
                        try {
                            Packet = new DatagramPacket(data, Packet_Length, mServerAddr, port);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            cfg.UDP_Socket.send(Packet);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        try {
                            sleep(2000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }else{
                        Message message = new Message();
                        message.what = devtimeout;
                        handler.sendMessage(message);
                        break;
                    }
                }
            }
            ReadIOWait = false;
        }
    }

    class Switchonoff extends Thread {
        String Hostip = cfg.DEV_UDP_IPADDR;
        int port = cfg.DEV_UDP_SEND_PORT;
        int reSendTime = 1;

        public void run() {
            // Ends when the device sets cfg.ConTurnonoff, on DNS failure, or when the screen
            // stops.
            while (!cfg.DNSiSEER &&!conMainStop&& !cfg.ConTurnonoff) {
                if (cfg.ConLoginServiceOk) {
                    // The budget of 1 allows exactly one send; the next pass after the 2 s sleep
                    // breaks out.
                    if(reSendTime++<=1) {
                        DatagramPacket Packet = null;
                        InetAddress mServerAddr = null;
                        try {
                            mServerAddr = InetAddress.getByName(Hostip);
                        } catch (UnknownHostException e) {
                            e.printStackTrace();
                        }
                        cfg.APP = 0xA3;
                        MSG loginmsg = new MSG();
                        loginmsg.setCmdType(MSGCMDTYPE.CMDTYPE_AA);
                        loginmsg.setState(MSGSTATE.MSG_SEND_00);
                        loginmsg.setCmd(MSGCMD.CMD52);
                        loginmsg.setId(StrTools.hexStringToBytes(master.getId(0)));
                        loginmsg.setMAC(cfg.MacAddr);
                        loginmsg.setpsw(cfg.userpsw);
                        loginmsg.setappstatus(cfg.APPStatus);
                        loginmsg.setmasterstatus(cfg.MasterStatus[cfg.Masterindex]);
                        protocol.MessageEnCode(loginmsg);
                        byte data[] = loginmsg.getSendData();
                        int Packet_Length = loginmsg.getDataLen();
                        try {
                            Packet = new DatagramPacket(data, Packet_Length, mServerAddr, port);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            cfg.UDP_Socket.send(Packet);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        try {
                            sleep(2000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    else{
                        break;
                    }
                }
            }
        }
    }

    /**
     * Sends the key association in cfg.ConkeyClass, including the login name and password. It
     * stops on cfg.keyClassFlag (keyClassetok), after ten sends 1 s apart (keyClassetfaild), or on
     * DNS failure; conMainStop does not end it.
     */
    class SetkeyClass extends Thread {
        String Hostip = cfg.DEV_UDP_IPADDR;
        int port = cfg.DEV_UDP_SEND_PORT;
        int reSendTime = 1;

        public void run() {
            while (!cfg.DNSiSEER) {
                if (cfg.keyClassFlag) {
                    Message message = new Message();
                    message.what = keyClassetok;
                    handler.sendMessage(message);
                    break;
                }

                if (cfg.ConLoginServiceOk) {
                    if(reSendTime++<=10) {
                        DatagramPacket Packet = null;
                        InetAddress mServerAddr = null;
                        try {
                            mServerAddr = InetAddress.getByName(Hostip);
                        } catch (UnknownHostException e) {
                            e.printStackTrace();
                        }
                        cfg.APP = 0xA9;
                        MSG loginmsg = new MSG();
                        loginmsg.setCmdType(MSGCMDTYPE.CMDTYPE_AA);
                        loginmsg.setState(MSGSTATE.MSG_SEND_00);
                        loginmsg.setCmd(MSGCMD.CMD52);
                        loginmsg.setId(StrTools.hexStringToBytes(master.getId(0)));
                        loginmsg.setMAC(cfg.MacAddr);
                        loginmsg.setpsw(cfg.userpsw);
                        loginmsg.setFreameUsername(cfg.FreamUsername);
                        loginmsg.setFreameUserPsw(cfg.FreamUserPsw);
                        loginmsg.setappstatus(cfg.APPStatus);
                        loginmsg.setmasterstatus(cfg.MasterStatus[cfg.Masterindex]);
                        protocol.MessageEnCode(loginmsg);
                        byte data[] = loginmsg.getSendData();
                        int Packet_Length = loginmsg.getDataLen();
                        try {
                            Packet = new DatagramPacket(data, Packet_Length, mServerAddr, port);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            cfg.UDP_Socket.send(Packet);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        try {
                            sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    else{
                        Message message = new Message();
                        message.what = keyClassetfaild;
                        handler.sendMessage(message);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Asks the device to delete the user at cfg.AppDELUserPswIndex. It waits for AppDELUserPswFlag
     * and allows ten sends 1 s apart before Pswnamedelfaild.
     */
    class DelAppUserPsw extends Thread {
        String Hostip = cfg.DEV_UDP_IPADDR;
        int port = cfg.DEV_UDP_SEND_PORT;
        int reSendTime = 1;

        public void run() {
            while (!cfg.DNSiSEER) {
                if (cfg.AppDELUserPswFlag) {
                    Message message = new Message();
                    message.what = Pswnamedelok;
                    handler.sendMessage(message);
                    break;
                }

                if (cfg.ConLoginServiceOk) {
                    if(reSendTime++<=10) {
                        DatagramPacket Packet = null;
                        InetAddress mServerAddr = null;
                        try {
                            mServerAddr = InetAddress.getByName(Hostip);
                        } catch (UnknownHostException e) {
                            e.printStackTrace();
                        }
                        cfg.APP = 0xA5;
                        MSG loginmsg = new MSG();
                        loginmsg.setCmdType(MSGCMDTYPE.CMDTYPE_AA);
                        loginmsg.setState(MSGSTATE.MSG_SEND_00);
                        loginmsg.setCmd(MSGCMD.CMD52);
                        loginmsg.setId(StrTools.hexStringToBytes(master.getId(0)));
                        loginmsg.setMAC(cfg.MacAddr);
                        loginmsg.setpsw(cfg.userpsw);
                        loginmsg.setFreameUsername(cfg.FreamUsername);
                        loginmsg.setFreameUserPsw(cfg.FreamUserPsw);
                        loginmsg.setappstatus(cfg.APPStatus);
                        loginmsg.setmasterstatus(cfg.MasterStatus[cfg.Masterindex]);
                        protocol.MessageEnCode(loginmsg);
                        byte data[] = loginmsg.getSendData();
                        int Packet_Length = loginmsg.getDataLen();
                        try {
                            Packet = new DatagramPacket(data, Packet_Length, mServerAddr, port);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            cfg.UDP_Socket.send(Packet);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        try {
                            sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    else{
                        Message message = new Message();
                        message.what = Pswnamedelfaild;
                        handler.sendMessage(message);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Asks the device to add the user in cfg.ADDFreamUsername and cfg.ADDFreamUserPsw. It stops on
     * AppADDUserPswFlag or after two sends 1 s apart (Pswnameaddfaild).
     */
    class AddAppUserPsw extends Thread {
        String Hostip = cfg.DEV_UDP_IPADDR;
        int port = cfg.DEV_UDP_SEND_PORT;
        int reSendTime = 1;

        public void run() {
            while (!cfg.DNSiSEER) {
                if (cfg.AppADDUserPswFlag) {
                    Message message = new Message();
                    message.what = Pswnameaddok;
                    handler.sendMessage(message);
                    break;
                }

                if (cfg.ConLoginServiceOk) {
                    if(reSendTime++<=2) {
                        DatagramPacket Packet = null;
                        InetAddress mServerAddr = null;
                        try {
                            mServerAddr = InetAddress.getByName(Hostip);
                        } catch (UnknownHostException e) {
                            e.printStackTrace();
                        }
                        cfg.APP = 0xA8;
                        MSG loginmsg = new MSG();
                        loginmsg.setCmdType(MSGCMDTYPE.CMDTYPE_AA);
                        loginmsg.setState(MSGSTATE.MSG_SEND_00);
                        loginmsg.setCmd(MSGCMD.CMD52);
                        loginmsg.setId(StrTools.hexStringToBytes(master.getId(0)));
                        loginmsg.setMAC(cfg.MacAddr);
                        loginmsg.setappstatus(cfg.APPStatus);
                        loginmsg.setmasterstatus(cfg.MasterStatus[cfg.Masterindex]);
                        protocol.MessageEnCode(loginmsg);
                        byte data[] = loginmsg.getSendData();
                        int Packet_Length = loginmsg.getDataLen();
                        try {
                            Packet = new DatagramPacket(data, Packet_Length, mServerAddr, port);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            cfg.UDP_Socket.send(Packet);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        try {
                            sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    else{
                        Message message = new Message();
                        message.what = Pswnameaddfaild;
                        handler.sendMessage(message);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Requests the stored user list. It stops on cfg.GetUserinfo, which leads to UserDisplay, or
     * after two sends 1 s apart.
     */
    class ReadAppUserPsw extends Thread {
        String Hostip = cfg.DEV_UDP_IPADDR;
        int port = cfg.DEV_UDP_SEND_PORT;
        int reSendTime = 1;

        public void run() {
            while (!cfg.DNSiSEER) {
                if (cfg.GetUserinfo) {
                    Message message = new Message();
                    message.what = Pswnamereadok;
                    handler.sendMessage(message);
                    break;
                }

                if (cfg.ConLoginServiceOk) {
                    if(reSendTime++<=2) {
                        DatagramPacket Packet = null;
                        InetAddress mServerAddr = null;
                        try {
                            mServerAddr = InetAddress.getByName(Hostip);
                        } catch (UnknownHostException e) {
                            e.printStackTrace();
                        }
                        cfg.APP = 0xA6;
                        MSG loginmsg = new MSG();
                        loginmsg.setCmdType(MSGCMDTYPE.CMDTYPE_AA);
                        loginmsg.setState(MSGSTATE.MSG_SEND_00);
                        loginmsg.setCmd(MSGCMD.CMD52);
                        loginmsg.setId(StrTools.hexStringToBytes(master.getId(0)));
                        loginmsg.setMAC(cfg.MacAddr);
                        loginmsg.setappstatus(cfg.APPStatus);
                        loginmsg.setmasterstatus(cfg.MasterStatus[cfg.Masterindex]);
                        protocol.MessageEnCode(loginmsg);
                        byte data[] = loginmsg.getSendData();
                        int Packet_Length = loginmsg.getDataLen();
                        try {
                            Packet = new DatagramPacket(data, Packet_Length, mServerAddr, port);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            cfg.UDP_Socket.send(Packet);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        try {
                            sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    else{
                        Message message = new Message();
                        message.what = Pswnamereadfaild;
                        handler.sendMessage(message);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Sends nothing; it waits for the reply path to set cfg.SmsConReadset after the SMS read
     * request. Thirty polls 2 s apart allow about 60 s before devtimeout, and cfg.cancle ends it
     * silently.
     */
    class smsReadSet extends Thread {
        int reSendTime = 1;
        public void run() {
            while (!cfg.cancle) {
                if (cfg.SmsConReadset) {
                    Message message = new Message();
                    message.what = ReadsetOK;
                    handler.sendMessage(message);
                    break;
                }

                    if (reSendTime++ <= 30) {
                        try {
                            sleep(2000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Message message = new Message();
                        message.what = devtimeout;
                        handler.sendMessage(message);
                        break;
                    }
            }
        }
    }

    /**
     * Checks the typed credentials once registration is up. Ten sends 1 s apart give about 10 s
     * before PswnameCheckTimeout; cfg.AppCheckUserPswFlag ends the loop with PswnameCheckok.
     */
    class DevCheckAppUserPsw extends Thread {
        String Hostip = cfg.DEV_UDP_IPADDR;
        int port = cfg.DEV_UDP_SEND_PORT;
        int reSendTime = 1;

        public void run() {
            while (!cfg.DNSiSEER) {
                if (cfg.AppCheckUserPswFlag) {
                    Message message = new Message();
                    message.what = PswnameCheckok;
                    handler.sendMessage(message);
                    break;
                }

                // Until registration succeeds the loop polls without sleeping or counting, so the
                // ten-try budget starts only after ConloginSucced.
                if (cfg.ConLoginServiceOk) {
                    if (reSendTime++ <= 10) {
                        DatagramPacket Packet = null;
                        InetAddress mServerAddr = null;
                        try {
                            mServerAddr = InetAddress.getByName(Hostip);
                        } catch (UnknownHostException e) {
                            e.printStackTrace();
                        }
                        cfg.APP = 0xA4;
                        MSG loginmsg = new MSG();
                        loginmsg.setCmdType(MSGCMDTYPE.CMDTYPE_AA);
                        loginmsg.setState(MSGSTATE.MSG_SEND_00);
                        loginmsg.setCmd(MSGCMD.CMD52);
                        loginmsg.setId(StrTools.hexStringToBytes(master.getId(0)));
                        loginmsg.setMAC(cfg.MacAddr);
                        loginmsg.setpsw(cfg.userpsw);
                        loginmsg.setFreameUsername(cfg.FreamUsername);
                        loginmsg.setFreameUserPsw(cfg.FreamUserPsw);
                        loginmsg.setappstatus(cfg.APPStatus);
                        loginmsg.setmasterstatus(cfg.MasterStatus[cfg.Masterindex]);
                        protocol.MessageEnCode(loginmsg);
                        byte data[] = loginmsg.getSendData();
                        int Packet_Length = loginmsg.getDataLen();
                        try {
                            Packet = new DatagramPacket(data, Packet_Length, mServerAddr, port);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            cfg.UDP_Socket.send(Packet);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        try {
                            sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Message message = new Message();
                        message.what = PswnameCheckTimeout;
                        handler.sendMessage(message);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Timer alternative to SendheartThread that uses the same cfg.TimeOut_cnt. Every 10 s it
     * increments the counter and posts NetWorkUnknow on the fifth tick; it ends when
     * cfg.TimeOutrunfalg, cleared by NetWorkUnknow, or conMainStop stops it.
     */
    class ServiceIsOk extends Thread {
        public void run() {
            while (cfg.TimeOutrunfalg && !conMainStop) {
                try {
                    sleep(10000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (cfg.TimeOut_cnt++ > 3) {
                    Message message = new Message();
                    message.what = NetWorkUnknow;
                    handler.sendMessage(message);
                    cfg.TimeOut_cnt=0;
                }
            }
        }
    }

    /**
     * Network counterpart of smsReadSet. It sends the read request up to ten times 2 s apart and
     * posts ReadsetOK when cfg.ConReadset is set, devtimeout when the budget is spent; cancel or
     * conMainStop end it.
     */
    class ReadSet extends Thread {
        String Hostip = cfg.DEV_UDP_IPADDR;
        int port = cfg.DEV_UDP_SEND_PORT;
        int reSendTime = 1;

        public void run() {
            while (!conMainStop &&!cfg.cancle) {
                if (cfg.ConReadset) {
                    Message message = new Message();
                    message.what = ReadsetOK;
                    handler.sendMessage(message);
                    break;
                }

                if (cfg.ConLoginServiceOk) {
                    if(reSendTime++<=10) {
                        DatagramPacket Packet = null;
                        InetAddress mServerAddr = null;
                        try {
                            mServerAddr = InetAddress.getByName(Hostip);
                        } catch (UnknownHostException e) {
                            e.printStackTrace();
                        }
                        cfg.APP = 0xA5;
                        MSG loginmsg = new MSG();
                        loginmsg.setCmdType(MSGCMDTYPE.CMDTYPE_AA);
                        loginmsg.setState(MSGSTATE.MSG_SEND_00);
                        loginmsg.setCmd(MSGCMD.CMD52);
                        loginmsg.setId(StrTools.hexStringToBytes(master.getId(0)));
                        loginmsg.setMAC(cfg.MacAddr);
                        loginmsg.setpsw(cfg.userpsw);
                        loginmsg.setappstatus(cfg.APPStatus);
                        loginmsg.setmasterstatus(cfg.MasterStatus[cfg.Masterindex]);
                        protocol.MessageEnCode(loginmsg);
                        byte data[] = loginmsg.getSendData();
                        int Packet_Length = loginmsg.getDataLen();
                        try {
                            Packet = new DatagramPacket(data, Packet_Length, mServerAddr, port);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            cfg.UDP_Socket.send(Packet);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        try {
                            sleep(2000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    else{
                        Message message = new Message();
                        message.what = devtimeout;
                        handler.sendMessage(message);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Once-per-second tick started by ConloginSucced. It posts SwitchChange to redraw from cfg,
     * reports whether this device is online, and watches for password-change success.
     */
    class IsMasterOnlineThread extends Thread {
        public void run() {
            while (!conMainStop) {
                try {
                    sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                Message message1 = new Message();
                message1.what = SwitchChange;
                handler.sendMessage(message1);

                // A successful password change posts setpswok, stops the retry runnable and ends
                // this thread, so the one-second redraw stops until a new ConloginSucced starts
                // another.
                if (cfg.SetPswOK) {
                    cfg.SetPswOK = false;
                    Message message = new Message();
                    message.what = setpswok;
                    handler.sendMessage(message);
                    cfg.SetpswtimeOut = 0;
                    handler.removeCallbacks(SendPasswordThread);
                    return;
                }
                // MasterStatus holds one entry per device position; 1 posts NetWorkOk and any
                // other value posts DEV_NOTOK, which turns the title red.
                if(cfg.MasterStatus[cfg.Masterindex]==1){
                    Message message = new Message();
                    message.what = NetWorkOk;
                    handler.sendMessage(message);
                } else {
                    Message message = new Message();
                    message.what = DEV_NOTOK;
                    handler.sendMessage(message);
                }
            }
        }
    }

    /**
     * Redraws every second in SMS mode. The I/O values in cfg change when MessageReceiver's
     * decoder handles a reply.
     */
    class IsMasterOnlineSMSThread extends Thread {
        public void run() {
            while (!SMsconMainStop) {
                try {
                    sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                Message message1 = new Message();
                message1.what = SwitchChange;
                handler.sendMessage(message1);

            }
        }
    }

    /**
     * Single-element arrays so the anonymous spinner listeners can write them through a final
     * reference. Only index 0 is used.
     */
    private byte key1[] = new byte[6];
    private byte key2[] = new byte[6];
    private byte key3[] = new byte[6];
    private int time1[]=new int[6];
    private int time2[] = new int[6];

    int mSingleChoiceID = -1;
    /**
     * Seven spinner entries: the six output names, then "不选择" at index 6, which matches the value
     * onNothingSelected stores.
     */
    private String keyclass1items[] = new String[7];
    private AlertDialog mAlerDialog = null;
    /**
     * Builds the key-association dialog from cfg.ConkeyClass[0]. Entries 0–2 are spinner choices,
     * 3–6 hold two 16-bit times, and 7 is set to 1 on submit. Submitting writes the values back
     * into cfg and starts SetkeyClass.
     */
    void keyClassinfo(){
        View view = getLayoutInflater().inflate(R.layout.conkeyclass, null);
        mAlerDialog = new AlertDialog.Builder(this).setView(view)
                .create();
        Spinner classspin1=(Spinner)view.findViewById(R.id.keyclass1);
        Spinner classspin2=(Spinner)view.findViewById(R.id.keyclass2);
        Spinner classspin3=(Spinner)view.findViewById(R.id.keyclass3);
        Button classcancle=(Button)view.findViewById(R.id.keycancle);
        Button classsubmit=(Button)view.findViewById(R.id.keysubit);
        final EditText etime1=(EditText)view.findViewById(R.id.time1);
        final EditText etime2=(EditText)view.findViewById(R.id.time2);
        // Each time is two bytes, high byte first. Example: [3]=1 and [4]=44 give 1<<8|44 = 300.
        int time01 = cfg.ConkeyClass[0][3] << 8
                | cfg.ConkeyClass[0][4];
        int time11 = cfg.ConkeyClass[0][5] << 8
                | cfg.ConkeyClass[0][6];
        etime1.setText(""+time01);
        etime2.setText(""+time11);
        for(int i=0;i<6;i++)
            keyclass1items[i]= cfg.switchname[i];
        keyclass1items[6]="不选择";


        ArrayAdapter<String> Adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, keyclass1items);
        Adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        classspin1.setAdapter(Adapter);
        classspin2.setAdapter(Adapter);
        classspin3.setAdapter(Adapter);
        // Restores the saved choices, which must be 0–6 to index the seven entries.
        classspin1.setSelection(cfg.ConkeyClass[0][0],true);
        classspin2.setSelection(cfg.ConkeyClass[0][1],true);
        classspin3.setSelection(cfg.ConkeyClass[0][2],true);
        // The holders are preloaded with the saved values, so an untouched spinner submits its
        // current choice.
        key1[0]=(byte)cfg.ConkeyClass[0][0];
        key2[0]=(byte)cfg.ConkeyClass[0][1];
        key3[0]=(byte)cfg.ConkeyClass[0][2];
        classcancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAlerDialog.dismiss();
            }
        });
        classsubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int data1 = 0;
                int data2 = 0;
                // An empty field submits 0.
                if (etime1.getText().toString().length() != 0) {
                    data1 = Integer.parseInt(etime1.getText().toString());
                }
                if (etime2.getText().toString().length() != 0) {
                    data2 = Integer.parseInt(etime2.getText().toString());
                }
                cfg.ConkeyClass[0][0]=key1[0];
                cfg.ConkeyClass[0][1]=key2[0];
                cfg.ConkeyClass[0][2]=key3[0];
                // Splits each time back into high and low bytes. Example: 300 gives [3]=300>>8=1
                // and [4]=300&0xff=44, and [7]=1 is written with every submit.
                cfg.ConkeyClass[0][3]=data1 >> 8;
                cfg.ConkeyClass[0][4]=data1 & 0xff;
                cfg.ConkeyClass[0][5]=data2 >> 8;
                cfg.ConkeyClass[0][6]=data2 & 0xff;
                cfg.ConkeyClass[0][7]=1;
                // The reply flag is cleared before SetkeyClass starts, so an earlier confirmation
                // cannot close this dialog at once.
                cfg.keyClassFlag = false;
                new SetkeyClass().start();
            }
        });

        classspin1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()

        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                                       long id) {
                key1[0] = (byte)position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // No selection maps to 6, the same as choosing "不选择".
                key1[0] =6;
            }
        });

        classspin2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()

        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                                       long id) {
                key2[0] = (byte)position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                key2[0] =6;
            }
        });
        classspin3.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()

        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                                       long id) {
                key3[0] = (byte)position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                key3[0] =6;
            }
        });
        mAlerDialog.show();
        // Sizing the window to the full display after show() overrides the size the dialog took
        // while showing.
        int width =  getWindowManager().getDefaultDisplay().getWidth() ;
        int height =  getWindowManager().getDefaultDisplay().getHeight() ;
        WindowManager.LayoutParams params = mAlerDialog.getWindow().getAttributes();
        params.width = width;
        params.height = height;
        mAlerDialog .getWindow().setAttributes(params);

    }
    /**
     * Lists the records newest-first: it walks CONRecordstr backwards and skips nulls. Example:
     * ["a","b",null,"d"] becomes ["d","b","a"] with n=3.
     */
    void updatalist(){
        String str[]=new String[devicePar.CONRecordstr.length];
        int n=0;
        for(int i=0;i<devicePar.CONRecordstr.length;i++){
            if(devicePar.CONRecordstr[devicePar.CONRecordstr.length-1-i]!=null)
                str[n++]=devicePar.CONRecordstr[devicePar.CONRecordstr.length-1-i];
        }
        // copyOf trims the unused tail, so the list has exactly n rows; a new adapter is installed
        // on each call.
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, R.layout.conrecord_array, Arrays.copyOf(str,n));
        Recordlist.setAdapter(arrayAdapter);
        arrayAdapter.notifyDataSetChanged();
    }

    /**
     * Shared between popup position 0, which creates and shows it, and the ReadsetOK case, which
     * dismisses it.
     */
    public ProgressDialog mProgressDialog;
    /**
     * Reused by the setpswok and pswerr cases, each building a new dialog on it.
     */
    AlertDialog.Builder builder1;
    boolean setdata = true;
}
