package nj.njiot.frame;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import nj.njiot.Dao.ConfigDao;
import nj.njiot.Dao.Master;
import nj.njiot.R;
import nj.njiot.cfg;
import nj.njiot.frame.adapter.GridAdapter;
import nj.njiot.frame.adapter.SlaveGridAdapter;
import nj.njiot.frame.adapter.WarringList;
import nj.njiot.framewater_dev.DevicePar;
import nj.njiot.protocol.Dataprotocol;
import nj.njiot.protocol.IProtocol;
import android.app.ActionBar;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import com.google.zxing.WriterException;
import java.lang.reflect.Field;
import nj.njiot.tempchart.utils.AnimationUtils;
import nj.njiot.tempchart.utils.ShowUtils;
import nj.njiot.tools.StrTools;
import nj.njiot.xycode.encoding.EncodingHandler;
import android.view.KeyEvent;
import nj.njiot.frame.adapter.WarringListAdapt;
import nj.njiot.framewater_dev.rules;
import nj.njiot.tools.Chinese2Bin;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.widget.ArrayAdapter;
import android.text.Editable;
import android.text.TextWatcher;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import android.app.TimePickerDialog;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TimePicker;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import nj.njiot.protocol.MSG;
import nj.njiot.protocol.MSGCMD;
import nj.njiot.protocol.MSGCMDTYPE;
import nj.njiot.protocol.MSGSTATE;

/**
 * 主界面
 */
