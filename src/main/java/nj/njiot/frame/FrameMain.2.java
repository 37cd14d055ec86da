package nj.njiot.frame;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.WriterException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nj.njiot.Dao.ConfigDao;
import nj.njiot.Dao.Master;
import nj.njiot.R;
import nj.njiot.cfg;
import nj.njiot.frame.adapter.SlaveGridAdapter;
import nj.njiot.tempchart.utils.AnimationUtils;
import nj.njiot.tempchart.utils.ShowUtils;
import nj.njiot.tools.StrTools;
import nj.njiot.xycode.encoding.EncodingHandler;

/**
 * Device screen for one master unit. It shows its slaves in a grid, asks for a login on entry, and
 * offers a settings menu from the iv_date icon. Most state is shared with other screens through
 * static fields on cfg.
 */
public class FrameMain extends Activity implements SlaveGridAdapter.InnerItemOnclickListener, AdapterView.OnItemClickListener, SlaveGridAdapter.InnerItemOnLongClickListener {
      private GridView gridView;
      AlertDialog.Builder builder;
      TextView pswwaar;
      EditText oldpsw;
      EditText newpsw;
      EditText confirmpsw;
      ImageView iv_Date;
      TextView master_title;
      Handler handler;
      byte[]  ConId;
      private boolean isShowDelete1;
      AlertDialog PswUsenameDialog;
      AlertDialog ADDPswUsenameDialog;
      EditText AddPsw;
      EditText Adduser;
      TextView Addpswwaar;
      TextView Usemode;
      EditText regpsw;
      EditText reguser;
      TextView regpswwaar;
      Button cancle;
      Button sureok;
      Runnable SendPasswordThread;
      /**
       * dateList is a fixed-size view over the static FrameMain.dates array. set() works and
       * writes through to that array, so a relabelled entry is kept for later instances of this
       * screen. add() and remove() would throw.
       */
      private List<String> dateList = Arrays.asList(FrameMain.dates);
    private SlaveGridAdapter SlavegridAdapter;
    private List<Slave> datas = new ArrayList<>();
    Master master=new Master();

