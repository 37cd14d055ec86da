/*
 * Hosts the device list screen and drives the phone-side networking behind it. A bound NetRecv
 * service reports connectivity changes, which pass through the handler to a DNS thread. That
 * thread resolves the server, opens the shared UDP socket in cfg and binds SocketService, after
 * which a watchdog runnable counts toward a reconnect. Two handler-driven runnables send UDP
 * packets through short-lived threads: one cycles through the saved devices asking whether each is
 * online, the other repeats a registration request for a device just added from a scanned serial.
 * Most state lives in static cfg fields shared with other screens and threads, and every UI change
 * is routed through numbered handler messages so it runs on the main thread.
 */
package nj.njiot;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.Reader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nj.njiot.Dao.DevDao;
import nj.njiot.Dao.Master;
import nj.njiot.Network.NetRecv;
import nj.njiot.Network.SocketService;
import nj.njiot.esptouch.EsptouchTask;
import nj.njiot.esptouch.IEsptouchResult;
import nj.njiot.esptouch.IEsptouchTask;
import nj.njiot.esptouch.demo_activity.EspWifiAdminSimple;
import nj.njiot.fire.FireMain;
import nj.njiot.frame.FrameMain;
import nj.njiot.protocol.Dataprotocol;
import nj.njiot.protocol.IProtocol;
import nj.njiot.protocol.MSG;
import nj.njiot.protocol.MSGCMD;
import nj.njiot.protocol.MSGCMDTYPE;
import nj.njiot.protocol.MSGSTATE;
import nj.njiot.tools.StrTools;
import nj.njiot.xycode.CaptureActivity;