public class FrameMain extends Activity implements SlaveGridAdapter.InnerItemOnclickListener,
        AdapterView.OnItemClickListener,SlaveGridAdapter.InnerItemOnLongClickListener {


    /**
     * Per-sub-device tables (names, on/off state, battery, signal, rules) that the grid, the
     * detail dialog and the rule editor read and write. Some members are reached through this
     * instance and others through DevicePar's static members. Both kinds are indexed by the
     * sub-device position, taken from the grid or from cfg.CrtSlavePos.
     */
    DevicePar devicePar = new DevicePar();


    //初始化的数据
    private static final String[] dates = {
            "修改管理密码", "添加用户", "删除用户", "刷新设备",
            "分享二维码", "主机固件更新", "关闭定时操作", "删除设备"
    };

    /**
     * Arrays.asList returns a fixed-size list backed by the static dates array. set() therefore
     * works, and is used to relabel item 6 (turn timed operation off or back on), but it writes
     * through to dates, so the label survives into later instances of this screen; add or remove
     * would throw. List positions 0 to 7 are the menu positions handled in the popup click
     * listener.
     */
    private List<String> dateList = Arrays.asList(dates);

    /**
     * Filled after a successful device login: the admin label when cfg.UserMode is 1, the user
     * label for any other value.
     */
    TextView Usemode;//账户模式

    /**
     * Both version views are rebound each time creatDialogVersion inflates a new version dialog,
     * so they always point at the most recently shown one.
     */
    TextView hardname;//硬件版本
    TextView softname;//软件版本
    /**
     * The menu button in the title bar; it is both the anchor of the popup menu and the view the
     * open/close animation runs on.
     */
    ImageView iv_Date;
    /*======================= HANDLER 变量 =======================*/
    final int Login_Server = 1; //当前正在联网
    final int Login_Pswerr = 2; //当前密码错误
    final int Server_Lost = 3; //服务器失去链接
    /**
     * Handled as a no-op in handleMessage.
     */
    final int Updata_house = 4;//刷新主机数据
    final int GetSlaveinfoOK = 5;//刷新从机数据
    final int pairok = 6;//匹配从机成功
    /**
     * Posted by SendPasswordThread once its retries run out.
     */
    final int setpswfaild = 7;//设置密码失败超时
    final int setpswok = 8;//设置密码成功
    /**
     * Posted by Canclerulse when cfg.Iscanclerulse turns true; the handler only shows a success
     * toast.
     */
    final int cancelrulseOK = 9;//定时操作
    /**
     * Posted by Del_Slave when removal of a sub-device is confirmed; the handler answers by
     * reloading the device list.
     */
    final int delSlave_ok = 10;//删除用户
    /**
     * Posted by DevCheckAppUserPsw after its ten sends go unanswered; the handler writes a retry
     * hint into the login dialog.
     */
    final int PswnameCheckTimeout = 11;//登录设备超时
    final int PswnameCheckok = 12;//登录设备成功
    /**
     * Inside this class the bare name GetRuleOK means this int; the completion flag with the same
     * name is always written as cfg.GetRuleOK.
     */
    final int GetRuleOK = 13;
    final int GetRulefailed = 14;//读取规则超时
    /**
     * The add-user result codes. Pswnameaddok covers both a real add and a "user list full" reply,
     * and the handler tells them apart by cfg.AppADDUserPswFUll.
     */
    final int Pswnameaddok=15;//添加用户成功
    final int Pswnameaddfaild=16;//添加用户超时
    final int Pswnamedelok=17;//删除用户成功
    final int Pswnamedelfaild=18;//删除用户超时
    /**
     * Posted by ReadAppUserPsw when the user list arrives; the handler opens the delete-user
     * picker from it.
     */
    final int Pswnamereadok=19;//读取用户成功
    final int Pswnamereadfaild=20;//读取用户失败
    /**
     * Posted by flash_Slave; besides a toast, the handler resets cfg.warring_flag to 0.
     */
    final int flashSlave_ok = 21;
    /**
     * Posted by the version-query thread in sendSearchGateWay after a valid reply has been stored
     * in cfg.softwarebersion and cfg.hardwarebersion.
     */
    final int versionok = 22;
    final int updatacmdok = 23;//升级固件成功
    final int updatacmdfaild = 24;//升级固件超时
    /**
     * settime1ok comes from setRules and settime2ok from setSlaveONTIME, each after its completion
     * flag is seen.
     */
    final int settime1ok=25;//设置周操作
    final int settime2ok=26;//设置默认操作
    /**
     * Shared failure code. Canclerulse, Pairmode, Getslaveinfo, flash_Slave, Del_Slave, setRules,
     * setSlaveONTIME and setSlaveName all post it when they exhaust their resends.
     */
    final int timeout = 255; //通信超时

    /**
     * Destination of the version query. It is resolved from cfg.DEV_UDP_IPADDR on every
     * sendSearchGateWay call and read by that call's thread.
     */
    public InetAddress mAddress;//主机服务器地址
    /**
     * Reassigned each time menu item 0 builds the change-password dialog.
     */
    AlertDialog.Builder  builder;//管理员添加用户DAILOG
    AlertDialog.Builder  builder1;//删除用户DAILOG
    Dialog dialogDelete;
    /**
     * Holds the firmware-version dialog from creatDialogVersion; its upgrade and cancel buttons
     * dismiss it through this field.
     */
    Dialog dialogAdd;

    /**
     * The login dialog built in onCreate. It is not cancelable, so it closes only when the handler
     * sees a confirmed login (PswnameCheckok with cfg.PswCheckFlag 1) or when the cancel button
     * finishes the screen.
     */
    AlertDialog PswUsenameDialog;//用户密码登录窗口
    /**
     * The add-user dialog from menu item 1. The handler dismisses it on Pswnameaddok unless the
     * reply said the user list is full.
     */
    AlertDialog ADDPswUsenameDialog;//用户添加密码框
    /**
     * Indexed by bit number of a rule's day mask: bit 0 is every day, bits 1 to 7 are Monday to
     * Sunday. The last entry (close) is never reached by the 0–7 bit loops that use this table.
     */
    final String[] timebuff = {"每天", "星期一", "星期二", "星期三",
            "星期四", "星期五", "星期六", "星期日", "关闭"};

    /**
     * Views of the login dialog. The handler writes timeout and failure texts into regpswwaar, so
     * onCreate binds it in both branches before any DevCheckAppUserPsw thread can start.
     */
    EditText regpsw;//用户登录密码
    TextView regpswwaar;//用户登录密码警告
    /**
     * Views of the change-password dialog; they are rebound from a fresh setpsw layout each time
     * menu item 0 is chosen.
     */
    EditText oldpsw;//旧的管理密码
    TextView pswwaar;
    EditText newpsw;//新的密码
    EditText confirmpsw;//再次输入新的密码

    /**
     * Buttons of the firmware-version dialog, rebound in creatDialogVersion.
     */
    Button upcancle;
    Button upok;

    Button add_ok;//管理员添加用户确定按钮
    Button add_no;//管理员添加用户取消按钮
    Button delete_ok;//删除用户确定按钮
    Button delete_no;//删除用户取消按钮
    EditText add_name;
    EditText add_sex;
    EditText add_home;
    EditText add_phone;
    EditText delete_id;//用户ID

    /**
     * Login dialog buttons. The add-user dialog declares locals with the same names, so inside
     * that block these fields are shadowed.
     */
    Button sureok;//确定按钮
    Button cancle;//取消按钮
    EditText reguser;//输入注册用户名
    /**
     * Views of the add-user dialog. The handler writes the result text into Addpswwaar, so menu
     * item 1 must have run before any Pswnameaddok or Pswnameaddfaild arrives.
     */
    EditText AddPsw;//添加用户密码
    EditText Adduser;//添加用户名
    TextView regUserwaar;
    TextView Addpswwaar;//添加警告

    /*======================= 协议相关 =======================*/
    IProtocol protocol = new Dataprotocol();
    /**
     * Gateway id bytes decoded from the devId hex string in onCreate. They are copied into
     * cfg.TempuserId, which most worker threads send as the message id.
     */
    byte[] ConId;
    /**
     * Replaced in onCreate by the record cfg.getDevById returns. Its getId(0) hex string is both
     * the id that several threads send and the ConfigDao key under which the login password is
     * stored.
     */
    Master master = new Master();

    /*======================= upDate相关 =======================*/
    public DatagramSocket versionsocket = null;


    /*======================= 线程池 =======================*/
    ExecutorService exec = Executors.newCachedThreadPool();

    /*======================= 警告信息 =======================*/
    private List<WarringList> warringLists = new ArrayList<WarringList>();
    /**
     * The warning dialog shown once by GetLowBattThread. Its OK button dismisses it through this
     * field.
     */
    AlertDialog warringDialog;
    /*======================= UI共用 =======================*/
    private boolean isShowDelete;//修改密码输入框显示
    /**
     * True while the grid shows delete marks. The grid long-press, menu item 7 and the back key
     * flip it, and a plain item click or a delete click clears it.
     */
    private boolean isShowDelete1;
    /**
     * Its colour reflects server state: black once Login_Server arrives, red on Server_Lost.
     */
    TextView master_title;//网络连接警告

    /*======================= 设备列表 =======================*/
    private List<Slave> datas = new ArrayList<Slave>();

    RadioButton mutildis;
    RadioButton singledis;

    /**
     * Draws the grid from datas, so every change to datas is followed by notifyDataSetChanged.
     */
    private SlaveGridAdapter SlavegridAdapter;
    private GridAdapter gridAdapter;
    private GridView gridView;
    private ListView WarringlistView;

    /**
     * The sub-device detail dialog from Info_Display. RuleChoice's confirm, setSlaveONTIME and
     * setSlaveName look it up or dismiss it, so it must have been created before any of them runs.
     */
    private AlertDialog mAlertDialog = null;
    /**
     * Row picked in the delete-user list; -1 means nothing is picked.
     */
    int mSingleChoiceID = -1;

    /*======================= handler=======================*/

    Handler handler = new Handler() {
        // Created through the no-argument Handler constructor while the activity is built on the
        // main thread, so it is bound to the main looper. Messages from worker threads and the
        // Runnables posted to it all run here on the UI thread.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Registration succeeded: restore the normal title colour and start the heartbeat
                // loop, which then keeps rescheduling itself.
                case Login_Server:
                    master_title.setTextColor(getResources().getColor(R.color.black));
                    handler.post(SendheartThread);
                    break;
                case Login_Pswerr:
                    break;
                // Server lost. Clearing isLogin and pswerror makes the next SendRegThread run
                // resend registration instead of returning at once; ConLoginServiceOk is cleared
                // too, so worker threads stop sending until it is set again.
                case Server_Lost:
                    cfg.isLogin = false;
                    cfg.ConLoginServiceOk = false;
                    cfg.pswerror = false;
                    cfg.isLogin = false;
                    handler.post(SendRegThread);
                    master_title.setTextColor(getResources().getColor(R.color.Red));
                    break;
                case Updata_house:
                    break;
                // Arrives both from Getslaveinfo and once a second from UpdataUIThread, so the
                // grid is rebuilt from the device tables on every poll.
                case GetSlaveinfoOK:
                    initDatas();//把读回来的数据装入列表
                    // Starts the low-battery scan only when warring_flag is 1 and moves it to 2;
                    // GetLowBattThread moves it to 3 after showing the dialog. The scan is
                    // therefore started once per cycle of the flag.
                    if (cfg.warring_flag == 1) {
                        handler.post(GetLowBattThread);
                        cfg.warring_flag = 2;
                    }
                    break;
                case pairok://匹配从机成功
                    Toast.makeText(FrameMain.this, "子设备配对成功", Toast.LENGTH_SHORT).show();
                    break;
                case setpswfaild:
                    Toast.makeText(FrameMain.this, "修改密码失败", Toast.LENGTH_SHORT).show();
                    break;
                case setpswok:
                    // Only clears cfg.SetPswOK so a later password change starts from false. No
                    // toast is shown and the stored password in ConfigDao is left unchanged.
                    cfg.SetPswOK = false;
                    break;
                case cancelrulseOK:
                    Toast.makeText(FrameMain.this, "设置成功", Toast.LENGTH_SHORT).show();
                    break;
                case delSlave_ok:
                    // The completion flag is cleared before the new thread starts; otherwise
                    // Getslaveinfo would find the old true value and report at once without asking
                    // the gateway again.
                    cfg.GetSlaveInfoOK = false;
                    new Getslaveinfo().start();
                    break;
                case PswnameCheckTimeout://登录设备超时
                    regpswwaar.setText("登录设备超时,请重新点击确定");
                    break;
                case PswnameCheckok://登录设备成功
                    // AppCheckUserPswFlag only says a reply came back; PswCheckFlag 1 is what
                    // marks the credentials as accepted.
                    if (cfg.PswCheckFlag == 1) {
                        if (cfg.UserMode == 1) {
                            Usemode.setText("管理员");
                        } else {
                            Usemode.setText("用户");
                        }
                        // Brings the label of menu item 6 in line with the gateway's current
                        // timed-operation state.
                        if (cfg.canclerulse == 1) {
                            dateList.set(6, "恢复定时操作");
                        } else {
                            dateList.set(6, "关闭定时操作");
                        }
                        PswUsenameDialog.dismiss();
                        //保存用户名到本地文件
                        SharedPreferences settings = getSharedPreferences("FrameUser",
                                Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = settings.edit();     //获得SharedPerferen的编辑器
                        // Saves the username in the FrameUser preferences and the password in
                        // ConfigDao under the gateway id. The next onCreate reads both to prefill
                        // the login dialog and to pick its prefilled branch.
                        editor.putString("username", new String(cfg.FreamUsername));
                        new ConfigDao(FrameMain.this).updateConfig(master.getId(0),new String(cfg.FreamUserPsw));
                        editor.commit();                                //提交全部参数
                        // After login, reload the device list and start the 1-second grid refresh;
                        // the refresh only posts while GetSlaveInfoOK and PswCheckFlag are set.
                        cfg.GetSlaveInfoOK = false;
                        new Getslaveinfo().start();//获取从机信息
                        handler.post(UpdataUIThread);
                    } else {
                        // A reply arrived but PswCheckFlag is not 1. The dialog stays open so the
                        // user can retype.
                        regpswwaar.setText("密码验证失败,请重新重新输入");
                    }
                    break;
                case GetRuleOK://读取规则OK

                    // The detail dialog is built for both the success and the failure code, so a
                    // failed rule read still opens it with failure texts in the rule lines.
                    FrameMain.this.Info_Display(GetRuleOK);
                    break;
                case GetRulefailed:
                    FrameMain.this.Info_Display(GetRulefailed);
                    break;
                case Pswnameaddok://添加用户OK
                    // The add request got a reply saying the list is full. The flag is reset for
                    // the next attempt and the dialog stays open with that message.
                    if (cfg.AppADDUserPswFUll) {
                        cfg.AppADDUserPswFUll = false;
                        Addpswwaar.setText("用户已满,请删除某个用户，再添加");
                    } else {
                        ADDPswUsenameDialog.dismiss();
                        Toast.makeText(FrameMain.this, "添加用户成功", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case Pswnameaddfaild://添加用户超时
                    Addpswwaar.setText("添加用户超时,请重新点击确定");
                    break;
                case Pswnamedelok://删除用户OK
                    Toast.makeText(FrameMain.this, "删除成功", Toast.LENGTH_SHORT).show();
                    break;
                case Pswnamedelfaild://删除用户失败
                    break;
                case Pswnamereadok://读取用户OK
                    // Opens the delete-user picker from the names ReadAppUserPsw has just loaded.
                    UserDisplay();
                    break;
                case Pswnamereadfaild://读取用户失败
                    break;
                case timeout:
                    Toast.makeText(FrameMain.this, "与设备通信超时", Toast.LENGTH_SHORT).show();
                    break;
                // Resets warring_flag to 0, which keeps GetSlaveinfoOK from starting another
                // low-battery scan until the flag is set back to 1.
                case flashSlave_ok:
                    cfg.warring_flag = 0;
                    Toast.makeText(FrameMain.this, "正在更新", Toast.LENGTH_SHORT).show();
                    break;
                case versionok:
                    // The reply fields are already in cfg, so the dialog can show them straight
                    // away.
                    creatDialogVersion();
                    break;
                case updatacmdok:
                    Toast.makeText(FrameMain.this, "主机固件正在更新，请勿断电断网",
                            Toast.LENGTH_SHORT).show();
                    break;
                case updatacmdfaild:
                    Toast.makeText(FrameMain.this, "更新固件命令超时", Toast.LENGTH_SHORT).show();
                    break;
                case settime1ok:
                    Toast.makeText(FrameMain.this, "定时器设置成功", Toast.LENGTH_SHORT).show();
                    break;
                case settime2ok:
                    Toast.makeText(FrameMain.this, "默认时间设置成功", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * 注册服务器定时器接口
     */
    Runnable SendRegThread = new Runnable() {
        // Attempts made since the last login or password error. It lives in the Runnable, so it
        // persists across activations and is reset only by those two branches.
        int RegServerCount = 0;//注册服务器次数

        @Override
        public void run() {
            // When name resolution has failed, show a toast and stop the polling; nothing restarts
            // it here until another post of this Runnable.
            if (cfg.DNSiSEER) {
                Toast.makeText(FrameMain.this, "网络错误,DNS解析失败", Toast.LENGTH_SHORT).show();
                handler.removeCallbacks(SendRegThread);
            } else {
                /*注册服务器检测*/
                if (cfg.isLogin == true) {
                    RegServerCount = 0;
                    Message msg1 = new Message();
                    msg1.what = Login_Server;
                    handler.sendMessage(msg1);
                    handler.removeCallbacks(SendRegThread);
                } else if (cfg.pswerror == true) {
                    RegServerCount = 0;
                    Message msg1 = new Message();//密码错误
                    msg1.what = Login_Pswerr;
                    handler.sendMessage(msg1);
                    handler.removeCallbacks(SendRegThread);
                } else {
                    // Each pass sends one registration and reposts itself in 100 ms. Starting from
                    // 0, the checks see counts 0 to 5 and continue, and the seventh pass sees 6,
                    // passes the test and cancels the repost, so at most seven registrations go
                    // out 100 ms apart. After that the counter is already above 5, so a later
                    // restart sends only once before stopping, unless a login or password error
                    // has reset it.
                    new RegThread().start();//去注册服务器
                    handler.postDelayed(SendRegThread, 100);
                    if (RegServerCount++ > 5) {
                        handler.removeCallbacks(SendRegThread);
                    }
                    Log.e("", "注册服务器次数" + RegServerCount);

                }
            }

        }
    };

    /**
     * 刷新UI
     */
    Runnable UpdataUIThread = new Runnable() {
        @Override
        public void run() {
            // Posts the grid refresh only after the device list has arrived and the login was
            // accepted; before that the loop just keeps checking.
            if (cfg.GetSlaveInfoOK && cfg.PswCheckFlag == 1) {
                Message msg1 = new Message();
                msg1.what = GetSlaveinfoOK;
                handler.sendMessage(msg1);
            }
            // Reposts unconditionally, so the loop runs until removeCallbacks in onResume or
            // onDestroy.
            handler.postDelayed(UpdataUIThread, 1000);//1S检查一次
        }
    };

    Runnable SendheartThread = new Runnable() {
        @Override
        public void run() {
            // When name resolution has failed, the heartbeat stops and is not rescheduled.
            if (cfg.DNSiSEER) {
                Toast.makeText(FrameMain.this, "网络错误,DNS解析失败", Toast.LENGTH_SHORT).show();
                handler.removeCallbacks(SendheartThread);
                return;
            }

            // cfg.TimeOut_cnt is shared and only reset to 0 here. Counting from 0 with no reset in
            // between, the ticks that see 0, 1, 2 and 3 send a heartbeat, and the fifth tick (40 s
            // after the first) sees 4, reports Server_Lost and stops the loop.
            if (cfg.TimeOut_cnt++ > 3) {
                Message msg1 = new Message();
                msg1.what = Server_Lost;
                handler.sendMessage(msg1);
                cfg.TimeOut_cnt = 0;
                // Marks the gateway offline and leaves recovery to Server_Lost, which restarts the
                // registration loop.
                cfg.ServerOnlineFlag = false;

                handler.removeCallbacks(SendheartThread);
                return;
            }
            // One heartbeat per tick, sent on its own thread; the next tick comes 10 s later.
            new heartThread().start();//去心跳服务器
            handler.postDelayed(SendheartThread, 10000);
        }
    };

    /**
     * 检查低电量
     */
    Runnable GetLowBattThread = new Runnable() {
        @Override
        public void run() {

            // With no sub-devices the warning list is left as it is and the check just
            // reschedules.
            if (cfg.Dev_Num > 0) {
                // The list is rebuilt from scratch on every pass so each warning reflects the
                // current tables.
                if (warringLists.size() > 0) {
                    warringLists.clear();
                }

                for (int i = 0; i < cfg.Dev_Num; i++) {

                    // A Slave_IsOnline value of 1 is reported as offline here and in initDatas.
                    if (DevicePar.Slave_IsOnline[i] == 1) {

                        WarringList warringList = new WarringList("设备" + i + "不在线,请现场查看情况.");
                        warringLists.add(warringList);

                    } else if (devicePar.GetSlave_BatLev(i) < 2.8) {

                        // Only online devices reach the battery test. A level under 2.8 (for
                        // example 2.75) adds a warning; exactly 2.8 does not.
                        WarringList warringList = new WarringList("设备" + i + "电量低,请查看太阳能板是否被遮挡.");
                        warringLists.add(warringList);

                    }
                }
                // The dialog is shown only while the flag is 2, and moving it to 3 keeps later
                // passes from showing it again.
                if (cfg.warring_flag == 2) {
                    cfg.warring_flag = 3;
                    showDialog();

                    // This removal runs before the postDelayed below, so the check still
                    // reschedules itself every 10 s; only the dialog is limited to once.
                    handler.removeCallbacks(GetLowBattThread);
                }
            }

            handler.postDelayed(GetLowBattThread, 10000);//10S检查一次
        }
    };

    Runnable SendPasswordThread = new Runnable() {
        @Override
        public void run() {
            // Checks its counter before sending. From 0, the passes that see 0 to 3 either finish
            // on SetPswOK or send one PasswordThread request, 1 s apart. The fifth pass sees 4,
            // reports failure and resets the counter, so at most four requests go out.
            if (cfg.SetpswtimeOut++ > 3) {
                Message msg1 = new Message();
                msg1.what = setpswfaild;
                handler.sendMessage(msg1);
                cfg.SetpswtimeOut = 0;
                handler.removeCallbacks(SendPasswordThread);
            } else if (cfg.SetPswOK == true) {
                Message msg1 = new Message();
                msg1.what = setpswok;
                handler.sendMessage(msg1);
                cfg.SetpswtimeOut = 0;
                handler.removeCallbacks(SendPasswordThread);
            } else {
                new PasswordThread().start();//去更改服务器
                handler.postDelayed(SendPasswordThread, 1000);
            }
        }
    };

    /**
     * Builds the screen and the login dialog and wires the grid and the menu. The network loops
     * start later, in onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView; window features cannot be requested once content has
        // been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.slavemain);
        master_title=(TextView) findViewById(R.id.master_title);
        Usemode=(TextView) findViewById(R.id.Usemode);
        // Resets the login-accepted and warning state left in the static cfg by a previous visit,
        // so UpdataUIThread stays quiet until this login succeeds.
        cfg.PswCheckFlag=0;
        cfg.warring_flag=0;
        ActionBar actionBar= getActionBar();
        if(actionBar !=null)
        actionBar.hide();
        cfg.water_dev=true;
        Intent intent=getIntent();
        String Id=intent.getStringExtra("devId");
        // The caller passes the gateway id and its list position; the position also becomes
        // cfg.Masterindex, which selects the MasterStatus entry every request sends.
        master=cfg.getDevById(Id,intent.getIntExtra("pos",0));
        cfg.Masterindex=intent.getIntExtra("pos",0);
        // cfg.userpsw and cfg.newPassword start from a fixed default. The manual-entry branch
        // below overwrites both with what the user types; the prefilled branch keeps the default.
        cfg.userpsw="123456".getBytes();
        cfg.newPassword="123456";
        ConId=StrTools.hexStringToBytes(Id);
        cfg.TempuserId=ConId;
        Log.d("位置第",intent.getIntExtra("pos",0)+"个"+Id);

        // Reads back the username saved by the last confirmed login.
        SharedPreferences FramePreferences = getSharedPreferences("FrameUser", MODE_PRIVATE);
        String FramUserName = FramePreferences.getString("username", null);

        ConfigDao configDao = new ConfigDao(this);
        // The password saved by the last confirmed login for this gateway id.
        String FramUserPsw =configDao.getCfgByKey(master.getId(0));
        // Both values must exist to take the prefilled branch; with either one missing the dialog
        // opens empty.
        if((FramUserName!=null)&&(FramUserPsw!=null)) {
            LinearLayout RegLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.frameuserpswinput, null);
            PswUsenameDialog = new AlertDialog.Builder(this).create();
            regpsw = (EditText) RegLayout.findViewById(R.id.Checkpsw);
            reguser = (EditText) RegLayout.findViewById(R.id.checkUser);
            regpswwaar = (TextView) RegLayout.findViewById(R.id.regpswwaar);
            cancle = (Button) RegLayout.findViewById(R.id.checkcancel);
            sureok = (Button) RegLayout.findViewById(R.id.checksubit);
            // Prefills the dialog with the saved credentials; the user still has to press the
            // confirm button to log in.
            regpsw.setText(FramUserPsw);
            reguser.setText(FramUserName);
            regpsw.setFocusable(true);
            // Not cancelable, so back or a touch outside cannot close it; only a confirmed login
            // or the cancel button leaves it.
            PswUsenameDialog.setCancelable(false);
            PswUsenameDialog.show();
            // The custom layout is installed on the window after show(), replacing the
            // AlertDialog's own content.
            PswUsenameDialog.getWindow().setContentView(RegLayout);
            // AlertDialog sets FLAG_ALT_FOCUSABLE_IM when none of its own views take text input,
            // which would keep the soft keyboard away from these EditTexts. Clearing it lets the
            // keyboard appear.
            PswUsenameDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            PswUsenameDialog.getWindow().setWindowAnimations(R.style.dialog);
            sureok.setOnClickListener(new Button.OnClickListener() {
                public void onClick(View v) {
                    regpswwaar.setText("");
                    String RegPsw = regpsw.getText().toString();
                    String RegUserName = reguser.getText().toString();
                    // The username must not be empty and the password must be exactly 6 or 8
                    // characters, so "1234567" fails and a 6-character password passes.
                    if ((RegUserName.length() != 0) && ((RegPsw.length() == 6) || (RegPsw.length() == 8))) {
                        // Stores the typed credentials for DevCheckAppUserPsw and clears every
                        // flag it or the registration loop polls, so no stale true value ends the
                        // login early.
                        cfg.FreamUserPsw = RegPsw.getBytes();
                        cfg.FreamUsername = RegUserName.getBytes();
                        cfg.SetpswtimeOut = 0;
                        cfg.SetPswOK = false;
                        cfg.pswerror = false;
                        cfg.isLogin = false;
                        cfg.AppCheckUserPswFlag = false;
                        // The thread sends until AppCheckUserPswFlag turns true or ten sends go
                        // unanswered, then reports through handler.
                        new DevCheckAppUserPsw().start();
                        regpswwaar.setText("正在登录...");
                        regpswwaar.setTextColor(getResources().getColor(R.color.contents_text));
                    } else {
                        regpswwaar.setText("密码或者账号输入错误");
                        regpswwaar.setTextColor(getResources().getColor(R.color.red));
                    }
                }
            });
            // Leaving from the login dialog ends the screen and zeroes cfg.Dev_Num, so the static
            // device count is not carried into the next screen.
            cancle.setOnClickListener(new Button.OnClickListener() {
                public void onClick(View v) {
                    finish();
                    cfg.Dev_Num=0;
                    handler.removeCallbacks(SendPasswordThread);
                }
            });

        } else {
            // No saved credentials: the same dialog opens empty. In this branch the typed password
            // also becomes cfg.userpsw and cfg.newPassword.
            LinearLayout RegLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.frameuserpswinput, null);
            PswUsenameDialog = new AlertDialog.Builder(this).create();
            regpsw = (EditText) RegLayout.findViewById(R.id.Checkpsw);
            reguser = (EditText) RegLayout.findViewById(R.id.checkUser);
            regpswwaar = (TextView) RegLayout.findViewById(R.id.regpswwaar);
            cancle = (Button) RegLayout.findViewById(R.id.checkcancel);
            sureok = (Button) RegLayout.findViewById(R.id.checksubit);
            regpsw.setFocusable(true);
            PswUsenameDialog.setCancelable(false);
            PswUsenameDialog.show();
            PswUsenameDialog.getWindow().setContentView(RegLayout);
            PswUsenameDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            PswUsenameDialog.getWindow().setWindowAnimations(R.style.dialog);
            sureok.setOnClickListener(new Button.OnClickListener() {
                public void onClick(View v) {
                    regpswwaar.setText("");
                    String RegPsw = regpsw.getText().toString();
                    String RegUserName = reguser.getText().toString();
                    if ((RegUserName.length() != 0) && ((RegPsw.length() == 6) || (RegPsw.length() == 8))) {
                        // Unlike the prefilled branch, the typed password replaces the default,
                        // and later requests send it as cfg.userpsw.
                        cfg.newPassword = RegPsw;
                        cfg.userpsw = cfg.newPassword.getBytes();
                        cfg.FreamUserPsw = RegPsw.getBytes();
                        cfg.FreamUsername = RegUserName.getBytes();
                        cfg.SetpswtimeOut = 0;
                        cfg.SetPswOK = false;
                        cfg.pswerror = false;
                        cfg.isLogin = false;
                        cfg.AppCheckUserPswFlag = false;
                        new DevCheckAppUserPsw().start();
                        regpswwaar.setText("正在登录...");
                        regpswwaar.setTextColor(getResources().getColor(R.color.contents_text));
                    } else {
                        regpswwaar.setText("密码或者账号输入错误");
                        regpswwaar.setTextColor(getResources().getColor(R.color.red));
                    }
                }
            });
            cancle.setOnClickListener(new Button.OnClickListener() {
                public void onClick(View v) {
                    finish();
                    cfg.Dev_Num=0;
                    handler.removeCallbacks(SendPasswordThread);
                }
            });

        }


        // Back icon: closes the screen and zeroes the static device count, as the login dialog's
        // cancel button does.
        ImageView backIcon=(ImageView)findViewById(R.id.tv_date);
        backIcon.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                finish();
                cfg.Dev_Num=0;
            }
        });

        gridView = (GridView) findViewById(R.id.gv);
        // The adapter keeps a reference to datas, so initDatas refills that same list and only
        // notifies the adapter. This activity receives both the inner button clicks and the inner
        // long-clicks.
        SlavegridAdapter = new SlaveGridAdapter(this, datas);
        SlavegridAdapter.setOnInnerItemOnClickListener(this);
        SlavegridAdapter.setOnInnerItemOnLongClickListener(this);
        gridView.setAdapter(SlavegridAdapter);
        // A tap on a real item only leaves delete mode; positions at or past datas.size() are
        // ignored.
        gridView .setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position < datas.size()) {
                    if (isShowDelete1) {
                        isShowDelete1 = false;
                        SlavegridAdapter.setIsShowDelete(isShowDelete1);
                    }
                }
            }
        });
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // In mode 0 the long-press is consumed with no effect, so mode-0 accounts cannot
                // enter delete mode.
                if(cfg.UserMode==0)
                    return true;
                if (position < datas.size()) {
                    if (isShowDelete1) {
                        isShowDelete1 = false;
                        SlavegridAdapter.setIsShowDelete(isShowDelete1);
                    } else {
                        isShowDelete1 = true;
                        SlavegridAdapter.setIsShowDelete(isShowDelete1);
                    }
                }
                return true;
            }
        });
        iv_Date = (ImageView) findViewById(R.id.iv_date);
        iv_Date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                        // Mode-0 accounts cannot open the management menu.
                        if(cfg.UserMode==0)
                        return;
                // A tap on the button opens the popup if it is closed and closes it if it is open.
                if (!ShowUtils.isPopupWindowShowing()) {
                    //启动动画
                    AnimationUtils.startModeSelectAnimation(iv_Date, true);
                    //显示PopupWindow
                    ShowUtils.showPopupWindow(FrameMain.this, iv_Date, 200, 400,
                            dateList, new AdapterView.OnItemClickListener() {

                                @Override
                                public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                                    //更新PopupWindow
                                    ShowUtils.updatePopupWindow(position);
                                    //启动动画
                                    AnimationUtils.startModeSelectAnimation(iv_Date, false);
                                    //关闭PopupWindow
                                    ShowUtils.popupWindowDismiss();
                                    // Item 0 changes the admin password.
                                    if (position ==0){

                                        builder = new AlertDialog.Builder(FrameMain.this);
                                        builder.setTitle("");
                                        LayoutInflater inflater = LayoutInflater.from(FrameMain.this);
                                        View textEntryView = inflater.inflate(R.layout.setpsw, null);
                                        builder.setView(textEntryView);
                                        oldpsw=(EditText)textEntryView.findViewById(R.id.oldpsw);
                                        newpsw=(EditText)textEntryView.findViewById(R.id.newpsw);
                                        confirmpsw=(EditText)textEntryView.findViewById(R.id.confirmpsw);
                                        pswwaar=(TextView)textEntryView.findViewById(R.id.pswwaar);
                                        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                                            public void onClick(DialogInterface dialog, int which) {
                                                pswwaar.setText("");
                                                String oldpNumber = oldpsw.getText().toString();
                                                String newpNmber = newpsw.getText().toString();
                                                String confirmpNmber = confirmpsw.getText().toString();
                                                // The password saved at login for this gateway is
                                                // what the old password is checked against.
                                                ConfigDao configDao = new ConfigDao(FrameMain.this);
                                                String Configpsw =configDao.getCfgByKey(master.getId(0));
                                                // Old and new passwords must be 8 characters here,
                                                // although login also accepts 6.
                                                if(oldpNumber.length()!=8){
                                                    pswwaar.setText("原始密码长度错误");
                                                    try {
                                                        // Sets the private mShowing field that Dialog
                                                        // inherits to false through reflection, so the
                                                        // dialog stays open after this button handler
                                                        // returns and the user can correct the input. The
                                                        // same is done for each rejected case.
                                                        Field field = dialog.getClass().getSuperclass().getDeclaredField(
                                                                "mShowing");
                                                        field.setAccessible(true);
                                                        field.set(dialog, false);
                                                    } catch (Exception e) {
                                                        Log.e("FrameMain", "" + e.getMessage());
                                                        e.printStackTrace();
                                                    }
                                                }
                                                else if(newpNmber.length()!=8){
                                                    pswwaar.setText("新密码长度错误");
                                                    try {
                                                        Field field = dialog.getClass().getSuperclass().getDeclaredField(
                                                                "mShowing");
                                                        field.setAccessible(true);
                                                        field.set(dialog, false);
                                                    } catch (Exception e) {
                                                        Log.e("FrameMain", "" + e.getMessage());
                                                        e.printStackTrace();
                                                    }
                                                }
                                                else if(!newpNmber.equals(confirmpNmber)){
                                                    pswwaar.setText("两次输入的密码不一样");
                                                    try {
                                                        Field field = dialog.getClass().getSuperclass().getDeclaredField(
                                                                "mShowing");
                                                        field.setAccessible(true);
                                                        field.set(dialog, false);
                                                    } catch (Exception e) {
                                                        Log.e("FrameMain", "" + e.getMessage());
                                                        e.printStackTrace();
                                                    }
                                                }
                                                else if(!oldpNumber.equals(Configpsw)){
                                                    // When no password is stored, Configpsw is null and
                                                    // equals returns false, so this branch rejects any
                                                    // input.
                                                    pswwaar.setText("原密码错误");
                                                    try {
                                                        Field field = dialog.getClass().getSuperclass().getDeclaredField(
                                                                "mShowing");
                                                        field.setAccessible(true);
                                                        field.set(dialog, false);
                                                    } catch (Exception e) {
                                                        Log.e("FrameMain", "" + e.getMessage());
                                                        e.printStackTrace();
                                                    }
                                                }
                                                else {
                                                    // The new password is staged in cfg.newPassword,
                                                    // which PasswordThread sends. SetPswOK and the retry
                                                    // counter are cleared before polling starts.
                                                    cfg.newPassword=newpNmber;
                                                    cfg.SetpswtimeOut = 0;
                                                    cfg.SetPswOK = false;
                                                    handler.post(SendPasswordThread);
                                                    pswwaar.setText("正在修改密码...");
                                                    pswwaar.setTextColor(getResources().getColor(R.color.chartreuse));
                                                    // Sets mShowing back to true so the dialog closes
                                                    // normally once the change has been started.
                                                    try {
                                                        Field field = dialog.getClass().getSuperclass().getDeclaredField(
                                                                "mShowing");
                                                        field.setAccessible(true);
                                                        field.set(dialog, true);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }


                                            }
                                        });
                                        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                // Cancelling stops the pending password-change
                                                // polling and restores mShowing so the dialog can
                                                // close.
                                                handler.removeCallbacks(SendPasswordThread);
                                                try {
                                                    Field field = dialog.getClass().getSuperclass().getDeclaredField(
                                                            "mShowing");
                                                    field.setAccessible(true);
                                                    field.set(dialog, true);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }

                                            }
                                        });

                                        AlertDialog dialog = builder.create();
                                        dialog.setCanceledOnTouchOutside(false);
                                        dialog.show();
                                        dialog.getWindow().setWindowAnimations(R.style.dialog);

                                    }else if(position ==1) {
                                        // Item 1 adds an app user. It reuses the login layout with
                                        // a different title.
                                        LinearLayout AddLayout = (LinearLayout) LayoutInflater.from(FrameMain.this).inflate(R.layout.frameuserpswinput, null);
                                        ADDPswUsenameDialog = new AlertDialog.Builder(FrameMain.this).create();
                                        TextView title = (TextView) AddLayout.findViewById(R.id.logintitle);
                                        title.setText("添加新用户");
                                        AddPsw = (EditText) AddLayout.findViewById(R.id.Checkpsw);
                                        Adduser = (EditText) AddLayout.findViewById(R.id.checkUser);
                                        Addpswwaar = (TextView) AddLayout.findViewById(R.id.regpswwaar);
                                        // These locals shadow the login-dialog fields of the same
                                        // names, so the login buttons keep their own listeners.
                                        Button cancle = (Button) AddLayout.findViewById(R.id.checkcancel);
                                        Button sureok = (Button) AddLayout.findViewById(R.id.checksubit);

                                        AddPsw.setFocusable(true);
                                        ADDPswUsenameDialog.setCancelable(false);
                                        ADDPswUsenameDialog.show();
                                        ADDPswUsenameDialog.getWindow().setContentView(AddLayout);
                                        ADDPswUsenameDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                                        ADDPswUsenameDialog.getWindow().setWindowAnimations(R.style.dialog);
                                        sureok.setOnClickListener(new Button.OnClickListener() {
                                            public void onClick(View v) {
                                                Addpswwaar.setText("");
                                                String RegPsw = AddPsw.getText().toString();
                                                String RegUserName = Adduser.getText().toString();
                                                // The username must be 11 characters (a phone
                                                // number, per the hint text) and the password
                                                // exactly 6.
                                                if ((RegUserName.length() == 11) && (RegPsw.length() == 6)) {
                                                    cfg.ADDFreamUserPsw = RegPsw.getBytes();
                                                    cfg.ADDFreamUsername = RegUserName.getBytes();
                                                    cfg.AppADDUserPswFlag = false;
                                                    // The new credentials are staged in
                                                    // cfg.ADDFreamUserPsw and cfg.ADDFreamUsername
                                                    // before the thread starts polling
                                                    // AppADDUserPswFlag.
                                                    new AddAppUserPsw().start();
                                                    Addpswwaar.setText("正在添加...");
                                                    Addpswwaar.setTextColor(getResources().getColor(R.color.contents_text));
                                                } else {
                                                    Addpswwaar.setText("电话11位,密码6位");
                                                    Addpswwaar.setTextColor(getResources().getColor(R.color.red));
                                                }
                                            }
                                        });
                                        cancle.setOnClickListener(new Button.OnClickListener() {
                                            public void onClick(View v) {
                                                ADDPswUsenameDialog.dismiss();
                                            }
                                        });
                                    }else if(position ==2) {
                                        // Item 2 deletes a user. It first reads the user list; the
                                        // picker opens when Pswnamereadok arrives.
                                        cfg.GetUserinfo = false;
                                        new ReadAppUserPsw().start();
                                    }
                                    else if(position ==3) {
                                        // Item 3 refreshes the devices by starting flash_Slave
                                        // with its flag cleared.
                                        cfg.flashslaveok = false;
                                        new flash_Slave().start();
                                    }
                                    else if(position ==4){
                                        // Item 4 shows the gateway id as a 450-pixel QR code
                                        // generated by the zxing-based EncodingHandler.
                                        AlertDialog.Builder builder = new AlertDialog.Builder(FrameMain.this);
                                        builder.setTitle("");
                                        LayoutInflater inflater = LayoutInflater.from(FrameMain.this);
                                        View qrcodeInflate = inflater.inflate(R.layout.imagexycode, null);
                                        builder.setView(qrcodeInflate);
                                        ImageView qrCodeImageView = (ImageView) qrcodeInflate.findViewById(R.id.iv_qr_image);
                                        try {
                                            // Uses getoldId rather than getId. An empty or blank
                                            // id shows a toast and leaves the image empty.
                                            String str_dev_Id = master.getoldId(0);
                                            if (str_dev_Id != null
                                                    && str_dev_Id.trim().length() > 0) {
                                                Bitmap qrCodeBitmap = EncodingHandler
                                                        .createQRCode(str_dev_Id, 450);
                                                qrCodeImageView
                                                        .setImageBitmap(qrCodeBitmap);

                                            } else {
                                                Toast.makeText(FrameMain.this,
                                                        "Text can not be empty", Toast.LENGTH_SHORT)
                                                        .show();
                                            }
                                        } catch (WriterException e) {

                                            e.printStackTrace();
                                        }

                                        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                            }
                                        });
                                        AlertDialog dialog = builder.create();
                                        dialog.setCanceledOnTouchOutside(false);
                                        dialog.show();
                                        dialog.getWindow().setWindowAnimations(R.style.dialog);
                                    }
                                    else if(position ==5){
                                        // Item 5 asks the gateway for its versions on UDP port
                                        // 6666; the version dialog opens once versionok arrives.
                                        sendSearchGateWay("huoqubanben", "ok", 6666);
                                    }
                                    else if(position ==6){
                                        // Item 6 flips cfg.canclerulse between 0 and 1 and swaps
                                        // the item's label to match, then sends the new state
                                        // through Canclerulse.
                                        if(cfg.canclerulse==1) {
                                            cfg.canclerulse=0;
                                            dateList.set(6, "关闭定时操作");
                                        }
                                        else {
                                            cfg.canclerulse=1;
                                            dateList.set(6, "恢复定时操作");
                                        }
                                        cfg.Iscanclerulse = false;
                                        new Canclerulse().start();
                                    }
                                    else if(position ==7){
                                        // Item 7 toggles the delete marks on the grid, as a
                                        // long-press on a grid item does.
                                        if(isShowDelete1){
                                            isShowDelete1=false;
                                            SlavegridAdapter.setIsShowDelete(isShowDelete1);
                                        }
                                        else {
                                            isShowDelete1=true;
                                            SlavegridAdapter.setIsShowDelete(isShowDelete1);
                                        }
                                    }
                                }
                            });
                } else {
                    //关闭动画
                    AnimationUtils.startModeSelectAnimation(iv_Date, false);
                    //关闭PopupWindow
                    ShowUtils.popupWindowDismiss();
                }
                if (dateList.get(0).equals(android.R.attr.data)) {
                    //跟新PopupWindow
                    ShowUtils.updatePopupWindow(0);
                } else if (dateList.get(1).equals(android.R.attr.data)) {
                    //跟新PopupWindow
                    ShowUtils.updatePopupWindow(1);
                }
            }
        });

    }

    /**
     * Long-press on a device's switch marks it busy (0xff) and sends the switch request. Other
     * views with this listener are ignored.
     */
    @Override
    public void ItemLongClick(View view) {
        // The adapter stores the item position as the view's tag.
        int position = (int) view.getTag();
        if(view.getId() == R.id.btonoff){
            Log.e("长按开关---->","" + position);
            DevicePar.index=position;
            // 0xff is the busy state: itemClick does not toggle it, and initDatas draws it through
            // the default branch with the off icon.
            DevicePar.Slave_IsOnOff[DevicePar.index]=0xff;
            cfg.ConTurnonoff=false;
            // ConTurnonoff is cleared first because Switchonoff returns without sending if it
            // finds the flag already true.
            new Switchonoff().start();

            SlavegridAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Inner clicks from the grid items: the switch toggles a device, the image opens its detail
     * dialog, and the delete mark removes it.
     */
    @Override
    public void itemClick(View view) {
        int position = (int) view.getTag();
        gridView.getAdapter().getCount();
        switch (view.getId()){
            case   R.id.btonoff:
                Log.e("开关---->","" + position);
                DevicePar.index=position;
                // Flips 0 and 1 locally before sending so the grid shows the new state at once; a
                // busy device (0xff) keeps its state and the request is still sent.
                switch(DevicePar.Slave_IsOnOff[DevicePar.index]){
                    case 0:
                        DevicePar.Slave_IsOnOff[DevicePar.index]=1;
                        break;
                    case 1:
                        DevicePar.Slave_IsOnOff[DevicePar.index]=0;
                        break;
                    case (byte)0xff:
                        break;

                }
                cfg.ConTurnonoff=false;
                new Switchonoff().start();
                initDatas();
                SlavegridAdapter.notifyDataSetChanged();
                break;
            case    R.id.iv:
                // The position becomes cfg.CrtSlavePos, which the detail, rule and name dialogs
                // all index by. The detail dialog opens from GetRuleOK or GetRulefailed.
                cfg.CrtSlavePos=position;
                cfg.GetRuleOK=false;
                new GetRuleinfo().start();

                break;
            // Leaves delete mode first, then asks the gateway to remove the device at
            // cfg.CrtSlavePos; delSlave_ok reloads the list.
            case      R.id.delete_markView:
                Log.e("删除---->","" + position);
                cfg.CrtSlavePos=position;
                isShowDelete1 = false;
                SlavegridAdapter.setIsShowDelete(isShowDelete1);
                cfg.Del_slave=false;
                new Del_Slave().start();
                break;
        }

    }

    /**
     * Whole-item clicks passed to this activity are only logged.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        Log.e("整体item----->","" + position);
    }

    /**
     * Stops all five Runnables this screen posts and clears the login flags in cfg so the next
     * screen starts logged out.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();


        cfg.isLogin=false;
        cfg.ConLoginServiceOk=false;//连接服务器后需要重新登陆服务器成功才能拉起该标志
        cfg.pswerror=false;
        cfg.isLogin=false;
        handler.removeCallbacks(SendRegThread);
        handler.removeCallbacks(SendheartThread);
        handler.removeCallbacks(UpdataUIThread);
        handler.removeCallbacks(GetLowBattThread);
        handler.removeCallbacks(SendPasswordThread);
        Log.e("removeCallbacks",""+UpdataUIThread);

    }

    /**
     * Removing before posting keeps a single pending copy of each loop, even after repeated
     * resumes. The heartbeat is not posted here; it restarts through Login_Server once
     * registration succeeds.
     */
    @Override
    protected void onResume(){
        super.onResume();
        handler.removeCallbacks(SendRegThread);
        handler.removeCallbacks(SendheartThread);
        handler.removeCallbacks(UpdataUIThread);

        // Clearing these flags makes SendRegThread register again instead of trusting an earlier
        // login.
        cfg.isLogin=false;
        cfg.ConLoginServiceOk=false;//连接服务器后需要重新登陆服务器成功才能拉起该标志
        cfg.pswerror=false;
        cfg.isLogin=false;

        handler.post(SendRegThread);
        handler.post(UpdataUIThread);
        Log.e("post",""+UpdataUIThread);

    }



    /**
     * Only the first press is handled (repeat count 0), so holding the key does not repeat the
     * action. Returning true consumes the key either way.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        //返回键:处于删除状态时退出删除状态,否则关闭界面
        if (keyCode == KeyEvent.KEYCODE_BACK&& event.getRepeatCount()== 0) {
            if (isShowDelete1) {
                isShowDelete1 = false;
                SlavegridAdapter.setIsShowDelete(isShowDelete1);
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    /**
     * Rebuilds datas from the device tables for the first cfg.Dev_Num positions, so Dev_Num must
     * not exceed the lengths of those tables. Each entry gets a label, a decoded name, a type
     * icon, an on/off icon, a signal icon and a battery level.
     */
    private void initDatas() {
   //设备信息显示
        datas. clear();
        if(cfg.Dev_Num>0) {
            for(int i=0;i<cfg.Dev_Num;i++)
            {
                Slave slave = null;
                // Offline devices show a not-online label, the off icon, the empty signal icon and
                // a battery value of 0.
                if(  DevicePar.Slave_IsOnline[i]==1){
                    // Class 2 devices get the switch12 icon and a label; the other classes show
                    // their battery level as the label and pass it as the last argument.
                    if(DevicePar.SlaveClass[i]==(byte)2){
                        slave = new Slave( "设备"+ i +"\r\n不在线" ,Chinese2Bin.decodeUnicode(devicePar.DevSlave_name[i]), R.drawable.switch12, R.drawable.frame_off, R.drawable.sign0,0);
                    }else {
                        slave = new Slave( "设备"+ i +"\n不在线" ,Chinese2Bin.decodeUnicode(devicePar.DevSlave_name[i]), R.drawable.framelogoevent, R.drawable.frame_off, R.drawable.sign0,0);
                    }
                }
                else {

                    if(DevicePar.SlaveClass[i]==(byte)2){
                        // Only 1 shows the on icon; 0, 0xff and any other value show the off icon.
                        switch(DevicePar.Slave_IsOnOff[i])
                        {
                            case 0:
                                //在线 开关关闭
                                int dr1=R.drawable.sign0;
                                // Signal thresholds: above -80 gives the strongest icon, above
                                // -100 the middle one, above -120 the weakest, otherwise the empty
                                // icon. For example, -95 gives the middle icon. This off case
                                // alone uses the s1 to s3 drawables; the other cases use sign1 to
                                // sign3.
                                if(devicePar.getSlave_ssir(i)>-80) dr1=R.drawable.s3;
                                else if(devicePar.getSlave_ssir(i)>-100) dr1=R.drawable.s2;
                                else if(devicePar.getSlave_ssir(i)>-120) dr1=R.drawable.s1;
                                slave= new Slave( "设备"+ i ,Chinese2Bin.decodeUnicode(devicePar.DevSlave_name[i]), R.drawable.switch12, R.drawable.frame_off,dr1,0);
                                break;
                            default:
                                //其他状态(如正在处理当中)
                                int dr2=R.drawable.sign0;
                                if(devicePar.getSlave_ssir(i)>-80) dr2=R.drawable.sign3;
                                else if(devicePar.getSlave_ssir(i)>-100) dr2=R.drawable.sign2;
                                else if(devicePar.getSlave_ssir(i)>-120) dr2=R.drawable.sign1;

                                slave= new Slave( "设备"+ i ,Chinese2Bin.decodeUnicode(devicePar.DevSlave_name[i]), R.drawable.switch12, R.drawable.frame_off,dr2,0);
                                break;

                            case 1:
                                //在线 开关打开
                                int dr=R.drawable.sign0;
                                if(devicePar.getSlave_ssir(i)>-80) dr=R.drawable.sign3;
                                else if(devicePar.getSlave_ssir(i)>-100) dr=R.drawable.sign2;
                                else if(devicePar.getSlave_ssir(i)>-120) dr=R.drawable.sign1;

                                slave= new Slave( "设备"+ i ,Chinese2Bin.decodeUnicode(devicePar.DevSlave_name[i]), R.drawable.switch12, R.drawable.frame_on,dr,0);
                                break;
                        }
                    }
                    else {
                        switch(DevicePar.Slave_IsOnOff[i])
                        {
                            case 0:
                                //在线 开关关闭
                                int dr1=R.drawable.sign0;
                                if(devicePar.getSlave_ssir(i)>-80) dr1=R.drawable.sign3;
                                else if(devicePar.getSlave_ssir(i)>-100) dr1=R.drawable.sign2;
                                else if(devicePar.getSlave_ssir(i)>-120) dr1=R.drawable.sign1;

                                // The label is the battery level as text and the same level is
                                // passed to the grid item.
                                slave = new Slave( devicePar.GetSlave_BatLev(i)+"" ,Chinese2Bin.decodeUnicode(devicePar.DevSlave_name[i]),R.drawable.framelogoevent, R.drawable.frame_off,dr1,devicePar.GetSlave_BatLev(i));
                                break;
                            default:
                                //在线 其他状态(如开关正处于执行当中)
                                int dr2=R.drawable.sign0;
                                if(devicePar.getSlave_ssir(i)>-80) dr2=R.drawable.sign3;
                                else if(devicePar.getSlave_ssir(i)>-100) dr2=R.drawable.sign2;
                                else if(devicePar.getSlave_ssir(i)>-120) dr2=R.drawable.sign1;

                                slave = new Slave( devicePar.GetSlave_BatLev(i)+"" ,Chinese2Bin.decodeUnicode(devicePar.DevSlave_name[i]), R.drawable.framelogoevent, R.drawable.frame_off,dr2,devicePar.GetSlave_BatLev(i));

                                break;
                            case 1:
                                //在线 开关打开
                                int dr=R.drawable.sign0;
                                if(devicePar.getSlave_ssir(i)>-80) dr=R.drawable.sign3;
                                else if(devicePar.getSlave_ssir(i)>-100) dr=R.drawable.sign2;
                                else if(devicePar.getSlave_ssir(i)>-120) dr=R.drawable.sign1;

                                slave = new Slave(devicePar.GetSlave_BatLev(i)+"" , Chinese2Bin.decodeUnicode(devicePar.DevSlave_name[i]),R.drawable.framelogoevent, R.drawable.frame_on,dr,devicePar.GetSlave_BatLev(i));
                                break;
                        }

                    }
                }
                // Every path above assigns slave, so no null entry is added.
                datas.add(slave);
            }
        }
        // Called on every refresh, even when Dev_Num is 0, so an empty table clears the grid.
        SlavegridAdapter.notifyDataSetChanged();
    }
    /**
     * 修改设备名称
     */
    private void SlaveNameModefine(){
        // Renames the sub-device at cfg.CrtSlavePos. The name is stored locally, encoded for
        // sending, and pushed by setSlaveName.
        AlertDialog.Builder builder = new AlertDialog.Builder(FrameMain.this);
        View view = getLayoutInflater().inflate(R.layout.modefineslavenameitem, null);
        builder.setView(view);
        final EditText Mslavename=(EditText)view.findViewById(R.id.Mslavename);
        Button Modefineslavenamesurebt = (Button) view.findViewById(R.id.Modefineslavenamesurebt);
        Button namecanceldialog=(Button)view.findViewById(R.id.namecanceldialog);
        final AlertDialog dlg = builder.create();
        namecanceldialog.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
        Modefineslavenamesurebt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Accepts 1 to 6 characters; longer or empty names show a toast and leave the
                // dialog open.
                if(Mslavename.getText().length()>6){
                    Toast.makeText(FrameMain.this, "长度过长,最大6个字", Toast.LENGTH_SHORT).show();
                }
                else if(Mslavename.getText().length()==0){
                    Toast.makeText(FrameMain.this, "不能为空名字", Toast.LENGTH_SHORT).show();
                }
                else
                {
                    //首先将名称更新
                    devicePar.Slave_backname[cfg.CrtSlavePos]=Mslavename.getText().toString();
                    //将名称转换成unicode
                    devicePar.slaveNamebyte=Chinese2Bin.gbEncoding(Mslavename.getText().toString());
                    //发出通知,更新
                    cfg. modefineSlaveName=false;
                    //保存设备名字时用到的位置
                    rules.SlaveDev_index=cfg.CrtSlavePos;
                    // 0xb1 is the value setSlaveName waits for; if another command overwrites
                    // cfg.APP, that thread cannot report success and ends after its five resends.
                    cfg.APP=0xb1;
                    new setSlaveName().start();
                    if (dlg.isShowing()) {
                        dlg.dismiss();
                    }
                }

            }
        });
        dlg.show();
    }

    /**
     * Shows the collected warnings in a list dialog; with no warnings it returns without showing
     * anything.
     */
    private void showDialog() {
        if (warringLists.size() == 0){
            return;
        }
        View view = getLayoutInflater().inflate(R.layout.warring_list,null);
        warringDialog = new AlertDialog.Builder(FrameMain.this).create();
        warringDialog.setTitle("注意");
        warringDialog.setView(view);
        warringDialog.setButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                warringDialog.dismiss();

            }
        });
        // The adapter shows warringLists itself, so the list must not be rebuilt while the dialog
        // is open.
        WarringListAdapt adapter = new WarringListAdapt(FrameMain.this, R.layout.warring_item, warringLists);
        WarringlistView = (ListView) view.findViewById(R.id.warringlist);
        WarringlistView.setAdapter(adapter);
        WarringlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
            }
        });
        warringDialog.show();
    }








