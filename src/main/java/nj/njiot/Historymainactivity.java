/*
 * Lists the filled history slots from cfg.historydata, newest first, and on a tap asks the device
 * over UDP for that day's curve before opening TempHistorychart. DevList builds the list and
 * returns the filled-slot count kept in datacount. The click listener uses that count to turn a
 * list position into a slot index, which it stores in cfg.HISTORY_INDEX. A ReadHISTORY_INDEX
 * thread then resends the request until cfg.ReadHISTORY_INDEX turns true or ten sends pass. It
 * reports through handler, which closes the progress dialog and either opens the chart or shows a
 * timeout toast. onDestroy sets Stop so a running thread leaves its loop.
 */
package nj.njiot;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nj.njiot.Dao.Master;
import nj.njiot.protocol.Dataprotocol;
import nj.njiot.protocol.IProtocol;
import nj.njiot.protocol.MSG;
import nj.njiot.protocol.MSGCMD;
import nj.njiot.protocol.MSGCMDTYPE;
import nj.njiot.protocol.MSGSTATE;
import nj.njiot.tempchart.TempHistorychart;

public class Historymainactivity extends Activity {
	ImageView hisback;
	ListView historyListView;
	ProgressDialog mProgressDialog;
	/**
	 * Built with the activity on the main thread, so the UI work below runs there. What 1 means
	 * the reply flag was seen, and 0 means the resends ran out; both dismiss the dialog opened by
	 * the click listener.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				mProgressDialog.dismiss();
				Intent it = new Intent();
				it.setClass(Historymainactivity.this, TempHistorychart.class);
				startActivity(it);
				break;
			case 0:
				mProgressDialog.dismiss();
				Toast.makeText(Historymainactivity.this, "曲线读取超时", Toast.LENGTH_LONG)
						.show();
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		    setContentView(R.layout.historymain);
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.hide();
		}
		hisback = (ImageView) findViewById(R.id.hisback);
		historyListView = (ListView) findViewById(R.id.historylist);
		// datacount must be set before any click, because the click listener reads it to reverse
		// list positions.
		datacount = DevList();
		hisback.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v1) {
				finish();
			}
		});
		historyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			Master m;
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Clearing the flag makes the new thread wait for a fresh reply instead of ending
				// at once on an earlier one.
				cfg.ReadHISTORY_INDEX=false;
				cfg.APP=166;
				// list items are shown newest first, so the position maps to the reversed history index
					if (datacount == 1) {
						cfg.HISTORY_INDEX = 0;
					}
					if (datacount == 2) {
						if (position == 0) {
							cfg.HISTORY_INDEX = 1;
						} else if (position == 1) {
							cfg.HISTORY_INDEX = 0;
						}
					} else if (datacount == 3) {
						if (position == 0) {
							cfg.HISTORY_INDEX = 2;
						} else if (position == 1) {
							cfg.HISTORY_INDEX = 1;
						} else if (position == 2) {
							cfg.HISTORY_INDEX = 0;
						}
					} else if (datacount == 4) {
						if (position == 0) {
							cfg.HISTORY_INDEX = 3;
						} else if (position == 1) {
							cfg.HISTORY_INDEX = 2;
						} else if (position == 2) {
							cfg.HISTORY_INDEX = 1;
						} else if (position == 3) {
							cfg.HISTORY_INDEX = 0;
						}
					} else if (datacount == 5) {
						if (position == 0) {
							cfg.HISTORY_INDEX = 4;
						} else if (position == 1) {
							cfg.HISTORY_INDEX = 3;
						} else if (position == 2) {
							cfg.HISTORY_INDEX = 2;
						} else if (position == 3) {
							cfg.HISTORY_INDEX = 1;
						} else if (position == 4) {
							cfg.HISTORY_INDEX = 0;
						}
					} else if (datacount == 6) {
						if (position == 0) {
							cfg.HISTORY_INDEX = 5;
						} else if (position == 1) {
							cfg.HISTORY_INDEX = 4;
						} else if (position == 2) {
							cfg.HISTORY_INDEX = 3;
						} else if (position == 3) {
							cfg.HISTORY_INDEX = 2;
						} else if (position == 4) {
							cfg.HISTORY_INDEX = 1;
						} else if (position == 5) {
							cfg.HISTORY_INDEX = 0;
						}
					}
					// The index above counts filled slots from slot 0; empty slots may lie between
					// them, so it is turned into the slot that holds that day.
					for (int i = 0, n = cfg.HISTORY_INDEX; i < 6; i++) {
						if (cfg.historydata[i][2] != 0 && n-- == 0) {
							cfg.HISTORY_INDEX = i;
							break;
						}
					}
					(new ReadHISTORY_INDEX()).start();
				mProgressDialog =new ProgressDialog(Historymainactivity.this);
				mProgressDialog.setMessage("加载曲线中...");
				mProgressDialog.setCanceledOnTouchOutside(false);
				// Cancel only dismisses the dialog; the thread keeps resending and may still open
				// the chart.
				mProgressDialog.setButton(DialogInterface.BUTTON_POSITIVE, "取消...",
						new DialogInterface.OnClickListener() {
							 
							public void onClick(DialogInterface dialog, int which) {
								 
								mProgressDialog.dismiss();
							}
						});
				mProgressDialog.show();
				mProgressDialog.getButton(ProgressDialog.BUTTON_POSITIVE).setEnabled(
						true);
			}
			
			
		});
		
	}
	@Override
	protected void onDestroy() {
		// Stop ends the resend loop at its next check at the top of the loop.
		Stop=true;
		super.onDestroy();
		Log.i("onDestroy","Historymainactivity onDestroy()");
	}
	@Override
	protected void onResume() {
		super.onResume();
		Log.i("onResume","Historymainactivity执行onResume()");
	}
	private boolean Stop=false;
	/**
	 * Polls every 500 ms and sends one request on each pass while the reply flag is false. Because
	 * reSendTime starts at 1, ten packets go out and the eleventh pass posts the timeout, about
	 * 5.5 s after start.
	 */
	class ReadHISTORY_INDEX extends Thread {
		String Hostip=cfg.DEV_UDP_IPADDR;
		int port=cfg.DEV_UDP_SEND_PORT;
		int reSendTime = 1;
		public void run() {
		// The loop also ends without any handler message when cfg.DNSiSEER becomes true or Stop is
		// set.
		while(!cfg.DNSiSEER & Stop==false){
			try {
				this.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if(!cfg.ReadHISTORY_INDEX){
				if (reSendTime++ <= 10) {
					InetAddress dest = null;
					try {
						 dest = InetAddress.getByName(Hostip);
					} catch (UnknownHostException e1) {
						e1.printStackTrace();
					}
					cfg.APP=166;
					// The request carries command CMD52 with the user id, MAC, password and the
					// app and master status. MessageEnCode fills the byte buffer and the length
					// that are read below.
					MSG msg=new MSG();
					msg.setCmdType(MSGCMDTYPE.CMDTYPE_AA); //数据类型
					msg.setState(MSGSTATE.MSG_SEND_00); //下发数据   		
					msg.setCmd(MSGCMD.CMD52);  //命令
					msg.setId(cfg.TempuserId);  //serial id
					msg.setMAC(cfg.MacAddr); //mac addr
					msg.setpsw(cfg.userpsw); //psw
					msg.setappstatus(cfg.APPStatus);
					msg.setmasterstatus(cfg.MasterStatus[cfg.Masterindex]);
					protocol.MessageEnCode(msg);
					byte[] senddata=msg.getSendData();
					
					// Only the first getDataLen bytes of the buffer are sent.
					int senddatalen=msg.getDataLen();
					DatagramPacket sendpacket = null;
					try {
					sendpacket = new DatagramPacket(senddata,  
							 senddatalen,dest,port); 
					 }
					catch (Exception  e) {
					e.printStackTrace();
					} 
					try {
					cfg.UDP_Socket.send(sendpacket);
					 }
					catch (IOException  e) {
					e.printStackTrace();
					} 
					
				} else {
					handler.sendEmptyMessage(0);
					break;
				}
			}else{
				
				handler.sendEmptyMessage(1);
				break;
			}
		}
	 }
	}
	int datacount=0;
	/**
	 * Returns the number of filled slots, where a slot counts as filled when its column 2 is
	 * nonzero. With none filled it sets an empty adapter and returns 0.
	 */
	int DevList() {
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		if (cfg.historydata[0][2] == 0 && cfg.historydata[1][2] == 0
				&& cfg.historydata[2][2] == 0 && cfg.historydata[3][2] == 0
				&& cfg.historydata[4][2] == 0 && cfg.historydata[5][2] == 0) {
			MySimpleAdapter adapter = new MySimpleAdapter(Historymainactivity.this,items,	R.layout.historylistitemlayout, 
					new String[] { "name" }, 
					new int[] { R.id.historyitem });
			historyListView.setAdapter(adapter);
			return 0;
		}

		int j = 0;
		// Walking slots 5 down to 0 puts the highest filled slot at list position 0. Each label is
		// 2000 plus column 1, then columns 2 and 3, joined by dashes. The adapter is reset on
		// every match, so the last one set holds all rows.
		for (byte i = 5; i >= 0; i--) {
			if (cfg.historydata[i][2] != 0) {
				Map<String, Object> item = new HashMap<String, Object>();
				item.put("name", 2000 + cfg.historydata[i][1] + "-"
						+ cfg.historydata[i][2] + "-" + cfg.historydata[i][3]);
				items.add(item);
				MySimpleAdapter adapter = new MySimpleAdapter(Historymainactivity.this, items,
						R.layout.historylistitemlayout, new String[] { "name" },
						new int[] { R.id.historyitem });
				historyListView.setAdapter(adapter);
				j++;
			}
		}
		return j;
	}

	/**
	 * Encodes each request message built in the thread.
	 */
	IProtocol protocol = new Dataprotocol();
	Master master = new Master();

	/**
	 * Adds nothing to SimpleAdapter; each row binds the map's name key to R.id.historyitem.
	 */
	class MySimpleAdapter extends SimpleAdapter{
		public MySimpleAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);
		}

	}

}