public class MainActivity extends Activity
{
	ListView DevListView;
	/**
	 * True from the moment the add button opens the scanner until registration ends in success,
	 * failure, cancel or timeout; onResume checks it so online polling stays stopped during an
	 * add.
	 */
	private boolean AddBt_Flag=false;
	/**
	 * Index of the first visible list row, kept by the scroll listener; a device index minus this
	 * gives the child view position, because ListView only holds views for rows on screen.
	 */
	public int First_pos;
	public int total_pos;
	NetRecv NetRecvService;
	/**
	 * Position of the last long-pressed row; static, so it is shared by every instance of the
	 * activity.
	 */
	static int iconpostion;
	ImageView add,search,help;
	/**
	 * Last connectivity state reported by NetRecv; 10 matches none of the handled codes (0, 1, 3),
	 * so the first report after start or after onResume always counts as a change.
	 */
	private int conncetState=10;
	boolean isBinderConnected = false; //判断udp服务是否已经连接标志
	private CharSequence metadataText;
	private Bitmap barcodeBitmap;//生成的条形码图片
    private String barcodeFormat;//条形码类型
    private String decodeDate;//扫描得到的日期
    private String resultString;//生成二维码中的内容，要通过它进行序列号的解析
    private Bundle bundle;
    String devid;
	String scanStr;//产品序列号
	String Psw;//设备密码
	/**
	 * Request code passed to the scanner and matched again in onActivityResult.
	 */
	private static final int TO_SCAN = 0x63;
	 //wifi配置
	private WifiManager mWifiManager;
	private EspWifiAdminSimple mWifiAdmin;
	//sockService服务
	SocketService.SocketBinder socketBinder; //创建连接后得到的service实例化
	SocketService socketService;  //得到该类的对象
	String mac;
	/**
	 * Current device being worked on; reassigned by the polling runnable, the handler and the add
	 * flow, and captured by IsDevOnline at the moment that thread is constructed.
	 */
	Master master = new Master();
	IProtocol protocol = new Dataprotocol();
	/**
	 * Runs on the main thread and turns numbered messages from threads, services and runnables
	 * into UI and state changes: 1 and 3 start DNS after a connect or network switch, 2 marks
	 * everything offline, 4 opens the UDP socket, 5 reports a DNS failure, 6 redraws one device
	 * icon, 7 reloads the list, 8 to 10 and 12 end a registration, 11 handles a lost server.
	 */
	Handler handler = new Handler()
	{
		public void handleMessage(Message msg) 
		{
			switch (msg.what)
			{
			case 1:
				// Setting the flag first keeps GetdnsIpaddr looping until a lookup succeeds; the
				// old SocketService binding is dropped so message 4 can bind again against the
				// newly resolved address.
				cfg.DNSiSEER=true;//域名解析改成true
				try
				{
					if(socketService!=null)
					{
						// unbindService throws IllegalArgumentException when this connection is
						// not bound, which the catch below absorbs.
						unbindService(UDP_CONNECTSERVICE);
						socketService=null;
						Log.e("主界面", "执行unbind()socketService");
					}
				}
				catch (IllegalArgumentException e)
				{
					Log.e("ContentValues", ""+e);
				}
				GetdnsIpaddr dip=new GetdnsIpaddr();
				dip.start();
				break;
			case 2:

					// Zeroes the status of every saved device; cfg.MasterStatus is indexed the
					// same way as cfg.listDev.
					for (int i = 0; i < cfg.listDev.size(); i++)
					{
						cfg.MasterStatus[i]=0;
					}
				Toast.makeText(MainActivity.this, "网络未连接", Toast.LENGTH_LONG).show();
				break;
			case 3:
				cfg.DNSiSEER=true;//域名解析改成true
				try
				{
					if(socketService!=null)
					{
						unbindService(UDP_CONNECTSERVICE);
						socketService=null;
						Log.e("主界面", "执行unbind()socketService");
					}

				}
				catch (IllegalArgumentException e)
				{
					Log.e("ContentValues", ""+e);
				}
				GetdnsIpaddr d=new GetdnsIpaddr();
				d.start();
				break;
			case 4:

				try
				{
					// A fresh socket on an ephemeral local port, whose number is kept in
					// cfg.socketAddress; if creation fails the previous cfg.UDP_Socket value stays
					// and the service is still bound.
					cfg.UDP_Socket=new DatagramSocket();
					cfg.socketAddress=cfg.UDP_Socket.getLocalPort();
					Log.e("主界面", "执行socketService");
				}
				catch (SocketException e)
				{
					e.printStackTrace();
					Log.e("主界面", "执行socketService 出错");
				}
				udpService();
				break;
			case 5:
				Toast.makeText(MainActivity.this, "域名解析出错", Toast.LENGTH_LONG).show();
				break;
			case 6:
				// Redraws the row for cfg.Masterindex. Byte 7 of the device id picks the icon
				// family and the master's status picks the online or offline variant; a type byte
				// matching none of the five leaves the icon as it was.
				master=cfg.listDev.get(cfg.Masterindex);
				byte[]id=StrTools.hexStringToBytes(master.getId(0));
				View v;
				ImageView fishview;
				TextView nameText;
				try
				{
					// getChildAt takes a position among visible rows, so the device index is
					// shifted by First_pos: index 12 with First_pos 3 asks for child 9. A row
					// scrolled off screen yields null, and the resulting NullPointerException is
					// caught.
					v=DevListView.getChildAt(cfg.Masterindex-First_pos);
					fishview=(ImageView)v.findViewById(R.id.fishview);
					nameText=(TextView) v.findViewById(R.id.devName);
					if(master.getMasterStatus(cfg.Masterindex))
					{
						nameText.setTextColor(getResources().getColor(R.color.eye));
						if(id[7]==0x26)
						{
							fishview.setBackgroundDrawable(getResources().getDrawable(R.drawable.temperatureonline));
						}
						else if(id[7]==0x18)
						{
							fishview.setBackgroundDrawable(getResources().getDrawable(R.drawable.himdicononline));
						}
						else if(id[7]==0x16)
						{
							fishview.setBackgroundDrawable(getResources().getDrawable(R.drawable.cononline));
						}
						else if(id[7]==0x28)
						{
							fishview.setBackgroundDrawable(getResources().getDrawable(R.drawable.systemonline));
						}
						else if(id[7]==0x29)
						{
							fishview.setBackgroundDrawable(getResources().getDrawable(R.drawable.fire_online));
						}
					}
					else
					{
						nameText.setTextColor(getResources().getColor(R.color.sbc_header_text));
						if(id[7]==0x26)
						{
							fishview.setBackgroundDrawable(getResources().getDrawable(R.drawable.temperature));
						}
						else if(id[7]==0x18)
						{
							fishview.setBackgroundDrawable(getResources().getDrawable(R.drawable.humidity));
						}
						else if(id[7]==0x16)
						{
							fishview.setBackgroundDrawable(getResources().getDrawable(R.drawable.conoffline));
						}
						else if(id[7]==0x28)
						{
							fishview.setBackgroundDrawable(getResources().getDrawable(R.drawable.systemoffline));
						}
						else if(id[7]==0x29)
						{
							fishview.setBackgroundDrawable(getResources().getDrawable(R.drawable.fire_offline));
						}
					}
				}
				catch(NullPointerException e)
				{
					Log.e("更新列表", ","+e );
				}
				break;
			case 7:
				// Reloads from the database, rebuilds the list and restarts polling; used after a
				// delete and after an add is cancelled.
				cfg.listDev=new DevDao(getBaseContext()).getDevList();
				DevList();
				if (cfg.listDev.size() > 0)
				{
					handler.post(SendIsDevOnline);
				}
				break;
			case 8:
				//添加主机完毕
				if(AddBt_Flag==true)
				{
					new DevDao(getBaseContext()).saveDev(master, 0);
				}
				cfg.listDev=new DevDao(getBaseContext()).getDevList();
				DevList();
				AddBt_Flag=false;
				cfg.TimeOutrunfalg=true;
				cfg.MasterTimeOut=0;
				handler.post(SendIsDevOnline);
				break;
			case 9:
				// Registration reported the device as unknown; SendRegThread has already removed
				// the pending entry from cfg.listDev before sending this message.
				if (cfg.listDev.size() != 0)
				{
					cfg.MasterTimeOut=0;
					handler.post(SendIsDevOnline);
				}
				TimeOut_cnt=0;
				AddBt_Flag=false;
				Toast.makeText(MainActivity.this, "设备未注册", Toast.LENGTH_SHORT).show();
				cfg.DontDisplay=true;//不显示主机为离线状态，直到列表更新
				cfg.listDev=new DevDao(getBaseContext()).getDevList();
				DevList();
				break;
			case 10:

				// Registration timed out after ten tries; the pending entry was only appended to
				// cfg.listDev and never saved, so reloading from the database drops it.
				if (cfg.listDev.size() != 0)
				{
					cfg.MasterTimeOut=0;
					handler.post(SendIsDevOnline);
				}
				AddBt_Flag=false;
				Toast.makeText(MainActivity.this, "注册超时", Toast.LENGTH_SHORT).show();
				cfg.listDev=new DevDao(getBaseContext()).getDevList();
				DevList();
				break;
			case 11:
				Toast.makeText(MainActivity.this, "服务器断线，重连中...", Toast.LENGTH_SHORT).show();
				// Restarts the watchdog, then marks every device offline and repaints each visible
				// row with its offline icon.
				handler.post(PhoneAndServerceStatusLoop);
				//刷新列表
				cfg.listDev=new DevDao(getBaseContext()).getDevList();
				if (cfg.listDev.size() != 0)
				{
					handler.post(SendIsDevOnline);
				}
				// Same view lookup as message 6, but every device is forced to the offline icon;
				// rows off screen are skipped through the caught NullPointerException.
				for (int i = 0; i < cfg.listDev.size(); i++)
				{
					cfg.MasterStatus[i]=0;
					cfg.Masterindex=i;
					master.setMasterStatus(false,cfg.Masterindex);
					master=cfg.listDev.get(cfg.Masterindex);
					byte[]idBytes=StrTools.hexStringToBytes(master.getId(0));
					View itemView; 
					try
					{
						itemView=DevListView.getChildAt(cfg.Masterindex-First_pos);
						fishview=(ImageView)itemView.findViewById(R.id.fishview);
						nameText=(TextView) itemView.findViewById(R.id.devName);
						nameText.setTextColor(getResources().getColor(R.color.sbc_header_text));
						if(idBytes[7]==0x26)
						{
							fishview.setBackgroundDrawable(getResources().getDrawable(R.drawable.temperature));
						}
						else if(idBytes[7]==0x18)
						{
							fishview.setBackgroundDrawable(getResources().getDrawable(R.drawable.humidity));
						}
						else if(idBytes[7]==0x16)
						{
							fishview.setBackgroundDrawable(getResources().getDrawable(R.drawable.conoffline));
						}
						else if(idBytes[7]==0x28)
						{
							fishview.setBackgroundDrawable(getResources().getDrawable(R.drawable.systemoffline));
						}
						else if(idBytes[7]==0x29)
						{
							fishview.setBackgroundDrawable(getResources().getDrawable(R.drawable.fire_offline));
						}
					}
					catch(NullPointerException e)
					{
						Log.e("更新列表", ","+e );
					}
				}
				break;
			case 12:
				// Wrong password: the unsaved pending entry disappears when the list is reloaded
				// from the database.
				AddBt_Flag=false;
				Toast.makeText(MainActivity.this, "密码错误", Toast.LENGTH_SHORT).show();
				//刷新列表
				cfg.listDev=new DevDao(getBaseContext()).getDevList();
				DevList();
				if (cfg.listDev.size() > 0)
				{
					handler.post(SendIsDevOnline);
				}
				break;
			default:
				break;
			}
		};
	};
	/**
	 * Checked by the item click listener; while true, a click only clears it and opens nothing.
	 */
	public boolean Longclick=false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// requestWindowFeature has to run before setContentView, otherwise Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		ActionBar actionBar = getActionBar();
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		DisplayMetrics displayMetrics = new DisplayMetrics();
		display.getMetrics(displayMetrics);
		cfg.width = displayMetrics.widthPixels;
		cfg.height = displayMetrics.heightPixels;
		if (null != actionBar)
		{
			actionBar.hide();
		}

		DevListView=(ListView) findViewById(R.id.devlist);
		add=(ImageView) findViewById(R.id.add);
		search=(ImageView) findViewById(R.id.search);

		help=(ImageView) findViewById(R.id.help);

