package nj.njiot.frame;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import nj.njiot.R;
import nj.njiot.cfg;
import nj.njiot.frame.adapter.SlaveGridAdapter;
import nj.njiot.framewater_dev.DevicePar;
import nj.njiot.framewater_dev.rules;
import nj.njiot.tools.StrTools;

public class FrameMain extends Activity implements SlaveGridAdapter.InnerItemOnclickListener,AdapterView.OnItemClickListener,SlaveGridAdapter.InnerItemOnLongClickListener {
	final String[] timebuff={"每天","星期一","星期二","星期三","星期四","星期五","星期六","星期日","关闭"};

	AlertDialog.Builder builder1;
	DevicePar devicePar=new DevicePar();

	/**
	 * Shows the four timer rules of the slave at cfg.CrtSlavePos. Out-of-range hours and minutes
	 * are reset to 0 in devicePar itself, not only in the text shown.
	 */
	private void display_rule(TextView text1,TextView text2,TextView text3,TextView text4,
			Button bt1,Button bt2,Button bt3,Button bt4)
	{
		StringBuilder sb1=new StringBuilder("");
		int len=devicePar.Slave_rules[cfg.CrtSlavePos][0];
		// Rules 2 to 4 are only shown when rule 1's day mask is above zero and stoptimerflag bits
		// 0x01 and 0x40 are both clear; otherwise the else branch below handles all four.
		if((len>0)&&((cfg.stoptimerflag[cfg.CrtSlavePos]&0x01)==0)&&((cfg.stoptimerflag[cfg.CrtSlavePos]&0x40)==0))
		{
			for(int k=0;k<8;k++)
			{
				// Bit k of the day mask selects timebuff[k], so a mask of 0x03 gives "每天,星期一,".
				// Only bits 0 to 7 are read, so timebuff[8] never appears here.
				if(((len>>k)&01)==1)
				{
					sb1.append(timebuff[k]+",");
				}
			}
			StringBuilder sb2=new StringBuilder("");
			// The cast keeps only the low 8 bits, and only those count for the nonzero test and
			// the bit loop.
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
			if(devicePar.Slave_rules[cfg.CrtSlavePos][0]!=0)
			{
				// A minute below 10 is printed after ":0", so hour 7, minute 5, 30 minutes gives
				// "7:05启动,30分钟后关闭".
				if(devicePar.Slave_rules[cfg.CrtSlavePos][2]<10)
				{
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
				// The timeron icon is used whether the rule is set or not; only the pause bits
				// below switch to timeroff.
				bt1.setBackgroundDrawable(getResources().getDrawable(R.drawable.timeron));
			}
			else
			{
				text1.setText("策略1未设置");
				bt1.setBackgroundDrawable(getResources().getDrawable(R.drawable.timeron));
			}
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
			// Bits 0x02, 0x04, 0x08 and 0x10 pause rules 1 to 4 one by one. They must run after
			// the rule text is written, because they overwrite it.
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
				// Bit 0x01 or bit 0x40 pauses all four rules at once.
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
			// The per-rule pause bits still apply when rule 1 is unset, so a single rule can show
			// as paused while the others show as unset.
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
	 * Opens a dialog for the slave's on-time in minutes, kept to 1..240 while typing.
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
				// The pattern accepts 1 to 99 and 240. Any other nonempty text is parsed, and only
				// values below 1 or above 240 are replaced, so 100 to 239 and "05" are kept.
				Pattern pat =Pattern.compile("^(([1-9]\\d?)|240)$");
				Matcher matcher=pat.matcher(s.toString());
				if ((!matcher.find())&&(!"".equals(tmp))) 
				{
					int len=Integer.parseInt(tmp);
					if(len<1)
					{
						// setText re-enters this watcher. The new text "1" or "240" matches the
						// pattern, so the second pass changes nothing.
						Mslavename.setText("1");
						Toast.makeText(FrameMain.this, "最小为1分钟", Toast.LENGTH_SHORT).show();
						// Puts the cursor after the one character just written; the 3 below does
						// the same for "240".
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
				// Empty text is rejected here because the watcher lets it through.
				if(Mslavename.getText().length()==0)
				{
					Toast.makeText(FrameMain.this, "时间不能为空", Toast.LENGTH_SHORT).show();
				}
				else {
					int time=Integer.parseInt(Mslavename.getText().toString());
					cfg.modefineSlaveontimes=false;
					// The shared index is set first because the next line uses it to pick the slot
					// in cfg.slaveontiome. All these fields are written before the thread is
					// started.
					rules.SlaveDev_index=cfg.CrtSlavePos;
					// The cast keeps the low 8 bits; values up to 240 fit in one unsigned byte.
					cfg.slaveontiome[rules.SlaveDev_index]=StrTools.byteToUint((byte) time);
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
}
