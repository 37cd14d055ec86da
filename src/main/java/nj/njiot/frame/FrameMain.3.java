package nj.njiot.frame;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Toast;
import java.util.ArrayList;
import java.util.List;
import nj.njiot.R;
import nj.njiot.cfg;
import nj.njiot.frame.adapter.GridAdapter;
import nj.njiot.frame.adapter.SlaveGridAdapter;
import nj.njiot.frame.adapter.WarringList;
import nj.njiot.frame.adapter.WarringListAdapt;
import nj.njiot.framewater_dev.DevicePar;
import nj.njiot.framewater_dev.rules;
import nj.njiot.tools.Chinese2Bin;

@SuppressWarnings("all")
public class FrameMain extends Activity implements SlaveGridAdapter.InnerItemOnclickListener,AdapterView.OnItemClickListener,SlaveGridAdapter.InnerItemOnLongClickListener {

    private GridView gridView;
    private boolean isShowDelete;
    private boolean isShowDelete1;
    private SlaveGridAdapter SlavegridAdapter;
    private GridAdapter gridAdapter;
    private ListView WarringlistView;
    private List<Slave> datas = new ArrayList<Slave>();

    DevicePar devicePar=new DevicePar();
    private List<WarringList> warringLists = new ArrayList<>();

    int mSingleChoiceID = -1;

    AlertDialog warringDialog;

    Handler handler;
    Runnable SendRegThread;
    Runnable UpdataUIThread;
    Runnable SendheartThread;