//------------------------------------------------
    //此处增加删除户用来展示用户信息的字符串
    public   void  UserDisplay(){
        // Lists the user names ReadAppUserPsw loaded and lets the user pick one to delete.
        final AlertDialog.Builder builder = new AlertDialog.Builder(FrameMain.this);
        // Copies the first cfg.Userinfocnt display names, so that count must not exceed the length
        // of usernamedisplay.
        final String[] name = new String[cfg.Userinfocnt];
        // Reset so that a pick from an earlier dialog cannot be deleted by pressing delete with
        // nothing selected.
        mSingleChoiceID=-1	;
        for (int i=0;i<cfg.Userinfocnt ;i++)
            name[i]=devicePar.usernamedisplay[i];
        // With a count of 0 the list is empty and only the title changes.
        if(cfg.Userinfocnt!=0) {
            builder.setTitle("选择需要删除的用户");
        }else{
            builder.setTitle("没有用户可删除");
        }

        builder.setSingleChoiceItems(name,mSingleChoiceID ,new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mSingleChoiceID = which ;
            }
        });
        builder.setPositiveButton("删除",  new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog,int which){
                // Delete does nothing until a row is picked.
                if(mSingleChoiceID>=0) {
                    cfg.AppDELUserPswFlag=false;
                    // The picked row index goes out as a byte in cfg.AppDELUserPswIndex before
                    // DelAppUserPsw starts polling AppDELUserPswFlag.
                    cfg.AppDELUserPswIndex=(byte)mSingleChoiceID;
                    new  DelAppUserPsw().start();
                }

            }
        }).setNegativeButton("取消",  new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog,int which){

            }});
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }


    /**
     * Builds and shows the details dialog for slave cfg.CrtSlavePos. GetRuleOK fills the record
     * list, name, image and rules, and GetRulefailed writes a failure text into each of the four
     * rule fields. Any other flag leaves those views as inflated.
     */
    public void Info_Display(final int flag) {
        LayoutInflater inflater = getLayoutInflater();
        final View layout = inflater.inflate(
                R.layout.slaveinfoitem,
                null);
        // The dialog is stored in mAlertDialog so later rule, name and on-time updates can reach
        // its views.
        mAlertDialog = new AlertDialog.Builder(FrameMain.this).setView(layout).create();
        TextView tx_name =  layout.findViewById(R.id.slavename);
        TextView tx_rule1 =layout.findViewById(R.id.slaverule1);
        TextView tx_rule2 =layout.findViewById(R.id.slaverule2);
        TextView tx_rule3 =layout.findViewById(R.id.slaverule3);
        TextView tx_rule4 =layout.findViewById(R.id.slaverule4);
        TextView Modefine_ruletx1 =layout.findViewById(R.id.Modefineslaverule1);
        TextView Modefine_ruletx2 =layout.findViewById(R.id.Modefineslaverule2);
        TextView Modefine_ruletx3 =layout.findViewById(R.id.Modefineslaverule3);
        TextView Modefine_ruletx4 =layout.findViewById(R.id.Modefineslaverule4);
        TextView Modefine_name =layout.findViewById(R.id.Modefineslavename);
        final Button stoptimer =layout.findViewById(R.id.stoptimer);
        final Button stoptimer1 =layout.findViewById(R.id.stoptimer1);
        final Button stoptimer2 =layout.findViewById(R.id.stoptimer2);
        final Button stoptimer3 =layout.findViewById(R.id.stoptimer3);
        final Button stoptimer4 =layout.findViewById(R.id.stoptimer4);
        TextView Defaultontimestx =layout.findViewById(R.id.DefaultOnimes);
        TextView DefaultOntimesbt =layout.findViewById(R.id.DefaultOnimesbt);
        ImageView logeimg = layout.findViewById(R.id.slaveimg);
        ListView record = layout.findViewById(R.id.recordlist);
        Button canceldialog=layout.findViewById(R.id.canceldialog);

        // Master pause button. If bit 0x40 is set, all flags clear to 0; else if bit 0 is clear,
        // the flags become 0x1f (bit 0 plus the four rule bits 0x02 to 0x10); otherwise they clear
        // to 0. For example, 0x04 (only rule 2 paused) becomes 0x1f, and 0x1f or 0x41 becomes 0.
        final View.OnClickListener timer0 = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if((cfg.stoptimerflag[cfg.CrtSlavePos]&0x40)==0x40)
                {
                    cfg.stoptimerflag[cfg.CrtSlavePos]=0;
                    stoptimer.setBackgroundDrawable(getResources().getDrawable(R.drawable.timeron));
                }
                else if((cfg.stoptimerflag[cfg.CrtSlavePos]&01)==0)
                {
                    cfg.stoptimerflag[cfg.CrtSlavePos]=0x1f;
                    stoptimer.setBackgroundDrawable(getResources().getDrawable(R.drawable.timeroff));
                }
                else
                {
                    cfg.stoptimerflag[cfg.CrtSlavePos]=0;
                    stoptimer.setBackgroundDrawable(getResources().getDrawable(R.drawable.timeron));
                }

                // Redraws the four rule lines from the new flags before the flags are sent.
                display_rule(tx_rule1,tx_rule2,tx_rule3,tx_rule4,stoptimer1,stoptimer2,stoptimer3,stoptimer4);
                // Cleared first because Singletimeronoff returns without sending when it finds
                // this flag already true.
                cfg.setSingeltimerflag=false;
                new Singletimeronoff().start();
            }
        };

        stoptimer.setOnClickListener(timer0);

        // Rule 1 pause button, bit 0x02. Pausing sets the bit; resuming clears it and also bit 0,
        // so resuming one rule also ends the pause-all state. For example, 0x1f becomes 0x1d, and
        // display_rule then shows rule 1 again with rules 2 to 4 still paused.
        final View.OnClickListener timer1 = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // 02 and 01 are octal literals equal to 2 and 1.
                if((cfg.stoptimerflag[cfg.CrtSlavePos]&02)==0)
                {
                    cfg.stoptimerflag[cfg.CrtSlavePos]|=02;
                    stoptimer1.setBackgroundDrawable(getResources().getDrawable(R.drawable.timeroff));
                    display_rule(tx_rule1,tx_rule2,tx_rule3,tx_rule4,stoptimer1,stoptimer2,stoptimer3,stoptimer4);
                }
                else
                {
                    cfg.stoptimerflag[cfg.CrtSlavePos]&=~02;
                    cfg.stoptimerflag[cfg.CrtSlavePos]&=~01;
                    stoptimer1.setBackgroundDrawable(getResources().getDrawable(R.drawable.timeron));
                    display_rule(tx_rule1,tx_rule2,tx_rule3,tx_rule4,stoptimer1,stoptimer2,stoptimer3,stoptimer4);
                }

                cfg.setSingeltimerflag=false;
                new Singletimeronoff().start();

            }
        };

        stoptimer1.setOnClickListener(timer1);

        // Rule 2 pause button, bit 0x04, with the same set and clear logic. Resuming from 0x1f
        // gives 0x1a.
        final View.OnClickListener timer2 = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if((cfg.stoptimerflag[cfg.CrtSlavePos]&0x04)==0)
                {
                    cfg.stoptimerflag[cfg.CrtSlavePos]|=0x04;
                    stoptimer2.setBackgroundDrawable(getResources().getDrawable(R.drawable.timeroff));
                    display_rule(tx_rule1,tx_rule2,tx_rule3,tx_rule4,stoptimer1,stoptimer2,stoptimer3,stoptimer4);
                }
                else
                {
                    cfg.stoptimerflag[cfg.CrtSlavePos]&=~0x04;
                    cfg.stoptimerflag[cfg.CrtSlavePos]&=~01;
                    stoptimer2.setBackgroundDrawable(getResources().getDrawable(R.drawable.timeron));
                    display_rule(tx_rule1,tx_rule2,tx_rule3,tx_rule4,stoptimer1,stoptimer2,stoptimer3,stoptimer4);
                }
                cfg.setSingeltimerflag=false;
                new Singletimeronoff().start();
            }
        };

        stoptimer2.setOnClickListener(timer2);

        // Rule 3 pause button, bit 0x08, with the same logic.
        final View.OnClickListener timer3 = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if((cfg.stoptimerflag[cfg.CrtSlavePos]&0x08)==0)
                {
                    cfg.stoptimerflag[cfg.CrtSlavePos]|=0x08;
                    stoptimer3.setBackgroundDrawable(getResources().getDrawable(R.drawable.timeroff));
                    display_rule(tx_rule1,tx_rule2,tx_rule3,tx_rule4,stoptimer1,stoptimer2,stoptimer3,stoptimer4);
                }
                else
                {
                    cfg.stoptimerflag[cfg.CrtSlavePos]&=~0x08;
                    cfg.stoptimerflag[cfg.CrtSlavePos]&=~01;
                    stoptimer3.setBackgroundDrawable(getResources().getDrawable(R.drawable.timeron));
                    display_rule(tx_rule1,tx_rule2,tx_rule3,tx_rule4,stoptimer1,stoptimer2,stoptimer3,stoptimer4);
                }
                cfg.setSingeltimerflag=false;
                new Singletimeronoff().start();
            }
        };

        stoptimer3.setOnClickListener(timer3);
        // Rule 4 pause button, bit 0x10, with the same logic.
        final View.OnClickListener timer4 = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if((cfg.stoptimerflag[cfg.CrtSlavePos]&0x10)==0)
                {
                    cfg.stoptimerflag[cfg.CrtSlavePos]|=0x10;
                    stoptimer4.setBackgroundDrawable(getResources().getDrawable(R.drawable.timeroff));
                    display_rule(tx_rule1,tx_rule2,tx_rule3,tx_rule4,stoptimer1,stoptimer2,stoptimer3,stoptimer4);
                }
                else
                {
                    cfg.stoptimerflag[cfg.CrtSlavePos]&=~0x10;
                    cfg.stoptimerflag[cfg.CrtSlavePos]&=~01;
                    stoptimer4.setBackgroundDrawable(getResources().getDrawable(R.drawable.timeron));
                    display_rule(tx_rule1,tx_rule2,tx_rule3,tx_rule4,stoptimer1,stoptimer2,stoptimer3,stoptimer4);
                }
                cfg.setSingeltimerflag=false;
                new Singletimeronoff().start();
            }
        };

        stoptimer4.setOnClickListener(timer4);


        canceldialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAlertDialog.dismiss();
            }
        });

        // Renaming, default on-time and rule edits are refused for mode-0 accounts. cfg.all_set is
        // cleared before each of them opens.
        Modefine_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(cfg.UserMode==0) return;
                cfg.all_set=false;
                SlaveNameModefine();
            }
        });
        DefaultOntimesbt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(cfg.UserMode==0) return;
                cfg.all_set=false;
                SetDefaultOntimes();
            }
        });

        // Rule line n opens RuleChoice with n-1, which selects Slave_rules, Slave_rules1,
        // Slave_rules2 or Slave_rules3.
        Modefine_ruletx1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(cfg.UserMode==0) return;

                cfg.all_set=false;
                RuleChoice(0);
            }
        });
        Modefine_ruletx2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(cfg.UserMode==0) return;

                cfg.all_set=false;
                RuleChoice(1);
            }
        });
        Modefine_ruletx3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(cfg.UserMode==0) return;

                cfg.all_set=false;
                RuleChoice(2);
            }
        });
        Modefine_ruletx4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(cfg.UserMode==0) return;

                cfg.all_set=false;
                RuleChoice(3);
            }
        });


        // Falls back to an unknown-device label when the name table is missing or cfg.CrtSlavePos
        // is outside it; otherwise the stored name is decoded from its Unicode form.
        if(devicePar.Slave_name==null||(cfg.CrtSlavePos<0)||(cfg.CrtSlavePos>=devicePar.Slave_name.length)) {
            tx_name.setText("未知设备");
            Log.e("DATA_ERROR", "Slave name data invalid");
        }else {
            tx_name.setText(Chinese2Bin.decodeUnicode(DevicePar.DevSlave_name[cfg.CrtSlavePos]));
        }


        // The master button shows the off icon when bit 0 or bit 0x40 is set, matching the two
        // states timer0 treats as paused.
        if(((cfg.stoptimerflag[cfg.CrtSlavePos]&01)==1)||((cfg.stoptimerflag[cfg.CrtSlavePos]&0x40)==0x40))
        {
            stoptimer.setBackgroundDrawable(getResources().getDrawable(R.drawable.timeroff));
        }
        else
        {
            stoptimer.setBackgroundDrawable(getResources().getDrawable(R.drawable.timeron));
        }

        // 0 and values above 255 count as not set and show only the heading.
        if(cfg.slaveontiome[cfg.CrtSlavePos]==0||cfg.slaveontiome[cfg.CrtSlavePos]>255)
        {
            Defaultontimestx.setText("默认开启时间设置");
        }
        else
        {
            // For example, a stored 30 shows the text for 30 minutes.
            Defaultontimestx.setText("默认开启时间设置为"+ StrTools.byteToUint((byte)cfg.slaveontiome[cfg.CrtSlavePos])+"分钟");
        }

        // Class 2 devices show the switch image and the raw Slave_name entry; other classes show
        // the frameloge image and re-check the name range.
        if (devicePar.SlaveClass[cfg.CrtSlavePos] != 2) {
            if (flag == GetRuleOK) { /* 显示从机参数 */
                // The record list shows the history strings stored for this device.
                String[] strarray = DevicePar.SlaveRecordstr[cfg.CrtSlavePos];
                record.setAdapter(new ArrayAdapter<String>(FrameMain.this, R.layout.record_array, strarray));

                // The name is written again under the same range guard, so GetRuleOK never indexes
                // past the name array.
                if(devicePar.Slave_name==null||(cfg.CrtSlavePos<0)||(cfg.CrtSlavePos>=devicePar.Slave_name.length)) {
                    tx_name.setText("未知设备");
                    Log.e("DATA_ERROR", "Slave name data invalid");
                }else {
                    tx_name.setText(Chinese2Bin.decodeUnicode(DevicePar.DevSlave_name[cfg.CrtSlavePos]));
                }


                if (devicePar.Slave_IsOnOff[cfg.CrtSlavePos] != 0) {
                    int onOffState = devicePar.Slave_IsOnOff[cfg.CrtSlavePos];
                }


                logeimg.setImageDrawable((getApplicationContext().getResources().getDrawable(R.drawable.frameloge)));
                // The rule lines and the four rule buttons are drawn from the stored rules and the
                // pause flags.
                display_rule(tx_rule1,tx_rule2,tx_rule3,tx_rule4,stoptimer1,stoptimer2,stoptimer3,stoptimer4);

            } else if (flag == GetRulefailed) { /* 获取从机参数失败 */
                tx_rule1.setText("获取策略1失败");
                tx_rule2.setText("获取策略2失败");
                tx_rule3.setText("获取策略3失败");
                tx_rule4.setText("获取策略4失败");
            }
        } else if (devicePar.SlaveClass[cfg.CrtSlavePos] == 2) {
            if (flag == GetRuleOK) { /* 显示从机参数 */
                String[] strarray = DevicePar.SlaveRecordstr[cfg.CrtSlavePos];
                record.setAdapter(new ArrayAdapter<String>(FrameMain.this, R.layout.record_array, strarray));
                tx_name.setText(devicePar.Slave_name[cfg.CrtSlavePos]);
                if (devicePar.Slave_IsOnOff[cfg.CrtSlavePos] != 0 ) {
                    int onOffState = devicePar.Slave_IsOnOff[cfg.CrtSlavePos];
                }


                logeimg.setImageDrawable((getApplicationContext().getResources().getDrawable(R.drawable.switch12)));

                display_rule(tx_rule1,tx_rule2,tx_rule3,tx_rule4,stoptimer1,stoptimer2,stoptimer3,stoptimer4);

            } else if (flag == GetRulefailed) { /* 获取从机参数失败 */
                tx_rule1.setText("获取策略1失败");
                tx_rule2.setText("获取策略2失败");
                tx_rule3.setText("获取策略3失败");
                tx_rule4.setText("获取策略4失败");
            }
        }

        // After show(), the window is stretched to the full display width and height and pinned to
        // the top edge.
        mAlertDialog.show();
        Window dialogWindow = mAlertDialog.getWindow();
        if (dialogWindow != null) {
            WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
            // 新建一个显示器对象,用于接收从Windows服务中获取到的显示器参数
            DisplayMetrics dis = new DisplayMetrics();
            Display defaultDisplay = getWindowManager().getDefaultDisplay();

            //获取显示器数据保存到DisplayMetrics
            defaultDisplay.getMetrics(dis);
            //获取对话框的宽高的数据
            lp.width = dis.widthPixels; // 宽度
            lp.height = dis.heightPixels; // 高度
            lp.gravity = Gravity.TOP;
            dialogWindow.setAttributes(lp);
        }
    }

	/**
	 * Writes the four rule lines and their pause icons for cfg.CrtSlavePos. In each rule row, [0]
	 * is the day mask, [1] the start hour, [2] the start minute and [3] the run time in minutes;
	 * hours above 24 and minutes above 60 are reset to 0 in the stored row while the lines are
	 * drawn.
	 */
	private void display_rule(TextView text1,TextView text2,TextView text3,TextView text4,
			Button bt1,Button bt2,Button bt3,Button bt4)
	{
		StringBuilder sb1=new StringBuilder("");
		// Only rule 1's day mask decides between the detailed branch and the summary branch. When
		// it is 0, all four lines show not set (or all show paused), whatever rules 2 to 4 hold.
		int len=devicePar.Slave_rules[cfg.CrtSlavePos][0];
		if((len>0)&&((cfg.stoptimerflag[cfg.CrtSlavePos]&0x01)==0)&&((cfg.stoptimerflag[cfg.CrtSlavePos]&0x40)==0))
		{
			// Turns set bits into day names. For example, mask 0x06 has bits 1 and 2 set and gives
			// "Monday,Tuesday,"; mask 0x01 gives "every day,".
			for(int k=0;k<8;k++)
			{
				if(((len>>k)&01)==1)
				{
					sb1.append(timebuff[k]+",");
				}
			}
			StringBuilder sb2=new StringBuilder("");
			// The cast keeps the low 8 bits. Shifting the sign-extended byte by k below 8 still
			// reads exactly those bits, so a mask of 0xFE (-2 as a byte) lists Monday to Sunday.
			byte len1=(byte)devicePar.Slave_rules1[cfg.CrtSlavePos][0];
			if(len1!=0)
			{
				for(int k=0;k<8;k++)
				{
					if(((len1>>k)&01)==1)
					{
						sb2.append(timebuff[k]+",");
					}
				}
			}
			StringBuilder sb3=new StringBuilder("");
			byte len2=(byte)devicePar.Slave_rules2[cfg.CrtSlavePos][0];
			if(len2!=0)
			{
				for(int k=0;k<8;k++)
				{
					if(((len2>>k)&01)==1)
					{
						sb3.append(timebuff[k]+",");
					}
				}
			}
			StringBuilder sb4=new StringBuilder("");
			byte len3=(byte)devicePar.Slave_rules3[cfg.CrtSlavePos][0];
			if(len3!=0)
			{
				for(int k=0;k<8;k++)
				{
					if(((len3>>k)&01)==1)
					{
						sb4.append(timebuff[k]+",");
					}
				}
			}
			// A rule with an empty day mask shows not set; otherwise it shows days, start time and
			// run time.
			if(devicePar.Slave_rules[cfg.CrtSlavePos][0]!=0)
			{
				// Minutes below 10 get a leading zero: hour 6, minute 5, run 30, mask 0x01 shows
				// every day, 6:05 start, off after 30 minutes.
				if(devicePar.Slave_rules[cfg.CrtSlavePos][2]<10)
				{
					// Out-of-range values are written back as 0, so drawing the line also changes
					// the stored rule.
					if(devicePar.Slave_rules[cfg.CrtSlavePos][1]>24)
					{
						devicePar.Slave_rules[cfg.CrtSlavePos][1]=0;
					}
					if(devicePar.Slave_rules[cfg.CrtSlavePos][2]>60)
					{
						devicePar.Slave_rules[cfg.CrtSlavePos][2]=0;
					}
						text1.setText(sb1.toString()+devicePar.Slave_rules[cfg.CrtSlavePos][1]+":0"+devicePar.Slave_rules[cfg.CrtSlavePos][2]
								+"启动,"+devicePar.Slave_rules[cfg.CrtSlavePos][3]+"分钟后关闭");
				}
				else {if(devicePar.Slave_rules[cfg.CrtSlavePos][1]>24)
				{
					devicePar.Slave_rules[cfg.CrtSlavePos][1]=0;
				}
				if(devicePar.Slave_rules[cfg.CrtSlavePos][2]>60)
				{
					devicePar.Slave_rules[cfg.CrtSlavePos][2]=0;
				}
					text1.setText(sb1.toString()+devicePar.Slave_rules[cfg.CrtSlavePos][1]+":"+devicePar.Slave_rules[cfg.CrtSlavePos][2]
							+"启动,"+devicePar.Slave_rules[cfg.CrtSlavePos][3]+"分钟后关闭");
				}
				bt1.setBackgroundDrawable(getResources().getDrawable(R.drawable.timeron));
			}
			else
			{
				text1.setText("策略1未设置");
				bt1.setBackgroundDrawable(getResources().getDrawable(R.drawable.timeron));
			}
			// Same rendering for rule 2 from Slave_rules1 and sb2.
			if(devicePar.Slave_rules1[cfg.CrtSlavePos][0]!=0)
			{
				if(devicePar.Slave_rules1[cfg.CrtSlavePos][2]<10)
				{
					if(devicePar.Slave_rules1[cfg.CrtSlavePos][1]>24)
					{
						devicePar.Slave_rules1[cfg.CrtSlavePos][1]=0;
					}
					if(devicePar.Slave_rules1[cfg.CrtSlavePos][2]>60)
					{
						devicePar.Slave_rules1[cfg.CrtSlavePos][2]=0;
					}
					text2.setText(sb2.toString()+devicePar.Slave_rules1[cfg.CrtSlavePos][1]+":0"+devicePar.Slave_rules1[cfg.CrtSlavePos][2]
							+"启动,"+devicePar.Slave_rules1[cfg.CrtSlavePos][3]+"分钟后关闭");
				}
				else {if(devicePar.Slave_rules1[cfg.CrtSlavePos][1]>24)
				{
					devicePar.Slave_rules1[cfg.CrtSlavePos][1]=0;
				}
				if(devicePar.Slave_rules1[cfg.CrtSlavePos][2]>60)
				{
					devicePar.Slave_rules1[cfg.CrtSlavePos][2]=0;
				}
					text2.setText(sb2.toString()+devicePar.Slave_rules1[cfg.CrtSlavePos][1]+":"+devicePar.Slave_rules1[cfg.CrtSlavePos][2]
							+"启动,"+devicePar.Slave_rules1[cfg.CrtSlavePos][3]+"分钟后关闭");
				}
				bt2.setBackgroundDrawable(getResources().getDrawable(R.drawable.timeron));
			}
			else
			{
				text2.setText("策略2未设置");
				bt2.setBackgroundDrawable(getResources().getDrawable(R.drawable.timeron));
			}
			// Same rendering for rule 3 from Slave_rules2 and sb3.
			if(devicePar.Slave_rules2[cfg.CrtSlavePos][0]!=0)
			{
				if(devicePar.Slave_rules2[cfg.CrtSlavePos][2]<10)
				{
					if(devicePar.Slave_rules2[cfg.CrtSlavePos][1]>24)
					{
						devicePar.Slave_rules2[cfg.CrtSlavePos][1]=0;
					}
					if(devicePar.Slave_rules2[cfg.CrtSlavePos][2]>60)
					{
						devicePar.Slave_rules2[cfg.CrtSlavePos][2]=0;
					}
					text3.setText(sb3.toString()+devicePar.Slave_rules2[cfg.CrtSlavePos][1]+":0"+devicePar.Slave_rules2[cfg.CrtSlavePos][2]
									+"启动,"+devicePar.Slave_rules2[cfg.CrtSlavePos][3]+"分钟后关闭");
				}
				else {if(devicePar.Slave_rules2[cfg.CrtSlavePos][1]>24)
				{
					devicePar.Slave_rules2[cfg.CrtSlavePos][1]=0;
				}
				if(devicePar.Slave_rules2[cfg.CrtSlavePos][2]>60)
				{
					devicePar.Slave_rules2[cfg.CrtSlavePos][2]=0;
				}
					text3.setText(sb3.toString()+devicePar.Slave_rules2[cfg.CrtSlavePos][1]+":"+devicePar.Slave_rules2[cfg.CrtSlavePos][2]
							+"启动,"+devicePar.Slave_rules2[cfg.CrtSlavePos][3]+"分钟后关闭");
				}
				bt3.setBackgroundDrawable(getResources().getDrawable(R.drawable.timeron));
			}
			else
			{
				text3.setText("策略3未设置");
				bt3.setBackgroundDrawable(getResources().getDrawable(R.drawable.timeron));
			}
			// Same rendering for rule 4 from Slave_rules3 and sb4.
			if(devicePar.Slave_rules3[cfg.CrtSlavePos][0]!=0)
			{
				if(devicePar.Slave_rules3[cfg.CrtSlavePos][2]<10)
				{
					if(devicePar.Slave_rules3[cfg.CrtSlavePos][1]>24)
					{
						devicePar.Slave_rules3[cfg.CrtSlavePos][1]=0;
					}
					if(devicePar.Slave_rules3[cfg.CrtSlavePos][2]>60)
					{
						devicePar.Slave_rules3[cfg.CrtSlavePos][2]=0;
					}
					text4.setText(sb4.toString()+devicePar.Slave_rules3[cfg.CrtSlavePos][1]+":0"+devicePar.Slave_rules3[cfg.CrtSlavePos][2]
									+"启动,"+devicePar.Slave_rules3[cfg.CrtSlavePos][3]+"分钟后关闭");
				}
				else {if(devicePar.Slave_rules3[cfg.CrtSlavePos][1]>24)
				{
					devicePar.Slave_rules3[cfg.CrtSlavePos][1]=0;
				}
				if(devicePar.Slave_rules3[cfg.CrtSlavePos][2]>60)
				{
					devicePar.Slave_rules3[cfg.CrtSlavePos][2]=0;
				}
					text4.setText(sb4.toString()+devicePar.Slave_rules3[cfg.CrtSlavePos][1]+":"+devicePar.Slave_rules3[cfg.CrtSlavePos][2]
							+"启动,"+devicePar.Slave_rules3[cfg.CrtSlavePos][3]+"分钟后关闭");
				}
				bt4.setBackgroundDrawable(getResources().getDrawable(R.drawable.timeron));
			}
			else
			{
				text4.setText("策略4未设置");
				bt4.setBackgroundDrawable(getResources().getDrawable(R.drawable.timeron));
			}
			// The per-rule pause bits are applied last, so a paused rule shows paused and the off
			// icon whatever its text was above.
			if((cfg.stoptimerflag[cfg.CrtSlavePos]&0x02)==2){
				text1.setText("策略1暂时关闭");
				bt1.setBackgroundDrawable(getResources().getDrawable(R.drawable.timeroff));
			}
			if((cfg.stoptimerflag[cfg.CrtSlavePos]&0x04)==4){
				text2.setText("策略2暂时关闭");
				bt2.setBackgroundDrawable(getResources().getDrawable(R.drawable.timeroff));
			}
			if((cfg.stoptimerflag[cfg.CrtSlavePos]&0x08)==8){
				text3.setText("策略3暂时关闭");
				bt3.setBackgroundDrawable(getResources().getDrawable(R.drawable.timeroff));
			}
			if((cfg.stoptimerflag[cfg.CrtSlavePos]&0x10)==16){
				text4.setText("策略4暂时关闭");
				bt4.setBackgroundDrawable(getResources().getDrawable(R.drawable.timeroff));
			}
		}
		else {
				// Summary branch: the master pause (bit 0 or 0x40) marks all four as paused;
				// otherwise all four show not set.
				if(((cfg.stoptimerflag[cfg.CrtSlavePos]&0x01)==1)||
						((cfg.stoptimerflag[cfg.CrtSlavePos]&0x40)==64))
				{
					text1.setText("策略1暂时关闭");
					text2.setText("策略2暂时关闭");
					text3.setText("策略3暂时关闭");
					text4.setText("策略4暂时关闭");
					bt1.setBackgroundDrawable(getResources().getDrawable(R.drawable.timeroff));
					bt2.setBackgroundDrawable(getResources().getDrawable(R.drawable.timeroff));
					bt3.setBackgroundDrawable(getResources().getDrawable(R.drawable.timeroff));
					bt4.setBackgroundDrawable(getResources().getDrawable(R.drawable.timeroff));
				}
				else
				{	
					text1.setText("策略1未设置");
					text2.setText("策略2未设置");
					text3.setText("策略3未设置");
					text4.setText("策略4未设置");
					bt1.setBackgroundDrawable(getResources().getDrawable(R.drawable.timeron));
					bt2.setBackgroundDrawable(getResources().getDrawable(R.drawable.timeron));
					bt3.setBackgroundDrawable(getResources().getDrawable(R.drawable.timeron));
					bt4.setBackgroundDrawable(getResources().getDrawable(R.drawable.timeron));
				}
			// Even in the summary branch, a rule's own pause bit still switches its line to
			// paused.
			if((cfg.stoptimerflag[cfg.CrtSlavePos]&0x02)==2){
				text1.setText("策略1暂时关闭");
				bt1.setBackgroundDrawable(getResources().getDrawable(R.drawable.timeroff));
			}
			if((cfg.stoptimerflag[cfg.CrtSlavePos]&0x04)==4){
				text2.setText("策略2暂时关闭");
				bt2.setBackgroundDrawable(getResources().getDrawable(R.drawable.timeroff));
			}
			if((cfg.stoptimerflag[cfg.CrtSlavePos]&0x08)==8){
				text3.setText("策略3暂时关闭");
				bt3.setBackgroundDrawable(getResources().getDrawable(R.drawable.timeroff));
			}
			if((cfg.stoptimerflag[cfg.CrtSlavePos]&0x10)==16){
				text4.setText("策略4暂时关闭");
				bt4.setBackgroundDrawable(getResources().getDrawable(R.drawable.timeroff));
			}
		}	
		
	}
	/**
	 * Edits the default on-time of cfg.CrtSlavePos in minutes, from 1 to 240, and sends it through
	 * setSlaveONTIME.
	 */
	private void SetDefaultOntimes()
	{
		AlertDialog.Builder builder=new AlertDialog.Builder(this);
		LayoutInflater inflater=getLayoutInflater();
		View layout=inflater.inflate(R.layout.setdefaultontimes,null);
		builder.setView(layout);			
		final EditText Mslavename = (EditText) layout.findViewById(R.id.Mslavename);
		Button Modefineslavenamesurebt=(Button)layout.findViewById(R.id.Modefineslavenamesurebt);
		Button timercanceldialog=(Button)layout.findViewById(R.id.timercanceldialog);
		final AlertDialog dlg = builder.create();
		Mslavename.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String tmp=s.toString();
				// Matches 1 to 99 and 240 only. Values from 100 to 239 fail the match but pass
				// both range checks below, so they are left as typed.
				Pattern pat =Pattern.compile("^(([1-9]\\d?)|240)$");
				Matcher matcher=pat.matcher(s.toString());
				// For non-empty text that fails the match, the number is clamped: "0" becomes 1
				// and "300" becomes 240, each with a toast.
				if ((!matcher.find())&&(!"".equals(tmp))) 
				{
					int len=Integer.parseInt(tmp);
					if(len<1)
					{
						// Setting the text calls this listener again with "1", which matches and
						// goes to the else branch.
						Mslavename.setText("1");
						Toast.makeText(FrameMain.this, "最小为1分钟", Toast.LENGTH_SHORT).show();
						Mslavename.setSelection(1);
					}
					if(len>240)
					{
						Mslavename.setText("240");
						Toast.makeText(FrameMain.this, "最大为240分钟", Toast.LENGTH_SHORT).show();
						Mslavename.setSelection(3);
					}
				}
				else
				{
					System.out.print("OK!");
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		//取消操作
		timercanceldialog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
		Modefineslavenamesurebt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Empty input is refused with a toast; any other text is parsed as the number of
				// minutes.
				if(Mslavename.getText().length()==0)
				{
					Toast.makeText(FrameMain.this, "时间不能为空", Toast.LENGTH_SHORT).show();
				}
				else {
					int time=Integer.parseInt(Mslavename.getText().toString());
					cfg.modefineSlaveontimes=false;
					rules.SlaveDev_index=cfg.CrtSlavePos;
					// The cast keeps only the low 8 bits before byteToUint converts them, and the
					// result is stored for this device at rules.SlaveDev_index.
					cfg.slaveontiome[rules.SlaveDev_index]=StrTools.byteToUint((byte) time);
					// 178 is 0xB2, the value setSlaveONTIME waits for before it reports success.
					cfg.APP=178;
					new setSlaveONTIME().start();	
					if(dlg.isShowing())
					{
						dlg.dismiss();
					}
				}
			}
		});
		dlg.show();
	}

    /*************************************定时函数***********************************************/
    private void RuleChoice(int Rules_pos) {

        // Opens the editor for one rule of cfg.CrtSlavePos (Rules_pos 0 to 3). It prefills start
        // time, run time and days from the stored row; on confirm it writes them back, updates the
        // detail dialog and sends them through setRules.
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);   //定时窗口
        View mView = getLayoutInflater().inflate(R.layout.ruleitem, null);    //创建主视图窗口组件
        mBuilder.setView(mView);             //将组件布局添加到窗口
        TextView starttime = (TextView) mView.findViewById(R.id.starttime);
        final TextView starttimetv = (TextView) mView.findViewById(R.id.starttimetv);
        EditText SlaveContinetime = (EditText) mView.findViewById(R.id.SlaveContinetime);
        Button rulesurebt = (Button) mView.findViewById(R.id.rulesurebt);
        Button rulecancle = (Button) mView.findViewById(R.id.rulecancle);
        // ck1 is every day (bit 0), ck2 to ck8 are bits 1 to 7 (Monday to Sunday), and ck9 clears
        // all days. The checkbox listeners build the day mask in cfg.SlaveRepeatNum.
        CheckBox ck1 = (CheckBox) mView.findViewById(R.id.ck1);
        CheckBox ck2 = (CheckBox) mView.findViewById(R.id.ck2);
        CheckBox ck3 = (CheckBox) mView.findViewById(R.id.ck3);
        CheckBox ck4 = (CheckBox) mView.findViewById(R.id.ck4);
        CheckBox ck5 = (CheckBox) mView.findViewById(R.id.ck5);
        CheckBox ck6 = (CheckBox) mView.findViewById(R.id.ck6);
        CheckBox ck7 = (CheckBox) mView.findViewById(R.id.ck7);
        CheckBox ck8 = (CheckBox) mView.findViewById(R.id.ck8);
        CheckBox ck9 = (CheckBox) mView.findViewById(R.id.ck9);
        final AlertDialog dlg = mBuilder.create(); //窗口
        // The mask starts empty. Prefilling the checkboxes below fires their listeners, which
        // rebuild it from the stored rule.
        cfg.SlaveRepeatNum = 0;

        // Every day excludes single days: checking ck1 unchecks and disables ck2 to ck8 and
        // unchecks ck9.
        ck1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked == true) {
                    // These unchecks fire the ck2 to ck8 listeners, which clear their bits. The
                    // assignment of 1 comes after them, so the mask ends as exactly 1.
                    ck9.setChecked(false);
                    ck2.setChecked(false);
                    ck3.setChecked(false);
                    ck4.setChecked(false);
                    ck5.setChecked(false);
                    ck6.setChecked(false);
                    ck7.setChecked(false);
                    ck8.setChecked(false);

                    ck2.setEnabled(false);
                    ck3.setEnabled(false);
                    ck4.setEnabled(false);
                    ck5.setEnabled(false);
                    ck6.setEnabled(false);
                    ck7.setEnabled(false);
                    ck8.setEnabled(false);

                    cfg.SlaveRepeatNum = 1;
                } else {
                    // Unchecking ck1 clears bit 0 and enables the single days again.
                    cfg.SlaveRepeatNum &= ~1;

                    ck2.setEnabled(true);
                    ck3.setEnabled(true);
                    ck4.setEnabled(true);
                    ck5.setEnabled(true);
                    ck6.setEnabled(true);
                    ck7.setEnabled(true);
                    ck8.setEnabled(true);
                }

            }
        });
        // Checking a single day drops the clear choice and sets that day's bit. For example, ck2
        // and ck4 give 0x02 | 0x08 = 0x0A.
        ck2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked == true) {
                    ck9.setChecked(false);

                    cfg.SlaveRepeatNum |= (1 << 1);

                } else {
                    cfg.SlaveRepeatNum &= ~(1 << 1);
                }
            }
        });

        ck3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked == true) {
                    ck9.setChecked(false);

                    cfg.SlaveRepeatNum |= (1 << 2);

                } else {
                    cfg.SlaveRepeatNum &= ~(1 << 2);
                }
            }
        });

        ck4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked == true) {
                    ck9.setChecked(false);

                    cfg.SlaveRepeatNum |= (1 << 3);

                } else {
                    cfg.SlaveRepeatNum &= ~(1 << 3);
                }
            }
        });

        ck5.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked == true) {
                    ck9.setChecked(false);

                    cfg.SlaveRepeatNum |= (1 << 4);

                } else {
                    cfg.SlaveRepeatNum &= ~(1 << 4);
                }
            }
        });

        ck6.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked == true) {
                    ck9.setChecked(false);

                    cfg.SlaveRepeatNum |= (1 << 5);

                } else {
                    cfg.SlaveRepeatNum &= ~(1 << 5);
                }
            }
        });

        ck7.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked == true) {
                    ck9.setChecked(false);

                    cfg.SlaveRepeatNum |= (1 << 6);

                } else {
                    cfg.SlaveRepeatNum &= ~(1 << 6);
                }
            }
        });

        ck8.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked == true) {
                    ck9.setChecked(false);
                    cfg.SlaveRepeatNum |= (1 << 7);

                } else {
                    cfg.SlaveRepeatNum &= ~(1 << 7);
                }
            }
        });

        // The clear choice unchecks all day boxes (their listeners clear their bits), enables ck2
        // to ck8 and sets the mask to 0, which confirm stores as an empty day mask.
        ck9.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked == true) {
                    ck1.setChecked(false);
                    ck2.setChecked(false);
                    ck3.setChecked(false);
                    ck4.setChecked(false);
                    ck5.setChecked(false);
                    ck6.setChecked(false);
                    ck7.setChecked(false);
                    ck8.setChecked(false);

                    ck2.setEnabled(true);
                    ck3.setEnabled(true);
                    ck4.setEnabled(true);
                    ck5.setEnabled(true);
                    ck6.setEnabled(true);
                    ck7.setEnabled(true);
                    ck8.setEnabled(true);

                    cfg.SlaveRepeatNum = 0;
                } else {

                    ck2.setEnabled(true);
                    ck3.setEnabled(true);
                    ck4.setEnabled(true);
                    ck5.setEnabled(true);
                    ck6.setEnabled(true);
                    ck7.setEnabled(true);
                    ck8.setEnabled(true);
                }
            }
        });


