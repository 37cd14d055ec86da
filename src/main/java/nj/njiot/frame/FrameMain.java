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

/**
 * 主界面
 */
public class FrameMain extends Activity implements SlaveGridAdapter.InnerItemOnclickListener,
        AdapterView.OnItemClickListener,SlaveGridAdapter.InnerItemOnLongClickListener {


    DevicePar devicePar = new DevicePar();


    //初始化的数据
    private static final String[] dates = {
            "修改管理密码", "添加用户", "删除用户", "刷新设备",
            "分享二维码", "主机固件更新", "关闭定时操作", "删除设备"
    };

    /**
     * Arrays.asList gives a fixed-size list backed by the static dates array: set() writes through
     * to that array, shared by every instance, and add() or remove() throw
     * UnsupportedOperationException.
     */
    private List<String> dateList = Arrays.asList(dates);

    TextView Usemode;//账户模式

    TextView hardname;//硬件版本
    TextView softname;//软件版本
    ImageView iv_Date;
    /*======================= HANDLER 变量 =======================*/
    final int Login_Server = 1; //当前正在联网
    final int Login_Pswerr = 2; //当前密码错误
    final int Server_Lost = 3; //服务器失去链接
    final int Updata_house = 4;//刷新主机数据
    final int GetSlaveinfoOK = 5;//刷新从机数据
    final int pairok = 6;//匹配从机成功
    final int setpswfaild = 7;//设置密码失败超时
    final int setpswok = 8;//设置密码成功
    final int cancelrulseOK = 9;//定时操作
    final int delSlave_ok = 10;//删除用户
    final int PswnameCheckTimeout = 11;//登录设备超时
    final int PswnameCheckok = 12;//登录设备成功
    final int GetRuleOK = 13;
    final int GetRulefailed = 14;//读取规则超时
    final int Pswnameaddok=15;//添加用户成功
    final int Pswnameaddfaild=16;//添加用户超时
    final int Pswnamedelok=17;//删除用户成功
    final int Pswnamedelfaild=18;//删除用户超时
    final int Pswnamereadok=19;//读取用户成功
    final int Pswnamereadfaild=20;//读取用户失败
    final int flashSlave_ok = 21;
    final int versionok = 22;
    final int updatacmdok = 23;//升级固件成功
    final int updatacmdfaild = 24;//升级固件超时
    final int settime1ok=25;//设置周操作
    final int settime2ok=26;//设置默认操作
    final int timeout = 255; //通信超时

    public InetAddress mAddress;//主机服务器地址
    AlertDialog.Builder  builder;//管理员添加用户DAILOG
    AlertDialog.Builder  builder1;//删除用户DAILOG
    Dialog dialogDelete;
    Dialog dialogAdd;

    AlertDialog PswUsenameDialog;//用户密码登录窗口
    AlertDialog ADDPswUsenameDialog;//用户添加密码框
    final String[] timebuff = {"每天", "星期一", "星期二", "星期三",
            "星期四", "星期五", "星期六", "星期日", "关闭"};

    EditText regpsw;//用户登录密码
    TextView regpswwaar;//用户登录密码警告
    EditText oldpsw;//旧的管理密码
    TextView pswwaar;
    EditText newpsw;//新的密码
    EditText confirmpsw;//再次输入新的密码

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

    Button sureok;//确定按钮
    Button cancle;//取消按钮
    EditText reguser;//输入注册用户名
    EditText AddPsw;//添加用户密码
    EditText Adduser;//添加用户名
    TextView regUserwaar;
    TextView Addpswwaar;//添加警告

    /*======================= 协议相关 =======================*/
    IProtocol protocol = new Dataprotocol();
    byte[] ConId;
    Master master = new Master();

    /*======================= upDate相关 =======================*/
    public DatagramSocket versionsocket = null;


    /*======================= 线程池 =======================*/
    ExecutorService exec = Executors.newCachedThreadPool();

    /*======================= 警告信息 =======================*/
    private List<WarringList> warringLists = new ArrayList<WarringList>();
    AlertDialog warringDialog;
    /*======================= UI共用 =======================*/
    private boolean isShowDelete;//修改密码输入框显示
    private boolean isShowDelete1;
    TextView master_title;//网络连接警告

    /*======================= 设备列表 =======================*/
    private List<Slave> datas = new ArrayList<Slave>();

    RadioButton mutildis;
    RadioButton singledis;

    private SlaveGridAdapter SlavegridAdapter;
    private GridAdapter gridAdapter;
    private GridView gridView;
    private ListView WarringlistView;

    private AlertDialog mAlertDialog = null;
    int mSingleChoiceID = -1;

    /*======================= handler=======================*/

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The handler and every runnable posted to it run on the main thread, which lets them
            // touch views. Network work goes to the started threads.
            super.handleMessage(msg);
            switch (msg.what) {
                case Login_Server:
                    master_title.setTextColor(getResources().getColor(R.color.black));
                    handler.post(SendheartThread);
                    break;
                case Login_Pswerr:
                    break;
                case Server_Lost:
                    // isLogin must be false before SendRegThread runs, or the first pass would
                    // report Login_Server at once without registering again.
                    cfg.isLogin = false;
                    cfg.ConLoginServiceOk = false;
                    cfg.pswerror = false;
                    cfg.isLogin = false;
                    handler.post(SendRegThread);
                    master_title.setTextColor(getResources().getColor(R.color.Red));
                    break;
                case Updata_house:
                    break;
                case GetSlaveinfoOK:
                    initDatas();//把读回来的数据装入列表
                    if (cfg.warring_flag == 1) {
                        handler.post(GetLowBattThread);
                        // Moving to 2 right after the post starts the low battery check only once
                        // per flag value of 1. GetLowBattThread then moves it to 3 when the dialog
                        // is shown, and flashSlave_ok sets it back to 0.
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
                    // Clearing the flag lets SendPasswordThread wait for a fresh reply on the next
                    // password change.
                    cfg.SetPswOK = false;
                    break;
                case cancelrulseOK:
                    Toast.makeText(FrameMain.this, "设置成功", Toast.LENGTH_SHORT).show();
                    break;
                case delSlave_ok:
                    cfg.GetHouseInfoOK = false;
                    break;
                case PswnameCheckTimeout://登录设备超时
                    regpswwaar.setText("登录设备超时,请重新点击确定");
                    break;
                case PswnameCheckok://登录设备成功
                    if (cfg.PswCheckFlag == 1) {
                        if (cfg.UserMode == 1) {
                            Usemode.setText("管理员");
                        } else {
                            Usemode.setText("用户");
                        }
                        if (cfg.canclerulse == 1) {
                            // Index 6 is the timer on/off entry of dates, so its label follows
                            // cfg.canclerulse.
                            dateList.set(6, "恢复定时操作");
                        } else {
                            dateList.set(6, "关闭定时操作");
                        }
                        PswUsenameDialog.dismiss();
                        //保存用户名到本地文件
                        SharedPreferences settings = getSharedPreferences("FrameUser",
                                Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = settings.edit();     //获得SharedPerferen的编辑器
                        // The name goes to SharedPreferences and the password to ConfigDao under
                        // master.getId(0). commit() writes synchronously on this thread.
                        editor.putString("username", new String(cfg.FreamUsername));
                        new ConfigDao(FrameMain.this).updateConfig(master.getId(0),new String(cfg.FreamUserPsw));
                        editor.commit();                                //提交全部参数
                        // Cleared before Getslaveinfo starts, so UpdataUIThread waits for the new
                        // reply and does not reload the list from the previous one.
                        cfg.GetSlaveInfoOK = false;
                        new Getslaveinfo().start();//获取从机信息
                        handler.post(UpdataUIThread);
                    } else {
                        regpswwaar.setText("密码验证失败,请重新重新输入");
                    }
                    break;
                case GetRuleOK://读取规则OK

                    FrameMain.this.Info_Display(GetRuleOK);
                    break;
                case GetRulefailed:
                    break;
                case Pswnameaddok://添加用户OK
                    // The add reply can report a full user table, so the dialog stays open with
                    // the warning instead of closing.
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
                    UserDisplay();
                    break;
                case Pswnamereadfaild://读取用户失败
                    break;
                case timeout:
                    Toast.makeText(FrameMain.this, "与设备通信超时", Toast.LENGTH_SHORT).show();
                    break;
                case flashSlave_ok:
                    cfg.warring_flag = 0;
                    Toast.makeText(FrameMain.this, "正在更新", Toast.LENGTH_SHORT).show();
                    break;
                case versionok:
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
        int RegServerCount = 0;//注册服务器次数

        @Override
        public void run() {
            // removeCallbacks here only clears pending posts. The loop ends because this branch
            // does not post again.
            if (cfg.DNSiSEER) {
                Toast.makeText(FrameMain.this, "网络错误,DNS解析失败", Toast.LENGTH_SHORT).show();
                handler.removeCallbacks(SendRegThread);
            } else {
                /*注册服务器检测*/
                if (cfg.isLogin == true) {
                    // Resetting the count lets the next lost connection get the full set of
                    // attempts.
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
                    new RegThread().start();//去注册服务器
                    handler.postDelayed(SendRegThread, 100);
                    // The 100 ms repost comes before this check so that removeCallbacks can cancel
                    // it. The post-increment lets RegThread start seven times before the loop
                    // stops. The counter is not reset here, so each later post of this runnable
                    // makes only one more attempt.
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
            // Repeats every second while both flags stay true, so initDatas reloads the list each
            // second until GetSlaveInfoOK is cleared.
            if (cfg.GetSlaveInfoOK && cfg.PswCheckFlag == 1) {
                Message msg1 = new Message();
                msg1.what = GetSlaveinfoOK;
                handler.sendMessage(msg1);
            }
            handler.postDelayed(UpdataUIThread, 1000);//1S检查一次
        }
    };

    Runnable SendheartThread = new Runnable() {
        @Override
        public void run() {
            if (cfg.DNSiSEER) {
                Toast.makeText(FrameMain.this, "网络错误,DNS解析失败", Toast.LENGTH_SHORT).show();
                handler.removeCallbacks(SendheartThread);
            }

            // Post-increment: Server_Lost fires on the tick that finds the counter at 4. Starting
            // from 0 with 10 s between ticks, that is the fifth tick, about 40 s after the first.
            if (cfg.TimeOut_cnt++ > 3) {
                Message msg1 = new Message();
                msg1.what = Server_Lost;
                handler.sendMessage(msg1);
                cfg.TimeOut_cnt = 0;
                cfg.ServerOnlineFlag = false;

                handler.removeCallbacks(SendheartThread);
            }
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

            if (cfg.Dev_Num > 0) {
                // The list is rebuilt on every pass, so repeated 10 s checks do not pile up
                // duplicate warnings.
                if (warringLists.size() > 0) {
                    warringLists.clear();
                }

                for (int i = 0; i < cfg.Dev_Num; i++) {

                    // Slave_IsOnline must hold at least Dev_Num entries. A value of 1 is reported
                    // as offline, and the battery test applies only to the other devices. Device
                    // numbers in the text start at 0.
                    if (DevicePar.Slave_IsOnline[i] == 1) {

                        WarringList warringList = new WarringList("设备" + i + "不在线,请现场查看情况.");
                        warringLists.add(warringList);

                    } else if (devicePar.GetSlave_BatLev(i) < 2.8) {

                        WarringList warringList = new WarringList("设备" + i + "电量低,请查看太阳能板是否被遮挡.");
                        warringLists.add(warringList);

                    }
                }
                // The dialog is shown only on the pass that finds the flag at 2. Passes after that
                // rebuild the list without showing it.
                if (cfg.warring_flag == 2) {
                    cfg.warring_flag = 3;
                    showDialog();

                    handler.removeCallbacks(GetLowBattThread);
                }
            }

            handler.postDelayed(GetLowBattThread, 10000);//10S检查一次
        }
    };

    Runnable SendPasswordThread = new Runnable() {
        @Override
        public void run() {
            // The timeout test runs before the success test, so a SetPswOK that arrives on the
            // fifth tick is reported as a failure. PasswordThread is started at most four times, 1
            // s apart. The counter is reset on both exits so the next change starts from 0.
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
}