    @Override
    public void ItemLongClick(View view) {
        // The tile's position comes from its tag, which must be an Integer or this cast throws.
        int position = (int) view.getTag();
        if(view.getId() == R.id.btonoff){
            Log.e("长按开关---->","" + position);
            DevicePar.index=position;
            DevicePar.Slave_IsOnOff[DevicePar.index]=0xff;
            // The flag is cleared before the thread starts. Clearing it afterwards could overwrite
            // a value the thread has already set.
            cfg.ConTurnonoff=false;
            new Switchonoff().start();

            SlavegridAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public void itemClick(View view) {
        int position = (int) view.getTag();
        gridView.getAdapter().getCount();
        switch (view.getId()){
            case   R.id.btonoff:
                Log.e("开关---->","" + position);
                DevicePar.index=position;
                switch(DevicePar.Slave_IsOnOff[DevicePar.index]){
                    case 0:
                        DevicePar.Slave_IsOnOff[DevicePar.index]=1;
                        break;
                    case 1:
                        DevicePar.Slave_IsOnOff[DevicePar.index]=0;
                        break;
                    // Values other than 0 and 1 are left as they are, so a tile in a pending state
                    // is not toggled by a tap; the switch still starts the thread below.
                    case (byte)0xff:
                        break;

                }
                cfg.ConTurnonoff=false;
                new Switchonoff().start();
                initDatas();
                SlavegridAdapter.notifyDataSetChanged();
                break;
            case    R.id.iv:
                cfg.CrtSlavePos=position;
                // Same order as above: the flag is reset before GetRuleinfo is started.
                cfg.GetRuleOK=false;
                new GetRuleinfo().start();

                break;
            case      R.id.delete_markView:
                Log.e("删除---->","" + position);
                cfg.CrtSlavePos=position;
                // Delete marks are hidden before the deletion thread runs, so the same tile cannot
                // be tapped for deletion again while that request is pending.
                isShowDelete1 = false;
                SlavegridAdapter.setIsShowDelete(isShowDelete1);
                cfg.Del_slave=false;
                new Del_Slave().start();
                break;
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        Log.e("整体item----->","" + position);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();


        cfg.isLogin=false;
        cfg.ConLoginServiceOk=false;//连接服务器后需要重新登陆服务器成功才能拉起该标志
        cfg.pswerror=false;
        cfg.isLogin=false;
        // These are removed so that no runnable keeps running on the handler after the activity is
        // destroyed.
        handler.removeCallbacks(SendRegThread);
        handler.removeCallbacks(SendheartThread);
        handler.removeCallbacks(UpdataUIThread);
        Log.e("removeCallbacks",""+UpdataUIThread);

    }

    @Override
    protected void onResume(){
        super.onResume();
        // Callbacks are removed before posting. Without this, each resume would queue another copy
        // of the same runnables. The heartbeat is only removed here, not posted.
        handler.removeCallbacks(SendRegThread);
        handler.removeCallbacks(SendheartThread);
        handler.removeCallbacks(UpdataUIThread);

        // Login state is reset so that every resume goes through registration and login again.
        cfg.isLogin=false;
        cfg.ConLoginServiceOk=false;//连接服务器后需要重新登陆服务器成功才能拉起该标志
        cfg.pswerror=false;
        cfg.isLogin=false;

        handler.post(SendRegThread);
        handler.post(UpdataUIThread);
        Log.e("post",""+UpdataUIThread);

    }



    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        //返回键:处于删除状态时退出删除状态,否则关闭界面
        if (keyCode == KeyEvent.KEYCODE_BACK&& event.getRepeatCount()== 0) {
            if (isShowDelete) {
                isShowDelete = false;
                gridAdapter.setIsShowDelete(isShowDelete);
            } else {
                finish();
            }
            // Returning true consumes Back in both cases, so the default finish only happens
            // through the explicit finish() call.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    private void initDatas() {
   //设备信息显示
        datas. clear();
        // The loop reads index 0 to Dev_Num-1 of each per-device array, so those arrays must be at
        // least Dev_Num long. A count of zero or less leaves the list empty.
        if(cfg.Dev_Num>0) {
            for(int i=0;i<cfg.Dev_Num;i++)
            {
                Slave slave = null;
                // A value of 1 here shows the "not online" label with the lowest signal icon,
                // whatever the switch state is.
                if(  DevicePar.Slave_IsOnline[i]==1){
                    if(DevicePar.SlaveClass[i]==(byte)2){
                        slave = new Slave( "设备"+ i +"\r\n不在线" ,Chinese2Bin.decodeUnicode(devicePar.DevSlave_name[i]), R.drawable.switch12, R.drawable.frame_off, R.drawable.sign0,0);
                    }else {
                        slave = new Slave( "设备"+ i +"\n不在线" ,Chinese2Bin.decodeUnicode(devicePar.DevSlave_name[i]), R.drawable.framelogoevent, R.drawable.frame_off, R.drawable.sign0,0);
                    }
                }
                else {

                    if(DevicePar.SlaveClass[i]==(byte)2){
                        switch(DevicePar.Slave_IsOnOff[i])
                        {
                            case 0:
                                //在线 开关关闭
                                int dr1=R.drawable.sign0;
                                // Signal thresholds, highest first. For example, -95 is not above
                                // -80 but is above -100, so it gets the middle icon. Anything at
                                // or below -120 keeps sign0. This branch uses the s1 to s3 icons,
                                // while every other branch uses sign1 to sign3.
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

                                // For devices that are not class 2, the tile text is the battery
                                // level and the same level is passed as the last argument. Class 2
                                // tiles show "设备i" and pass 0.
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
                // Exactly one Slave is added per index, so the grid position always equals the
                // device index used by DevicePar.index and cfg.CrtSlavePos.
                datas.add(slave);
            }
        }
        SlavegridAdapter.notifyDataSetChanged();
    }
    /**
     * 修改设备名称
     */
    private void SlaveNameModefine(){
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
                // The name must be 1 to 6 characters long, counted in chars, not bytes.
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

    private void showDialog() {
        // With no warnings, no dialog is built, so an empty list is never shown.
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
        WarringListAdapt adapter = new WarringListAdapt(FrameMain.this, R.layout.warring_item, warringLists);
        WarringlistView = (ListView) view.findViewById(R.id.warringlist);
        WarringlistView.setAdapter(adapter);
        WarringlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View arg1, int position, long id) {
            }
        });
        warringDialog.show();
    }








//------------------------------------------------
    //此处增加删除户用来展示用户信息的字符串
    public   void  UserDisplay(){
        final AlertDialog.Builder builder = new AlertDialog.Builder(FrameMain.this);
        final String[] name = new String[cfg.Userinfocnt];
        // -1 means no row is preselected. It is reset on every call so that a choice from an
        // earlier dialog cannot carry over.
        mSingleChoiceID=-1	;
        for (int i=0;i<cfg.Userinfocnt ;i++)
            name[i]=devicePar.usernamedisplay[i];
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
                // Delete does nothing until a row has been picked. When Userinfocnt is 0 the list
                // is empty, so nothing can be picked.
                if(mSingleChoiceID>=0) {
                    cfg.AppDELUserPswFlag=false;
                    // The index is narrowed to a byte, so values above 127 would become negative.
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

}