/******************************************策略1***************************************************************/

        if (Rules_pos == 0) {
            // Rule 1 prefill from Slave_rules. The start time is shown with a leading zero for
            // minutes below 10, after out-of-range hour and minute are reset to 0 in the stored
            // row.
            if (devicePar.Slave_rules[cfg.CrtSlavePos][2] < 10) {
                if (devicePar.Slave_rules[cfg.CrtSlavePos][1] > 24) devicePar.Slave_rules[cfg.CrtSlavePos][1] = 0;
                if (devicePar.Slave_rules[cfg.CrtSlavePos][2] > 60) devicePar.Slave_rules[cfg.CrtSlavePos][2] = 0;
                starttimetv.setText(devicePar.Slave_rules[cfg.CrtSlavePos][1] + ":0" + devicePar.Slave_rules[cfg.CrtSlavePos][2]);
            } else {
                if (devicePar.Slave_rules[cfg.CrtSlavePos][1] > 24) devicePar.Slave_rules[cfg.CrtSlavePos][1] = 0;
                if (devicePar.Slave_rules[cfg.CrtSlavePos][2] > 60) devicePar.Slave_rules[cfg.CrtSlavePos][2] = 0;
                starttimetv.setText(devicePar.Slave_rules[cfg.CrtSlavePos][1] + ":" + devicePar.Slave_rules[cfg.CrtSlavePos][2]);
            }
            // A stored run time above 240 is replaced by 10 in the row before it is shown.
            if (devicePar.Slave_rules[cfg.CrtSlavePos][3] > 240) devicePar.Slave_rules[cfg.CrtSlavePos][3] = 10;
            SlaveContinetime.setText("" + StrTools.byteToUint((byte) devicePar.Slave_rules[cfg.CrtSlavePos][3]));
            // cfg.SlaveRepeatNum was cleared when the dialog opened, so the prefill's bits are the
            // stored rule's.
            int rep = devicePar.Slave_rules[cfg.CrtSlavePos][0];
            if (rep != 0) {
                // Bit 0 checks ck1 and stops the scan, because every day already excludes the
                // other days. Other bits check their day boxes one by one.
                for (int k = 0; k < 8; k++) {
                    if (((rep >> k) & 1) == 1) {
                        if (k == 0) {
                            ck1.setChecked(true);
                            break;
                        } else if (k == 1) {
                            ck2.setChecked(true);
                        } else if (k == 2) {
                            ck3.setChecked(true);
                        } else if (k == 3) {
                            ck4.setChecked(true);
                        } else if (k == 4) {
                            ck5.setChecked(true);
                        } else if (k == 5) {
                            ck6.setChecked(true);
                        } else if (k == 6) {
                            ck7.setChecked(true);
                        } else if (k == 7) {
                            ck8.setChecked(true);
                        } else if (k == 8) {
                            ck9.setChecked(true);
                        }
                    }
                }
            }


            // Tapping the start time opens a 24-hour picker seeded with the stored hour and
            // minute.
            starttimetv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                            // The picked time goes straight into the rule row, so it stays in
                            // devicePar even if the editor is then cancelled.
                            devicePar.Slave_rules[cfg.CrtSlavePos][1] = hourOfDay;
                            devicePar.Slave_rules[cfg.CrtSlavePos][2] = minute;
                            if (minute < 10) {
                                starttimetv.setText(hourOfDay + ":0" + minute);
                            } else {
                                starttimetv.setText(hourOfDay + ":" + minute);
                            }

                        }
                    };
                    TimePickerDialog timePickerDialog = new TimePickerDialog(FrameMain.this,
                            AlertDialog.THEME_HOLO_LIGHT, timeSetListener, devicePar.Slave_rules[cfg.CrtSlavePos][1],
                            devicePar.Slave_rules[cfg.CrtSlavePos][2], true);
                    timePickerDialog.show();
                }
            });