    /**
     * Sets up the screen and opens the login dialog at once. Grid and menu handlers are attached
     * after that, but the dialog is modal and cannot be cancelled, so they cannot be reached until
     * it is closed through its own buttons.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.slavemain);
        master_title=(TextView) findViewById(R.id.master_title);
        Usemode=(TextView) findViewById(R.id.Usemode);
        // Clear the shared check and warning flags on every entry, so a value left by an earlier
        // screen is not carried into this one.
        cfg.PswCheckFlag=0;
        cfg.warring_flag=0;
        ActionBar actionBar= getActionBar();
        if(actionBar !=null)
        actionBar.hide();
        cfg.water_dev=true;
        Intent intent=getIntent();
        String Id=intent.getStringExtra("devId");
        // The "pos" extra defaults to 0 when absent. The device lookup and cfg.Masterindex both
        // use the same value.
        master=cfg.getDevById(Id,intent.getIntExtra("pos",0));
        cfg.Masterindex=intent.getIntExtra("pos",0);
        // The shared user password and new password start at a fixed default. Only the branch
        // without saved credentials replaces them with what the user types.
        cfg.userpsw="123456".getBytes();
        cfg.newPassword="123456";
        ConId=StrTools.hexStringToBytes(Id);
        cfg.TempuserId=ConId;
        Log.d("位置第",intent.getIntExtra("pos",0)+"个"+Id);

        // The username comes from the FrameUser preferences, while the password is stored in
        // ConfigDao under this master's id. Both must be present for the prefilled dialog.
        SharedPreferences FramePreferences = getSharedPreferences("FrameUser", MODE_PRIVATE);
        String FramUserName = FramePreferences.getString("username", null);

        ConfigDao configDao = new ConfigDao(this);
        String FramUserPsw =configDao.getCfgByKey(master.getId(0));
        // With saved credentials, the fields are prefilled and the typed password only goes into
        // cfg.FreamUserPsw. cfg.userpsw and cfg.newPassword keep their default here, unlike the
        // else branch.
        if((FramUserName!=null)&&(FramUserPsw!=null)) {
            LinearLayout RegLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.frameuserpswinput, null);
            PswUsenameDialog = new AlertDialog.Builder(this).create();
            regpsw = (EditText) RegLayout.findViewById(R.id.Checkpsw);
            reguser = (EditText) RegLayout.findViewById(R.id.checkUser);
            regpswwaar = (TextView) RegLayout.findViewById(R.id.regpswwaar);
            cancle = (Button) RegLayout.findViewById(R.id.checkcancel);
            sureok = (Button) RegLayout.findViewById(R.id.checksubit);
            regpsw.setText(FramUserPsw);
            reguser.setText(FramUserName);
            regpsw.setFocusable(true);
            PswUsenameDialog.setCancelable(false);
            PswUsenameDialog.show();
            // The custom layout is set after show(), replacing the dialog's default content.
            PswUsenameDialog.getWindow().setContentView(RegLayout);
            // Clearing FLAG_ALT_FOCUSABLE_IM lets the soft keyboard open for the EditTexts in this
            // custom dialog content.
            PswUsenameDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            PswUsenameDialog.getWindow().setWindowAnimations(R.style.dialog);
            sureok.setOnClickListener(new Button.OnClickListener() {
                public void onClick(View v) {
                    regpswwaar.setText("");
                    String RegPsw = regpsw.getText().toString();
                    String RegUserName = reguser.getText().toString();
                    // Accepted input is a non-empty username and a password of exactly 6 or 8
                    // characters. Only the lengths are checked, not the characters.
                    if ((RegUserName.length() != 0) && ((RegPsw.length() == 6) || (RegPsw.length() == 8))) {
                        cfg.FreamUserPsw = RegPsw.getBytes();
                        cfg.FreamUsername = RegUserName.getBytes();
                        // The shared status flags are cleared before the check thread starts, so a
                        // result from an earlier attempt is not carried into this one.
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

        } else {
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
                    // Same 6-or-8 rule as the prefilled branch. Here the typed password also
                    // becomes cfg.newPassword and cfg.userpsw.
                    if ((RegUserName.length() != 0) && ((RegPsw.length() == 6) || (RegPsw.length() == 8))) {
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


        ImageView addslave=(ImageView)findViewById(R.id.tv_date);
        addslave.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                // This icon leaves the screen and resets the shared device count to 0.
                finish();
                cfg.Dev_Num=0;
            }
        });

        gridView = (GridView) findViewById(R.id.gv);
        SlavegridAdapter = new SlaveGridAdapter(this, datas);
        SlavegridAdapter.setOnInnerItemOnClickListener(this);
        gridView.setAdapter(SlavegridAdapter);
        gridView .setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only positions backed by an entry in datas react. A plain tap can only leave
                // delete mode, never enter it.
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
                // When cfg.UserMode is 0, delete mode cannot be toggled. Returning true consumes
                // the long press, so no item click follows it.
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
                        // The settings menu is blocked when cfg.UserMode is 0, matching the
                        // long-press rule.
                        if(cfg.UserMode==0)
                        return;
                // A tap while the popup is open closes it instead of opening a second one.
                if (!ShowUtils.isPopupWindowShowing()) {
                    //启动动画
                    AnimationUtils.startModeSelectAnimation(iv_Date, true);
                    //显示PopupWindow
                    ShowUtils.showPopupWindow(FrameMain.this, iv_Date, 200, 400,
                            dateList, new AdapterView.OnItemClickListener() {

                                @Override
                                public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                                    //更新PopupWindow
                                    ShowUtils.updatePopupWindow(position);
                                    //启动动画
                                    AnimationUtils.startModeSelectAnimation(iv_Date, false);
                                    //关闭PopupWindow
                                    ShowUtils.popupWindowDismiss();
                                    // Positions follow the order of entries in dateList. 0 changes
                                    // the password, 1 adds a user, 2 reads users, 3 refreshes
                                    // slaves, 4 shows the QR code, 5 sends a search, 6 toggles
                                    // timed operations, and 7 toggles delete mode.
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
                                                ConfigDao configDao = new ConfigDao(FrameMain.this);
                                                String Configpsw =configDao.getCfgByKey(master.getId(0));
                                                // The checks run in this order: old password length,
                                                // new password length, confirmation match, then the
                                                // old password against the stored one. Only the
                                                // first failure is reported. Both passwords must be
                                                // exactly 8 characters here, while login also
                                                // accepts 6.
                                                if(oldpNumber.length()!=8){
                                                    pswwaar.setText("原始密码长度错误");
                                                    try {
                                                        // Setting Dialog.mShowing to false makes the dismiss
                                                        // that follows this click return early, so the
                                                        // dialog stays open to show the error. If reflection
                                                        // fails, the exception is printed and the dialog
                                                        // closes as usual.
                                                        Field field = dialog.getClass().getSuperclass().getDeclaredField(
                                                                "mShowing");
                                                        field.setAccessible(true);
                                                        field.set(dialog, false);
                                                    } catch (Exception e) {
                                                        Log.e(e.getMessage(), null);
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
                                                        Log.e(e.getMessage(), null);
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
                                                        Log.e(e.getMessage(), null);
                                                        e.printStackTrace();
                                                    }
                                                }
                                                else if(!oldpNumber.equals(Configpsw)){
                                                    pswwaar.setText("原密码错误");
                                                    try {
                                                        Field field = dialog.getClass().getSuperclass().getDeclaredField(
                                                                "mShowing");
                                                        field.setAccessible(true);
                                                        field.set(dialog, false);
                                                    } catch (Exception e) {
                                                        Log.e(e.getMessage(), null);
                                                        e.printStackTrace();
                                                    }
                                                }
                                                else {
                                                    // The timeout and result flags are reset together
                                                    // with the new password so the send starts from a
                                                    // clean state.
                                                    cfg.newPassword=newpNmber;
                                                    cfg.SetpswtimeOut = 0;
                                                    cfg.SetPswOK = false;
                                                    handler.post(SendPasswordThread);
                                                    pswwaar.setText("正在修改密码...");
                                                    pswwaar.setTextColor(getResources().getColor(R.color.chartreuse));
                                                    try {
                                                        // Restore mShowing to true so this click closes the
                                                        // dialog. A failed attempt earlier may have left it
                                                        // false.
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
                                        // Cancel must set mShowing back to true as well. Otherwise
                                        // a dialog kept open by a failed validation would never
                                        // close.
                                        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                                            public void onClick(DialogInterface dialog, int whichButton) {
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
                                        // Touching outside does not close the dialog. The back key
                                        // can still cancel it, because setCancelable is left at
                                        // its default.
                                        dialog.setCanceledOnTouchOutside(false);
                                        dialog.show();
                                        dialog.getWindow().setWindowAnimations(R.style.dialog);

                                    }else if(position ==1) {
                                        LinearLayout AddLayout = (LinearLayout) LayoutInflater.from(FrameMain.this).inflate(R.layout.frameuserpswinput, null);
                                        ADDPswUsenameDialog = new AlertDialog.Builder(FrameMain.this).create();
                                        TextView title = (TextView) AddLayout.findViewById(R.id.logintitle);
                                        title.setText("添加新用户");
                                        AddPsw = (EditText) AddLayout.findViewById(R.id.Checkpsw);
                                        Adduser = (EditText) AddLayout.findViewById(R.id.checkUser);
                                        Addpswwaar = (TextView) AddLayout.findViewById(R.id.regpswwaar);
                                        Button cancle = (Button) AddLayout.findViewById(R.id.checkcancel);
                                        Button sureok = (Button) AddLayout.findViewById(R.id.checksubit);

                                        AddPsw.setFocusable(true);
                                        // The dialog cannot be cancelled, so it closes only
                                        // through its cancel button. A successful submit leaves it
                                        // open with a progress message.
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
                                                // A new user needs exactly 11 characters for the
                                                // name, shown to the user as a phone number, and
                                                // exactly 6 for the password. Only lengths are
                                                // checked.
                                                if ((RegUserName.length() == 11) && (RegPsw.length() == 6)) {
                                                    cfg.ADDFreamUserPsw = RegPsw.getBytes();
                                                    cfg.ADDFreamUsername = RegUserName.getBytes();
                                                    // The add-result flag is cleared before the worker
                                                    // starts.
                                                    cfg.AppADDUserPswFlag = false;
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
                                        // The read-done flag is cleared before the read thread
                                        // starts.
                                        cfg.GetUserinfo = false;
                                        new ReadAppUserPsw().start();
                                    }
                                    else if(position ==3) {
                                        // The slave-refresh flag is cleared before the refresh
                                        // thread starts.
                                        cfg.flashslaveok = false;
                                        new flash_Slave().start();
                                    }
                                    else if(position ==4){
                                        AlertDialog.Builder builder = new AlertDialog.Builder(FrameMain.this);
                                        builder.setTitle("");
                                        LayoutInflater inflater = LayoutInflater.from(FrameMain.this);
                                        View qrcodeInflate = inflater.inflate(R.layout.imagexycode, null);
                                        builder.setView(qrcodeInflate);
                                        ImageView qrCodeImageView = (ImageView) qrcodeInflate.findViewById(R.id.iv_qr_image);
                                        try {
                                            // The QR code encodes master.getoldId(0). A null or
                                            // blank id shows a toast and leaves the image empty.
                                            // An encoding failure is printed and leaves the image
                                            // empty too.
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

                                        // The OK button has no action of its own and only closes
                                        // the dialog.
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
                                        sendSearchGateWay("huoqubanben", "ok", 6666);
                                    }
                                    else if(position ==6){
                                        // cfg.canclerulse flips between 0 and 1. The label at
                                        // index 6 is rewritten to show the opposite action: value
                                        // 1 shows the restore text, value 0 shows the close text.
                                        // Because dateList writes through, the new label is kept
                                        // for later openings.
                                        if(cfg.canclerulse==1) {
                                            cfg.canclerulse=0;
                                            dateList.set(6, "关闭定时操作");
                                        }
                                        else {
                                            cfg.canclerulse=1;
                                            dateList.set(6, "恢复定时操作");
                                        }
                                        // The completion flag is cleared before the worker thread
                                        // is started with the new value.
                                        cfg.Iscanclerulse = false;
                                        new Canclerulse().start();
                                    }
                                    else if(position ==7){
                                        // Same toggle as the grid long press. It needs no UserMode
                                        // check here, because the menu cannot open when UserMode
                                        // is 0.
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
}
