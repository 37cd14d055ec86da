/*
 * Android screen that lists the tea-roasting machines under one master device, logs in to that
 * device over UDP and sends it commands. Each network exchange follows one pattern. A worker
 * thread, or a Runnable that reposts itself on handler, encodes a MSG through the shared IProtocol
 * and sends it on cfg.UDP_Socket. It then polls a flag in the static cfg, which this class only
 * ever clears and never sets true, and reports the outcome to handler as a message code. The
 * handler, running on the main thread, updates views, opens dialogs or calls initDatas, which
 * rebuilds the grid rows from the static FireDevicePar arrays. onResume starts the login retry
 * chain and the Det_exchange refresh thread, and a confirmed login starts the heartbeat and the
 * house-info request.
 */
package nj.njiot.fire;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.github.mikephil.charting.charts.LineChart;
import com.google.zxing.WriterException;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import nj.njiot.Dao.DevDao;
import nj.njiot.Dao.Master;
import nj.njiot.R;
import nj.njiot.cfg;
import nj.njiot.fire.adapter.FireDevicePar;
import nj.njiot.fire.adapter.FireGridAdapter;
import nj.njiot.frame.getwaterimg;
import nj.njiot.himichart.utils.AnimationUtils;
import nj.njiot.protocol.Dataprotocol;
import nj.njiot.protocol.IProtocol;
import nj.njiot.protocol.MSG;
import nj.njiot.protocol.MSGCMD;
import nj.njiot.protocol.MSGCMDTYPE;
import nj.njiot.protocol.MSGSTATE;
import nj.njiot.tools.StrTools;
import nj.njiot.xycode.encoding.EncodingHandler;
import nj.njiot.tempchart.utils.ShowUtils;

/**
 * 烤茶机设备列表主界面。
 */
public class FireMain extends Activity implements FireGridAdapter.InnerItemOnclickListener{
    /**
     * Grid of machine cells; its adapter is gridAdapter, and item clicks, long clicks and
     * inner-view clicks are wired in onCreate.
     */
    private GridView gridView;
    private FireGridAdapter gridAdapter;
    /**
     * Rows shown by the grid. gridAdapter is given this list in onCreate, and initDatas clears and
     * refills the same list in place before notifying the adapter, so the list object must not be
     * replaced.
     */
    private List<firedev> datas = new ArrayList<firedev>();

    private LineChart mChart;


    TextView master_title;
    /**
     * Device id parsed from the hex devId extra in onCreate. The same array is stored in
     * cfg.TempuserId, which the heartbeat, disconnect, pairing, delete and temperature requests
     * send as their id.
     */
    byte[] ConId;
    /**
     * Shared encoder: every request built here fills a MSG, calls MessageEnCode on it, and only
     * then reads getSendData and getDataLen for the packet.
     */
    IProtocol protocol = new Dataprotocol();
    FireDevicePar devicePar = new FireDevicePar();
    /**
     * Replaced in onCreate by the entry cfg.getDevById returns. Its getId(0) supplies the id for
     * the login, password, house-info, slave-info and PID requests, and getPass(0) is the stored
     * password that the change-password dialog compares against and that setpswfaild restores.
     */
    Master master = new Master();
    /**
     * builder serves the change-password dialog; builder1 serves the wrong-password and
     * password-changed dialogs, which both ask for a password to log in again.
     */
    AlertDialog.Builder builder ;
    AlertDialog.Builder builder1 ;
    /**
     * Views of the password dialogs, rebound each time one of those dialogs is inflated; the click
     * listeners read whichever views were bound last.
     */
    EditText oldpsw ;
    EditText newpsw ;
    EditText confirmpsw ;
    TextView pswwaar ;

    EditText regpsw;
    TextView regpswwaar ;

    EditText add_name;
    EditText add_sex;
    EditText add_home;
    EditText add_phone;
    Button add_ok;
    Button add_no;

    EditText delete_id;
    Button delete_ok;
    Button delete_no;

    Dialog dialogAdd;
    Dialog dialogDelete;

    /**
     * Whether the grid shows delete marks. A long press on a machine cell toggles it, and the back
     * key clears it instead of leaving the screen while it is set.
     */
    private boolean isShowDelete;
    /**
     * Refresh thread of the current resumed period: onResume creates and starts a new one each
     * time and onPause interrupts it.
     */
    Det_exchange detExchange;

    ExecutorService exec= Executors.newCachedThreadPool();
    /**
     * Message codes that the worker threads and runnables send to handler; each value selects one
     * case of handleMessage. The timeout code below is shared by all the retrying requests when
     * their send count runs out.
     */
    final int Login_Server=1;
    final int Login_Pswerr = 2;
    final int Server_Lost = 3;
    final int Updata_house = 4;
    final int GetSlaveinfoOK = 5;
    final int pairok = 6;
    final int setpswfaild = 7;
    final int setpswok = 8;
    final int cancelrulseOK = 9;
    final int delHouse_ok = 10;
    final int setpid_ok = 11;
    final int settemp_ok = 12;

    final int timeout=255; //通信超时


