package nj.njiot.frame;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import java.text.DecimalFormat;
import nj.njiot.R;
import nj.njiot.cfg;
import nj.njiot.frame.adapter.SlaveGridAdapter;
import nj.njiot.framewater_dev.DevicePar;
import nj.njiot.tools.Chinese2Bin;
import nj.njiot.tools.StrTools;

/**
 * Main screen activity. It is the listener for the slave grid's item clicks, inner item clicks and
 * inner long clicks.
 */
public class FrameMain extends Activity implements  SlaveGridAdapter.InnerItemOnclickListener,AdapterView.OnItemClickListener,SlaveGridAdapter.InnerItemOnLongClickListener {

    DevicePar devicePar=new DevicePar();


    /**
     * Holds the most recently built details dialog. The cancel button dismisses whatever this
     * field holds at click time.
     */
    private AlertDialog mAlertDialog=null;


    /**
     * Builds and shows the details dialog for slave cfg.CrtSlavePos. flag 13 fills the record
     * list, name, image and rules, and flag 14 writes a failure text into each of the four rule
     * fields. Any other flag leaves those views as inflated.
     */
    public void Info_Display(final int flag) {
        LayoutInflater inflater = (LayoutInflater) getLayoutInflater();
        final View layout = inflater.inflate(
                R.layout.slaveinfoitem,
                null);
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

        // cfg.stoptimerflag[pos] is a bit mask. 0x01 is the main button's bit, 0x02, 0x04, 0x08
        // and 0x10 belong to stoptimer1..4, and 0x40 is checked on its own. Every handler reads
        // cfg.CrtSlavePos at click time, not when the dialog was built.
        final View.OnClickListener timer0 = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // 0x40 is tested first, so while it is set a click always clears the whole mask,
                // whatever bit 0x01 holds.
                if((cfg.stoptimerflag[cfg.CrtSlavePos]&0x40)==0x40)
                {
                    cfg.stoptimerflag[cfg.CrtSlavePos]=0;
                    stoptimer.setBackgroundDrawable(getResources().getDrawable(R.drawable.timeron));
                }
                else if((cfg.stoptimerflag[cfg.CrtSlavePos]&01)==0)
                {
                    // 0x1f sets bit 0x01 together with all four per-rule bits (0x01 + 0x02 + 0x04
                    // + 0x08 + 0x10 = 0x1f).
                    cfg.stoptimerflag[cfg.CrtSlavePos]=0x1f;
                    stoptimer.setBackgroundDrawable(getResources().getDrawable(R.drawable.timeroff));
                }
                else
                {
                    cfg.stoptimerflag[cfg.CrtSlavePos]=0;
                    stoptimer.setBackgroundDrawable(getResources().getDrawable(R.drawable.timeron));
                }

                display_rule(tx_rule1,tx_rule2,tx_rule3,tx_rule4,stoptimer1,stoptimer2,stoptimer3,stoptimer4);
                // The flag is cleared before the thread is started, so it is already false when
                // the thread begins.
                cfg.setSingeltimerflag=false;
                new Singletimeronoff().start();
            }
        };

        stoptimer.setOnClickListener(timer0);

        final View.OnClickListener timer1 = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Setting a per-rule bit leaves 0x01 alone. Clearing one also clears 0x01, so the
                // main button stops matching "all rules set" once any single rule is turned back.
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

        Modefine_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In UserMode 0 the name, default on-time and rule editors do nothing. cfg.all_set
                // is cleared before each editor opens.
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


        // An out-of-range slave index or a missing name array shows a placeholder name instead of
        // reading the name array.
        if(devicePar.Slave_name==null||(cfg.CrtSlavePos<0)||(cfg.CrtSlavePos>=devicePar.Slave_name.length)) {
            tx_name.setText("未知设备");
            Log.e("DATA_ERROR", "Slave name data invalid");
        }else {
            tx_name.setText(Chinese2Bin.decodeUnicode(DevicePar.DevSlave_name[cfg.CrtSlavePos]));
        }


        // The main button shows timeroff when bit 0x01 or 0x40 is set. This matches the click
        // handler, which clears the mask from either of those states.
        if(((cfg.stoptimerflag[cfg.CrtSlavePos]&01)==1)||((cfg.stoptimerflag[cfg.CrtSlavePos]&0x40)==0x40))
        {
            stoptimer.setBackgroundDrawable(getResources().getDrawable(R.drawable.timeroff));
        }
        else
        {
            stoptimer.setBackgroundDrawable(getResources().getDrawable(R.drawable.timeron));
        }

        // Only values 1..255 count as a configured default on-time. 0 or anything above 255 shows
        // the generic label.
        if(cfg.slaveontiome[cfg.CrtSlavePos]==0||cfg.slaveontiome[cfg.CrtSlavePos]>255)
        {
            Defaultontimestx.setText("默认开启时间设置");
        }
        else
        {
            // The cast keeps the low 8 bits, so for example 200 becomes the byte -56. That is why
            // it goes back through an unsigned conversion before being shown as minutes.
            Defaultontimestx.setText("默认开启时间设置为"+ StrTools.byteToUint((byte)cfg.slaveontiome[cfg.CrtSlavePos])+"分钟");
        }

        // Class 2 slaves use the switch12 image and the raw Slave_name text. All other classes
        // decode DevSlave_name and use frameloge.
        if (devicePar.SlaveClass[cfg.CrtSlavePos] != 2) {
            if (flag == 13) { /* 显示从机参数 */
                String[] strarray = DevicePar.SlaveRecordstr[cfg.CrtSlavePos];
                record.setAdapter(new ArrayAdapter<String>(FrameMain.this, R.layout.record_array, strarray));

                // The name is written again under the same range guard, so flag 13 never indexes
                // past the name array.
                if(devicePar.Slave_name==null||(cfg.CrtSlavePos<0)||(cfg.CrtSlavePos>=devicePar.Slave_name.length)) {
                    tx_name.setText("未知设备");
                    Log.e("DATA_ERROR", "Slave name data invalid");
                }else {
                    tx_name.setText(Chinese2Bin.decodeUnicode(DevicePar.DevSlave_name[cfg.CrtSlavePos]));
                }


                DecimalFormat df = new DecimalFormat("0.00");
                if (devicePar.Slave_IsOnOff[cfg.CrtSlavePos] != 0) {
                    int onOffState = devicePar.Slave_IsOnOff[cfg.CrtSlavePos];
                }


                logeimg.setImageDrawable((getApplicationContext().getResources().getDrawable(R.drawable.frameloge)));
                display_rule(tx_rule1,tx_rule2,tx_rule3,tx_rule4,stoptimer1,stoptimer2,stoptimer3,stoptimer4);

            } else if (flag == 14) { /* 获取从机参数失败 */
                tx_rule1.setText("获取策略1失败");
                tx_rule2.setText("获取策略2失败");
                tx_rule3.setText("获取策略3失败");
                tx_rule4.setText("获取策略4失败");
            }
        } else if (devicePar.SlaveClass[cfg.CrtSlavePos] == 2) {
            if (flag == 13) { /* 显示从机参数 */
                String[] strarray = DevicePar.SlaveRecordstr[cfg.CrtSlavePos];
                record.setAdapter(new ArrayAdapter<String>(FrameMain.this, R.layout.record_array, strarray));
                // This branch uses Slave_name directly, without decodeUnicode and without the
                // range guard used for other classes.
                tx_name.setText(devicePar.Slave_name[cfg.CrtSlavePos]);
                DecimalFormat df = new DecimalFormat("0.00");
                if (devicePar.Slave_IsOnOff[cfg.CrtSlavePos] != 0 ) {
                    int onOffState = devicePar.Slave_IsOnOff[cfg.CrtSlavePos];
                }


                logeimg.setImageDrawable((getApplicationContext().getResources().getDrawable(R.drawable.switch12)));

                display_rule(tx_rule1,tx_rule2,tx_rule3,tx_rule4,stoptimer1,stoptimer2,stoptimer3,stoptimer4);

            } else if (flag == 14) { /* 获取从机参数失败 */
                tx_rule1.setText("获取策略1失败");
                tx_rule2.setText("获取策略2失败");
                tx_rule3.setText("获取策略3失败");
                tx_rule4.setText("获取策略4失败");
            }
        }

        // The window is resized only after show(), so the values set below replace the size the
        // dialog took when shown.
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
            // The dialog takes the full display width and height and is anchored to the top edge.
            lp.height = dis.heightPixels; // 高度
            lp.gravity = Gravity.TOP;
            dialogWindow.setAttributes(lp);
        }
    }
}