		// The phone identifier becomes the 6-byte MAC field of every packet; if it has fewer than
		// 6 bytes the method returns before binding services or wiring any listener.
		cfg.MacAddr= getImieBytes(getIMEI(this));//IMEI
     	if (cfg.MacAddr.length < 6)
		{
			Toast.makeText(this, "MAC地址获取失败", Toast.LENGTH_LONG).show();
			return;
		}
		// Binding NetRecv starts the chain that leads to DNS, the UDP socket and SocketService.
		NetWorkbind();
		cfg.listDev=new DevDao(getBaseContext()).getDevList();
		if (cfg.listDev.size()==0)
		{
			Toast.makeText(getApplicationContext(), "请添加主机", Toast.LENGTH_SHORT).show();
		}
		else
		{
			DevList();
		}
		search.setOnClickListener(new View.OnClickListener()
		{	

			@Override
			public void onClick(View view) {
				// The dialog shows the current network name, takes its password and starts
				// EsptouchAsyncTask2 with the BSSID of the connected access point.
				mWifiAdmin = new EspWifiAdminSimple(MainActivity.this);
				final String selected = getSSidByNetWorkId(MainActivity.this);
				final AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
				builder.setTitle("");
				LayoutInflater inflater = LayoutInflater.from(MainActivity.this);
				View espwifi = inflater.inflate(R.layout.espwificonfig, null);
				builder.setView(espwifi);
				final TextView mTvApSsid = (TextView) espwifi.findViewById(R.id.tvApSssidConnected);
				final EditText mEdtApPassword = (EditText) espwifi.findViewById(R.id.edtApPassword);
				if (selected != null) {
					mTvApSsid.setText(selected);
				}
				else
				{
					mTvApSsid.setText("");
				}
				//点击确认按钮按钮
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						String apSsid = mTvApSsid.getText().toString();
						String apPassword = mEdtApPassword.getText().toString();
						String apBssid = mWifiAdmin.getWifiConnectedBssid();
						// This flag is always true, so the task always receives YES for the
						// hidden-network parameter.
						Boolean isSsidHiddenBoolean = true;
						String isSsidHiddenStr = "NO";
						if (isSsidHiddenBoolean)
						{
							isSsidHiddenStr = "YES";
						}
						Log.d("mWifiAdmin", "mBtnConfirm is clicked, mEdtApSsid = " + apSsid);
						new EsptouchAsyncTask2().execute(apSsid, apBssid, apPassword, isSsidHiddenStr);
					}
				});
				builder.setNegativeButton("取消", 	new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
					}
				});
				builder.show();
			}			
		});

		//添加注册
		add.setOnClickListener(new View.OnClickListener()
		{			
			@Override
			public void onClick(View v)
			{
				// Set before the scanner opens, so onResume, which runs after onActivityResult on
				// return, skips restarting online polling.
				AddBt_Flag=true;
				Intent intent = new Intent(MainActivity.this,CaptureActivity.class);
				startActivityForResult(intent, TO_SCAN);
			}
		});

		help.setOnClickListener(new View.OnClickListener()
		{			
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(MainActivity.this,help.class);
				startActivity(intent);

			}
		});

		//主页面
		DevListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			Master m;
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									final int position, long id)
			{
				// Opens the screen for the tapped device. Every type except controllers (byte 7
				// equal to 0x16) needs a status of 1 in cfg.MasterStatus, otherwise a not-online
				// toast is shown and nothing opens.
				if (Longclick==false)
				{
					// Only a warning; the click still goes on.
					if(cfg.DNSiSEER)
					{
						Toast.makeText(MainActivity.this, "网络错误,DNS解析失败", Toast.LENGTH_SHORT).show();
					}
					if(cfg.MacAddr==null)
					{
						Toast.makeText(MainActivity.this, "功能加载中,请稍候...", Toast.LENGTH_SHORT).show();
						return;
					}
					m=cfg.listDev.get(position);
					String devId=m.getId(0);
					String devoldId=m.getoldId(0);
					String devName=m.getNickName(0);
					String devPass=m.getPass(0);	
					// Shadows the field m with the entry cfg.getDevById returns; the extras put
					// below come from this entry.
					Master m=cfg.getDevById(devId,position);
					byte[]idBytes=StrTools.hexStringToBytes(devId);
					Intent intent=new Intent();
					if(idBytes[7]==0x18)
					{//温湿度设备
						// The five cfg device-type flags are cleared before any device screen
						// opens.
						if (cfg.MasterStatus[position]==1)
						{
							cfg.con_dev=false;
							cfg.himi_dev=false;
							cfg.temp_dev=false;
							cfg.fire_dev=false;
							cfg.water_dev=false;
							intent.setClass(MainActivity.this,Table4.class);
						}
						else
						{
							Toast.makeText(MainActivity.this,devName+"不在线", Toast.LENGTH_SHORT).show();
							return;
						}
					}
					else if(idBytes[7]==0x26)
					{//温度设备
						if (cfg.MasterStatus[position]==1)
						{
							cfg.con_dev=false;
							cfg.himi_dev=false;
							cfg.temp_dev=false;
							cfg.fire_dev=false;
							cfg.water_dev=false;
							intent.setClass(MainActivity.this,tempMain.class);
						}
						else
						{
							Toast.makeText(MainActivity.this,devName+"不在线", Toast.LENGTH_SHORT).show();
							return;
						}
					}
					else if(idBytes[7]==0x16)
					{//控制器

						cfg.con_dev=false;
						cfg.himi_dev=false;
						cfg.temp_dev=false;
						cfg.fire_dev=false;
						cfg.water_dev=false;
						intent.setClass(MainActivity.this,conMain.class);
					}
					else if(idBytes[7]==0x28)
					{//大帧数据，水暖设备
						if (cfg.MasterStatus[position]==1)
						{
							cfg.con_dev=false;
							cfg.himi_dev=false;
							cfg.temp_dev=false;
							cfg.fire_dev=false;
							cfg.water_dev=false;
							intent.setClass(MainActivity.this,FrameMain.class);
						}
						else
						{
							Toast.makeText(MainActivity.this,devName+"不在线", Toast.LENGTH_SHORT).show();
							return;
						}
					}
					else if(idBytes[7]==0x29)
					{//大帧数据，消防设备
						if (cfg.MasterStatus[position]==1)
						{
							cfg.con_dev=false;
							cfg.himi_dev=false;
							cfg.temp_dev=false;
							cfg.fire_dev=false;
							cfg.water_dev=false;
							intent.setClass(MainActivity.this,FireMain.class);
						}
						else
						{
							Toast.makeText(MainActivity.this,devName+"不在线", Toast.LENGTH_SHORT).show();
							return;
						}
					}
					Bundle myData=new Bundle();
					myData.putString("devId", m.getId(0));
					myData.putInt("pos", position);
					myData.putString("devoldId",m.getoldId(0));
					// A missing password is replaced with admin on the Master object before it
					// goes into the extras.
					if(m.getPass(0)==null)
					{//设备分享用户登陆密码，改为admin
						m.setPass("admin", 0);
					}
					myData.putString("password", m.getPass(0));
					intent.putExtras(myData);
					startActivity(intent);
				}
				else
				{
					Longclick=false;
				}

			}
		});

		DevListView.setOnScrollListener(new AbsListView.OnScrollListener()
		{

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch(scrollState)
				{
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					Log.w("滑动", "First_pos"+First_pos+",total_pos"+total_pos );
					break;
				default:
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount)
			{
				// Kept so handler messages 6 and 11 can map a device index to a visible child
				// view.
				First_pos=firstVisibleItem;
				total_pos=totalItemCount;
				Log.e("滑动", "firstVisibleItem"+firstVisibleItem+",visibleItemCount"+visibleItemCount+",totalItemCount"+totalItemCount);
			}
		});
		//长按修该主机名称

		DevListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{

			Master m;
			final String Row[]=new String[]{"删除","修改"};
			int index=0;
			@Override
			public boolean onItemLongClick(AdapterView< ?> parent,
										   View view, int position, long id)
			{
				// The list is reloaded first so the position indexes the same entries the adapter
				// shows.
				iconpostion=position;
				cfg.listDev=new DevDao(getBaseContext()).getDevList();
				m=cfg.listDev.get(iconpostion);
				AlertDialog.Builder builder = new AlertDialog.Builder( MainActivity.this);
				builder.setItems(Row, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{	
						if(which==0)//删除
						{
							// Polling and the watchdog are removed before message 7 rebuilds the
							// list, so SendIsDevOnline restarts against the shortened list.
							new DevDao(getBaseContext()).removeDev(m.getId(0));
							handler.removeCallbacks(SendIsDevOnline);
							handler.removeCallbacks(PhoneAndServerceStatusLoop);
							handler.sendEmptyMessage(7);
						}
						if(which==1)//修改
						{
							AlertDialog.Builder build=new AlertDialog.Builder( MainActivity.this);
							build.setTitle("修改名称");
							LayoutInflater inflater=LayoutInflater.from(MainActivity.this);
							View view=inflater.inflate(R.layout.mastername, null);
							build.setView(view);
							final EditText username=(EditText) view.findViewById(R.id.username);
							build.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									String uname=username.getText().toString().trim();
									// Names must be 1 to 6 characters after trimming; on success
									// the entry is saved, the list rebuilt and message 6 redraws
									// the icon at cfg.Masterindex.
									if(uname.length()==0)
									{
										Toast.makeText(MainActivity.this, "主机名字不能为空", Toast.LENGTH_SHORT).show();
									}
									else if(uname.length()<=6)
									{
										m.setNickName(uname, 0);
										new DevDao(getBaseContext()).saveDev(m, 0);	
										cfg.listDev=new DevDao(getBaseContext()).getDevList();
										DevList();
										handler.sendEmptyMessage(6);
									}
									else
									{
										Toast.makeText(MainActivity.this, "名字不超过6字", Toast.LENGTH_SHORT).show();
									}

								}
							});
							build.setNegativeButton("取消", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,int which)
								{
								}
							});
							build.show();

						}
					}
				});

				builder.create().show();
				return true;
			}
		});
	}

	//通过bindService连接到NetRecv.class
	//在通过内部类ServiceConnection得到对象
	private void NetWorkbind()
	{
		Intent intent=new Intent(this, NetRecv.class);
		// BIND_AUTO_CREATE starts NetRecv if it is not running; serviceConnection receives its
		// binder.
		bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
	}

	private ServiceConnection serviceConnection=new ServiceConnection()
	{
		@Override
		public void onServiceDisconnected(ComponentName name) 
		{
		}
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) 
		{
			// Registers a callback through which NetRecv reports a state code; only a change from
			// the last code is acted on.
			NetRecvService = ((NetRecv.MyBinder) binder).getService();
			NetRecvService.setOnGetConnectState(new NetRecv.GetConnectState() {
				@Override
				public void GetState(int state)
				{
					// 1 (connected) sends message 1; 0 (lost) and any unknown code force a new DNS
					// lookup and send message 2; 3 (network switch) sends message 3. Example:
					// reports 1, 1, 0 produce messages 1 and 2 only.
					if (conncetState!=state)
					{
						conncetState=state;
						if(conncetState==1)
						{
							handler.sendEmptyMessage(1);
							//有网络				
						}
						else if(conncetState==0)//网络断线
						{
							cfg.DNSiSEER=true; //重新DNS解析
							handler.sendEmptyMessage(2);
						}
						else if(conncetState==3)//切换网络
						{
							handler.sendEmptyMessage(3);
						}
						else
						{
							cfg.DNSiSEER=true; //重新DNS解析
							handler.sendEmptyMessage(2);
						}
					}
					Log.i("ContentValues", "判断网络连接"+state+"前一次的状态"+conncetState);
				}
			});
		}
	};


	//udp持续连接
	private void udpService()
	{
		// Called from message 4 once the server address is known and the socket exists.
		Intent intent = new Intent(this, SocketService.class); // bind to service
		bindService(intent, UDP_CONNECTSERVICE, Context.BIND_AUTO_CREATE);
	}


	//udp绑定服务
	private ServiceConnection UDP_CONNECTSERVICE = new ServiceConnection() {
		public void onServiceConnected(ComponentName className,
									   IBinder service) {
			// get Binder
			Log.i("ContentValues", "建立UDP连接");
			// Keeps the service object, which the handler checks before unbinding, and starts the
			// server watchdog.
			socketBinder = (SocketService.SocketBinder) service;
			// get SocketService from Binder
			socketService = socketBinder.getService();
			isBinderConnected = true;
			handler.post(PhoneAndServerceStatusLoop);
		}
		public void onServiceDisconnected(ComponentName className) 
		{
			Log.i("ContentValues", "UDP连接断开");
			isBinderConnected = false; 
			socketBinder = null; 
			socketService = null;  
		}
	};


	//关闭此界面
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		Log.e("主界面", "onDestroy()");
		handler.removeCallbacks(SendIsDevOnline);//注销
		handler.removeCallbacks(PhoneAndServerceStatusLoop);//注销
		handler.removeCallbacks(SendRegThread);//注销
		unbind();//unbind

	}

	/**
	 * Unbinds only the connections that still hold a reference; socketService is nulled on
	 * disconnect and after the handler unbinds it, so it is not unbound twice.
	 */
	private void unbind() {

		if (NetRecvService != null)
		{
			unbindService(serviceConnection);
			Log.i("主界面", "执行unbind()NET_serviceConnection");
		}
		if (socketService != null)
		{
			unbindService(UDP_CONNECTSERVICE);
			Log.e("主界面", "执行unbind()socketService");
		}

	}


	@Override
	protected void onPause()
	{
		super.onPause();
		Log.e("主界面", "onPause()");
		// Polling and the watchdog stop while the screen is hidden; onResume restarts polling.
		handler.removeCallbacks(SendIsDevOnline);//注销
		handler.removeCallbacks(PhoneAndServerceStatusLoop);//注销
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		cfg.HeartStop=true;
		if(AddBt_Flag)return;//扫描界面不重启动线程
		Log.i("主界面", "执行onResume()");
		conncetState=10;//设置网络状态，使其与每次切换进来变为每次去更新网络状态
		//当设备列表不为0
		cfg.listDev=new DevDao(getBaseContext()).getDevList();
		if (cfg.listDev.size()==0)
		{
			Toast.makeText(getApplicationContext(), "请添加主机", Toast.LENGTH_SHORT).show();
		}
		else
		{
			handler.post(SendIsDevOnline);//启动在线检测
		}
	}

	public static String getIMEI(Context context)
	{
		// Returns the device id, or null when the permission is missing; getImieBytes then falls
		// back to ANDROID_ID.
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		try
		{
			return tm.getDeviceId();
		}
		catch (SecurityException e)
		{//不允许读IMEI时用ANDROID_ID
			return null;
		}
	}


	//获取本机mac地址
	public void GetmoblileMacAddr()
	{
		// Tries the sysfs address first, then enumerates interfaces until wlan0 reports a hardware
		// address, temporarily enabling Wi-Fi when it was off, and finally stores the 6 parsed
		// bytes in cfg.MacAddr.
		mac = getMac();
		if (mac.equals(""))
		{
			mWifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);  
			if (!mWifiManager.isWifiEnabled())
			{//wifi未打开 
				mWifiManager.setWifiEnabled(true);
				while (mac.equals(""))
				{
					try 
					{
						List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
						for (NetworkInterface nif : all)
						{
							if (!nif.getName().equalsIgnoreCase("wlan0")) continue;
							byte[] macBytes = nif.getHardwareAddress();
							if (macBytes == null)
							{
								mac="";
							}
							// Formats each byte as two upper-case hex digits followed by a colon
							// and drops the trailing colon, so 0A 1B 2C 3D 4E 5F becomes
							// 0A:1B:2C:3D:4E:5F.
							StringBuilder res1 = new StringBuilder();
							for (byte b : macBytes)
							{
								res1.append(String.format("%02X:", b));
							}

							if (res1.length() > 0)
							{
								res1.deleteCharAt(res1.length() - 1);
							}
							mac = res1.toString();	
						}
					} 
					catch (Exception e) 
					{
						e.printStackTrace();
					}
				}
				// Wi-Fi is switched back off only on the branch that switched it on.
				mWifiManager.setWifiEnabled(false);
			}
			else
			{//wifi打开了
				while (mac.equals(""))
				{
					try
					{
						List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
						for (NetworkInterface nif : all)
						{
							if (!nif.getName().equalsIgnoreCase("wlan0")) continue;
							byte[] macBytes = nif.getHardwareAddress();
							if (macBytes == null)
							{
								mac="";
							}
							StringBuilder res1 = new StringBuilder();
							for (byte b : macBytes)
							{
								res1.append(String.format("%02X:", b));
							}

							if (res1.length() > 0)
							{
								res1.deleteCharAt(res1.length() - 1);
							}
							mac = res1.toString();	
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}
			cfg.MacAddr=getMacBytes(mac);
		}
		else
		{
			cfg.MacAddr=getMacBytes(mac);
		}
		Log.i("本机MAC地址",mac);
	}

	public String getMac()
	{  
		// Reads the first line of the wlan0 sysfs address through a shell cat and trims it. If
		// that gives nothing, it reads the eth0 address, upper-cases it and keeps 17 characters,
		// the length of six hex pairs joined by five colons. Errors are printed and an empty
		// string is returned.
		String macSerial = "";  
		String str = "";  
		try
		{  
			Process pp = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address ");  
			InputStreamReader ir = new InputStreamReader(pp.getInputStream());  
			LineNumberReader input = new LineNumberReader(ir);  

			for (; null != str;) 
			{  
				str = input.readLine();  
				if (str != null)
				{  
					macSerial = str.trim();// 去空格  
					break;  
				}  
			}  
		} 
		catch (Exception ex)
		{  
			ex.printStackTrace();  
		}  
		if(macSerial==null||"".equals(macSerial))
		{
			try 
			{
				return loadFileAsString("/sys/class/net/eth0/address").toUpperCase().
						substring(0, 17);
			} 
			catch (Exception e) 
			{
				e.printStackTrace();  
			}
		}
		return macSerial;  
	}

	public static String loadFileAsString(String fileName) throws Exception 
	{
		FileReader reader = new FileReader(fileName);
		String text = loadReaderAsString(reader);
		reader.close();
		return text;
	}

	public static String loadReaderAsString(Reader reader) throws Exception 
	{
		StringBuilder builder = new StringBuilder();
		// Reads in 4096-character chunks until read returns -1; the caller closes the reader.
		char[] buffer = new char[4096];
		int readLength = reader.read(buffer);
		while (readLength >= 0)
		{
			builder.append(buffer, 0, readLength);
			readLength = reader.read(buffer);
		}
		return builder.toString();
	}


	/*************************************************************************
	 * 由IMEI号码生成6字节标识
	 ************************************************************************/
	public byte[] getImieBytes(String imie)
	{
		// Copies bytes 1 to 6 of the parsed identifier, skipping byte 0: for parsed bytes b0 to b7
		// the result is b1 to b6, so the source must parse to at least 7 bytes. The IMEI is used
		// when present, otherwise ANDROID_ID.
		byte[]b=new byte[6];
		byte[]src;
		if(imie==null)
		{
			String str=Settings.System.getString(this.getContentResolver(),Settings.System.ANDROID_ID);
			src=StrTools.hexStringToBytes(str);
		}
		else
		{
			src=StrTools.hexStringToBytes(imie);
		}

		int i=0;
		while(i<6)
		{
			i++;
			b[i-1]=src[i];
		}
		return b;
	}

	/*************************************************************************
	 * 把mac地址字符串转成byte数据
	 ************************************************************************/
	public byte[] getMacBytes(String Mac1)
	{
		// Parses each colon-separated pair as hex into a fixed 6-byte array; 0A:1B:2C:3D:4E:5F
		// gives 0x0A to 0x5F, and fewer pairs leave the trailing bytes zero.
		byte[] mac = new byte[6];
		String[]ss=Mac1.split(":");
		for(int i=0;i<ss.length;++i)
		{
			mac[i]=(byte)Integer.parseInt(ss[i], 16);
		}
		return mac;
	}

	public void DevList()
	{
		// Builds the rows from the database rather than from cfg.listDev, mapping each nickname to
		// the devName view. An empty list still sets an empty adapter so deleted rows disappear;
		// otherwise an adapter is set on each iteration and the last one holds every row.
		List<Map<String, String>> data = new ArrayList<Map<String, String>>();
		List<Master> list = new DevDao(getBaseContext()).getDevList();
		if (list.size()==0)
		{
			MySimpleAdapter adapter= new MySimpleAdapter(this,
					data,R.layout.deviteml, new String[]{"name"},new int[]{R.id.devName});
			DevListView.setAdapter(adapter);
		}
		for(Master master : list)
		{
			Map<String, String> demo = new HashMap<String, String>();
			demo.put("name", master.getNickName(0));		
			data.add(demo);
			MySimpleAdapter adapter= new MySimpleAdapter(this, data, R.layout.deviteml, new String[]{"name"},new int[]{R.id.devName});
			DevListView.setAdapter(adapter);
		}
	}

	/**
	 * A SimpleAdapter with no overrides.
	 */
	class MySimpleAdapter extends SimpleAdapter
	{
		public MySimpleAdapter(Context context, List<? extends Map<String, ?>> data,
							   int resource, String[] from, int[] to) 
		{
			super(context, data, resource, from, to);
		}
	}
	
    /**
     * Copies scan details from the launching Intent's extras into fields; when there are no extras
     * the fields keep their values.
     */
    private void mGetIntentData()
    {
        bundle=new Bundle();
        Intent intent=getIntent();
        bundle=intent.getExtras();
        if(null!=bundle)
        {
            barcodeBitmap=bundle.getParcelable("bitmap");
            barcodeFormat=bundle.getString("barcodeFormat");
            decodeDate=bundle.getString("decodeDate");
            metadataText=bundle.getCharSequence("metadataText");
            resultString=bundle.getString("resultString");
        }
    }

    //密码框不按确定关闭（取消或返回键）或密码被拒时，列表重新检测在线
    private class AddCancelListener implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener
    {
    	@Override
    	public void onClick(DialogInterface dialog, int which) { onCancel(dialog); }
    	@Override
    	public void onCancel(DialogInterface dialog)
    	{
    		AddBt_Flag=false;
    		handler.sendEmptyMessage(7);
    	}
    }
    /**
     * A single instance serves as both the cancel button and the cancel listener of the password
     * dialogs, and is also called directly when a typed password is rejected.
     */
    private final AddCancelListener AddCancel=new AddCancelListener();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == TO_SCAN)//如果requestCode的请求码是TO_SCAN时，即为二维码扫描返回的值
        {
        	// 99 is the scanner's success code; the scanned text is hex and must parse to exactly
        	// 10 bytes.
        	if (resultCode == 99)
        	{
        		Toast.makeText(getApplicationContext(), "验证中,请稍后", Toast.LENGTH_SHORT).show();
        		scanStr=data.getStringExtra("resultString");
        		devid=scanStr;
        		byte[] ProductId=StrTools.hexStringToBytes(scanStr);
        		if(ProductId.length!=10)
        		{
        			Toast.makeText(getApplicationContext(), "序列号长度错误", Toast.LENGTH_SHORT).show();
        			AddBt_Flag=false;
        			return;
        		}
        		else
        		{// 真正的产品序列号解析算法,特殊码在最后一个字节,设备序列号放在第1字节到第8个字节
        			// Byte 9 is a key: bytes 0 to 8 are XORed with it, and the low 8 bits of the
        			// sum of decoded bytes 0 to 7 must equal decoded byte 8. Example: with key
        			// 0x05, decoded bytes 01 to 08 sum to 0x24, so the scanned byte 8 must be
        			// 0x21. Bytes are summed as signed values, but the mask gives the same low
        			// byte as an unsigned sum.
        			int sum=0;
        			for (int i = 0; i < 8; i++)
        			{
        				ProductId[i]=(byte) (ProductId[i]^StrTools.byteToUint(ProductId[9]));
        				sum+=ProductId[i];//累加
        			};
        			ProductId[8]=(byte) (ProductId[8]^StrTools.byteToUint(ProductId[9]));
        			if((sum&0xFF)!=StrTools.byteToUint(ProductId[8]))
        			{
        				Toast.makeText(getApplicationContext(), "序列号错误", Toast.LENGTH_SHORT).show();
        				AddBt_Flag=false;
        				return;
        			}
        			else
        			{
        				//首尾各四个字节交换
        				for(int i=0;i<4;++i)
        				{
        					// Byte 9 is no longer needed and serves as the swap temporary; the
        					// four swaps reverse bytes 0 to 7, so 01 to 08 becomes 08 07 06 05 04
        					// 03 02 01, and the type byte read below at index 7 is the first
        					// decoded byte.
        					ProductId[9]=ProductId[i];
        					ProductId[i]=ProductId[7-i];
        					ProductId[7-i]=ProductId[9];
        				}
        				// Only the first 8 bytes form the stored id. Masterindex points at the
        				// slot the new device will take at the end of cfg.listDev, which
        				// SendRegThread uses to remove it on failure.
        				scanStr=StrTools.bytes2HexString(ProductId, 8);
        				cfg.Masterindex=cfg.listDev.size();
        				cfg.isLogin=false;
        				// Password used for the types that are not prompted for one: 0x26, 0x16
        				// and 0x28.
        				Psw="123456";
						
						if(scanStr.trim().isEmpty())
						{
							Toast.makeText(getApplicationContext(), "序列号不能为空", Toast.LENGTH_SHORT).show();
							AddBt_Flag=false;
							return;
						}
						//判断输入的序列号是否已存在在设备列表中
						for(int i=0;i<cfg.listDev.size();i++)
						{
							master=cfg.listDev.get(i);//从列表中获取序列号相同的主机
							if(master.getId(0)!=null)
							{
								if(master.getId(0).equals(scanStr))
								{
									Toast.makeText(getApplicationContext(), "请勿重复添加", Toast.LENGTH_SHORT).show();
									AddBt_Flag=false;
									return;
								}
							}
						}
						master=new Master();
						byte[]ProductId1=StrTools.hexStringToBytes(scanStr);
						// Byte 7 of the id picks the default nickname and whether a password is
						// asked for; 0x18 and 0x29 prompt for 5 to 32 characters, the others use
						// Psw.
						if (ProductId1[7]==(byte)0x18)
						{
							master.setNickName("智联湿度计", 0);
							//判断密码
							View view = LayoutInflater.from(this).inflate(R.layout.et,null);
							final EditText edit = (EditText) view.findViewById(R.id.editText);
							AlertDialog.Builder builder = new AlertDialog.Builder(this);
							builder.setMessage(master.getNickName(0));
							builder.setTitle("请输入密码")
							.setView(view)
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {								

									// A password of the wrong length is handled as a cancel, which
									// clears the add flag and reloads the list.
									String password = edit.getText().toString();
									if(password.length()<5||password.length()>32)
									{
										Toast.makeText(getApplicationContext(), "密码不能少于5个或者大于32个字符", Toast.LENGTH_SHORT).show();
										AddCancel.onCancel(dialog);
										return;
									}
									master.setoldId(devid, 0);
									master.setId(scanStr, 0);
									master.setPass(password, 0);
									//把添加的设备放到主机列表列表中，向设备发送注册子线程，开
									//始向设备注册
									cfg.listDev.add(master);
									// Registration reads the id and password from cfg rather than
									// from the Master, so both must be set before SendRegThread is
									// posted.
									cfg.userId=StrTools.hexStringToBytes(scanStr);
									cfg.userpsw=password.getBytes();
									cfg.AddIng_dev=true;//开始注册子线程
									cfg.dev_unknow=false;//设备存在

									handler.post(SendRegThread);
								}
							})
							.setNegativeButton("取消", AddCancel)
							.setOnCancelListener(AddCancel)
							.create()
							.show();
						}
						else if (ProductId1[7]==(byte)0x26)
						{
							master.setNickName("智联体温计", 0);
							final String Psword=Psw;
							if(Psword.length()<5||Psword.length()>32)
							{
								Toast.makeText(getApplicationContext(), "密码不能少于5个或者大于32个字符", Toast.LENGTH_SHORT).show();
								AddBt_Flag=false;
								return;
							}
							master.setoldId(devid, 0);
							master.setId(scanStr, 0);
							master.setPass(Psword, 0);
							//把添加的设备放到主机列表列表中，向设备发送注册子线程，开
							//始向设备注册
							cfg.listDev.add(master);
							cfg.userId=StrTools.hexStringToBytes(scanStr);
							cfg.userpsw=Psword.getBytes();
							cfg.AddIng_dev=true;//开始注册
							cfg.dev_unknow=false;//设备存在
							handler.post(SendRegThread);
						}
						else if (ProductId1[7]==(byte)0x16)
						{
							master.setNickName("智联控制器", 0);
							final String Psword=Psw;
							master.setoldId(devid, 0);
							master.setId(scanStr, 0);
							master.setPass(Psword, 0);
							//把添加的设备放到主机列表列表中，向设备发送注册子线程，开
							//始向设备注册
							cfg.listDev.add(master);
							cfg.userId=StrTools.hexStringToBytes(scanStr);
							cfg.userpsw=Psword.getBytes();
							cfg.AddIng_dev=true;//开始注册子线程
							cfg.dev_unknow=false;//设备存在
							handler.post(SendRegThread);
						}
						else if (ProductId1[7]==(byte)0x28)
						{
							master.setNickName("太阳能智能水阀", 0);
							final String Psword=Psw;

							master.setoldId(devid, 0);
							master.setId(scanStr, 0);
							master.setPass(Psword, 0);
							//把添加的设备放到主机列表列表中，向设备发送注册子线程，开
							//始向设备注册
							cfg.listDev.add(master);
							cfg.userId=StrTools.hexStringToBytes(scanStr);
							cfg.userpsw=Psword.getBytes();
							cfg.AddIng_dev=true;//开始注册子线程
							cfg.dev_unknow=false;//设备存在
							handler.post(SendRegThread);

						}
						else if(ProductId1[7]==(byte)0x29)
						{
							master.setNickName("温度控制器", 0);
							LayoutInflater inflater = LayoutInflater.from(this);
							View view = inflater.inflate(R.layout.et,null);
							final EditText editText = (EditText) view.findViewById(R.id.editText);
							AlertDialog.Builder builder = new AlertDialog.Builder(this);
							builder.setMessage(master.getNickName(0));
							builder.setTitle("请输入密码")
							.setView(view)
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {								

									String strEditText = editText.getText().toString();
									//密码少于5个或者大于32个字符
									if(strEditText.length()<5||strEditText.length()>32)
									{
										Toast.makeText(getApplicationContext(), "密码不能少于5个或者大于32个字符", Toast.LENGTH_SHORT).show();
										AddCancel.onCancel(dialog);
										return;
									}
									master.setoldId(devid, 0);
									master.setId(scanStr, 0);
									master.setPass(strEditText, 0);
									//把添加的设备放到主机列表列表中，向设备发送注册子线程，开
									//始向设备注册
									cfg.listDev.add(master);
									cfg.userId=StrTools.hexStringToBytes(scanStr);
									cfg.userpsw=strEditText.getBytes();
									cfg.AddIng_dev=true;//开始注册子线程
									cfg.dev_unknow=false;//设备存在
									handler.post(SendRegThread);
								}
							})
							.setNegativeButton("取消", AddCancel)
							.setOnCancelListener(AddCancel)
							.create()
							.show();
						}
						else
						{
							// An unrecognised type byte ends the add without registering anything.
							Toast.makeText(getApplicationContext(), "未知设备", Toast.LENGTH_SHORT).show();
							AddBt_Flag=false;
						}
        			}
        		}
        	}
        	else if (resultCode == RESULT_CANCELED)
        	{
        		AddBt_Flag=false;
        		Toast.makeText(MainActivity.this, "扫描取消", Toast.LENGTH_SHORT).show();
        	}
        	else
        	{
        		AddBt_Flag=false;
        		Toast.makeText(MainActivity.this, "扫描异常", Toast.LENGTH_SHORT).show();
        	}
        }
    }


	/**
	 * Sends one online query for the master captured at construction. Field initialisers run on
	 * the constructing thread, so demo is the entry SendIsDevOnline just selected. The thread
	 * first asks the handler to redraw that row, whose status was just zeroed, then encodes a
	 * CMD53 packet with state MSG_SEND_02, the device id, the phone MAC and the device password.
	 */
	class IsDevOnline extends Thread
	{
		String Hostip=cfg.DEV_UDP_IPADDR;
		int port=cfg.DEV_UDP_SEND_PORT;
		//取出当前主机
		Master demo=master;
		@Override
		public void run() 
		{
			cfg.ServerOnlineFlag=false;
			cfg.MasterTimeOut=0;
			handler.sendEmptyMessage(6);
			String devId=demo.getId(0);
			String userPass=demo.getPswword(0);
			byte []dev=StrTools.hexStringToBytes(devId);
			// Overwrites the shared cfg.userpsw, which RegThread also sends; this is why polling
			// stays off during an add.
			cfg.userpsw=userPass.getBytes();
			InetAddress mServerAddr = null;			
			try {				
				// Hostip holds the numeric address stored by GetdnsIpaddr, so this normally parses
				// without a lookup; on failure the address stays null.
				mServerAddr = InetAddress.getByName(Hostip);
			} catch (UnknownHostException e)
			{
				e.printStackTrace();
			}
			//new一个协议
			MSG MsgSend=new MSG();
			MsgSend.setCmdType(MSGCMDTYPE.CMDTYPE_A0);//消息协议通道
			MsgSend.setState(MSGSTATE.MSG_SEND_02);//发送
			MsgSend.setCmd(MSGCMD.CMD53);//消息协议命令
			MsgSend.setId(StrTools.hexStringToBytes(demo.getId(0)));//设备ID
			MsgSend.setMAC(cfg.MacAddr);
			MsgSend.setpsw(cfg.userpsw);
			MsgSend.setappstatus(cfg.APPStatus);
			MsgSend.setmasterstatus(cfg.MasterStatus[cfg.Masterindex]);
			protocol.MessageEnCode(MsgSend);
			byte[] sendData = MsgSend.getSendData();
			int Packet_Length=MsgSend.getDataLen();
			DatagramPacket Packet = null;
			try
			{
				Packet = new DatagramPacket(sendData, Packet_Length, mServerAddr, port);
			}
			catch (Exception e1)
			{
				e1.printStackTrace();
			}
			try 
			{
				// A socket not yet created by message 4 raises NullPointerException here, which is
				// caught and printed.
				cfg.UDP_Socket.send(Packet);
			} catch (IOException e1)
			{
				e1.printStackTrace();		
			}catch (NullPointerException e1)
			{
				e1.printStackTrace();
			}
		}
	}

	//sendRegThread
	public static int TimeOut_cnt;
	/**
	 * Runs on the main thread every 100 ms while a device registers. Each run counts an attempt
	 * and checks cfg flags set elsewhere: AddIng_dev cleared means success (message 8), pswerror
	 * means a wrong password (12), and dev_unknow means the id is unknown (9, after removing the
	 * pending entry). Otherwise it sends one packet through RegThread and reschedules itself. The
	 * 11th run ends with a timeout (message 10), so at most 10 packets go out over about one
	 * second.
	 */
	Runnable SendRegThread =new Runnable()
	{
		// n persists between registrations, so every exit path resets it to 0.
		int n=0,i=0,time=100;
		@Override
		public void run()
		{			
			n+=1;
			if (n>10)
			{
				handler.sendEmptyMessage(10);
				n=0;
				cfg.AddIng_dev=false;
				handler.removeCallbacks(SendRegThread);
			}
			else
			{
				if (cfg.AddIng_dev==false)
				{
					n=0;
					cfg.dev_unknow=false;
					handler.sendEmptyMessage(8);
					handler.removeCallbacks(SendRegThread);
				}
				else
				{
					if (cfg.pswerror==true)
					{
						n=0;
						cfg.pswerror=false;
						handler.sendEmptyMessage(12);
						handler.removeCallbacks(SendRegThread);
					}
					else
					{
						if (cfg.dev_unknow)
						{
							n=0;
							// Removes the entry appended at Masterindex; nothing reposts the
							// runnable on this path, so the loop stops here.
							cfg.listDev.remove(cfg.Masterindex);
							handler.sendEmptyMessage(9);
							cfg.dev_unknow=false;
						}
						else 
						{
							new RegThread().start();
							handler.postDelayed(SendRegThread,time);
						}					
					}
				}			
			}			
		}
	};


	/**
	 * Sends one registration packet: CMD53 with state MSG_SEND_00, the id and password staged in
	 * cfg.userId and cfg.userpsw, and the phone MAC. pswerror is cleared first, so an error flag
	 * left from an earlier round is dropped before each send.
	 */
	class RegThread extends Thread
	{
		String Hostip=cfg.DEV_UDP_IPADDR;
		int port=cfg.DEV_UDP_SEND_PORT;
		int local_port=cfg.DEV_UDP_PORT;
		int Packet_Length;
		int reSendTime=1;

		@Override
		public void run()
		{
			cfg.pswerror=false;
			InetAddress mServerAddr = null;			
			try {				
				mServerAddr = InetAddress.getByName(Hostip);
			} catch (UnknownHostException e)
			{
				e.printStackTrace();
			}
			//new一个协议
			MSG MsgSend=new MSG();
			MsgSend.setCmdType(MSGCMDTYPE.CMDTYPE_A0);//消息协议通道
			MsgSend.setState(MSGSTATE.MSG_SEND_00);//发送
			MsgSend.setCmd(MSGCMD.CMD53);//消息协议命令
			MsgSend.setId(cfg.userId);
			MsgSend.setMAC(cfg.MacAddr);
			MsgSend.setpsw(cfg.userpsw);
			MsgSend.setappstatus(cfg.APPStatus);
			MsgSend.setmasterstatus(cfg.MasterStatus[cfg.Masterindex]);
			protocol.MessageEnCode(MsgSend);
			byte[] sendData = MsgSend.getSendData();
			int Packet_Length=MsgSend.getDataLen();

			DatagramPacket Packet = null;
			try
			{
				Packet = new DatagramPacket(sendData, Packet_Length, mServerAddr, port);
			}
			catch (Exception e1)
			{
				e1.printStackTrace();
			}
			try
			{
				cfg.UDP_Socket.send(Packet);
			} catch (IOException e1)
			{
				e1.printStackTrace();		
			}catch (NullPointerException e1)
			{
				e1.printStackTrace();
			}
		}

	}

	/**
	 * Shows a modal progress dialog, runs EsptouchTask off the main thread with the SSID, BSSID,
	 * password and hidden flag, then reports the result in the same dialog.
	 */
	private class EsptouchAsyncTask2 extends AsyncTask<String, Void, IEsptouchResult>
	{

		private ProgressDialog mProgressDialog;

		private IEsptouchTask mEsptouchTask;

		@Override
		protected void onPreExecute()
		{

			mProgressDialog = new ProgressDialog(MainActivity.this);
			mProgressDialog.setMessage("正在配置智能设备WIFI...");
			mProgressDialog.setCanceledOnTouchOutside(false);
			//点击屏幕外界不能取消
			//异常取消
			mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					Log.i("EsptouchAsyncTask2", "progress dialog is canceled");
					// The cancel button and the back key both end up here; the null check covers a
					// cancel that comes before doInBackground has created the task.
					if (mEsptouchTask != null)
					{
						mEsptouchTask.interrupt();
					}
				}
			});
			mProgressDialog.setButton(DialogInterface.BUTTON_POSITIVE, "取消配置...", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});

			mProgressDialog.show();
			mProgressDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
		}

		@Override
		protected IEsptouchResult doInBackground(String... params)
		{

			String apSsid = params[0];
			String apBssid = params[1];
			String apPassword = params[2];
			String isSsidHiddenStr = params[3];
			boolean isSsidHidden = false;
			if (isSsidHiddenStr.equals("YES"))
			{
				isSsidHidden = true;
			}

			// Created on the worker thread and stored in a field so the cancel listener on the
			// main thread can interrupt it.
			mEsptouchTask = new EsptouchTask(apSsid, apBssid, apPassword, isSsidHidden, MainActivity.this);
			
			return mEsptouchTask.executeForResult();
		}

		@Override
		protected void onPostExecute(IEsptouchResult result)
		{

			// A cancelled result leaves the dialog alone; success dismisses it; failure keeps it
			// open with a timeout message and a relabeled button whose click still cancels the
			// dialog.
			mProgressDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
			mProgressDialog.getButton(DialogInterface.BUTTON_POSITIVE).setText("确定");
			if (!result.isCancelled())
			{
				if (result.isSuc())
				{
					mProgressDialog.dismiss();
				    Toast.makeText(MainActivity.this, "WIFI配置成功!", Toast.LENGTH_SHORT).show();
				}
				else
				{
					mProgressDialog.setMessage("WIFI配置超时!");
				}
			}
		}
	}


	/**
	 * 通过网络标识获得无线网络名称
	 */
	public static String getSSidByNetWorkId(Context context)
	{
		String ssid = "unknown id";
		// The range check admits only API 27, where the SSID comes from the active network's extra
		// info with quotes removed, falling back to unknown id. Other versions read WifiManager,
		// which wraps the name in quotes from KitKat on, so they are stripped there: "MyAp" in
		// quotes becomes MyAp.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O
				&& Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
			if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1) {
				ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext()
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo network = manager.getActiveNetworkInfo();
				if (network != null && network.isConnected()) {
					if (network.getExtraInfo() != null) {
						return network.getExtraInfo().replace("\"", "");
					}
				}
			}
			return ssid;
		}
		WifiManager mWifiManager =  (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = mWifiManager.getConnectionInfo();
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			return info.getSSID();
		}
		return info.getSSID().replace("\"", "");

    }

	//守护进程
	Runnable PhoneAndServerceStatusLoop =new Runnable(){

		@Override
		public void run() {
			// Counts 100 ms ticks in cfg.ServerOkCount. Once the count passes 200, about 20
			// seconds after it last stood at zero, the loop resets it, stops itself and sends
			// message 11 to start the reconnect path.
			cfg.ServerOkCount++;
			if(cfg.ServerOkCount>100*2)
			{
				Log.e("服务器", "超时");
				cfg.ServerOkCount=0;
				handler.removeCallbacks(PhoneAndServerceStatusLoop);
				handler.sendEmptyMessage(11);//重连服务器
			}
			else
			{
				handler.postDelayed(PhoneAndServerceStatusLoop, 100);
			}
		}
	};


	//DNS 解析线程
	class GetdnsIpaddr extends Thread
	{
		/**
		 * Retries once a second while cfg.DNSiSEER is set: it waits, resolves the fixed server
		 * host name, and on success stores the textual address in cfg.DEV_UDP_IPADDR, clears the
		 * flag and sends message 4. On failure it sends message 5 and loops. The wait comes first,
		 * so the earliest attempt is one second after start.
		 */
		@Override
		public void run()
		{
			while(cfg.DNSiSEER)
			{
				try
				{
					sleep(1000);
				}
				catch (InterruptedException e1)
				{
					e1.printStackTrace();
				}
				try
				{
					InetAddress inetAdd=InetAddress.getByName("www.device-server.example");
					String 	Hostip=inetAdd.getHostAddress();
					cfg.DNSiSEER=false;
					cfg.DEV_UDP_IPADDR=Hostip;
					handler.sendEmptyMessage(4);

				}
				catch (UnknownHostException e)
				{
					handler.sendEmptyMessage(5);
					cfg.DNSiSEER=true;//重新DNS解析
					e.printStackTrace();				
				}

			}
		}
	}

	//主机列表里的主机状态检测

	Runnable SendIsDevOnline=new Runnable() {

		// j is the index polled on the previous run, n counts full passes over the list, and time
		// is the delay between sends.
		int n=0,m=0,j=0,time=100;
		@Override
		public void run()
		{

			// Advances to the next device and wraps at the end, so with 3 devices the order is 1,
			// 2, 0, 1, 2, 0. At the wrap where n has reached 10, the 11th pass, the delay grows
			// from 100 ms to 500 ms and stays there, since these fields live as long as the
			// runnable.
			if(j<cfg.listDev.size())
			{j++;}

			if(j==cfg.listDev.size())
			{
				if(n++>=10)
				{time=500;}
				j=0;
			}
			cfg.MasterStatus[j]=0;/*----------------------在线状态---------------------*/
			cfg.Masterindex=j;
			master=cfg.listDev.get(j);
			// Status is zeroed and Masterindex and master are set before the thread is built,
			// because IsDevOnline reads the first two and captures master when it is constructed.
			new IsDevOnline().start();
			handler.postDelayed(SendIsDevOnline, time);
		}
	};




}