    ImageView iv_Date;
    /**
     * Entries of the iv_Date popup menu, in the order the popup's click listener handles positions
     * 0, 1 and 2: change password, share QR code, operating instructions.
     */
    private static final String[] dates = {"修改密码", "分享二维码", "操作说明"};
    private List<String> dateList = Arrays.asList(dates);
    /*----------------------复写主线程接受消息--------------------------*/
    Handler handler = new Handler(){
        // The handler was created while the activity was being constructed on the main thread, so
        // this switch runs there; worker threads only send codes, and every view, toast and dialog
        // change happens here. GetSlaveinfoOK and cancelrulseOK are received and ignored.
        public void handleMessage(Message msg){
            super.handleMessage(msg);
            switch (msg.what){
                // A finished house-info, pairing or refresh request: rebuild the grid rows from
                // FireDevicePar.
                case Updata_house:
                    initDatas();
                    break;
                case Login_Server:
                    // Login confirmed. The password in use is written into master and saved
                    // through DevDao so the stored copy matches what the device accepted;
                    // setpswfaild relies on this by restoring cfg.newPassword from master.
                    if(cfg.newPassword != null){
                        master.setPass(cfg.newPassword,0);
                        DevDao local_devdao = new DevDao(getBaseContext());
                        local_devdao.saveDev(master,0);
                    }
                    // A black title marks the connected state; Server_Lost turns it red.
                    master_title.setTextColor(getResources().getColor(R.color.black));
                    // Starts the 30 s heartbeat chain, then requests house info with the done flag
                    // cleared first, so the new GetHouseinfo thread waits for a fresh reply rather
                    // than reacting to an old one.
                    handler.post(SendheartThread);
                    cfg.GetHouseInfoOK = false;
                    new GetHouseinfo().start();

                    break;
                // The device rejected the password: ask for another one in a dialog that touching
                // outside does not close.
                case Login_Pswerr:
                    builder1 = new AlertDialog.Builder(FireMain.this);
                    builder1.setTitle("密码错误");
                    View myView = LayoutInflater.from(FireMain.this).inflate(R.layout.inputpsw,null);
                    builder1.setView(myView);
                    regpsw = myView.findViewById(R.id.regpsw);
                    regpswwaar = myView.findViewById(R.id.regpswwaar);

                    builder1.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override public void onClick(DialogInterface dialog, int which) {
                            regpswwaar.setText("");
                            String ss1 = regpsw.getText().toString();//新密码
                            // Accepted length is 5 to 32 characters inclusive; e.g. a 4-character
                            // entry shows the warning. Setting the platform Dialog's private
                            // mShowing field to false makes the automatic dismiss after this click
                            // skip, so the dialog stays open with the warning; a reflection
                            // failure is only logged.
                            if((ss1.length()<5) || (ss1.length()>32)) {
                                regpswwaar.setText("新密码长度错误");
                                try{
                                    Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                                    field.setAccessible(true);
                                    field.set(dialog,false);
                                }catch (Exception e){
                                    Log.e(e.getMessage(),null);
                                    e.printStackTrace();
                                }
                            }else {
                                // Both the byte form RegThread sends and the string form
                                // Login_Server saves are updated. The flags are reset because
                                // SendRegThread checks isLogin and pswerror first; a stale
                                // pswerror would make it report Login_Pswerr again at once instead
                                // of trying the new password.
                                cfg.newPassword = ss1;
                                cfg.userpsw = cfg.newPassword.getBytes();
                                cfg.SetpswtimeOut = 0;
                                cfg.SetPswOK = false;
                                cfg.pswerror = false;
                                cfg.isLogin = false;
                                handler.post(SendRegThread);
                                regpswwaar.setText("正在登录...");
                                regpswwaar.setTextColor(getResources().getColor(R.color.chartreuse));
                                try{
                                    // Restoring mShowing to true lets the dialog close after this
                                    // click, with "logging in" shown until then.
                                    Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                                    field.setAccessible(true);
                                    field.set(dialog,true);
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                    builder1.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override public void onClick(DialogInterface dialog, int which) {
                            // Cancel leaves the screen: the activity finishes, cfg.Dev_Num is set
                            // to zero and any pending password-change resend is removed.
                            FireMain.this.finish();
                            cfg.Dev_Num = 0; //掉线
                            handler.removeCallbacks(SendPasswordThread);
                            try{
                                Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                                field.setAccessible(true);
                                field.set(dialog,true);
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    });
                    AlertDialog dialog = builder1.create();
                    dialog.setCanceledOnTouchOutside(false);//点击空白处不消失
                    dialog.show();
                    dialog.getWindow().setWindowAnimations(R.style.dialog);
                    break;
                // Sent by SendheartThread after unanswered heartbeats: clear the login state, turn
                // the title red and post SendRegThread to log in again. A later successful login
                // restarts the heartbeat through Login_Server.
                case Server_Lost:
                    cfg.isLogin = false;//掉线
                    cfg.ConLoginServiceOk = false;
                    cfg.pswerror = false;
                    cfg.isLogin = false;
                    handler.post(SendRegThread);//再登录一次
                    master_title.setTextColor(getResources().getColor(R.color.Red));
                    break;
                // Sent by any retrying request thread once its send count is used up without an
                // acknowledgement.
                case timeout:
                    Toast.makeText (FireMain.this,"与设备通信超时", Toast.LENGTH_SHORT).show();
                    break;
                case GetSlaveinfoOK:
                    break;
                case pairok://配对成功
                    Toast.makeText (FireMain.this,"子设备配对成功", Toast.LENGTH_SHORT).show();

                    break;

                case setpswfaild:
                    // The password change gave up after its retries. Resetting cfg.newPassword to
                    // the stored password keeps the next Login_Server from saving the value the
                    // device never accepted.
                    cfg.newPassword = master.getPass(0);
                    Toast.makeText (FireMain.this,"修改密码失败", Toast.LENGTH_SHORT).show();
                    break;
                case setpswok:
                    // Password change acknowledged. The same re-login dialog as for a wrong
                    // password follows, so the user types the new password and the app logs in
                    // again with it.
                    cfg.SetPswOK = false;
                    builder1 = new AlertDialog.Builder(FireMain.this);
                    builder1.setTitle("修改密码成功");
                    myView = LayoutInflater.from(FireMain.this).inflate(R.layout.inputpsw,null);
                    builder1.setView(myView);
                    regpsw = myView.findViewById(R.id.regpsw);
                    regpswwaar = myView.findViewById(R.id.regpswwaar);

                    builder1.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override public void onClick(DialogInterface dialog, int which) {
                            regpswwaar.setText("");
                            String ss1 = regpsw.getText().toString();//新密码
                            if((ss1.length()<5) || (ss1.length()>32)) {
                                regpswwaar.setText("新密码长度错误");
                                try{
                                    Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                                    field.setAccessible(true);
                                    field.set(dialog,false);
                                }catch (Exception e){
                                    Log.e(e.getMessage(),null);
                                    e.printStackTrace();
                                }
                            }else {
                                cfg.newPassword = ss1;
                                cfg.userpsw = cfg.newPassword.getBytes();
                                cfg.SetpswtimeOut = 0;
                                cfg.SetPswOK = false;
                                cfg.pswerror = false;
                                cfg.isLogin = false;
                                handler.post(SendRegThread);
                                regpswwaar.setText("正在登录...");
                                regpswwaar.setTextColor(getResources().getColor(R.color.chartreuse));
                                try{
                                    Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                                    field.setAccessible(true);
                                    field.set(dialog,true);
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                    builder1.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override public void onClick(DialogInterface dialog, int which) {
                            FireMain.this.finish();
                            cfg.Dev_Num = 0; //掉线
                            handler.removeCallbacks(SendPasswordThread);
                            try{
                                Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                                field.setAccessible(true);
                                field.set(dialog,true);
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    });
                    AlertDialog dialog1 = builder1.create();
                    dialog1.setCanceledOnTouchOutside(false);//点击空白处不消失
                    dialog1.show();
                    dialog1.getWindow().setWindowAnimations(R.style.dialog);
                    break;
                case cancelrulseOK:

                    break;
                case delHouse_ok:
                    // A delete was acknowledged. House info is requested again with its flag
                    // cleared first, so the grid is rebuilt from the device's fresh reply.
                    cfg.GetHouseInfoOK = false;
                    new GetHouseinfo().start();
                    break;
                case setpid_ok:
                    // Clearing setpiddata here as well leaves it false for the next PID request.
                    cfg.setpiddata = false;
                    Toast.makeText (FireMain.this,"PID设置成功", Toast.LENGTH_SHORT).show();
                    break;
                case settemp_ok:
                    // The 24 values just sent are copied, as a clone, into the read table row for
                    // machine cfg.settemppos, so reopening temp_set shows them without another
                    // read; then the grid is rebuilt and the flag cleared.
                    cfg.ReadSetfiretempPos[cfg.settemppos] = cfg.SetfiretempPos1.clone();
                    initDatas();
                    cfg.settempdata = false;
                    Toast.makeText (FireMain.this,"温度设置成功", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };
    /*----------------------复写主线程接受消息--------------------------*/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, which is why it comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.firelayoutmain);
        master_title = findViewById(R.id.master_title);

        ActionBar actionBar = getActionBar();
        if (actionBar != null){
            actionBar.hide();
        }
        cfg.fire_dev = true;
        Intent intent = getIntent();
        String devid = intent.getStringExtra("devId");
        // master is looked up from the shared device list by id and position. cfg.Masterindex
        // selects this master's entry in cfg.MasterStatus for every request built here.
        master = cfg.getDevById(devid,intent.getIntExtra("pos", 0));
        cfg.Masterindex = intent.getIntExtra("pos", 0);
        // The extras devId, pos and password are expected. password seeds both the byte form
        // RegThread sends and cfg.newPassword, which Login_Server saves.
        cfg.userpsw = intent.getStringExtra("password").getBytes();
        cfg.newPassword = intent.getStringExtra("password");
        ConId= StrTools.hexStringToBytes(devid);
        cfg.TempuserId = ConId;
        Log.d("位置第",intent.getIntExtra("pos", 0)+"个"+devid);
        ImageView imageView =findViewById(R.id.tv_date);
        // Leaves the screen the same way the back key does, stopping the three runnable chains and
        // sending one disconnect packet through breakThread; it also sets cfg.Dev_Num to zero,
        // which the back key does not.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FireMain.this.finish();
                cfg.Dev_Num = 0; //掉线
                handler.removeCallbacks(SendPasswordThread);
                handler.removeCallbacks(SendRegThread);
                handler.removeCallbacks(SendheartThread);
                new breakThread().start();
            }
        });

        gridView = findViewById(R.id.firegirdview);
        // The activity receives the clicks on the inner views of each cell through itemClick.
        gridAdapter = new FireGridAdapter(this,datas);
        gridAdapter.setOnInnerItemOnClickListener(this);
        gridView.setAdapter(gridAdapter);

        //监听点击事件
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(position == parent.getCount() -1){ //添加
                    Log.e("配对---->",""+cfg.CrtHousePos);
                    cfg.SendPaircmd = false;
                    new Pairmode().start();
                }
            }
        });
        //长按切换删除模式
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions at or beyond datas.size(), that is the trailing cell, do not toggle
                // delete mode. Returning true consumes the long press so no plain click follows
                // it.
                if(position < datas.size()){
                    if (isShowDelete){
                        isShowDelete = false;
                        gridAdapter.setIsShowDelete(isShowDelete);
                    }else{
                        isShowDelete = true;
                        gridAdapter.setIsShowDelete(isShowDelete);
                    }
                }
                return true;
            }
        });

        iv_Date = findViewById(R.id.iv_date);
        iv_Date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The same icon opens and closes the popup: when it is showing, a tap reverses the
                // icon animation and dismisses it.
                if (!ShowUtils.isPopupWindowShowing()) {
                    AnimationUtils.startModeSelectAnimation(iv_Date, true);

                    ShowUtils.showPopupWindow(FireMain.this, iv_Date, 150,300, dateList, new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // The chosen entry is marked and the popup is closed before the action
                            // runs, so any dialog opened below appears without the popup over it.
                            ShowUtils.updatePopupWindow(position);
                            AnimationUtils.startModeSelectAnimation(iv_Date,false);
                            ShowUtils.popupWindowDismiss();
                            if(position == 0){
                                // The change-password dialog opens only while cfg.isLogin is true;
                                // otherwise a toast says the device is not logged in.
                                if(!cfg.isLogin){
                                    Toast.makeText(FireMain.this, "设备未登录", Toast.LENGTH_LONG).show();
                                    return;
                                }
                                builder = new AlertDialog.Builder(FireMain.this);
                                builder.setTitle("");
                                View myView = LayoutInflater.from(FireMain.this).inflate(R.layout.setpsw,null);
                                builder.setView(myView);
                                oldpsw = myView.findViewById(R.id.oldpsw);
                                newpsw = myView.findViewById(R.id.newpsw);
                                confirmpsw = myView.findViewById(R.id.confirmpsw);
                                pswwaar = myView.findViewById(R.id.pswwaar);

                                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override public void onClick(DialogInterface dialog, int which) {
                                        pswwaar.setText("");
                                        String ss = oldpsw.getText().toString();//原密码
                                        String ss1 = newpsw.getText().toString();//新密码
                                        String ss2 = confirmpsw.getText().toString();//确认新密码
                                        // Checks run in order and stop at the first failure: old
                                        // length 5 to 32, new length 5 to 32, new equal to
                                        // confirmation, old equal to master.getPass(0). Each
                                        // failure writes its warning and sets mShowing false so
                                        // the dialog stays open for correction.
                                        if((ss.length()<5) || (ss.length()>32)) {
                                            pswwaar.setText("原始密码长度错误");
                                            try{
                                                Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                                                field.setAccessible(true);
                                                field.set(dialog,false);
                                            }catch (Exception e){
                                                Log.e(e.getMessage(),"");
                                                e.printStackTrace();
                                            }
                                        }else if((ss1.length()<5) || (ss1.length()>32)) {
                                            pswwaar.setText("新密码长度错误");
                                            try{
                                                Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                                                field.setAccessible(true);
                                                field.set(dialog,false);
                                            }catch (Exception e){
                                                Log.e(e.getMessage(),"");
                                                e.printStackTrace();
                                            }
                                        }else if(!ss1.equals(ss2)) {
                                            pswwaar.setText("两次输入的密码不一样");
                                            try{
                                                Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                                                field.setAccessible(true);
                                                field.set(dialog,false);
                                            }catch (Exception e){
                                                Log.e(e.getMessage(),"");
                                                e.printStackTrace();
                                            }
                                        }else if(!ss.equals(master.getPass(0))){
                                            pswwaar.setText("原密码错误");
                                            try{
                                                Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                                                field.setAccessible(true);
                                                field.set(dialog,false);
                                            }catch (Exception e){
                                                Log.e(e.getMessage(),"");
                                                e.printStackTrace();
                                            }
                                        }else{
                                            // All checks passed. The new password is placed in
                                            // cfg.newPassword, which PasswordThread sends; the
                                            // retry counter and ack flag are reset, and
                                            // SendPasswordThread starts its one-second resend
                                            // chain.
                                            cfg.newPassword = ss1;
                                            cfg.SetpswtimeOut = 0;
                                            cfg.SetPswOK = false;
                                            handler.post(SendPasswordThread);
                                            pswwaar.setText("正在修改密码...");
                                            pswwaar.setTextColor(getResources().getColor(R.color.chartreuse));
                                            try{
                                                Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                                                field.setAccessible(true);
                                                field.set(dialog,true);
                                            }catch (Exception e){
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                });
                                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override public void onClick(DialogInterface dialog, int which) {
                                        // Cancel also stops a resend chain left running by an
                                        // earlier confirm.
                                        handler.removeCallbacks(SendPasswordThread);
                                        try{
                                            Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                                            field.setAccessible(true);
                                            field.set(dialog,true);
                                        }catch (Exception e){
                                            e.printStackTrace();
                                        }
                                    }
                                });
                                AlertDialog dialog = builder.create();
                                dialog.setCanceledOnTouchOutside(false);//点击空白处不消失
                                dialog.show();
                                dialog.getWindow().setWindowAnimations(R.style.dialog);
                            } else if(position == 1){
                                AlertDialog.Builder builder = new AlertDialog.Builder(FireMain.this);
                                builder.setTitle("");
                                View myView = LayoutInflater.from(FireMain.this).inflate(R.layout.imagexycode,null);
                                builder.setView(myView);
                                ImageView imageView = myView.findViewById(R.id.iv_qr_image);
                                try {
                                    // The QR code encodes master.getoldId(0) at size 450. A null
                                    // or blank value shows a toast and leaves the image empty, and
                                    // a WriterException is only logged; the dialog is shown in
                                    // either case.
                                    String contentString = master.getoldId(0);
                                    if(contentString != null && contentString.trim().length() > 0) {
                                        Bitmap qrCode = EncodingHandler.createQRCode(contentString,450);
                                        imageView.setImageBitmap(qrCode);
                                    } else {
                                        Toast.makeText(FireMain.this, "Text can not be empty", Toast.LENGTH_SHORT).show();
                                    }

                                } catch (WriterException e) {
                                    e.printStackTrace();
                                }
                                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override public void onClick(DialogInterface dialog, int which) {
                                    }
                                });
                                AlertDialog dialog = builder.create();
                                dialog.setCanceledOnTouchOutside(false);//点击空白处不消失
                                dialog.show();
                                dialog.getWindow().setWindowAnimations(R.style.dialog);

                            } else if(position == 2){
                                // The third entry opens the getwaterimg activity.
                                startActivity(new Intent(FireMain.this,getwaterimg.class));
                            }
                        }
                    });
                } else {
                    AnimationUtils.startModeSelectAnimation(iv_Date,false);
                    ShowUtils.popupWindowDismiss();
                }
                if (dateList.get(0).equals(android.R.attr.data)) {
                    ShowUtils.updatePopupWindow(0);
                } else if (dateList.get(1).equals(android.R.attr.data)) {
                    ShowUtils.updatePopupWindow(1);
                }
            }
        });
    }

    //删除图标的监听接口
    @Override
    public void itemClick(View view) {

        // The tag on each clicked inner view holds the grid position. Machine-facing actions map
        // it through cfg.Housepos[position], the sorted machine number for that position, except
        // fireset, which passes the raw position and lets Pid_set look the number up itself.
        int position=(Integer)view.getTag();//这里获取到的就是相应的position，根据条目的位置进行相对应的操作
        int size= gridView.getAdapter().getCount();
        switch(view.getId()){

            case R.id.delete_markView:
                // The current house and slave positions are both set to the targeted machine
                // number, delete marks are hidden, and Del_House then waits for cfg.Del_house,
                // cleared here, to become true.
                cfg.CrtHousePos = cfg.Housepos[position];
                cfg.CrtSlavePos = cfg.CrtHousePos;//删除命令发送的设备位置
                Log.e("删除---->",""+cfg.CrtHousePos);
                gridAdapter.setIsShowDelete(false);
                cfg.Del_house = false;
                new Del_House().start();

                break;
            case R.id.fireread:
                temp_set(cfg.Housepos[position]);
                Log.e("读取---->",""+position);
                break;
            case R.id.fireset:
                Pid_set(position);
                Log.e("设置---->",""+position);
                break;

            case R.id.fire_title:
                // --size turns the count into the last index, so only the trailing cell starts
                // pairing; e.g. a count of 4 becomes 3 and only position 3 matches.
                if(position == --size){ //添加
                    Log.e("配对---->",""+cfg.CrtHousePos);
                    cfg.SendPaircmd = false;
                    new Pairmode().start();
                }
                break;
        }
    }
    /*----------------------------------------------------------*/
    @Override
    protected void onResume() {
        super.onResume();
        // Pending login and heartbeat runnables are removed before a new login is posted, so only
        // one chain of each runs after the screen returns. The login flags are cleared so
        // SendRegThread sends fresh requests instead of acting on a previous result.
        handler.removeCallbacks(SendRegThread);
        handler.removeCallbacks(SendheartThread);
        cfg.isLogin = false;//掉线
        cfg.ConLoginServiceOk = false;
        cfg.pswerror = false;
        cfg.isLogin = false;
        handler.post(SendRegThread);//再登录一次
        //同步数据
        detExchange = new Det_exchange();
        detExchange.start();
    }

    @Override
    protected void onPause() {
        // detExchange was created in onResume, which always precedes onPause.
        super.onPause();
        // The sync thread ends here; onResume starts a new one.
        detExchange.interrupt();
    }

    /**
     * 返回键响应
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // getRepeatCount() == 0 ignores auto-repeat while the key is held. The first back press
        // only leaves delete mode; otherwise the runnables are stopped, a disconnect packet is
        // sent and the screen finishes. Returning true keeps the default back handling from also
        // running.
        if(keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            if(isShowDelete){
                isShowDelete = false;
                gridAdapter.setIsShowDelete(isShowDelete);
            } else {
                handler.removeCallbacks(SendPasswordThread);
                handler.removeCallbacks(SendRegThread);
                handler.removeCallbacks(SendheartThread);
                new breakThread().start();
                finish();//销毁当前activity
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void addDatas() {
        createDialogAdd();
    }
    /**
     * Rebuilds every grid row from the static FireDevicePar arrays, which are indexed by i. It
     * also copies the machine numbers into cfg.Housepos and sorts them ascending, giving the
     * position-to-number table that itemClick and Pid_set use.
     */
    private void initDatas() {
        Log.e("刷新","大棚");

        gridView.getAdapter().getCount();
        //保存数据之前应该进行清空
        datas.clear();
        int i,j,temp;
        String hardware_error;
        // Only the first totaldev entries of cfg.Housepos are written; any entries beyond keep
        // earlier values.
        for(i=0;i<FireDevicePar.totaldev;i++)
            cfg.Housepos[i] = FireDevicePar.Slaveindex[i];
        // Bubble sort over the first totaldev entries, ascending: totaldev-1 passes of totaldev-1
        // neighbour comparisons. E.g. [3, 1, 2] becomes [1, 3, 2], then [1, 2, 3] in the first
        // pass, and the second pass finds nothing to swap; totaldev of 0 or 1 leaves the array
        // untouched.
        for(i=0;i<FireDevicePar.totaldev-1;i++){
            for(j=0;j<FireDevicePar.totaldev-1;j++) {
                if(cfg.Housepos[j] > cfg.Housepos[j+1]) {
                    temp = cfg.Housepos[j];
                    cfg.Housepos[j] = cfg.Housepos[j+1];
                    cfg.Housepos[j+1] = temp;
                }
            }
        }
        for (i=0;i<FireDevicePar.totaldev;i++){
            // Row labels use Slaveindex in its own order, while cfg.Housepos holds the sorted
            // copy.
            String temp_com = FireDevicePar.Slaveindex[i]+"号";
            String temp1_com1;
            // CrtTemp is in tenths of a degree: 253 shows 25.3; values above 1250 (125.0) show the
            // label with no number.
            if(FireDevicePar.CrtTemp[i] <=1250)
                temp1_com1 = "当前温度:"+(float) FireDevicePar.CrtTemp[i]/10.0 + "度";
            else
                temp1_com1 = "当前温度:";

            // The raw battery reading is scaled by 3.3/4096, e.g. 2048 gives 1.65 V, printed with
            // two decimals.
            float battery  = (float) (((float)FireDevicePar.CrtBat[i] /4096.0)*3.3);
            String temp2_com1 = "电池电压:"+String.format("%.2f",battery) +"V";
            String temp3_com1 = "开始时间:"+FireDevicePar.Startyear[i]+"年"+FireDevicePar.Startmot[i]+"月"+FireDevicePar.Startdate[i]+"日"
                    +FireDevicePar.Starthour[i]+"时"+FireDevicePar.Startmin[i]+"分"+FireDevicePar.Startsec[i]+"秒";

            // The status line starts with the error byte in hex, then gets one warning per set
            // bit.
            hardware_error = "状态信息:0x"+StrTools.byteToHexString((byte) FireDevicePar.hardwareError[i]);
            String[] warn_str ={",马达上限错误", ",马达下限错误", ",电池电压错误",",温度过低", ",温度过高", ",温度传感器错误", ",无线信号丢失",",无线初始化失败"};

            // Each set bit t of the error byte appends warn_str[t]; e.g. 0x05 sets bits 0 and 2
            // and appends the motor-upper-limit and battery-voltage warnings in that order.
            for(int t=0; t<8; t++){
                if(((FireDevicePar.hardwareError[i]>>t)&0x01) == 1 ){
                    hardware_error = hardware_error + warn_str[t];
                }
            }
            // A temperature of 0xffff together with an error byte of 0 is shown as still reading:
            // every text field gets the reading notice instead of values. Otherwise an error byte
            // of 0 appends the working-normally text.
            if((FireDevicePar.CrtTemp[i] == 0xffff)&&(FireDevicePar.hardwareError[i] == 0)){
                String reading = hardware_error + "正在读取数据";
                temp1_com1 =   reading;
                temp2_com1 =   reading;
                temp3_com1 =   reading;
                hardware_error = reading;

            }else if ( FireDevicePar.hardwareError[i] == 0){
                hardware_error = hardware_error + "工作正常";
            }

            String temp4_com1 = hardware_error;
            String temp5_com1;
            // stopflag 1 shows roasting as finished; any other value shows the elapsed hours and
            // minutes.
            if (FireDevicePar.stopflag[i] != 1){
                temp5_com1 = "烤茶时间:"+"已经开始"+FireDevicePar.workhour[i]+"小时"+FireDevicePar.workminutes[i]+"分钟";
            }else {
                temp5_com1 = "烤茶时间:"+"烤茶已结束";
            }

            // Every row is given the fire_offline image.
            firedev testInfo = new firedev(temp_com,temp1_com1,temp2_com1,
                    temp3_com1,temp4_com1,temp5_com1,
                    R.drawable.fire_offline);
            datas.add(testInfo);
        }

        gridAdapter.notifyDataSetChanged();
    }

    public void createDialogAdd() {
    }
    public void Pid_set(final int pos){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("");
        View lightset = LayoutInflater.from(this).inflate(R.layout.pid_setlay,null);
        builder.setView(lightset);
        SeekBar pset = (SeekBar)lightset.findViewById(R.id.pset);
        SeekBar iset = (SeekBar)lightset.findViewById(R.id.iset);
        SeekBar dset = (SeekBar)lightset.findViewById(R.id.dset);
        final TextView pvalue =(TextView) lightset.findViewById(R.id.pvalue);
        final TextView ivalue =(TextView) lightset.findViewById(R.id.ivalue);
        final TextView dvalue =(TextView) lightset.findViewById(R.id.dvalue);
        TextView pidtital = (TextView)lightset.findViewById(R.id.pidtital);


        // Seeding the cfg arrays from the last values read from the device replaces any edit left
        // from an earlier dialog that was never confirmed.
        cfg.pvalue[pos] = FireDevicePar.readpvalue[pos];
        cfg.ivalue[pos] = FireDevicePar.readivalue[pos];
        cfg.dvalue[pos] = FireDevicePar.readdvalue[pos];

        pset.setProgress(cfg.pvalue[pos]);
        iset.setProgress(cfg.ivalue[pos]);
        dset.setProgress(cfg.dvalue[pos]);

        pvalue.setText(""+cfg.pvalue[pos]);
        ivalue.setText(""+cfg.ivalue[pos]);
        dvalue.setText(""+cfg.dvalue[pos]);

        pidtital.setText(cfg.Housepos[pos]+"号烤茶机PID设置");

        // All three callbacks of each listener copy the slider position into cfg and the label, so
        // the shown and stored values stay current whether the user drags or taps.
        pset.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                cfg.pvalue[pos] = pset.getProgress();
                pvalue.setText(""+cfg.pvalue[pos]);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                cfg.pvalue[pos] = pset.getProgress();
                pvalue.setText(""+cfg.pvalue[pos]);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                cfg.pvalue[pos] = pset.getProgress();
                pvalue.setText(""+cfg.pvalue[pos]);
            }
        });
        iset.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                cfg.ivalue[pos] = iset.getProgress();
                ivalue.setText(""+cfg.ivalue[pos]);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                cfg.ivalue[pos] = iset.getProgress();
                ivalue.setText(""+cfg.ivalue[pos]);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                cfg.ivalue[pos] = iset.getProgress();
                ivalue.setText(""+cfg.ivalue[pos]);
            }
        });
        dset.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                cfg.dvalue[pos] = dset.getProgress();
                dvalue.setText(""+cfg.dvalue[pos]);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                cfg.dvalue[pos] = dset.getProgress();
                dvalue.setText(""+cfg.dvalue[pos]);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                cfg.dvalue[pos] = dset.getProgress();
                dvalue.setText(""+cfg.dvalue[pos]);
            }
        });
        // The dialog has only a confirm button, and touching outside does not close it.
        builder.setPositiveButton("确认设置", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // setpiddata is cleared before the thread starts, so only an acknowledgement
                // arriving after this point ends setPIDClass.
                cfg.setpiddata = false;
                cfg.settemppos = cfg.Housepos[pos];
                new setPIDClass().start();

            }
        });
        AlertDialog dialog1 = builder.create();
        dialog1.setCanceledOnTouchOutside(false);//点击空白处不消失
        dialog1.show();
        dialog1.getWindow().setWindowAnimations(R.style.dialog);

    }
    /**
     * Edits the 24 time-slot temperatures of machine number pos, a value from cfg.Housepos used
     * directly as the row of cfg.ReadSetfiretempPos and in the title. Slider edits go into the
     * local tempbuff, so nothing in cfg changes until the confirm button is pressed.
     */
    public void temp_set(final int pos){

        final int[] tempbuff = new int[24];
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("");
        View lightset = LayoutInflater.from(this).inflate(R.layout.temp_setlay,null);
        builder.setView(lightset);

        TextView temptital = (TextView)lightset.findViewById(R.id.temptital);

        // seekbar and value are parallel: index i pairs the slider and the label for slot i+1.
        int seekbar[] = new int[] {R.id.temp1set, R.id.temp2set, R.id.temp3set, R.id.temp4set, R.id.temp5set, R.id.temp6set,
                R.id.temp7set, R.id.temp8set, R.id.temp9set, R.id.temp10set, R.id.temp11set, R.id.temp12set,
                R.id.temp13set, R.id.temp14set, R.id.temp15set, R.id.temp16set, R.id.temp17set, R.id.temp18set,
                R.id.temp19set, R.id.temp20set, R.id.temp21set, R.id.temp22set, R.id.temp23set, R.id.temp24set};
        int value[] = new int[] {R.id.temp1value, R.id.temp2value, R.id.temp3value, R.id.temp4value, R.id.temp5value, R.id.temp6value,
                R.id.temp7value, R.id.temp8value, R.id.temp9value, R.id.temp10value, R.id.temp11value, R.id.temp12value,
                R.id.temp13value, R.id.temp14value, R.id.temp15value, R.id.temp16value, R.id.temp17value, R.id.temp18value,
                R.id.temp19value, R.id.temp20value, R.id.temp21value, R.id.temp22value, R.id.temp23value, R.id.temp24value};

        for(int i=0; i<24;i++){
             // Start from the last values known for this machine; settemp_ok keeps this row up to
             // date after each successful set.
             tempbuff[i] = cfg.ReadSetfiretempPos[pos][i];
        }


        temptital.setText(pos+"号烤茶机各时段温度设置");
        for(int i=0; i<seekbar.length; i++){
            // temppos fixes the slot index that this slider's listener writes in tempbuff.
            final int temppos = i;
            final SeekBar downone = (SeekBar)lightset.findViewById(seekbar[i]);
            final TextView setvalue = (TextView)lightset.findViewById(value[i]);

            setvalue.setText(""+tempbuff[i]+"°C");
            downone.setProgress(tempbuff[i]); //当前值设置

            downone.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Only user moves update the label and the buffer.
                    if(fromUser == true){
                        setvalue.setText(""+progress+"°C");
                        tempbuff[temppos] = progress;
                    }

                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
        }


        builder.setPositiveButton("确认设置", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                cfg.settempdata = false;
                cfg.settemppos = pos;
                // The previous SetfiretempPos1 array is zeroed, then the field is pointed at
                // tempbuff itself; settemp_ok later stores a clone of it, so the read table does
                // not share this buffer.
                for(int i=0;i<24;i++)
                    cfg.SetfiretempPos1[i] = 0;
                cfg.SetfiretempPos1 = tempbuff;

                new settempclass().start();

            }
        });
        AlertDialog dialog1 = builder.create();
        dialog1.setCanceledOnTouchOutside(false);//点击空白处不消失
        dialog1.show();
        dialog1.getWindow().setWindowAnimations(R.style.dialog);

    }

    //心跳线程
    class heartThread extends Thread {
        String Hostip = cfg.DEV_UDP_IPADDR;
        final int port = cfg.DEV_UDP_SEND_PORT;
        /**
         * Sends one heartbeat packet (command type A0, state 01, CMD00) with cfg.TempuserId as its
         * id and ends; SendheartThread starts one every 30 s. Host and port are read from cfg when
         * the thread object is created.
         */
        public void run() {
            DatagramPacket udpPacket = null;
            InetAddress toAddr = null;
            try {
                // If the host name cannot be resolved, toAddr stays null and the exception is only
                // logged.
                toAddr = InetAddress.getByName(Hostip);
            } catch (UnknownHostException e1) {
                e1.printStackTrace();
            }
            MSG msg = new MSG();
            msg.setCmdType(MSGCMDTYPE.CMDTYPE_A0);
            msg.setState(MSGSTATE.MSG_SEND_01);
            msg.setCmd(MSGCMD.CMD00);
            msg.setId(cfg.TempuserId);
            protocol.MessageEnCode(msg);
            byte[] buffer = msg.getSendData();            // 需要发送的数据
            int length    = msg.getDataLen();
            try {
                udpPacket = new DatagramPacket(buffer, length, toAddr, port);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                cfg.UDP_Socket.send(udpPacket);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    //登录线程
    class RegThread extends Thread {
        String Hostip = cfg.DEV_UDP_IPADDR;
        final int port = cfg.DEV_UDP_SEND_PORT;
        /**
         * Sends one login packet carrying the master's id, cfg.MacAddr, cfg.userpsw and the app
         * and master status values, then ends; SendRegThread repeats it until it sees a result.
         */
        public void run() {
            DatagramPacket udpPacket = null;
            InetAddress toAddr = null;
            try {
                toAddr = InetAddress.getByName(Hostip);
            } catch (UnknownHostException e1) {
                e1.printStackTrace();
            }
            MSG msg = new MSG();
            msg.setCmdType(MSGCMDTYPE.CMDTYPE_A0);
            msg.setState(MSGSTATE.MSG_SEND_00);
            msg.setCmd(MSGCMD.CMD53);
            msg.setId(StrTools.hexStringToBytes(master.getId(0)));
            msg.setMAC(cfg.MacAddr);
            msg.setpsw(cfg.userpsw);
            msg.setappstatus(cfg.APPStatus);
            msg.setmasterstatus(cfg.MasterStatus[cfg.Masterindex]);
            protocol.MessageEnCode(msg);
            byte[] buffer = msg.getSendData();            // 需要发送的数据
            int length    = msg.getDataLen();

            try {
                udpPacket = new DatagramPacket(buffer, length, toAddr, port);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                cfg.UDP_Socket.send(udpPacket);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    //重复发送登录请求，直到登录成功、密码错误或超过重试次数
    Runnable SendRegThread  = new Runnable() {
        // Counts login sends in this chain. It is reset only when a result arrives, so after
        // giving up without one, a later post sends once and stops again.
        int RegServerCount = 0;
        public void run() {
            // A DNS failure stops the chain at once with a toast.
            if(cfg.DNSiSEER)
            {
                Toast.makeText(FireMain.this,"网络错误,DNS解析失败"  , Toast.LENGTH_SHORT).show();
                handler.removeCallbacks(SendRegThread);
                return;
            }
            if(cfg.isLogin)
            {
                RegServerCount = 0;
                Message message = new Message();
                message.what = Login_Server;
                handler.sendMessage(message);
                handler.removeCallbacks(SendRegThread);
            }
            else if (cfg.pswerror){
                RegServerCount = 0;
                Message message = new Message();
                message.what = Login_Pswerr;
                handler.sendMessage(message);
                handler.removeCallbacks(SendRegThread);
            }else
            {
                // Each run sends one packet on a new thread and reposts itself 100 ms later. The
                // counter is tested before it is incremented, so old values 0 to 5 continue and
                // value 6 removes the repost: seven sends in about 0.7 s.
                new RegThread().start();
                handler.postDelayed(SendRegThread, 100);
                if(RegServerCount++ > 5)
                {
                    handler.removeCallbacks(SendRegThread);
                }
                Log.e("","注册服务器次数"+RegServerCount);
            }

        }
    };
    //定时发送心跳，多次无回应则判定掉线
    Runnable SendheartThread  = new Runnable() {
        // Runs on the main thread, posted by Login_Server, and starts a network thread for each
        // heartbeat. cfg.TimeOut_cnt is only increased and reset to zero here.
        public void run() {

            if(cfg.DNSiSEER)
            {
                Toast.makeText(FireMain.this,"网络错误,DNS解析失败"  , Toast.LENGTH_SHORT).show();
                handler.removeCallbacks(SendheartThread);
                return;
            }

            // With nothing else resetting the counter, runs with old values 0 to 3 send a beat
            // each 30 s apart, and the run at 120 s sees 4, reports Server_Lost, resets the
            // counter and ends the chain.
            if (cfg.TimeOut_cnt++ > 3){
                Message message = new Message();
                message.what = Server_Lost;
                handler.sendMessage(message);
                cfg.TimeOut_cnt = 0;
                cfg.ServerOnlineFlag = false;
                handler.removeCallbacks(SendheartThread);
                return;
            }
            new heartThread().start();
            handler.postDelayed(SendheartThread, 30000);
        }
    };
    // 修改密码通信线程
    class PasswordThread extends Thread {
        String Hostip = cfg.DEV_UDP_IPADDR;
        int Packet_Length;
        final int port = cfg.DEV_UDP_SEND_PORT;
        final int local_port = cfg.DEV_UDP_PORT;
        int reSendTime = 1;

        /**
         * Sends one password-change packet (command type AF, state 02, CMD52) carrying
         * cfg.newPassword as bytes, then ends; SendPasswordThread repeats it.
         */
        public void run() {
            DatagramPacket udpPacket = null;
            InetAddress toAddr = null;
            try {
                toAddr = InetAddress.getByName(Hostip);
            } catch (UnknownHostException e1) {
                e1.printStackTrace();
            }
            {
                MSG msg = new MSG();
                msg.setCmdType(MSGCMDTYPE.CMDTYPE_AF);
                msg.setState(MSGSTATE.MSG_SEND_02);
                msg.setCmd(MSGCMD.CMD52);
                msg.setId(StrTools.hexStringToBytes(master.getId(0)));
                msg.setMAC(cfg.MacAddr);
                msg.setpsw(cfg.newPassword.getBytes());
                msg.setappstatus(cfg.APPStatus);
                msg.setmasterstatus(cfg.MasterStatus[cfg.Masterindex]);
                protocol.MessageEnCode(msg);
                byte[] buffer = msg.getSendData();            // 需要发送的数据
                int length    = msg.getDataLen();

                try {
                    udpPacket = new DatagramPacket(buffer, length, toAddr, port);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    cfg.UDP_Socket.send(udpPacket);
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }

            }
        }
    }
    /**
     * Resend chain for the password change, started by the change-password dialog.
     * cfg.SetpswtimeOut is tested before cfg.SetPswOK, so an acknowledgement that arrives after
     * the last send is still reported as failure.
     */
    Runnable SendPasswordThread  = new Runnable() {
        public void run() {
            // Runs with old counter values 0 to 3 send a packet one second apart; the run that
            // sees 4, about 4 s after the first, reports setpswfaild and stops.
            if(cfg.SetpswtimeOut++>3){
                Message message = new Message();
                message.what = setpswfaild;
                handler.sendMessage(message);
                cfg.SetpswtimeOut = 0;
                handler.removeCallbacks(SendPasswordThread);
                return;
            }
            if(cfg.SetPswOK){
                Message message = new Message();
                message.what = setpswok;
                handler.sendMessage(message);
                cfg.SetpswtimeOut = 0;
                handler.removeCallbacks(SendPasswordThread);
                return;
            }
            //开另外个线程去进行连接
            new PasswordThread().start();
            // Reposting here, after the network thread starts, keeps the next check one second
            // after this send.
            handler.postDelayed(SendPasswordThread, 1000);
        }
    };

    //添加子设备配对答复
    class Pairmode extends Thread {
        String Hostip = cfg.DEV_UDP_IPADDR;
        final int port = cfg.DEV_UDP_SEND_PORT;
        int reSendTime = 1;
        /**
         * Sends the pairing request while a login is up and stops on cfg.SendPaircmd or a DNS
         * error. reSendTime is tested before it is incremented, so values 1 and 2 send and the
         * third pass, about 10 s after the first send, reports timeout.
         */
        public void run() {
            while(!cfg.DNSiSEER){
                if(cfg.SendPaircmd)
                {
                    Message message = new Message();
                    message.what = Updata_house;
                    handler.sendMessage(message);
                    break;
                }else if(cfg.ConLoginServiceOk)
                {
                    if(reSendTime++ > 2){
                        Message message = new Message();
                        message.what = timeout;
                        handler.sendMessage(message);
                        break;
                    }
                    DatagramPacket udpPacket = null;
                    InetAddress toAddr = null;
                    try {
                        toAddr = InetAddress.getByName(Hostip);
                    } catch (UnknownHostException e1) {
                        e1.printStackTrace();
                    }
                    // Each request kind stores its own value in cfg.APP just before encoding.
                    // Pairmode, Getslaveinfo, GetHouseinfo, Del_House, settempclass and
                    // setPIDClass set the same MSG fields apart from the id source, so this
                    // assignment is what sets them apart.
                    cfg.APP =0xaa;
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
                    byte[] buffer = msg.getSendData();            // 需要发送的数据
                    int length    = msg.getDataLen();
                    try {
                        udpPacket = new DatagramPacket(buffer, length, toAddr, port);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        cfg.UDP_Socket.send(udpPacket);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        // Waiting 5 s between sends gives the device time to answer before the
                        // next check; an interrupt only logs and the loop goes on.
                        sleep(5000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                }
            }
        }
    }
    //获取从机数据配置
    class Getslaveinfo extends Thread {
        String Hostip = cfg.DEV_UDP_IPADDR;
        final int port = cfg.DEV_UDP_SEND_PORT;
        int reSendTime = 1;
        /**
         * Requests slave configuration while a login is up: ten sends one second apart, with the
         * eleventh pass reporting timeout. cfg.GetSlaveInfoOK ends it with GetSlaveinfoOK, which
         * the handler ignores.
         */
        public void run() {
            while(!cfg.DNSiSEER){
                if(cfg.GetSlaveInfoOK)
                {
                    Message message = new Message();
                    message.what = GetSlaveinfoOK;
                    handler.sendMessage(message);
                    break;
                }else if(cfg.ConLoginServiceOk)
                {
                    if(reSendTime++ > 10){
                        Message message = new Message();
                        message.what = timeout;
                        handler.sendMessage(message);
                        break;
                    }
                    DatagramPacket udpPacket = null;
                    InetAddress toAddr = null;
                    try {
                        toAddr = InetAddress.getByName(Hostip);
                    } catch (UnknownHostException e1) {
                        e1.printStackTrace();
                    }
                    cfg.APP =0xa1;
                    MSG msg = new MSG();
                    msg.setCmdType(MSGCMDTYPE.CMDTYPE_AA);
                    msg.setState(MSGSTATE.MSG_SEND_00);
                    msg.setCmd(MSGCMD.CMD52);
                    msg.setId(StrTools.hexStringToBytes(master.getId(0)));
                    msg.setMAC(cfg.MacAddr);
                    msg.setpsw(cfg.userpsw);
                    msg.setappstatus(cfg.APPStatus);
                    msg.setmasterstatus(cfg.MasterStatus[cfg.Masterindex]);
                    protocol.MessageEnCode(msg);
                    byte[] buffer = msg.getSendData();            // 需要发送的数据
                    int length    = msg.getDataLen();
                    try {
                        udpPacket = new DatagramPacket(buffer, length, toAddr, port);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        cfg.UDP_Socket.send(udpPacket);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                }
            }
        }
    }

    //获取从机数据配置
    class GetHouseinfo extends Thread {
        String Hostip = cfg.DEV_UDP_IPADDR;
        final int port = cfg.DEV_UDP_SEND_PORT;
        int reSendTime = 1;
        /**
         * Requests house information while a login is up: ten sends one second apart, then timeout
         * on the eleventh pass. When cfg.GetHouseInfoOK is set, Updata_house makes the handler
         * rebuild the grid.
         */
        public void run() {
            while(!cfg.DNSiSEER){
                if(cfg.GetHouseInfoOK)
                {
                    Message message = new Message();
                    message.what = Updata_house;
                    handler.sendMessage(message);
                    break;
                }else if(cfg.ConLoginServiceOk)
                {
                    if(reSendTime++ > 10){
                        Message message = new Message();
                        message.what = timeout;
                        handler.sendMessage(message);
                        break;
                    }
                    DatagramPacket udpPacket = null;
                    InetAddress toAddr = null;
                    try {
                        toAddr = InetAddress.getByName(Hostip);
                    } catch (UnknownHostException e1) {
                        e1.printStackTrace();
                    }
                    cfg.APP =0xa2;
                    MSG msg = new MSG();
                    msg.setCmdType(MSGCMDTYPE.CMDTYPE_AA);
                    msg.setState(MSGSTATE.MSG_SEND_00);
                    msg.setCmd(MSGCMD.CMD52);
                    msg.setId(StrTools.hexStringToBytes(master.getId(0)));
                    msg.setMAC(cfg.MacAddr);
                    msg.setpsw(cfg.userpsw);
                    msg.setappstatus(cfg.APPStatus);
                    msg.setmasterstatus(cfg.MasterStatus[cfg.Masterindex]);
                    protocol.MessageEnCode(msg);
                    byte[] buffer = msg.getSendData();            // 需要发送的数据
                    int length    = msg.getDataLen();
                    try {
                        udpPacket = new DatagramPacket(buffer, length, toAddr, port);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        cfg.UDP_Socket.send(udpPacket);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                }
            }
        }
    }


    //同步从机的数据刷新到界面
    class Det_exchange extends Thread {
        String Hostip = cfg.DEV_UDP_IPADDR;
        final int port = cfg.DEV_UDP_SEND_PORT;
        int reSendTime = 1;
        /**
         * Runs until onPause interrupts it or a DNS error is flagged. Clearing cfg.UI_Updata
         * before posting Updata_house means an update flagged while the grid is being rebuilt is
         * picked up by the next check instead of being lost.
         */
        public void run() {
            while(!cfg.DNSiSEER && !isInterrupted()){
                if(cfg.ConLoginServiceOk && (cfg.UI_Updata))
                {
                    cfg.UI_Updata = false;
                    Message message = new Message();
                    message.what = Updata_house;
                    handler.sendMessage(message);
                }
            }
        }
    }

    //删除从机的数据
    class Del_House extends Thread {
        /**
         * The target machine is the one itemClick stored in cfg.CrtHousePos and cfg.CrtSlavePos
         * before starting this thread.
         */
        String Hostip = cfg.DEV_UDP_IPADDR;
        final int port = cfg.DEV_UDP_SEND_PORT;
        int reSendTime = 1;
        public void run() {
            // Sends the delete request up to three times, 2 s apart, until the device's ack sets
            // cfg.Del_house.
            while(cfg.DNSiSEER == false){
                if(cfg.Del_house){
                    // Acknowledged: delHouse_ok makes the handler request house info again.
                    Message message = new Message();
                    message.what = delHouse_ok;
                    handler.sendMessage(message);
                    break;
                }else if(cfg.ConLoginServiceOk)
                {
                    if(reSendTime++ > 3){
                        Message message = new Message();
                        message.what = timeout;
                        handler.sendMessage(message);
                        break;
                    } else {
                        DatagramPacket udpPacket = null;
                        InetAddress toAddr = null;
                        try {
                            toAddr = InetAddress.getByName(Hostip);
                        } catch (UnknownHostException e1) {
                            e1.printStackTrace();
                        }
                        cfg.APP =0xaf;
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
                        byte[] buffer = msg.getSendData();            // 需要发送的数据
                        int length = msg.getDataLen();
                        try {
                            udpPacket = new DatagramPacket(buffer, length, toAddr, port);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            cfg.UDP_Socket.send(udpPacket);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        try {
                            sleep(2000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    //主动退出程序的连接
    class breakThread extends Thread {
        String Hostip = cfg.DEV_UDP_IPADDR;
        final int port = cfg.DEV_UDP_SEND_PORT;
        /**
         * Sends one disconnect packet (command type AF, state 01, CMD00) with cfg.TempuserId as
         * its id. The back key and the tv_date image start it just before finish, so it can still
         * run after the screen has gone.
         */
        public void run() {
            DatagramPacket udpPacket = null;
            InetAddress toAddr = null;
            try {
                toAddr = InetAddress.getByName(Hostip);
            } catch (UnknownHostException e1) {
                e1.printStackTrace();
            }
            MSG msg = new MSG();
            msg.setCmdType(MSGCMDTYPE.CMDTYPE_AF);
            msg.setState(MSGSTATE.MSG_SEND_01);
            msg.setCmd(MSGCMD.CMD00);
            msg.setId(cfg.TempuserId);
            protocol.MessageEnCode(msg);
            byte[] buffer = msg.getSendData();            // 需要发送的数据
            int length    = msg.getDataLen();
            try {
                udpPacket = new DatagramPacket(buffer, length, toAddr, port);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                cfg.UDP_Socket.send(udpPacket);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    //设置温度设置
    class settempclass extends Thread {
        String Hostip = cfg.DEV_UDP_IPADDR;
        final int port = cfg.DEV_UDP_SEND_PORT;
        int reSendTime = 1;
        /**
         * Sends the temperature table while a login is up and stops on cfg.cancle, on an
         * acknowledgement in cfg.settempdata, or after ten sends 2 s apart, when the eleventh pass
         * reports timeout.
         */
        public void run() {
            while (true){
                if(cfg.cancle){
                    break;
                }else if(cfg.settempdata){
                    // The flag is cleared before settemp_ok is sent; the handler clears it again
                    // after storing the values.
                    cfg.settempdata = false;
                    Message message = new Message();
                    message.what = settemp_ok;
                    handler.sendMessage(message);
                    break;
                } else if (cfg.ConLoginServiceOk) {
                    if (reSendTime++ > 10) {
                        Message message = new Message();
                        message.what = timeout;
                        handler.sendMessage(message);
                        break;
                    }
                    DatagramPacket udpPacket = null;
                    InetAddress toAddr = null;
                    try {
                        toAddr = InetAddress.getByName(Hostip);
                    } catch (UnknownHostException e1) {
                        e1.printStackTrace();
                    }
                    cfg.APP = 0xa8;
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
                    byte[] buffer = msg.getSendData();            // 需要发送的数据
                    int length = msg.getDataLen();
                    try {
                        udpPacket = new DatagramPacket(buffer, length, toAddr, port);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        cfg.UDP_Socket.send(udpPacket);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                }
            }
        }
    }
    //设置pid
    class setPIDClass extends Thread {
        String Hostip = cfg.DEV_UDP_IPADDR;
        final int port = cfg.DEV_UDP_SEND_PORT;
        int reSendTime = 1;
        /**
         * Sends the PID values while a login is up and stops on cfg.setpiddata or a DNS error.
         * reSendTime values 1 to 3 send a packet one second apart, and the fourth pass, about 3 s
         * after the first send, reports timeout.
         */
        public void run() {
            while(!cfg.DNSiSEER){
                if(cfg.setpiddata)
                {
                    Message message = new Message();
                    message.what = setpid_ok;
                    handler.sendMessage(message);
                    // The flag is cleared right after reporting so a later Pid_set starts from
                    // false; the handler clears it again.
                    cfg.setpiddata = false;
                    break;
                }
                else if (cfg.ConLoginServiceOk)
                {
                    if (reSendTime++ > 3) {
                        Message message = new Message();
                        message.what = timeout;
                        handler.sendMessage(message);
                        break;
                    }
                    DatagramPacket udpPacket = null;
                    InetAddress toAddr = null;
                    try {
                        toAddr = InetAddress.getByName(Hostip);
                    } catch (UnknownHostException e1) {
                        e1.printStackTrace();
                    }
                    cfg.APP = 0xa6;
                    MSG msg = new MSG();
                    msg.setCmdType(MSGCMDTYPE.CMDTYPE_AA);
                    msg.setState(MSGSTATE.MSG_SEND_00);
                    msg.setCmd(MSGCMD.CMD52);
                    msg.setId(StrTools.hexStringToBytes(master.getId(0)));
                    msg.setMAC(cfg.MacAddr);
                    msg.setpsw(cfg.userpsw);
                    msg.setappstatus(cfg.APPStatus);
                    msg.setmasterstatus(cfg.MasterStatus[cfg.Masterindex]);
                    protocol.MessageEnCode(msg);
                    byte[] buffer = msg.getSendData();            // 需要发送的数据
                    int length = msg.getDataLen();
                    try {
                        udpPacket = new DatagramPacket(buffer, length, toAddr, port);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        cfg.UDP_Socket.send(udpPacket);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                }
            }
        }
    }

}