/******************************************策略2***************************************************************/
        } else if (Rules_pos == 1) {
            // Rule 2 prefill and picker, the same as rule 1 but on Slave_rules1.
            if (devicePar.Slave_rules1[cfg.CrtSlavePos][2] < 10) {
                if (devicePar.Slave_rules1[cfg.CrtSlavePos][1] > 24) devicePar.Slave_rules1[cfg.CrtSlavePos][1] = 0;
                if (devicePar.Slave_rules1[cfg.CrtSlavePos][2] > 60) devicePar.Slave_rules1[cfg.CrtSlavePos][2] = 0;
                starttimetv.setText(devicePar.Slave_rules1[cfg.CrtSlavePos][1] + ":0" + devicePar.Slave_rules1[cfg.CrtSlavePos][2]);
            } else {
                if (devicePar.Slave_rules1[cfg.CrtSlavePos][1] > 24) devicePar.Slave_rules1[cfg.CrtSlavePos][1] = 0;
                if (devicePar.Slave_rules1[cfg.CrtSlavePos][2] > 60) devicePar.Slave_rules1[cfg.CrtSlavePos][2] = 0;
                starttimetv.setText(devicePar.Slave_rules1[cfg.CrtSlavePos][1] + ":" + devicePar.Slave_rules1[cfg.CrtSlavePos][2]);
            }
            if (devicePar.Slave_rules1[cfg.CrtSlavePos][3] > 240) devicePar.Slave_rules1[cfg.CrtSlavePos][3] = 10;
            SlaveContinetime.setText("" + StrTools.byteToUint((byte) devicePar.Slave_rules1[cfg.CrtSlavePos][3]));
            int rep = devicePar.Slave_rules1[cfg.CrtSlavePos][0];
            if (rep != 0) {
                for (int k = 0; k < 8; k++) {
                    if (((rep >> k) & 1) == 1) {
                        if (k == 0) {
                            ck1.setChecked(true);
                            break;
                        } else if (k == 1) {
                            ck2.setChecked(true);
                        } else if (k == 2) {
                            ck3.setChecked(true);
                        } else if (k == 3) {
                            ck4.setChecked(true);
                        } else if (k == 4) {
                            ck5.setChecked(true);
                        } else if (k == 5) {
                            ck6.setChecked(true);
                        } else if (k == 6) {
                            ck7.setChecked(true);
                        } else if (k == 7) {
                            ck8.setChecked(true);
                        } else if (k == 8) {
                            ck9.setChecked(true);
                        }
                    }
                }
            }


            starttimetv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                            devicePar.Slave_rules1[cfg.CrtSlavePos][1] = hourOfDay;
                            devicePar.Slave_rules1[cfg.CrtSlavePos][2] = minute;
                            if (minute < 10) {
                                starttimetv.setText(hourOfDay + ":0" + minute);
                            } else {
                                starttimetv.setText(hourOfDay + ":" + minute);
                            }

                        }
                    };
                    TimePickerDialog timePickerDialog = new TimePickerDialog(FrameMain.this,
                            AlertDialog.THEME_HOLO_LIGHT, timeSetListener, devicePar.Slave_rules1[cfg.CrtSlavePos][1],
                            devicePar.Slave_rules1[cfg.CrtSlavePos][2], true);
                    timePickerDialog.show();
                }
            });
/**********************************************************策略3**************************************************************/
        } else if (Rules_pos == 2) {
            // Rule 3 prefill and picker on Slave_rules2.
            if (devicePar.Slave_rules2[cfg.CrtSlavePos][2] < 10) {
                if (devicePar.Slave_rules2[cfg.CrtSlavePos][1] > 24) devicePar.Slave_rules2[cfg.CrtSlavePos][1] = 0;
                if (devicePar.Slave_rules2[cfg.CrtSlavePos][2] > 60) devicePar.Slave_rules2[cfg.CrtSlavePos][2] = 0;
                starttimetv.setText(devicePar.Slave_rules2[cfg.CrtSlavePos][1] + ":0" + devicePar.Slave_rules2[cfg.CrtSlavePos][2]);
            } else {
                if (devicePar.Slave_rules2[cfg.CrtSlavePos][1] > 24) devicePar.Slave_rules2[cfg.CrtSlavePos][1] = 0;
                if (devicePar.Slave_rules2[cfg.CrtSlavePos][2] > 60) devicePar.Slave_rules2[cfg.CrtSlavePos][2] = 0;
                starttimetv.setText(devicePar.Slave_rules2[cfg.CrtSlavePos][1] + ":" + devicePar.Slave_rules2[cfg.CrtSlavePos][2]);
            }
            if (devicePar.Slave_rules2[cfg.CrtSlavePos][3] > 240) devicePar.Slave_rules2[cfg.CrtSlavePos][3] = 10;
            SlaveContinetime.setText("" + StrTools.byteToUint((byte) devicePar.Slave_rules2[cfg.CrtSlavePos][3]));
            int rep = devicePar.Slave_rules2[cfg.CrtSlavePos][0];
            if (rep != 0) {
                for (int k = 0; k < 8; k++) {
                    if (((rep >> k) & 1) == 1) {
                        if (k == 0) {
                            ck1.setChecked(true);
                            break;
                        } else if (k == 1) {
                            ck2.setChecked(true);
                        } else if (k == 2) {
                            ck3.setChecked(true);
                        } else if (k == 3) {
                            ck4.setChecked(true);
                        } else if (k == 4) {
                            ck5.setChecked(true);
                        } else if (k == 5) {
                            ck6.setChecked(true);
                        } else if (k == 6) {
                            ck7.setChecked(true);
                        } else if (k == 7) {
                            ck8.setChecked(true);
                        } else if (k == 8) {
                            ck9.setChecked(true);
                        }
                    }
                }
            }


            starttimetv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                            devicePar.Slave_rules2[cfg.CrtSlavePos][1] = hourOfDay;
                            devicePar.Slave_rules2[cfg.CrtSlavePos][2] = minute;
                            if (minute < 10) {
                                starttimetv.setText(hourOfDay + ":0" + minute);
                            } else {
                                starttimetv.setText(hourOfDay + ":" + minute);
                            }

                        }
                    };
                    TimePickerDialog timePickerDialog = new TimePickerDialog(FrameMain.this,
                            AlertDialog.THEME_HOLO_LIGHT, timeSetListener, devicePar.Slave_rules2[cfg.CrtSlavePos][1],
                            devicePar.Slave_rules2[cfg.CrtSlavePos][2], true);
                    timePickerDialog.show();
                }
            });
/**********************************************************策略4**************************************************************/
        } else if (Rules_pos == 3) {
            // Rule 4 prefill and picker on Slave_rules3.
            if (devicePar.Slave_rules3[cfg.CrtSlavePos][2] < 10) {
                if (devicePar.Slave_rules3[cfg.CrtSlavePos][1] > 24) devicePar.Slave_rules3[cfg.CrtSlavePos][1] = 0;
                if (devicePar.Slave_rules3[cfg.CrtSlavePos][2] > 60) devicePar.Slave_rules3[cfg.CrtSlavePos][2] = 0;
                starttimetv.setText(devicePar.Slave_rules3[cfg.CrtSlavePos][1] + ":0" + devicePar.Slave_rules3[cfg.CrtSlavePos][2]);
            } else {
                if (devicePar.Slave_rules3[cfg.CrtSlavePos][1] > 24) devicePar.Slave_rules3[cfg.CrtSlavePos][1] = 0;
                if (devicePar.Slave_rules3[cfg.CrtSlavePos][2] > 60) devicePar.Slave_rules3[cfg.CrtSlavePos][2] = 0;
                starttimetv.setText(devicePar.Slave_rules3[cfg.CrtSlavePos][1] + ":" + devicePar.Slave_rules3[cfg.CrtSlavePos][2]);
            }
            if (devicePar.Slave_rules3[cfg.CrtSlavePos][3] > 240) devicePar.Slave_rules3[cfg.CrtSlavePos][3] = 10;
            SlaveContinetime.setText("" + StrTools.byteToUint((byte) devicePar.Slave_rules3[cfg.CrtSlavePos][3]));
            int rep = devicePar.Slave_rules3[cfg.CrtSlavePos][0];
            if (rep != 0) {
                for (int k = 0; k < 8; k++) {
                    if (((rep >> k) & 1) == 1) {
                        if (k == 0) {
                            ck1.setChecked(true);
                            break;
                        } else if (k == 1) {
                            ck2.setChecked(true);
                        } else if (k == 2) {
                            ck3.setChecked(true);
                        } else if (k == 3) {
                            ck4.setChecked(true);
                        } else if (k == 4) {
                            ck5.setChecked(true);
                        } else if (k == 5) {
                            ck6.setChecked(true);
                        } else if (k == 6) {
                            ck7.setChecked(true);
                        } else if (k == 7) {
                            ck8.setChecked(true);
                        } else if (k == 8) {
                            ck9.setChecked(true);
                        }
                    }
                }
            }


            starttimetv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                            devicePar.Slave_rules3[cfg.CrtSlavePos][1] = hourOfDay;
                            devicePar.Slave_rules3[cfg.CrtSlavePos][2] = minute;
                            if (minute < 10) {
                                starttimetv.setText(hourOfDay + ":0" + minute);
                            } else {
                                starttimetv.setText(hourOfDay + ":" + minute);
                            }

                        }
                    };
                    TimePickerDialog timePickerDialog = new TimePickerDialog(FrameMain.this,
                            AlertDialog.THEME_HOLO_LIGHT, timeSetListener, devicePar.Slave_rules3[cfg.CrtSlavePos][1],
                            devicePar.Slave_rules3[cfg.CrtSlavePos][2], true);
                    timePickerDialog.show();
                }
            });
        }
/********************************************取消按钮*************************************************************/
        rulecancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only closes the editor; a time already picked stays in the rule row.
                dlg.dismiss();

            }
        });
/********************************************确认按钮*************************************************************/
        rulesurebt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rule 1 confirm. The run time must be 1 to 240 minutes; out-of-range numbers show
                // a toast and keep the editor open.
                if (Rules_pos == 0) {
                    // "[0-9]+" takes one digit or more. Empty text, a sign or any other text skips
                    // parsing and stores a run time of 0 without a toast.
                    Pattern pattern = Pattern.compile("[0-9]+");
                    if (pattern.matcher(SlaveContinetime.getText().toString()).matches() == true) {
                        // The parsed number is stored before the range check, so a rejected value
                        // such as 300 is already in the row when the toast appears.
                        devicePar.Slave_rules[cfg.CrtSlavePos][3] = Integer.parseInt(SlaveContinetime.getText().toString());

                        if (devicePar.Slave_rules[cfg.CrtSlavePos][3] > 240) {
                            Toast.makeText(FrameMain.this, "时间在1-240之间", Toast.LENGTH_LONG).show();
                            return;
                        } else if (devicePar.Slave_rules[cfg.CrtSlavePos][3] <= 0) {
                            Toast.makeText(FrameMain.this, "时间在1-240之间", Toast.LENGTH_LONG).show();
                            return;
                        }
                    } else {
                        devicePar.Slave_rules[cfg.CrtSlavePos][3] = 0;
                    }

                    // The mask built by the checkboxes becomes the rule's day mask.
                    devicePar.Slave_rules[cfg.CrtSlavePos][0] = cfg.SlaveRepeatNum;
                    if (devicePar.Slave_rules[cfg.CrtSlavePos][0] == -2) {
                        devicePar.Slave_rules[cfg.CrtSlavePos][0] = 1;
                    }
                    // The detail dialog's rule 1 line is rewritten only when neither the master
                    // pause (bit 0) nor rule 1's pause bit (1 << 1) is set. Otherwise the paused
                    // text stays.
                    if (((cfg.stoptimerflag[cfg.CrtSlavePos] & 1) == 0) && (cfg.stoptimerflag[cfg.CrtSlavePos] & (1 << 1)) == 0) {

                        // Looked up in mAlertDialog, so the detail dialog must exist; RuleChoice
                        // is opened only from its rule lines.
                        TextView slaverule = (TextView) mAlertDialog.findViewById(R.id.slaverule1);
                        StringBuilder stringBuilder = new StringBuilder("");
                        String ruletemp;
                        int rep = devicePar.Slave_rules[cfg.CrtSlavePos][0];  //选择重复时间
                        if (rep != 0) {
                            for (int k = 0; k < 8; k++) {
                                if (((rep >> k) & 1) == 1) {
                                    stringBuilder.append(timebuff[k] + ",");
                                }
                            }
                            ruletemp = stringBuilder.toString();
                            // This line has no leading zero, so 6:05 shows as 6:5 until
                            // display_rule redraws it.
                            slaverule.setText(ruletemp + devicePar.Slave_rules[cfg.CrtSlavePos][1] + ":" + devicePar.Slave_rules[cfg.CrtSlavePos][2] + "启动,"
                                    + devicePar.Slave_rules[cfg.CrtSlavePos][3] + "分钟后关闭");

                        } else {
                            // An empty day mask is shown as paused.
                            slaverule.setText(stringBuilder.append("策略1暂时关闭").toString());
                        }
                    }
                    // Copies the edited row and its index into the static rules fields and clears
                    // rules.rulesSetIsok, which setRules polls to report success.
                    rules.SlaveDev_index = cfg.CrtSlavePos;
                    rules.Repet_Cnt = devicePar.Slave_rules[cfg.CrtSlavePos][0];
                    rules.StartHours = devicePar.Slave_rules[cfg.CrtSlavePos][1];
                    rules.StartMinutes = devicePar.Slave_rules[cfg.CrtSlavePos][2];
                    rules.ContinueTimes = devicePar.Slave_rules[cfg.CrtSlavePos][3];
                    rules.Rules_pos = Rules_pos;
                    rules.rulesSetIsok = false;
                    // 171 is 0xAB, the value setRules checks before it accepts rules.rulesSetIsok
                    // as success.
                    cfg.APP = 171;
                    new setRules().start();

                    if (dlg.isShowing()) {
                        dlg.dismiss();
                    }
                } else if (Rules_pos == 1) {   //策略2
                    // Rule 2 confirm, the same steps on Slave_rules1, with pause bit 1 << 2 and
                    // line slaverule2.
                    Pattern pattern = Pattern.compile("[0-9]+");
                    if (pattern.matcher(SlaveContinetime.getText().toString()).matches() == true) {
                        devicePar.Slave_rules1[cfg.CrtSlavePos][3] = Integer.parseInt(SlaveContinetime.getText().toString());
                        if (devicePar.Slave_rules1[cfg.CrtSlavePos][3] > 240) {
                            Toast.makeText(FrameMain.this, "时间在1-240之间", Toast.LENGTH_LONG).show();
                            return;
                        } else if (devicePar.Slave_rules1[cfg.CrtSlavePos][3] <= 0) {
                            Toast.makeText(FrameMain.this, "时间在1-240之间", Toast.LENGTH_LONG).show();
                            return;
                        }
                    } else {
                        devicePar.Slave_rules1[cfg.CrtSlavePos][3] = 0;
                    }

                    devicePar.Slave_rules1[cfg.CrtSlavePos][0] = cfg.SlaveRepeatNum;
                    if (devicePar.Slave_rules1[cfg.CrtSlavePos][0] == -2) {
                        devicePar.Slave_rules1[cfg.CrtSlavePos][0] = 1;
                    }
                    if (((cfg.stoptimerflag[cfg.CrtSlavePos] & 1) == 0) && (cfg.stoptimerflag[cfg.CrtSlavePos] & (1 << 2)) == 0) {

                        TextView slaverule = (TextView) mAlertDialog.findViewById(R.id.slaverule2);
                        StringBuilder stringBuilder = new StringBuilder("");
                        String ruletemp;
                        int rep = devicePar.Slave_rules1[cfg.CrtSlavePos][0];  //选择重复时间
                        if (rep != 0) {
                            for (int k = 0; k < 8; k++) {
                                if (((rep >> k) & 1) == 1) {
                                    stringBuilder.append(timebuff[k] + ",");
                                }
                            }
                            ruletemp = stringBuilder.toString();
                            slaverule.setText(ruletemp + devicePar.Slave_rules1[cfg.CrtSlavePos][1] + ":" + devicePar.Slave_rules1[cfg.CrtSlavePos][2] + "启动,"
                                    + devicePar.Slave_rules1[cfg.CrtSlavePos][3] + "分钟后关闭");

                        } else {
                            slaverule.setText(stringBuilder.append("策略2暂时关闭").toString());
                        }
                    }
                    rules.SlaveDev_index = cfg.CrtSlavePos;
                    rules.Repet_Cnt = devicePar.Slave_rules1[cfg.CrtSlavePos][0];
                    rules.StartHours = devicePar.Slave_rules1[cfg.CrtSlavePos][1];
                    rules.StartMinutes = devicePar.Slave_rules1[cfg.CrtSlavePos][2];
                    rules.ContinueTimes = devicePar.Slave_rules1[cfg.CrtSlavePos][3];
                    rules.Rules_pos = Rules_pos;
                    rules.rulesSetIsok = false;
                    cfg.APP = 171;
                    new setRules().start();

                    if (dlg.isShowing()) {
                        dlg.dismiss();
                    }
                } else if (Rules_pos == 2) {   //策略3
                    // Rule 3 confirm on Slave_rules2, with pause bit 1 << 3 and line slaverule3.
                    Pattern pattern = Pattern.compile("[0-9]+");
                    if (pattern.matcher(SlaveContinetime.getText().toString()).matches() == true) {
                        devicePar.Slave_rules2[cfg.CrtSlavePos][3] = Integer.parseInt(SlaveContinetime.getText().toString());
                        if (devicePar.Slave_rules2[cfg.CrtSlavePos][3] > 240) {
                            Toast.makeText(FrameMain.this, "时间在1-240之间", Toast.LENGTH_LONG).show();
                            return;
                        } else if (devicePar.Slave_rules2[cfg.CrtSlavePos][3] <= 0) {
                            Toast.makeText(FrameMain.this, "时间在1-240之间", Toast.LENGTH_LONG).show();
                            return;
                        }
                    } else {
                        devicePar.Slave_rules2[cfg.CrtSlavePos][3] = 0;
                    }
                    devicePar.Slave_rules2[cfg.CrtSlavePos][0] = cfg.SlaveRepeatNum;
                    if (devicePar.Slave_rules2[cfg.CrtSlavePos][0] == -2) {
                        devicePar.Slave_rules2[cfg.CrtSlavePos][0] = 1;
                    }

                    if (((cfg.stoptimerflag[cfg.CrtSlavePos] & 1) == 0) && (cfg.stoptimerflag[cfg.CrtSlavePos] & (1 << 3)) == 0) {
                        TextView slaverule = (TextView) mAlertDialog.findViewById(R.id.slaverule3);
                        StringBuilder stringBuilder = new StringBuilder("");
                        String ruletemp;
                        int rep = devicePar.Slave_rules2[cfg.CrtSlavePos][0];  //选择重复时间
                        if (rep != 0) {
                            for (int k = 0; k < 8; k++) {
                                if (((rep >> k) & 1) == 1) {
                                    stringBuilder.append(timebuff[k] + ",");
                                }
                            }
                            ruletemp = stringBuilder.toString();
                            slaverule.setText(ruletemp + devicePar.Slave_rules2[cfg.CrtSlavePos][1] + ":" + devicePar.Slave_rules2[cfg.CrtSlavePos][2] + "启动,"
                                    + devicePar.Slave_rules2[cfg.CrtSlavePos][3] + "分钟后关闭");

                        } else {
                            slaverule.setText(stringBuilder.append("策略3暂时关闭").toString());
                        }
                    }
                    rules.SlaveDev_index = cfg.CrtSlavePos;
                    rules.Repet_Cnt = devicePar.Slave_rules2[cfg.CrtSlavePos][0];
                    rules.StartHours = devicePar.Slave_rules2[cfg.CrtSlavePos][1];
                    rules.StartMinutes = devicePar.Slave_rules2[cfg.CrtSlavePos][2];
                    rules.ContinueTimes = devicePar.Slave_rules2[cfg.CrtSlavePos][3];
                    rules.Rules_pos = Rules_pos;
                    rules.rulesSetIsok = false;
                    cfg.APP = 171;
                    new setRules().start();

                    if (dlg.isShowing()) {
                        dlg.dismiss();
                    }
                } else if (Rules_pos == 3) {   //策略4
                    // Rule 4 confirm on Slave_rules3, with pause bit 1 << 4 and line slaverule4.
                    Pattern pattern = Pattern.compile("[0-9]+");
                    if (pattern.matcher(SlaveContinetime.getText().toString()).matches() == true) {
                        devicePar.Slave_rules3[cfg.CrtSlavePos][3] = Integer.parseInt(SlaveContinetime.getText().toString());
                        if (devicePar.Slave_rules3[cfg.CrtSlavePos][3] > 240) {
                            Toast.makeText(FrameMain.this, "时间在1-240之间", Toast.LENGTH_LONG).show();
                            return;
                        } else if (devicePar.Slave_rules3[cfg.CrtSlavePos][3] <= 0) {
                            Toast.makeText(FrameMain.this, "时间在1-240之间", Toast.LENGTH_LONG).show();
                            return;
                        }
                    } else {
                        devicePar.Slave_rules3[cfg.CrtSlavePos][3] = 0;
                    }
                    devicePar.Slave_rules3[cfg.CrtSlavePos][0] = cfg.SlaveRepeatNum;
                    if (devicePar.Slave_rules3[cfg.CrtSlavePos][0] == -2) {
                        devicePar.Slave_rules3[cfg.CrtSlavePos][0] = 1;
                    }

                    if (((cfg.stoptimerflag[cfg.CrtSlavePos] & 1) == 0) && (cfg.stoptimerflag[cfg.CrtSlavePos] & (1 << 4)) == 0) {
                        TextView slaverule = (TextView) mAlertDialog.findViewById(R.id.slaverule4);
                        StringBuilder stringBuilder = new StringBuilder("");
                        String ruletemp;
                        int rep = devicePar.Slave_rules3[cfg.CrtSlavePos][0];  //选择重复时间
                        if (rep != 0) {
                            for (int k = 0; k < 8; k++) {
                                if (((rep >> k) & 1) == 1) {
                                    stringBuilder.append(timebuff[k] + ",");
                                }
                            }

                            ruletemp = stringBuilder.toString();
                            slaverule.setText(ruletemp + devicePar.Slave_rules3[cfg.CrtSlavePos][1] + ":" + devicePar.Slave_rules3[cfg.CrtSlavePos][2] + "启动,"
                                    + devicePar.Slave_rules3[cfg.CrtSlavePos][3] + "分钟后关闭");

                        } else {
                            slaverule.setText(stringBuilder.append("策略4暂时关闭").toString());
                        }
                    }

                    rules.SlaveDev_index = cfg.CrtSlavePos;
                    rules.Repet_Cnt = devicePar.Slave_rules3[cfg.CrtSlavePos][0];
                    rules.StartHours = devicePar.Slave_rules3[cfg.CrtSlavePos][1];
                    rules.StartMinutes = devicePar.Slave_rules3[cfg.CrtSlavePos][2];
                    rules.ContinueTimes = devicePar.Slave_rules3[cfg.CrtSlavePos][3];
                    rules.Rules_pos = Rules_pos;
                    rules.rulesSetIsok = false;
                    cfg.APP = 171;
                    new setRules().start();

                    if (dlg.isShowing()) {
                        dlg.dismiss();
                    }
                }

            }
        });

        dlg.show();

    }


    /**
     * Asks the gateway for its software and hardware versions over a new DatagramSocket to
     * ClientPort. A worker thread sends the request and waits for a matching reply, then posts
     * versionok.
     */
    public void sendSearchGateWay(String ipAddress, String complete,
                                  int ClientPort) {
        try {
            // A receive that waits more than 5000 ms throws SocketTimeoutException, which ends the
            // wait in the thread below.
            versionsocket = new DatagramSocket();
            versionsocket.setSoTimeout(5000);
        } catch (SocketException e) {
            e.printStackTrace();
        }

        try {
            mAddress = InetAddress.getByName(cfg.DEV_UDP_IPADDR);
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }

        // checksum is a field of this one-off thread, so it starts at 0 for each query.
        Thread client = new Thread() {
            byte checksum = 0;
            private byte[] sendBuf = new byte[7];

            @Override
            public void run() {
                // Request layout: '(' as header, 1, the hardware type from cfg.crthardware, three
                // zero bytes, then a checksum byte.
                sendBuf[0] = '('; // 发用“（”字符
                sendBuf[1] = 1;
                sendBuf[2] = (byte) cfg.crthardware;
                sendBuf[3] = 0;
                sendBuf[4] = 0;
                sendBuf[5] = 0;
                // The checksum is the byte sum of the first six bytes, wrapping at 8 bits. For
                // example, '(' (40) + 1 + 1 = 42 for hardware type 1.
                for (int ii = 0; ii < 6; ii++) {
                    checksum += sendBuf[ii];
                }
                sendBuf[6] = checksum;
                try {
                    DatagramPacket sendPacket = new DatagramPacket(sendBuf, sendBuf.length, mAddress, ClientPort);
                    versionsocket.send(sendPacket);
                    // Replies are 9 bytes: bytes 0 to 7 carry the data and byte 8 their wrapping
                    // byte sum.
                    byte[] message = new byte[9];
                    DatagramPacket p = new DatagramPacket(message, message.length);
                    byte check;
                    // 等待校验和与包头都正确的应答
                    do {
                        // Replies are read until one has a valid sum, '(' in byte 0 and 1 in byte
                        // 1; any other datagram is dropped and the loop waits again.
                        versionsocket.receive(p);
                        check = 0;
                        for (int i = 0; i < message.length - 1; i++) {
                            check += message[i];
                        }
                    } while ((check != message[message.length - 1] || message[0] != (byte) '(' || message[1] != 1));

                    // Byte 2 is the software version and byte 3 the hardware version;
                    // creatDialogVersion shows them.
                    cfg.softwarebersion = message[2];//软件版本
                    cfg.hardwarebersion = message[3];//硬件版本

                    versionsocket.close();

                    Message msg = new Message();
                    msg.what = versionok; // 正确接收后，更新数据到页面
                    handler.sendMessage(msg);

                } catch (SocketTimeoutException e) {
                    // On timeout the socket is closed and nothing is posted, so no version dialog
                    // appears.
                    Log.e("result4: ", "开始执行重启");
                    versionsocket.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        client.start();
    }

    //查询版本
    public void creatDialogVersion() {
        // Shows the stored versions and offers an upgrade. The upgrade button clears
        // cfg.AppupdataFlag before starting upDataversion, so only a new confirmation counts.
        Log.i("", "creatDialogVersion");
        View addframe = getLayoutInflater().inflate(
                R.layout.versionframe, null);
        dialogAdd = new Dialog(FrameMain.this);
        dialogAdd.setContentView(addframe);
        dialogAdd.setTitle("输入新成员信息");

        softname = (TextView) addframe.findViewById(R.id.softname);
        hardname = (TextView) addframe.findViewById(R.id.hardname);
        upok = (Button) addframe.findViewById(R.id.up_ok);
        upcancle = (Button) addframe.findViewById(R.id.up_no);

        // Versions are shown as a whole number followed by ".0"; a stored 3 is shown as 3.0.
        softname.setText("软件版本号：" + (int) cfg.softwarebersion + ".0");
        // Hardware type 1 is labelled WIFI, 2 is labelled 4G, and any other value unknown.
        if (cfg.crthardware == 1) {
            hardname.setText("WIFI硬件版本号：" + (int) cfg.hardwarebersion + ".0");
        } else if (cfg.crthardware == 2) {
            hardname.setText("4G硬件版本号：" + (int) cfg.hardwarebersion + ".0");
        } else
            hardname.setText("未知硬件");
        //软件升级按键响应
        upok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cfg.AppupdataFlag = false;
                new upDataversion().start();
                dialogAdd.dismiss();
            }
        });
        //取消按键响应
        upcancle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialogAdd.dismiss();
            }
        });
        dialogAdd.show();
    }

    private void addDatas() {
    }

    /**
     * Sends the upgrade command until cfg.AppupdataFlag turns true (updatacmdok) or two sends go
     * unanswered (updatacmdfaild). It stops without a message if name resolution has failed.
     */
    class upDataversion extends Thread {
        String Hostip = cfg.DEV_UDP_IPADDR;// 主机
        int port = cfg.DEV_UDP_SEND_PORT;
        int reSendTime = 1;

        @Override
        public void run() {
            while (!cfg.DNSiSEER) {
                // The flag is checked before each send, so a confirmation ends the loop at the
                // next pass.
                if (cfg.AppupdataFlag) {
                    Message msg = new Message();
                    msg.what = updatacmdok; // 正确接收后，更新数据到页面
                    handler.sendMessage(msg);
                    break;
                }
                // While not logged in, the loop spins without sleeping and without spending a
                // retry.
                if (!cfg.ConLoginServiceOk) continue;
                // reSendTime starts at 1, so values 1 and 2 send and the third pass fails: two
                // sends, 1 s apart.
                if (reSendTime++ > 2) {
                    Message msg = new Message();
                    msg.what = updatacmdfaild; // 重发次数用尽
                    handler.sendMessage(msg);
                    break;
                }
                DatagramPacket sendPacket = null;
                InetAddress sendAddress;

                try {
                    sendAddress = InetAddress.getByName(Hostip);
                } catch (UnknownHostException e1) {
                    sendAddress = null;
                    e1.printStackTrace();
                }
                // cfg.APP is set right before encoding, so this command's value is the one present
                // while the message is built.
                cfg.APP = 0xAC;// 升级
                MSG sendmsg = new MSG();
                sendmsg.setCmdType(MSGCMDTYPE.CMDTYPE_AA);
                sendmsg.setState(MSGSTATE.MSG_SEND_00);
                sendmsg.setCmd(MSGCMD.CMD52);
                sendmsg.setId(StrTools.hexStringToBytes(master.getId(0)));
                sendmsg.setMAC(cfg.MacAddr);
                sendmsg.setappstatus(cfg.APPStatus);
                sendmsg.setmasterstatus(cfg.MasterStatus[cfg.Masterindex]);
                protocol.MessageEnCode(sendmsg);
                byte[] sendData = sendmsg.getSendData();
                int data_length = sendmsg.getDataLen();
                try {
                    sendPacket = new DatagramPacket(sendData, data_length,
                            sendAddress, port);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    cfg.UDP_Socket.send(sendPacket);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Sends the timed-operation state until cfg.Iscanclerulse turns true, then posts
     * cancelrulseOK. It does not check cfg.DNSiSEER.
     */
    class Canclerulse extends Thread {
        String Hostip = cfg.DEV_UDP_IPADDR;// 主机
        int port = cfg.DEV_UDP_SEND_PORT;
        int reSendTime = 1;

        @Override
        public void run() {
            while (!cfg.Iscanclerulse) {

                // While not logged in, the loop spins without sleeping or counting a retry.
                if (!cfg.ConLoginServiceOk) continue;

                // Ten sends, 2 s apart; the eleventh pass posts timeout and returns without the
                // success message.
                if (reSendTime++ > 10) {
                    Message msg = new Message();
                    msg.what = timeout; // 发送失败
                    handler.sendMessage(msg);
                    return;
                }

                DatagramPacket sendPacket = null;
                InetAddress sendAddress;

                try {
                    sendAddress = InetAddress.getByName(Hostip);
                } catch (UnknownHostException e1) {
                    sendAddress = null;
                    e1.printStackTrace();
                }
                cfg.APP = 0xA8;
                MSG sendmsg = new MSG();
                sendmsg.setCmdType(MSGCMDTYPE.CMDTYPE_AA);
                sendmsg.setState(MSGSTATE.MSG_SEND_00);
                sendmsg.setCmd(MSGCMD.CMD52);
                sendmsg.setId(cfg.TempuserId);
                sendmsg.setMAC(cfg.MacAddr);
                sendmsg.setpsw(cfg.userpsw);
                sendmsg.setappstatus(cfg.APPStatus);
                sendmsg.setmasterstatus(cfg.MasterStatus[cfg.Masterindex]);
                protocol.MessageEnCode(sendmsg);
                byte[] sendData = sendmsg.getSendData();
                int data_length = sendmsg.getDataLen();
                try {
                    sendPacket = new DatagramPacket(sendData, data_length,
                            sendAddress, port);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    cfg.UDP_Socket.send(sendPacket);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
            Message msg = new Message();
            msg.what = cancelrulseOK; // 发送成功
            handler.sendMessage(msg);
        }
    }

    /**
     * Sends one password-change request with cfg.newPassword. SendPasswordThread repeats it each
     * second until SetPswOK turns true or four sends have gone.
     */
    class PasswordThread extends Thread {
        String Hostip = cfg.DEV_UDP_IPADDR;// 主机
        int port = cfg.DEV_UDP_SEND_PORT;
        int local_port = cfg.DEV_UDP_PORT;// 端口
        int Packet_Length;
        int reSendTime = 1;

        @Override
        public void run() {
            DatagramPacket sendPacket = null;
            InetAddress sendAddress;

            try {
                sendAddress = InetAddress.getByName(Hostip);
            } catch (UnknownHostException e1) {
                sendAddress = null;
                e1.printStackTrace();
            }

            cfg.APP = 0xA7;// 修改密码
            MSG sendmsg = new MSG();
            sendmsg.setCmdType(MSGCMDTYPE.CMDTYPE_AA);
            sendmsg.setState(MSGSTATE.MSG_SEND_00);
            sendmsg.setCmd(MSGCMD.CMD52);
            // The id is decoded from the gateway's hex string, not taken from cfg.TempuserId.
            sendmsg.setId(StrTools.hexStringToBytes(master.getId(0)));//ID查询需要转字符串
            sendmsg.setMAC(cfg.MacAddr);
            sendmsg.setpsw(cfg.newPassword.getBytes());
            sendmsg.setappstatus(cfg.APPStatus);
            sendmsg.setmasterstatus(cfg.MasterStatus[cfg.Masterindex]);
            protocol.MessageEnCode(sendmsg);
            byte[] sendData = sendmsg.getSendData();
            int data_length = sendmsg.getDataLen();
            try {
                sendPacket = new DatagramPacket(sendData, data_length,
                        sendAddress, port);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                cfg.UDP_Socket.send(sendPacket);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends a pairing request until cfg.SendPaircmd turns true (pairok) or two sends, 5 s apart,
     * go unanswered (timeout).
     */
    class Pairmode extends Thread {
        String Hostip = cfg.DEV_UDP_IPADDR;// 主机
        int port = cfg.DEV_UDP_SEND_PORT;// 端口
        int reSendTime = 1;

        @Override
        public void run() {
            while (!cfg.DNSiSEER) {
                if (cfg.SendPaircmd) {
                    Message msg = new Message();
                    msg.what = pairok; // 正确接收后，更新数据到页面
                    handler.sendMessage(msg);
                    break;
                }
                // While not logged in, the loop spins without sleeping or counting a retry.
                if (!cfg.ConLoginServiceOk) continue;
                if (reSendTime++ > 2) {
                    Message msg = new Message();
                    msg.what = timeout; // 发送失败
                    handler.sendMessage(msg);
                    break;
                }

                DatagramPacket sendPacket = null;
                InetAddress sendAddress;

                try {
                    sendAddress = InetAddress.getByName(Hostip);
                } catch (UnknownHostException e1) {
                    sendAddress = null;
                    e1.printStackTrace();
                }
                cfg.APP = 0xAA;// 发送配对信息
                MSG sendmsg = new MSG();
                sendmsg.setCmdType(MSGCMDTYPE.CMDTYPE_AA);
                sendmsg.setState(MSGSTATE.MSG_SEND_00);
                sendmsg.setCmd(MSGCMD.CMD52);
                sendmsg.setId(cfg.TempuserId);
                sendmsg.setMAC(cfg.MacAddr);
                sendmsg.setpsw(cfg.userpsw);
                sendmsg.setappstatus(cfg.APPStatus);
                sendmsg.setmasterstatus(cfg.MasterStatus[cfg.Masterindex]);
                protocol.MessageEnCode(sendmsg);
                byte[] sendData = sendmsg.getSendData();
                int data_length = sendmsg.getDataLen();
                try {
                    sendPacket = new DatagramPacket(sendData, data_length,
                            sendAddress, port);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    cfg.UDP_Socket.send(sendPacket);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * 获取联动信息线程
     */
    class GetRuleinfo extends Thread {
        String Hostip = cfg.DEV_UDP_IPADDR;// 主机
        int port = cfg.DEV_UDP_SEND_PORT;// 端口
        int reSendTime = 1;

        /**
         * Asks for the rules of the device at cfg.CrtSlavePos until cfg.GetRuleOK turns true.
         * Either outcome opens the detail dialog through the handler.
         */
        @Override
        public void run() {
            while (!cfg.DNSiSEER) {
                if (cfg.GetRuleOK) {
                    Message msg = new Message();
                    msg.what = GetRuleOK; // 正确接收后，更新数据到页面
                    handler.sendMessage(msg);
                    break;
                }
                if (!cfg.ConLoginServiceOk) continue;
                // Five sends, 500 ms apart, about 2.5 s before GetRulefailed is posted.
                if (reSendTime++ > 5) {
                    Message msg = new Message();
                    msg.what = GetRulefailed; // 发送失败
                    handler.sendMessage(msg);
                    break;
                }
                DatagramPacket sendPacket = null;
                InetAddress sendAddress = null;
                try {
                    sendAddress = InetAddress.getByName(Hostip);
                } catch (UnknownHostException e1) {
                    e1.printStackTrace();
                }
                cfg.APP = 0xA3;
                MSG sendmsg = new MSG();
                sendmsg.setCmdType(MSGCMDTYPE.CMDTYPE_AA);
                sendmsg.setState(MSGSTATE.MSG_SEND_00);
                sendmsg.setCmd(MSGCMD.CMD52);
                sendmsg.setId(cfg.TempuserId);
                sendmsg.setMAC(cfg.MacAddr);
                sendmsg.setpsw(cfg.userpsw);
                sendmsg.setappstatus(cfg.APPStatus);
                sendmsg.setmasterstatus(cfg.MasterStatus[cfg.Masterindex]);
                protocol.MessageEnCode(sendmsg);
                byte[] sendData = sendmsg.getSendData();
                int data_length = sendmsg.getDataLen();
                sendPacket = new DatagramPacket(sendData, data_length,
                        sendAddress, port);
                try {
                    cfg.UDP_Socket.send(sendPacket);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 获取Slave信息线程
     */
    class Getslaveinfo extends Thread {
        String Hostip = cfg.DEV_UDP_IPADDR;// 主机
        int port = cfg.DEV_UDP_SEND_PORT;// 端口
        int reSendTime = 1;

        /**
         * Requests the sub-device list until cfg.GetSlaveInfoOK turns true; callers clear that
         * flag first so an earlier completion does not end the loop at once.
         */
        @Override
        public void run() {
            while (!cfg.DNSiSEER) {
                if (cfg.GetSlaveInfoOK) {
                    Message msg = new Message();
                    msg.what = GetSlaveinfoOK; // 正确接收后，更新数据到页面
                    handler.sendMessage(msg);
                    break;
                }
                if (!cfg.ConLoginServiceOk) continue;
                // Ten sends, 1 s apart; the eleventh pass posts timeout.
                if (reSendTime++ > 10) {
                    Message msg = new Message();
                    msg.what = timeout; // 发送失败
                    handler.sendMessage(msg);
                    break;
                }
                DatagramPacket sendPacket = null;
                InetAddress sendAddress;
                try {
                    sendAddress = InetAddress.getByName(Hostip);
                } catch (UnknownHostException e1) {
                    sendAddress = null;
                    e1.printStackTrace();
                } // 打开Slave列表
                cfg.APP = 0xA1;
                MSG sendmsg = new MSG();
                sendmsg.setCmdType(MSGCMDTYPE.CMDTYPE_AA);
                sendmsg.setState(MSGSTATE.MSG_SEND_00);
                sendmsg.setCmd(MSGCMD.CMD52);
                sendmsg.setId(StrTools.hexStringToBytes(master.getId(0)));//ID查询需要转字符串
                sendmsg.setMAC(cfg.MacAddr);
                sendmsg.setpsw(cfg.userpsw);
                sendmsg.setappstatus(cfg.APPStatus);
                sendmsg.setmasterstatus(cfg.MasterStatus[cfg.Masterindex]);
                protocol.MessageEnCode(sendmsg);
                byte[] sendData = sendmsg.getSendData();
                int data_length = sendmsg.getDataLen();
                try {
                    sendPacket = new DatagramPacket(sendData, data_length,
                            sendAddress, port);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    cfg.UDP_Socket.send(sendPacket);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    class flash_Slave extends Thread {
        String Hostip = cfg.DEV_UDP_IPADDR;// 主机
        int port = cfg.DEV_UDP_SEND_PORT;// 端口
        int reSendTime = 1;

        /**
         * Sends the refresh request until cfg.flashslaveok turns true (flashSlave_ok) or three
         * sends, 2 s apart, go unanswered (timeout).
         */
        @Override
        public void run() {
            while (!cfg.DNSiSEER) {
                if (cfg.flashslaveok) {
                    Message msg = new Message();
                    msg.what = flashSlave_ok; // 正确接收后，更新数据到页面
                    handler.sendMessage(msg);
                    break;
                }
                if (!cfg.ConLoginServiceOk) continue;
                if (reSendTime++ > 3) {
                    Message msg = new Message();
                    msg.what = timeout; // 发送失败
                    handler.sendMessage(msg);
                    break;
                }
                DatagramPacket sendPacket = null;
                InetAddress sendAddress = null;
                try {
                    sendAddress = InetAddress.getByName(Hostip);
                } catch (UnknownHostException e1) {
                    e1.printStackTrace();
                }
                cfg.APP = 0xAA;// flashslave
                MSG sendmsg = new MSG();
                sendmsg.setCmdType(MSGCMDTYPE.CMDTYPE_AA);
                sendmsg.setState(MSGSTATE.MSG_SEND_00);
                sendmsg.setCmd(MSGCMD.CMD52);
                sendmsg.setId(cfg.TempuserId);
                sendmsg.setMAC(cfg.MacAddr);
                sendmsg.setpsw(cfg.userpsw);
                sendmsg.setappstatus(cfg.APPStatus);
                sendmsg.setmasterstatus(cfg.MasterStatus[cfg.Masterindex]);
                protocol.MessageEnCode(sendmsg);
                byte[] sendData = sendmsg.getSendData();
                int data_length = sendmsg.getDataLen();
                sendPacket = new DatagramPacket(sendData, data_length,
                        sendAddress, port);
                try {
                    cfg.UDP_Socket.send(sendPacket);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    class Del_Slave extends Thread {
        String Hostip = cfg.DEV_UDP_IPADDR;// 主机
        int port = cfg.DEV_UDP_SEND_PORT;// 端口
        int reSendTime = 1;

        /**
         * Sends the delete request for the device picked in itemClick until cfg.Del_slave turns
         * true (delSlave_ok, which reloads the list) or three sends, 2 s apart, go unanswered.
         */
        @Override
        public void run() {
            while (!cfg.DNSiSEER) {
                if (cfg.Del_slave) {
                    Message msg = new Message();
                    msg.what = delSlave_ok; // 正确接收后，更新数据到页面
                    handler.sendMessage(msg);
                    break;
                }
                if (!cfg.ConLoginServiceOk) continue;
                if (reSendTime++ > 3) {
                    Message msg = new Message();
                    msg.what = timeout; // 发送失败
                    handler.sendMessage(msg);
                    break;
                }

                DatagramPacket sendPacket = null;
                InetAddress sendAddress = null;
                try {
                    sendAddress = InetAddress.getByName(Hostip);
                } catch (UnknownHostException e1) {
                    e1.printStackTrace();
                }
                cfg.APP = 0xAE;// del_slave
                MSG sendmsg = new MSG();
                sendmsg.setCmdType(MSGCMDTYPE.CMDTYPE_AA);
                sendmsg.setState(MSGSTATE.MSG_SEND_00);
                sendmsg.setCmd(MSGCMD.CMD52);
                sendmsg.setId(cfg.TempuserId);
                sendmsg.setMAC(cfg.MacAddr);
                sendmsg.setpsw(cfg.userpsw);
                sendmsg.setappstatus(cfg.APPStatus);
                sendmsg.setmasterstatus(cfg.MasterStatus[cfg.Masterindex]);
                protocol.MessageEnCode(sendmsg);
                byte[] sendData = sendmsg.getSendData();
                int data_length = sendmsg.getDataLen();
                sendPacket = new DatagramPacket(sendData, data_length,
                        sendAddress, port);
                try {
                    cfg.UDP_Socket.send(sendPacket);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

     class setRules extends Thread {
        String Hostip = cfg.DEV_UDP_IPADDR;
        int port = cfg.DEV_UDP_SEND_PORT;
        int reSendTime = 1;

        /**
         * Sends the rule update until rules.rulesSetIsok turns true while cfg.APP still equals
         * 0xAB (171, set by RuleChoice's confirm). If another command changes cfg.APP, success
         * cannot be seen and the loop ends on its retries.
         */
        public void run() {
            while (true) {
                if (cfg.DNSiSEER) break;
                if ((cfg.APP == 0xAB)) {
                    if (rules.rulesSetIsok) {
                        handler.sendEmptyMessage(settime1ok);
                        break;
                    }
                }

                // Resend once a second until the device answers or the retries run out
                if (reSendTime++ <= 5) {
                    InetAddress ia = null;
                    try {
                        ia = InetAddress.getByName(Hostip);
                    } catch (UnknownHostException e3) {
                        e3.printStackTrace();
                    }
                    MSG msg = new MSG();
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
                    int sLen = msg.getDataLen();
                    DatagramPacket sendPacket = new DatagramPacket(sendData, sLen, ia, port);
                    try {
                        cfg.UDP_Socket.send(sendPacket);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    // After five unanswered sends the failure code is posted and this thread calls
                    // finish(), which closes the whole screen, not just the editor.
                    handler.sendEmptyMessage(timeout);
                    cfg.ControlIng = false;
                    FrameMain.this.finish();
                    break;
                }
            }
        }
    }

    class setSlaveONTIME extends Thread {
        String Hostip = cfg.DEV_UDP_IPADDR;
        int port = cfg.DEV_UDP_SEND_PORT;
        int reSendTime = 1;

        /**
         * Sends the default on-time until cfg.modefineSlaveontimes turns true while cfg.APP equals
         * 0xB2 (178, set by SetDefaultOntimes). It then closes the detail dialog and posts
         * settime2ok.
         */
        public void run() {
            while (true) {
                if (cfg.DNSiSEER) break;
                if ((cfg.APP == 0xB2)) {
                    if (cfg.modefineSlaveontimes) {
                        // The detail dialog is dismissed from this worker thread.
                        if (mAlertDialog.isShowing()) {
                            mAlertDialog.dismiss();
                        }
                        handler.sendEmptyMessage(settime2ok);
                        break;
                    }
                }
                if (reSendTime++ <= 5) {
                    InetAddress ia = null;
                    try {
                        ia = InetAddress.getByName(Hostip);
                    } catch (UnknownHostException e3) {
                        e3.printStackTrace();
                    }


                    MSG msg = new MSG();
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
                    int sLen = msg.getDataLen();
                    DatagramPacket sendPacket = new DatagramPacket(sendData, sLen, ia, port);
                    try {
                        cfg.UDP_Socket.send(sendPacket);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    // After five unanswered sends the failure code is posted and the screen stays
                    // open.
                    handler.sendEmptyMessage(timeout);
                    cfg.ControlIng = false;
                    break;
                }
            }
        }
    }



    class setSlaveName extends Thread {
        String Hostip = cfg.DEV_UDP_IPADDR;
        int port = cfg.DEV_UDP_SEND_PORT;
        int reSendTime = 1;

        /**
         * Sends the new name until cfg.modefineSlaveName turns true while cfg.APP equals 0xB1,
         * then reloads the device list and closes the detail dialog. No toast is shown on success.
         */
        public void run() {
            while (true) {
                if (cfg.DNSiSEER) break;
                if ((cfg.APP == 0xB1)) {
                    if (cfg.modefineSlaveName) {

                        // Clearing the flag before starting Getslaveinfo makes it fetch fresh
                        // names instead of reporting an old completion.
                        cfg.GetSlaveInfoOK = false;
                        new Getslaveinfo().start();
                        if (mAlertDialog.isShowing()) {
                            mAlertDialog.dismiss();
                        }
                        break;
                    }
                }
                if (reSendTime++ <= 5) {
                    InetAddress ia = null;
                    try {
                        ia = InetAddress.getByName(Hostip);
                    } catch (UnknownHostException e3) {
                        e3.printStackTrace();
                    }


                    MSG msg = new MSG();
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
                    int sLen = msg.getDataLen();
                    DatagramPacket sendPacket = new DatagramPacket(sendData, sLen, ia, port);
                    try {
                        cfg.UDP_Socket.send(sendPacket);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    handler.sendEmptyMessage(timeout);
                    cfg.ControlIng = false;
                    break;
                }
            }
        }
    }



    class Singletimeronoff extends Thread {
        String Hostip = cfg.DEV_UDP_IPADDR;
        int port = cfg.DEV_UDP_SEND_PORT;
        int reSendTime = 1;
        /**
         * Sends the pause flags once, with no retry and no result message. Callers clear
         * setSingeltimerflag first, so the early return happens only if it has turned true between
         * that reset and this check.
         */
        public void run() {
            if (cfg.DNSiSEER) return;

            if (cfg.setSingeltimerflag) {
                cfg.setSingeltimerflag = false;
                return;
            }
            // When not logged in, the change stays local and nothing is sent.
            if (!cfg.ConLoginServiceOk) return;
            InetAddress ia = null;
            try {
                ia = InetAddress.getByName(Hostip);
            } catch (UnknownHostException e3) {
                e3.printStackTrace();
            }

            cfg.APP = 0xAF;

            MSG msg = new MSG();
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
            int sLen = msg.getDataLen();
            DatagramPacket sendPacket = new DatagramPacket(sendData, sLen, ia, port);
            try {
                cfg.UDP_Socket.send(sendPacket);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    class Switchonoff extends Thread {
        String Hostip = cfg.DEV_UDP_IPADDR;
        int port = cfg.DEV_UDP_SEND_PORT;
        int reSendTime = 1;

        /**
         * Sends the switch request once, with no retry. The grid is updated locally by the caller,
         * and a later list refresh shows the state the gateway reports.
         */
        public void run() {
            if (cfg.DNSiSEER) return;
            // Callers clear ConTurnonoff first, so this early return happens only if it has turned
            // true since.
            if (cfg.ConTurnonoff) {
                cfg.ConTurnonoff = false;
                return;
            }
            if (!cfg.ConLoginServiceOk) return;
            InetAddress ia = null;
            try {
                ia = InetAddress.getByName(Hostip);
            } catch (UnknownHostException e3) {
                e3.printStackTrace();
            }

            cfg.APP = 0xA9;


            MSG msg = new MSG();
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
            int sLen = msg.getDataLen();
            DatagramPacket sendPacket = new DatagramPacket(sendData, sLen, ia, port);
            try {
                cfg.UDP_Socket.send(sendPacket);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    class DelAppUserPsw extends Thread {
        String Hostip = cfg.DEV_UDP_IPADDR;
        int port = cfg.DEV_UDP_SEND_PORT;
        int reSendTime = 1;

        /**
         * Sends the delete-user request until cfg.AppDELUserPswFlag turns true (Pswnamedelok) or
         * ten sends, 1 s apart, go unanswered (Pswnamedelfaild). The logged-in user's name and
         * password go with each request.
         */
        public void run() {
            while (true) {
                if (cfg.DNSiSEER) break;
                if (cfg.AppDELUserPswFlag) {
                    Message msg = new Message();
                    msg.what = Pswnamedelok;
                    handler.sendMessage(msg);
                    break;
                }
                // While not logged in, the loop spins without sleeping or counting a retry.
                if (!cfg.ConLoginServiceOk) continue;

                if (reSendTime++ <= 10) {
                    InetAddress ia = null;
                    try {
                        ia = InetAddress.getByName(Hostip);
                    } catch (UnknownHostException e3) {
                        e3.printStackTrace();
                    }

                    cfg.APP = 0xA5;

                    MSG msg = new MSG();
                    msg.setCmdType(MSGCMDTYPE.CMDTYPE_AA);
                    msg.setState(MSGSTATE.MSG_SEND_00);
                    msg.setCmd(MSGCMD.CMD52);
                    msg.setId(StrTools.hexStringToBytes(master.getId(0)));
                    msg.setMAC(cfg.MacAddr);
                    msg.setpsw(cfg.userpsw);
                    msg.setFreameUsername(cfg.FreamUsername);
                    msg.setFreameUserPsw(cfg.FreamUserPsw);
                    msg.setappstatus(cfg.APPStatus);
                    msg.setmasterstatus(cfg.MasterStatus[cfg.Masterindex]);
                    protocol.MessageEnCode(msg);
                    byte[] sendData = msg.getSendData();
                    int sLen = msg.getDataLen();
                    DatagramPacket sendPacket = null;
                    try {
                        sendPacket = new DatagramPacket(sendData, sLen, ia, port);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        cfg.UDP_Socket.send(sendPacket);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    Message msg = new Message();
                    msg.what = Pswnamedelfaild;
                    handler.sendMessage(msg);
                    break;
                }


            }
        }
    }

    class AddAppUserPsw extends Thread {
        String Hostip = cfg.DEV_UDP_IPADDR;
        int port = cfg.DEV_UDP_SEND_PORT;
        int reSendTime = 1;

        /**
         * Sends the add-user request until cfg.AppADDUserPswFlag turns true or two sends, 1 s
         * apart, go unanswered. A full-list reply also arrives as Pswnameaddok.
         */
        public void run() {
            while (true) {
                if (cfg.DNSiSEER) break;
                if (cfg.AppADDUserPswFlag) {
                    Message msg = new Message();
                    msg.what = Pswnameaddok;
                    handler.sendMessage(msg);
                    break;
                }
                // While not logged in, the loop spins without sleeping or counting a retry.
                if (!cfg.ConLoginServiceOk) continue;

                if (reSendTime++ <= 2) {
                    InetAddress ia = null;
                    try {
                        ia = InetAddress.getByName(Hostip);
                    } catch (UnknownHostException e3) {
                        e3.printStackTrace();
                    }

                    cfg.APP = 0xA4;
                    MSG msg = new MSG();
                    msg.setCmdType(MSGCMDTYPE.CMDTYPE_AA);
                    msg.setState(MSGSTATE.MSG_SEND_00);
                    msg.setCmd(MSGCMD.CMD52);
                    msg.setId(StrTools.hexStringToBytes(master.getId(0)));
                    msg.setMAC(cfg.MacAddr);
                    msg.setappstatus(cfg.APPStatus);
                    msg.setmasterstatus(cfg.MasterStatus[cfg.Masterindex]);
                    protocol.MessageEnCode(msg);
                    byte[] sendData = msg.getSendData();
                    int sLen = msg.getDataLen();
                    DatagramPacket sendPacket = null;
                    try {
                        sendPacket = new DatagramPacket(sendData, sLen, ia, port);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        cfg.UDP_Socket.send(sendPacket);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    Message msg = new Message();
                    msg.what = Pswnameaddfaild;
                    handler.sendMessage(msg);
                    break;
                }
            }
        }
    }


    class ReadAppUserPsw extends Thread {
        String Hostip = cfg.DEV_UDP_IPADDR;
        int port = cfg.DEV_UDP_SEND_PORT;

        int reSendTime = 1;

        /**
         * Requests the user list until cfg.GetUserinfo turns true (Pswnamereadok opens the picker)
         * or two sends, 1 s apart, go unanswered.
         */
        public void run() {
            while (true) {
                if (cfg.DNSiSEER) break;
                if (cfg.GetUserinfo) {
                    Message msg = new Message();
                    msg.what = Pswnamereadok;
                    handler.sendMessage(msg);
                    break;
                }
                // While not logged in, the loop spins without sleeping or counting a retry.
                if (!cfg.ConLoginServiceOk) continue;


                if (reSendTime++ <= 2) {
                    InetAddress ia = null;
                    try {
                        ia = InetAddress.getByName(Hostip);
                    } catch (UnknownHostException e3) {
                        e3.printStackTrace();
                    }

                    cfg.APP = 0xA6;
                    MSG msg = new MSG();
                    msg.setCmdType(MSGCMDTYPE.CMDTYPE_AA);
                    msg.setState(MSGSTATE.MSG_SEND_00);
                    msg.setCmd(MSGCMD.CMD52);
                    msg.setId(StrTools.hexStringToBytes(master.getId(0)));
                    msg.setMAC(cfg.MacAddr);
                    msg.setappstatus(cfg.APPStatus);
                    msg.setmasterstatus(cfg.MasterStatus[cfg.Masterindex]);
                    protocol.MessageEnCode(msg);
                    byte[] sendData = msg.getSendData();
                    int sLen = msg.getDataLen();
                    DatagramPacket sendPacket = null;
                    try {
                        sendPacket = new DatagramPacket(sendData, sLen, ia, port);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        cfg.UDP_Socket.send(sendPacket);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    try {
                        sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    Message msg = new Message();
                    msg.what = Pswnamereadfaild;
                    handler.sendMessage(msg);
                    break;
                }
            }
        }
    }

    class DevCheckAppUserPsw extends Thread {
        String Hostip = cfg.DEV_UDP_IPADDR;
        int port = cfg.DEV_UDP_SEND_PORT;
        int reSendTime = 1;

        /**
         * Sends the login check with the typed credentials until cfg.AppCheckUserPswFlag turns
         * true or ten sends, 1 s apart, go unanswered. The handler then checks PswCheckFlag or
         * shows the timeout hint.
         */
        public void run() {
            while (true) {
                if (cfg.DNSiSEER) break;
                if (cfg.AppCheckUserPswFlag) {
                    Message msg = new Message();
                    msg.what = PswnameCheckok;
                    handler.sendMessage(msg);
                    break;
                }
                // Sends wait for registration. Until ConLoginServiceOk is true the loop spins
                // without sleeping or counting a retry, so the ten-send limit starts only after
                // registration.
                if (!cfg.ConLoginServiceOk) continue;

                if (reSendTime++ <= 10) {
                    InetAddress iaa = null;
                    try {
                        iaa = InetAddress.getByName(Hostip);
                    } catch (UnknownHostException e3) {
                        e3.printStackTrace();
                    }

                    cfg.APP = 0xA2;

                    MSG msg = new MSG();
                    msg.setCmdType(MSGCMDTYPE.CMDTYPE_AA);
                    msg.setState(MSGSTATE.MSG_SEND_00);
                    msg.setCmd(MSGCMD.CMD52);
                    msg.setId(StrTools.hexStringToBytes(master.getId(0)));
                    msg.setMAC(cfg.MacAddr);
                    msg.setpsw(cfg.userpsw);
                    // The typed username and password from the login dialog go with the gateway
                    // password, cfg.userpsw.
                    msg.setFreameUsername(cfg.FreamUsername);
                    msg.setFreameUserPsw(cfg.FreamUserPsw);

                    msg.setappstatus(cfg.APPStatus);
                    msg.setmasterstatus(cfg.MasterStatus[cfg.Masterindex]);
                    protocol.MessageEnCode(msg);

                    byte[] sendData = msg.getSendData();
                    int sLen = msg.getDataLen();
                    DatagramPacket sendPacket = null;
                    try {
                        sendPacket = new DatagramPacket(sendData, sLen, iaa, port);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        cfg.UDP_Socket.send(sendPacket);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    Message msg = new Message();
                    msg.what = PswnameCheckTimeout;
                    handler.sendMessage(msg);
                    break;
                }


            }
        }
    }

    class heartThread extends Thread {
        String Hostip = cfg.DEV_UDP_IPADDR;
        int port = cfg.DEV_UDP_SEND_PORT;

        /**
         * Sends one heartbeat that carries only the gateway id; SendheartThread starts one every
         * 10 s and counts missed replies in cfg.TimeOut_cnt.
         */
        public void run() {
            DatagramPacket sendPacket = null;
            InetAddress ia = null;
            try {
                ia = InetAddress.getByName(Hostip);
            } catch (UnknownHostException e3) {
                e3.printStackTrace();
            }

            // The heartbeat uses message type A0 with state 01 and command 00, and sets no MAC or
            // password.
            MSG msg = new MSG();
            msg.setCmdType(MSGCMDTYPE.CMDTYPE_A0);
            msg.setState(MSGSTATE.MSG_SEND_01);
            msg.setCmd(MSGCMD.CMD00);
            msg.setId(cfg.TempuserId);
            protocol.MessageEnCode(msg);
            byte[] sendData = msg.getSendData();
            int sLen = msg.getDataLen();
            try {
                sendPacket = new DatagramPacket(sendData, sLen, ia, port);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                cfg.UDP_Socket.send(sendPacket);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    class RegThread extends Thread {
        String Hostip = cfg.DEV_UDP_IPADDR;
        int port = cfg.DEV_UDP_SEND_PORT;

        /**
         * Sends one registration carrying the gateway id, MAC, password and status bytes.
         * SendRegThread repeats it every 100 ms until cfg.isLogin or cfg.pswerror turns true, or
         * its attempt limit is reached.
         */
        public void run() {
            DatagramPacket sendPacket = null;
            InetAddress ia = null;
            try {
                ia = InetAddress.getByName(Hostip);
            } catch (UnknownHostException e3) {
                e3.printStackTrace();
            }

            MSG msg = new MSG();
            msg.setCmdType(MSGCMDTYPE.CMDTYPE_A0);
            msg.setState(MSGSTATE.MSG_SEND_00);
            msg.setCmd(MSGCMD.CMD53);
            // The id is decoded from the gateway's hex string, the same source ConId and
            // cfg.TempuserId came from in onCreate.
            msg.setId(StrTools.hexStringToBytes(master.getId(0)));
            msg.setMAC(cfg.MacAddr);
            msg.setpsw(cfg.userpsw);
            msg.setappstatus(cfg.APPStatus);
            msg.setmasterstatus(cfg.MasterStatus[cfg.Masterindex]);
            protocol.MessageEnCode(msg);
            byte[] msgbuf = msg.getSendData();
            int msglen = msg.getDataLen();

            try {
                sendPacket = new DatagramPacket(msgbuf, msglen, ia, port);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                cfg.UDP_Socket.send(sendPacket);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}
