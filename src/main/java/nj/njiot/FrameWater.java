/*
 * Shows the slave valves of one irrigation master as a grid and drives them over UDP through the
 * shared socket and flags in cfg. Worker threads build each request with MSG and
 * IProtocol.MessageEnCode and send it. They then poll shared cfg flags to learn whether a reply
 * has landed, and report back by posting Message codes to the handler, which updates views on the
 * UI thread. Calls must follow an order: onResume starts registration through SendRegThread. Only
 * the ConloginSucced branch starts the heartbeat, the switch-state read and status polling. Every
 * other request thread loops until cfg.ConLoginServiceOk is true before it sends.
 */
package nj.njiot;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.ProgressDialog;
import android.content.Context;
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
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.WriterException;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nj.njiot.Dao.DevDao;
import nj.njiot.Dao.Master;
import nj.njiot.framewater_dev.DevicePar;
import nj.njiot.himichart.utils.AnimationUtils;
import nj.njiot.tempchart.utils.ShowUtils;
import nj.njiot.protocol.Dataprotocol;
import nj.njiot.protocol.IProtocol;
import nj.njiot.protocol.MSG;
import nj.njiot.protocol.MSGCMD;
import nj.njiot.protocol.MSGCMDTYPE;
import nj.njiot.protocol.MSGSTATE;
import nj.njiot.tools.StrTools;
import nj.njiot.xycode.encoding.EncodingHandler;

/**
 * Holds the one master chosen by the caller, its grid views and the runnables and threads that
 * talk to it; several of them share the static DevicePar.index and FrameWaterStop with other code.
 */
public class FrameWater extends Activity implements OnClickListener,OnLongClickListener
{
	final String TAG = "灌溉系统";
	IProtocol protocol = new Dataprotocol();
	DevicePar devicePar = new DevicePar();
	Master master = new Master();
	/**
	 * Values for Message.what; each is handled by one case of handler below, and the worker
	 * threads post them instead of touching views, because those threads are not the UI thread.
	 */
	final int ConloginSucced = 1;
	final int ConloginFailed = 2;
	final int NetWorkUnknow  = 3;
	final int NetWorkOk = 4;
	final int DEV_NOTOK = 7;
	final int SwitchChange = 5;
	final int UpdataName   = 6;
	final int setpswfaild     = 8;
	final int setpswok     = 9;
	final int pswerr = 10;
	final int FlashListDisplay = 11;
	final int updatatext = 12;
	final int UnknowStatus = 255;
	final int ReadsetOK  = 170;
	final int devtimeout = 238;
	/**
	 * Static loop guard read by every polling thread in this class; it starts true and is set
	 * false by onCreate and onResume and back to true by onDestroy, so threads still running end
	 * within one loop pass or sleep after the activity is destroyed.
	 */
	static boolean FrameWaterStop = true;
	/**
	 * Labels of the popup menu opened from ivDate; the item position, not the text, selects the
	 * action in onClick, so reordering this array changes which action each label runs.
	 */
	private static final String dates[]=new String[]{"控制设置","配对","设备二维码","修改密码"};
	TextView master_title;
	ImageView tv_date;
	ImageView ivDate;
	private GridView grid; 
	/**
	 * Static list rendered by changeDevList, one grid cell per entry; the entry's position in the
	 * list is also the slave index used to read its name and on/off state.
	 */
	public static List<DevicePar> listDev = new ArrayList<DevicePar>();
	/**
	 * Set by the long-press handler; while true, the next plain click on a cell only clears it
	 * instead of toggling a valve.
	 */
	public boolean Longclick = false;
	/**
	 * Scroll state kept by the grid's scroll listener; adapter position minus First_pos gives the
	 * child index passed to grid.getChildAt, which only counts laid-out cells.
	 */
	public int First_pos;
	public int visibleCount;
	public int total_pos;
	private List<String> dateList = Arrays.asList(dates);
	public boolean checkedSwitch = false;
	/**
	 * Raw bytes of the hex devId extra, also copied into cfg.TempuserId in onCreate.
	 */
	byte[] ConId;
	EditText oldpsw;
	EditText newpsw;
	EditText confirmpsw;
	EditText regpsw;
	TextView pswwaar;
	TextView regpswwaar;
	Builder builder;
	AlertDialog.Builder builder1;
	public ProgressDialog mProgressDialog;
	/**
	 * Created while the activity is constructed on the main thread, so it runs there; both the
	 * Message codes and the posted Send* runnables execute here, which is why those runnables may
	 * show Toasts.
	 */
	Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);	
			switch (msg.what)
			{
				// 登录服务成功
				case ConloginSucced:
					/** 登录设备服务器成功，标志服务器运行正常 */	
					cfg.ConLoginServiceOk = true;
					// Resetting the heartbeat counter here gives the SendheartThread chain a full
					// set of retries before it declares the network lost.
					cfg.TimeOut_cnt = 0;
					// A non-null cfg.newPassword, set in onCreate or by a password change, is
					// written into master slot 0 and saved through DevDao, so the stored password
					// matches the one that just logged in.
					if(cfg.newPassword != null)
					{
						Log.e(TAG,"cfg.newPassword"+cfg.newPassword);
						master.setPass(cfg.newPassword,0);
						new DevDao(getBaseContext()).saveDev(master, 0);
					}
					master_title.setTextColor(getResources().getColor(R.color.gold));
					// Heartbeat, switch-state read and status polling start only from here, after
					// login, since each packet needs a registered session.
					handler.post(SendheartThread);
					// Cleared before Readswitchonff and IsMasterOnlineThread start, so a true
					// value left from an earlier read does not end the new read at once.
					cfg.ConReadIOStatus = false;
					new Readswitchonff().start();
					new IsMasterOnlineThread().start();
					break;

				// 连接设备服务器失败
				case ConloginFailed:
					/** 登录设备服务器失败，标志服务器无法运行 */				
					master_title.setTextColor(getResources().getColor(R.color.red));					
					break;
						
				// 网络未知
				case NetWorkUnknow:
					// Network loss turns the title red and clears both the login flag and
					// cfg.TimeOutrunfalg; clearing TimeOutrunfalg ends the ServiceIsOk loop, and
					// clearing ConLoginServiceOk makes request threads wait again.
					master_title.setTextColor(getResources().getColor(R.color.red));
					cfg.ConLoginServiceOk = false;
					cfg.TimeOutrunfalg = false;
					break;
					
				// 网络已连接					
				case NetWorkOk:
					
					break;	
				
				// Posted by IsMasterOnlineThread about every 100 ms while cfg.MasterStatus for
				// this master is not 1.
				case DEV_NOTOK:
					master_title.setTextColor(getResources().getColor(R.color.red));
					break;
				case SwitchChange:
				{
					break;
				}
				// Rebuilds the whole grid from listDev and DevicePar state after a read, switch or
				// pair request finishes.
				case UpdataName:
				{
					changeDevList();
					break;
				}
				// Renames only the visible cell: with DevicePar.index 7 and First_pos 4 the cell
				// is child 3. An index above First_pos plus the visible count makes getChildAt
				// return null, and the catch then leaves the text as it is.
				case updatatext:
				{
					try
					{
						// A negative difference means the renamed cell has scrolled above the top,
						// so no view exists to update.
						if(DevicePar.index - First_pos >= 0)
						{
							TextView view = (TextView) grid.getChildAt(DevicePar.index - First_pos).findViewById(R.id.waterdevName);
							view.setText(devicePar.GetSlave_name(DevicePar.index));
						}
	
					}
					catch(NullPointerException e)
					{
					}
					
					break;
				}
				// Sent by ReadSet once cfg.FrameReadSettings is set; it closes the progress dialog
				// opened by menu item 0 and opens FramewaterSet.
				case ReadsetOK:
				{
					mProgressDialog.dismiss();
					handler.removeCallbacks(SendRegThread);
					Intent intent = new Intent(FrameWater.this, FramewaterSet.class);
					startActivity(intent);
					
					break;
				}
				// After four unanswered password sends, cfg.newPassword goes back to the password
				// stored in master slot 0, so a later login does not save the new one.
				case setpswfaild:
				{
					cfg.newPassword = master.getPass(0);
					pswwaar.setText("修改密码失败");
					break;
				}
				case setpswok:
				{		
					break;
				}	
				case pswerr:
				{
					break;
				}
				
				// Posted at the end of changeDevList, so updatdata runs after the new adapter's
				// views are laid out rather than inside the same call.
				case FlashListDisplay:
				{
					updatdata();
					break;
				}
				case devtimeout:
				{
					Toast.makeText(FrameWater.this, "设备超时",Toast.LENGTH_SHORT).show();
					break;
				}
				case UnknowStatus:{
					
					break;
				}
				default:
					break;
			}
		}
	};
	
	/**
	 * Reads the extras "devId", "pos" and "password", loads that master through cfg.getDevById,
	 * seeds the shared login state and wires the grid listeners; the "password" extra must be
	 * present because getBytes is called on it directly.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// 不显示标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.waterswitch);
		// 隐藏标题栏的方法
		ActionBar actionBar = getActionBar();
		if (actionBar != null)
		{
			actionBar.hide();
		}
		// Marks the irrigation screen as active in the shared cfg.
		cfg.water_dev = true;
		Intent intent = getIntent();
		String devId = intent.getStringExtra("devId");
		// The "pos" extra both picks the master and becomes cfg.Masterindex, which every packet
		// uses to read cfg.MasterStatus.
		master = cfg.getDevById(devId,intent.getIntExtra("pos", 0));
		cfg.Masterindex = intent.getIntExtra("pos", 0);
		// cfg.userpsw is the password carried by registration, read, switch, pair and disconnect
		// packets, while cfg.newPassword is the one saved after login.
		cfg.userpsw = intent.getStringExtra("password").getBytes();
		cfg.newPassword  = intent.getStringExtra("password");
		Log.e(TAG,"cfg.newPassword"+cfg.newPassword);
		// StrTools.hexStringToBytes turns the hex id text into raw id bytes; packets later convert
		// master.getId(0) the same way.
		ConId = StrTools.hexStringToBytes(devId);
		cfg.TempuserId = ConId;
		Log.d("位置第",intent.getIntExtra("pos", 0)+"个"+devId);
		
		master_title  = (TextView) findViewById(R.id.master_title);  
		tv_date       = (ImageView) findViewById(R.id.tv_date);
		ivDate        = (ImageView) findViewById(R.id.iv_date);
		grid          = (GridView) findViewById(R.id.main_GridView);
		ivDate.setOnClickListener(this);
		tv_date.setOnClickListener(this);
		cfg.ConLoginServiceOk = false;
		// Cleared here as well as in onResume so threads started before the first resume do not
		// exit at once.
		FrameWaterStop = false;
		// A plain click flips one valve: any state other than 1 becomes 1 and state 1 becomes 2,
		// then Switchonoff sends the request and the grid redraws when it is acknowledged.
		grid.setOnItemClickListener(new OnItemClickListener() 
		{  
            public void onItemClick(AdapterView parent, View view, int position, long id)
            {  
            	// The byte cast keeps positions 0 to 127; larger positions would wrap to negative
            	// indexes.
            	DevicePar.index = (byte) position;
            	if(!Longclick)
            	{
            		if(DevicePar.Slave_IsOnOff[DevicePar.index] != 1)
                	{
                		DevicePar.Slave_IsOnOff[DevicePar.index] = 1;
                	}
                	else 
                	{
                		DevicePar.Slave_IsOnOff[DevicePar.index] = 2;
                	}
                	// Cleared before the thread starts so that a true flag left from an earlier
                	// switch does not end this request before it is sent.
                	cfg.ConTurnonoff = false;    	
    				new Switchonoff().start();
            	}
            	else 
            	{
            		Longclick = false;
            	}
            }  
        });  
		// Tracks which adapter positions are on screen so that the rename and power-icon code can
		// turn positions into child indexes.
		grid.setOnScrollListener(new OnScrollListener()
		{
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				Log.w(TAG, "First_pos"+First_pos+",total_pos"+total_pos);
				updatdata();
			}
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
				visibleCount = visibleItemCount;
				// updatdata is redone only when the first visible position changes, not on every
				// scroll callback.
				if(First_pos != firstVisibleItem)
				{
					First_pos     = firstVisibleItem;
					updatdata();
				}
				total_pos = totalItemCount;
				
				Log.e(TAG,"firstVisibleItem"+firstVisibleItem+",visibleItemCount"+visibleItemCount+",totalItemCount"+totalItemCount);
			}
		});
		// Long press opens a menu for the pressed slave; entry 1 renames it, and entry 0 asks for
		// confirmation in a second dialog.
		grid.setOnItemLongClickListener(new OnItemLongClickListener()
		{
            final String[] row = {"删除","修改","换食时间"};
            
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Set first so that a click delivered for the same press is swallowed by the click
				// listener.
				Longclick = true;
				
				DevicePar.index = (byte) position;
				
				AlertDialog.Builder builder = new AlertDialog.Builder(FrameWater.this);  
				builder.setItems(row, new DialogInterface.OnClickListener()
				{
	                public void onClick(DialogInterface dialog, int which)
	                {
	                	if(which == 0)
	                	{
	                		new AlertDialog.Builder(FrameWater.this).setTitle("系统提示").setMessage("确认删除设备！").setPositiveButton("确定", new DialogInterface.OnClickListener()
	                		{
	                		public void onClick(DialogInterface dialog, int whichButton)
	                		 {
	                			
	                		 }
	                		  }).setNegativeButton("返回", new DialogInterface.OnClickListener()
	                		  {
	                		public void onClick(DialogInterface dialog,int whichButton)
	                		{
	                			Log.i("alertdialog", " 不删除！");
	                		}
	                		}).show();
	                		
	                	}
	                	else if(which == 1)
	                	{
	                		Builder builder1 = new AlertDialog.Builder(FrameWater.this);
	                		builder1.setTitle("修改探头名称");
	                		final View name = LayoutInflater.from(FrameWater.this).inflate(R.layout.name, null);
	                		builder1.setView(name);
	                		final EditText username = (EditText) name.findViewById(R.id.username);
	                		username.setText(devicePar.GetSlave_name(DevicePar.index));
	                		builder1.setPositiveButton("确定", new DialogInterface.OnClickListener()
	                		{
	                		public void onClick(DialogInterface dialog, int whichButton)
	                		 {
	                			String nick = username.getText().toString().trim();
	                			// Names must be 1 to 4 characters after trimming: "  ab " is saved
	                			// as "ab", while "" or "abcde" only shows a Toast.
	                			if(nick.length() > 4 || nick.length() == 0)
	                			{
	                				Toast.makeText(FrameWater.this, "修改失败!(大于一个字，不超过4个字)", Toast.LENGTH_LONG).show();
	                			}
	                			else 
	                			{
	                				// The name is stored in DevicePar first, then the updatatext
	                				// message redraws the visible cell from it.
	                				devicePar.SetSlave_name(DevicePar.index, nick);
	                				Message msg = new Message();  
	                				msg.what = updatatext; 
	                				handler.sendMessage(msg);
	                			}
	                		 }
	                		  });
	                		builder1.setNegativeButton("取消", new DialogInterface.OnClickListener()
	  		                  {
	  		                		public void onClick(DialogInterface dialog,int whichButton)
	  		                		{
	  		                		
	  		                		}
	  		                  });
	                		// 创建并显示
	                		builder1.show();
	                	}
	                }
	            });  
				builder.create().show(); 
				// Cleared before returning, so the next plain click toggles normally.
				Longclick = false;
				return true;
			}	       
	    }); 
	}
	/**
	 * Raising FrameWaterStop and cfg.ConHeartStop makes the polling threads end, and removing the
	 * posted runnables stops the registration and heartbeat chains.
	 */
	protected void onDestroy()
	{
		super.onDestroy();
		FrameWaterStop = true;
		cfg.ConHeartStop = true;
		handler.removeCallbacks(SendRegThread);
		handler.removeCallbacks(SendheartThread);
		Log.i(TAG, "onDestroy");
	}
	/**
	 * Every resume starts a fresh login: all login flags are cleared and one new SendRegThread
	 * chain is posted.
	 */
	protected void onResume()
	{
		super.onResume();
		// Pending copies are removed first, so a repeated resume never leaves two registration or
		// heartbeat chains running.
		handler.removeCallbacks(SendRegThread);
		handler.removeCallbacks(SendheartThread);
		FrameWaterStop = false;
		cfg.isLogin = false;
		cfg.ConLoginServiceOk = false;
		cfg.pswerror = false;
		cfg.isLogin = false;
		cfg.ConTurnonoff = false;
		// Posted before cfg.ReadSwitchOk and ConHeartStop are reset, which is harmless because the
		// runnable runs later on this same thread.
		handler.post(SendRegThread);
		cfg.ReadSwitchOk = false;
		cfg.ConHeartStop = false;
		Log.i(TAG, "onResume");
	}
	/**
	 * Back, on its first press without repeat, stops the password, registration and heartbeat
	 * chains, sends a disconnect packet from a worker thread and closes the activity; other keys
	 * use the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		if ((keyCode == KeyEvent.KEYCODE_BACK)&& (event.getRepeatCount() == 0))
		{
			handler.removeCallbacks(SendPasswordThread);
			handler.removeCallbacks(SendRegThread);
			handler.removeCallbacks(SendheartThread);
			new brokeThread().start();
			finish();	
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * ivDate toggles the four-entry menu and tv_date disconnects and leaves; other view ids are
	 * ignored.
	 */
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.iv_date:
			// A second tap while the popup is open only closes it and plays the closing animation.
			if (!ShowUtils.isPopupWindowShowing())
			{
				AnimationUtils.startModeSelectAnimation(ivDate, true);
				// 调用PopupWindow
				ShowUtils.showPopupWindow(FrameWater.this, ivDate, 150, 260,dateList, new OnItemClickListener()
				{
					@Override
					public void onItemClick(AdapterView<?> parent, View view,int position, long id)
					{
						ShowUtils.updatePopupWindow(position);
						AnimationUtils.startModeSelectAnimation(ivDate, false);
						ShowUtils.popupWindowDismiss();
						// Entry 0 reads the controller settings with ReadSet under a cancellable
						// progress dialog.
						if (position == 0)
						{
							cfg.FrameReadSettings = false;
							cfg.cancle = false;
							new ReadSet().start();	
							// The dialog is created after ReadSet starts, but ReadsetOK is handled
							// on this same UI thread once this callback returns, so
							// mProgressDialog is already set when it is dismissed.
							mProgressDialog = new ProgressDialog(FrameWater.this);
							mProgressDialog.setMessage("加载数据中...");
							mProgressDialog.setCanceledOnTouchOutside(false);
							mProgressDialog.setButton(ProgressDialog.BUTTON_POSITIVE, "取消...",new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog, int whichButton) 
								{
									// Setting cfg.cancle ends the ReadSet loop on its next check,
									// and no ReadsetOK is sent.
									cfg.cancle = true;
									mProgressDialog.dismiss();
								}
							});
							mProgressDialog.show();
							mProgressDialog.getButton(ProgressDialog.BUTTON_POSITIVE).setEnabled(true);  
						}
						else if (position == 1)
						{
							// Entry 1 asks for pairing mode; the flag is cleared first so that
							// Pairmode waits for a fresh acknowledgement.
							cfg.SendPaircmd = false;
							new Pairmode().start();
						}
						else if (position == 2)
						{
							AlertDialog.Builder builderxy = new AlertDialog.Builder(FrameWater.this);
	                		builderxy.setTitle("");
	                		final View xy = LayoutInflater.from(FrameWater.this).inflate(R.layout.imagexycode, null);
	                		builderxy.setView(xy);
	                		ImageView iv_qr_image = (ImageView) xy.findViewById(R.id.iv_qr_image);
	                		try 
	                		{
	                		    // Entry 2 encodes master.getoldId(0) as a 450 by 450 QR code; an
	                		    // empty or blank id leaves the image view empty.
	                		    String contentString = master.getoldId(0);
	                		    if (contentString != null && contentString.trim().length() > 0)
	                		    {
	                		        //根据字符串生成二维码图片并显示在界面上，第二个参数为图片的大小（450*450）
	                		    	Bitmap qrCodeBitmap = EncodingHandler.createQRCode(contentString, 450);
	                		        iv_qr_image.setImageBitmap(qrCodeBitmap);
	                		    }
	                		} catch (WriterException e)
	                		{
	                		    e.printStackTrace();
	                		}
	                		builderxy.setPositiveButton("确定", new DialogInterface.OnClickListener()
			                {
	                			public void onClick(DialogInterface dialog, int whichButton)
	                			{
	                		
	                			}
	                		 });
			                AlertDialog dia = builderxy.create();
			                dia.setCanceledOnTouchOutside(false);
			                dia.show();
			                dia.getWindow().setWindowAnimations(R.style.dialog);
						}
						else if (position == 3)
						{
							// Entry 3 needs a logged-in session, because the new password is sent
							// to the device.
							if(!cfg.isLogin)
							{
								Toast.makeText(FrameWater.this, "设备未登录", Toast.LENGTH_LONG).show();
								return;
							}
							builder=new AlertDialog.Builder(FrameWater.this);
							builder.setTitle("");
							final View passview = LayoutInflater.from(FrameWater.this).inflate(R.layout.setpsw, null);
							builder.setView(passview);
							oldpsw = (EditText) passview.findViewById(R.id.oldpsw);
							newpsw = (EditText) passview.findViewById(R.id.newpsw);
							confirmpsw = (EditText) passview.findViewById(R.id.confirmpsw);
							pswwaar = (TextView) passview.findViewById(R.id.pswwaar);
							builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog, int whichButton)
								{
									pswwaar.setText("");
									String password = oldpsw.getText().toString();
									String newpassword = newpsw.getText().toString();
									String confirmpassword = confirmpsw.getText().toString();
									
									// The checks run in order and stop at the first failure: old
									// password 5 to 32 characters, new password 5 to 32,
									// confirmation equal to the new one, then old password equal
									// to master slot 0; for example old "12345", new "abcdef" and
									// confirmation "abcdeg" stops at the third check.
									if(password.length() < 5 ||password.length() > 32)
									{
										pswwaar.setText("原始密码长度错误");
										try 
										{
										    // The code relies on the dialog's private mShowing
										    // field: setting it to false keeps the dialog open
										    // after this button, so the error text stays visible
										    // and the user can correct the input.
										    Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
										    field.setAccessible(true);
										    field.set(dialog, false);
										} catch (Exception e)
										{
										    Log.e(e.getMessage(), null);
										    e.printStackTrace();
										}
									}
									else 
									{
										if(newpassword.length() < 5 ||newpassword.length() > 32)
										{
											pswwaar.setText("新密码长度错误");
											try 
											{
											    Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
											    field.setAccessible(true);
											    field.set(dialog, false);
											} catch (Exception e)
											{
											    Log.e(e.getMessage(), null);
											    e.printStackTrace();
											}
										}
										else 
										{
											
											if(!newpassword.equals(confirmpassword))
											{
												pswwaar.setText("两次输入的密码不一样");
												try 
												{
												    Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
												    field.setAccessible(true);
												    field.set(dialog, false);
												} catch (Exception e)
												{
												    Log.e(e.getMessage(), null);
												    e.printStackTrace();
												}
											}
											else 
											{	
												// The old password is checked against the copy in
												// master slot 0, not against the device.
												if(!password.equals(master.getPass(0)))
												{
													pswwaar.setText("原密码错误");
													try 
													{
													    Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
													    field.setAccessible(true);
													    field.set(dialog, false);
													} catch (Exception e)
													{
													    Log.e(e.getMessage(), null);
													    e.printStackTrace();
													}
												}
												else
												{
													// The send is started with cfg.SetpswtimeOut at 0
													// and cfg.SetPswOK cleared. IsMasterOnlineThread
													// watches cfg.SetPswOK, and the retry counter ends
													// the attempt after four sends.
													cfg.newPassword = newpassword;
													cfg.SetpswtimeOut = 0;
													cfg.SetPswOK = false;
													handler.post(SendPasswordThread);
													pswwaar.setText("正在修改密码...");
													pswwaar.setTextColor(getResources().getColor(R.color.chartreuse));
													try 
													{
													    // mShowing is set back to true so the dialog can
													    // close normally the next time it is dismissed.
													    Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
													    field.setAccessible(true);
													    field.set(dialog, true);
													} catch (Exception e) 
										            {
														e.printStackTrace();
										            }
												}
											}
										}
									}
								}
							 });
							
							builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog,int whichButton)
								{
									// Cancel stops further password retries and puts mShowing back
									// to true so the dialog closes.
									handler.removeCallbacks(SendPasswordThread);
									try 
									{
									    Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
									    field.setAccessible(true);
									    field.set(dialog, true);
									} catch (Exception e) 
						            {
										e.printStackTrace();
						            }
								}
							});
                            AlertDialog dia = builder.create();
                            dia.setCanceledOnTouchOutside(false);
                            dia.show();
                            dia.getWindow().setWindowAnimations(R.style.dialog);
						}
					}
				});
			}
			else
			{
				AnimationUtils.startModeSelectAnimation(ivDate, false);
				ShowUtils.popupWindowDismiss();
			}
			if(dateList.get(0).equals(android.R.attr.data)) 
				ShowUtils.updatePopupWindow(0);
			else if(dateList.get(1).equals(android.R.attr.data)) 
				ShowUtils.updatePopupWindow(1);
			
			break;
		// Same as Back: a best-effort disconnect packet on a worker thread, then finish.
		case R.id.tv_date:
		{
			new brokeThread().start();
			finish();
			break;
		}
		}
	}
	@Override
	public boolean onLongClick(View v)
	{
		v.getId();
		return true;
	}
	/**
	 * Used only to bind the "name" and "status" keys to the cell's name text and state image; it
	 * adds no behaviour to SimpleAdapter.
	 */
	class MySimpleAdapter extends SimpleAdapter {

		public MySimpleAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to)
		{
			super(context, data, resource, from, to);
		}
	}
	SendRegThread SendRegThread = new SendRegThread();
	/**
	 * Runs on the UI thread through handler and reposts itself every 100 ms, starting one
	 * RegThread send each time until login, a password error, a DNS error or the retry cap ends
	 * the chain.
	 */
	class SendRegThread implements Runnable
	{
		int RegServerCount = 0;
		public void run()
		{
			// A failed DNS lookup ends the chain at once and resets the counter for the next
			// resume.
			if(cfg.DNSiSEER)
			{
				Toast.makeText(FrameWater.this, "网络错误,DNS解析失败",Toast.LENGTH_SHORT).show();
				RegServerCount = 0;
				handler.removeCallbacks(SendRegThread);
				return;
			}
			// cfg.isLogin is only read here; once it is true the chain hands over to
			// ConloginSucced, which starts the heartbeat and reads.
			if(cfg.isLogin)
			{
				RegServerCount = 0;
				Message msg = new Message();  
				msg.what = ConloginSucced;
				handler.sendMessage(msg);
				handler.removeCallbacks(SendRegThread);	
				return;
			}
			else if(cfg.pswerror)
			{
				// A password error ends the chain with the pswerr message, which the handler takes
				// no action on.
				RegServerCount = 0;	
				Message msg = new Message();  
				msg.what = pswerr;
				handler.sendMessage(msg);
				handler.removeCallbacks(SendRegThread);
				return;
			}
			else 
			{
				new RegThread().start();
				// The next run is posted before the cap test, so the removeCallbacks below can
				// cancel the copy that was just posted.
				handler.postDelayed(SendRegThread, 100);
				// The counter is tested before it is incremented: runs with counts 0 through 5
				// pass, and the run seeing 6 resets it and stops, so at most seven registration
				// packets go out about 100 ms apart.
				if(RegServerCount++ > 5)
				{
					RegServerCount = 0;
					handler.removeCallbacks(SendRegThread);
				}
				Log.e(TAG, "注册服务器次数"+RegServerCount);
			}
		}
	}	
	SendheartThread SendheartThread = new SendheartThread();
	/**
	 * Sends one heartbeat every 10 seconds on a worker thread; cfg.TimeOut_cnt counts runs since
	 * the last login and is reset in ConloginSucced.
	 */
	class SendheartThread implements Runnable
	{	
		public void run()
		{
			if(cfg.DNSiSEER)
			{
				Toast.makeText(FrameWater.this, "网络错误,DNS解析失败",Toast.LENGTH_SHORT).show();
				handler.removeCallbacks(SendheartThread);
				return;
			}
			// Unless cfg.TimeOut_cnt is reset between runs, runs seeing 0 to 3 each send a
			// heartbeat and the fifth run, seeing 4, reports NetWorkUnknow, about 40 seconds after
			// the first send.
			if(cfg.TimeOut_cnt++ > 3)
			{
				Message msg = new Message();
				msg.what = NetWorkUnknow;
				handler.sendMessage(msg);
				cfg.TimeOut_cnt = 0;
				// Clears cfg.ServerOnlineFlag as well, and the chain stops here until the next
				// successful login posts it again.
				cfg.ServerOnlineFlag = false;
				handler.removeCallbacks(SendheartThread);
				return;
			}
			new heartThread().start();
			handler.postDelayed(SendheartThread, 10000);
		}
	}	
	SendPasswordThread SendPasswordThread = new SendPasswordThread();
	/**
	 * Resends the password change every 10 seconds; the attempt ends either when
	 * IsMasterOnlineThread sees cfg.SetPswOK and removes this runnable, or after four sends.
	 */
	class SendPasswordThread implements Runnable 
	{	
		public void run()
		{
			
			// With the counter reset to 0 before posting, runs 0 to 3 send and the run seeing 4
			// posts setpswfaild, so a device that never acknowledges gets four tries over about 40
			// seconds.
			if(cfg.SetpswtimeOut++ > 3)
			{
				Message msg = new Message();  
				msg.what = setpswfaild;
				handler.sendMessage(msg);
				cfg.SetpswtimeOut = 0;
				handler.removeCallbacks(SendPasswordThread);
				return;
			}
			new PasswordThread().start();
			handler.postDelayed(SendPasswordThread, 10000);
		}
	}	
	/**
	 * Started after login, it polls shared flags every 100 ms. It exits after the first of two
	 * events, a finished switch read or an acknowledged password change, and until then posts the
	 * master's online state on every pass.
	 */
	class IsMasterOnlineThread extends Thread
	{
		public void run()
		{
			// FrameWaterStop is checked once per pass, so the thread stops within about 100 ms of
			// onDestroy.
			while(FrameWaterStop == false)
			{
				try 
				{
					sleep(100);
				} catch (InterruptedException e) 
				{
					e.printStackTrace();
				}
				// A finished read also sets cfg.ReadSwitchOk, which stops Readswitchonff from
				// resending.
				if(cfg.ConReadIOStatus)
				{
					cfg.ReadSwitchOk = true;
					cfg.ConReadIOStatus = false;
					Message msg = new Message();  
					msg.what = UpdataName;
					handler.sendMessage(msg);
					break;
				}
				else 
				{
					// Checked only on passes where no switch read has finished.
					if(cfg.SetPswOK)
					{
						cfg.SetPswOK = false;
						Message msg = new Message();  
						msg.what = setpswok;
						handler.sendMessage(msg);
						cfg.SetpswtimeOut = 0;
						handler.removeCallbacks(SendPasswordThread);	
						break;
					}
				}
				// On each pass the master's entry in cfg.MasterStatus decides between NetWorkOk,
				// which changes nothing, and DEV_NOTOK, which turns the title red.
				if(cfg.MasterStatus[cfg.Masterindex] == 1)
				{
					Message msg = new Message();  
					msg.what = NetWorkOk;
					handler.sendMessage(msg);
				}
				else 
				{
					Message msg = new Message();  
					msg.what = DEV_NOTOK;
					handler.sendMessage(msg);
				}
			}
		}
	}
	/**
	 * Sends one disconnect packet and exits without waiting for a reply; a failed lookup, a null
	 * socket or a send error is only printed.
	 */
	class brokeThread extends Thread
	{
		String Hostip      = cfg.DEV_UDP_IPADDR;       //ip地址   
		int    port        = cfg.DEV_UDP_SEND_PORT;          //端口号   
		int    local_port  = cfg.DEV_UDP_PORT;      //本机端口号   
		int 	Packet_Length;			//数据包长度 
		int    reSendTime = 1;
		public void run()
		{			
			DatagramPacket datapacket = null;
			InetAddress IP_Address = null;//目标设备的ip地址
			try
			{
				// Hostip is resolved on this worker thread; a failure leaves IP_Address null and
				// the send below then fails into one of the catches.
				IP_Address = InetAddress.getByName(Hostip);  
			} 
			catch (UnknownHostException e) 
			{
				e.printStackTrace();
			}
						
			MSG msg = new MSG();
			// Disconnect uses type CMDTYPE_AF with state MSG_SEND_01 and command CMD00, and
			// carries the id, MAC, login password and status bytes.
			msg.setCmdType(MSGCMDTYPE.CMDTYPE_AF);  //断开连接
			msg.setState(MSGSTATE.MSG_SEND_01);
			msg.setCmd(MSGCMD.CMD00);
			msg.setId(StrTools.hexStringToBytes(master.getId(0)));
			msg.setMAC(cfg.MacAddr);
			msg.setpsw(cfg.userpsw);
			msg.setappstatus(cfg.APPStatus);
			msg.setmasterstatus(cfg.MasterStatus[cfg.Masterindex]);
									
			protocol.MessageEnCode(msg);
			
			byte[] sendData = msg.getSendData();		
			Packet_Length = msg.getDataLen();			        
			try
			{
				//实例化与指定Internet协议地址与端口号的DatagramPacket对象 
				datapacket = new DatagramPacket(sendData, Packet_Length, IP_Address, port);  
			}
			catch(Exception e)
			{
				e.printStackTrace(); 
			} 
			// The NullPointerException catch also covers cfg.UDP_Socket not being open yet.
			try 
			{
				cfg.UDP_Socket.send(datapacket);
			} 
			catch (IOException e)
			{
				e.printStackTrace();
			}
			catch (NullPointerException e)
			{
				e.printStackTrace();
			}
			
						
			return;
		}
	}
	/**
	 * One password-change send; SendPasswordThread starts a new one every 10 seconds.
	 */
	class PasswordThread extends Thread
	{
		String Hostip      = cfg.DEV_UDP_IPADDR;       //ip地址   
		int    port        = cfg.DEV_UDP_SEND_PORT;          //端口号   
		int    local_port  = cfg.DEV_UDP_PORT;      //本机端口号   
		int 	Packet_Length;			//数据包长度 
		int    reSendTime = 1;
		public void run()
		{			
			
			DatagramPacket datapacket = null;
			InetAddress IP_Address = null;//目标设备的ip地址
			try
			{
				IP_Address = InetAddress.getByName(Hostip);  
			} 
			catch (UnknownHostException e) 
			{
				e.printStackTrace();
			}
				
			//创建数据报，包含发送的数据信息       
		
			MSG msg = new MSG();
			msg.setCmdType(MSGCMDTYPE.CMDTYPE_AF);
			msg.setState(MSGSTATE.MSG_SEND_02);
			msg.setCmd(MSGCMD.CMD52);
			msg.setId(StrTools.hexStringToBytes(master.getId(0)));
			msg.setMAC(cfg.MacAddr);
			// Unlike the other packets, this one carries the new password from cfg.newPassword,
			// not cfg.userpsw.
			msg.setpsw(cfg.newPassword.getBytes());
			msg.setappstatus(cfg.APPStatus);
			msg.setmasterstatus(cfg.MasterStatus[cfg.Masterindex]);
									
			protocol.MessageEnCode(msg);
			
			byte[] sendData = msg.getSendData();		
			Packet_Length = msg.getDataLen();			        
			try
			{
				//实例化与指定Internet协议地址与端口号的DatagramPacket对象 
				datapacket = new DatagramPacket(sendData, Packet_Length, IP_Address, port);  
			}
			catch(Exception e)
			{
				e.printStackTrace(); 
			} 
			try 
			{
				cfg.UDP_Socket.send(datapacket);
			} 
			catch (IOException e)
			{
				e.printStackTrace();
			}
			catch (NullPointerException e)
			{
				e.printStackTrace();
			}
			
						
			return;
		}
	}
	/**
	 * One keep-alive packet with only the type, state, command and master id, and no MAC, password
	 * or status.
	 */
	class heartThread extends Thread   //心跳包
	{
		String Hostip      = cfg.DEV_UDP_IPADDR;       //ip地址   
		int    port        = cfg.DEV_UDP_SEND_PORT;          //端口号   
		int 	Packet_Length;			//数据包长度 
		public void run()
		{			
			
			DatagramPacket datapacket = null;
			InetAddress IP_Address = null;//目标设备的ip地址
			try
			{
				IP_Address = InetAddress.getByName(Hostip);  
			} 
			catch (UnknownHostException e) 
			{
				e.printStackTrace();
			}
				
			//创建数据报，包含发送的数据信息       
		
			MSG msg = new MSG();
			// Only IOException is caught around the send, so a null cfg.UDP_Socket would end this
			// thread with an exception.
			msg.setCmdType(MSGCMDTYPE.CMDTYPE_A0);
			msg.setState(MSGSTATE.MSG_SEND_01);
			msg.setCmd(MSGCMD.CMD00);
			msg.setId(StrTools.hexStringToBytes(master.getId(0)));
			protocol.MessageEnCode(msg);
			
			byte[] sendData = msg.getSendData();		
			Packet_Length = msg.getDataLen();			        
			try
			{
				//实例化与指定Internet协议地址与端口号的DatagramPacket对象 
				datapacket = new DatagramPacket(sendData, Packet_Length, IP_Address, port);  
			}
			catch(Exception e)
			{
				e.printStackTrace(); 
			} 
			try 
			{
				cfg.UDP_Socket.send(datapacket);
			} 
			catch (IOException e)
			{
				e.printStackTrace();
			}			
						
			return;
		}
	}

	/**
	 * Asks the master to enter pairing mode, sending at most twice with a 2 second gap and
	 * stopping early once cfg.SendPaircmd is set.
	 */
	class Pairmode extends Thread   //请求进入配对模式
	{
		int 	Packet_Length  = 0;					//数据包长度
		String Hostip      = cfg.DEV_UDP_IPADDR;       //ip地址   
		int    port        = cfg.DEV_UDP_SEND_PORT;          //端口号   
		int    reSendTime = 1;

		public void run()
		{
			while(FrameWaterStop == false)
			{
				if(cfg.DNSiSEER)
					break;
				// Acknowledgement is checked before each send, and on success the grid is rebuilt
				// through UpdataName.
				if(cfg.SendPaircmd)
				{
					Message msg = new Message();  
		        	msg.what = UpdataName;
		        	handler.sendMessage(msg);
		        	break;
				}	
				// Until login succeeds the loop checks again at once, without sleeping and without
				// using a retry.
				if(!cfg.ConLoginServiceOk)
				{
					continue;
				}
				// reSendTime starts at 1: values 1 and 2 pass and 3 ends the loop, so two packets
				// are sent at most.
				if(reSendTime++ > 2)
				{
					break;
				}
				DatagramPacket datapacket = null;
				InetAddress IP_Address = null;//目标设备的ip地址
				try
				{
					IP_Address = InetAddress.getByName(Hostip);  
				} 
				catch (UnknownHostException e) 
				{
					e.printStackTrace();
				}				
				// Each request thread writes its own value into the shared cfg.APP just before
				// building its message: 161 for reading switches, 163 for switching, 164 for
				// pairing and 165 for reading settings.
				cfg.APP = 164;	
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
				byte[] sendData = msg.getSendData();		
				Packet_Length = msg.getDataLen();	
				try
				{
					//实例化与指定Internet协议地址与端口号的DatagramPacket对象 
					datapacket = new DatagramPacket(sendData, Packet_Length, IP_Address, port);  
				}
				catch(Exception e)
				{
					e.printStackTrace(); 
				} 
				try 
				{
					cfg.UDP_Socket.send(datapacket);
				} 
				catch (IOException e)
				{
					e.printStackTrace();
				}
				try
				{
					sleep(2000);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			}
			
		}
	}
	/**
	 * Sends the valve states already written into DevicePar by the click handler, at most twice
	 * and 2 seconds apart, until cfg.ConTurnonoff shows an acknowledgement.
	 */
	class Switchonoff extends Thread   //开关控制
	{
		String Hostip      = cfg.DEV_UDP_IPADDR;       //ip地址   
		int    port        = cfg.DEV_UDP_SEND_PORT;          //端口号   
		int    reSendTime = 1;
		public void run()
		{
			while(FrameWaterStop == false)
			{
				if(cfg.DNSiSEER)
					break;
				// The flag is cleared on use so the next click starts from false, then the grid is
				// redrawn from the updated states.
				if(cfg.ConTurnonoff)
				{
					cfg.ConTurnonoff = false;
					Message msg = new Message();  
		        	msg.what = UpdataName;
		        	handler.sendMessage(msg);
		        	break;
				}	
				if(!cfg.ConLoginServiceOk)
				{
					continue;
				}
				// Two sends at most, as in Pairmode; once they are used up the thread ends without
				// a message, so the grid keeps showing the new state.
				if(reSendTime++ > 2)
				{
					break;
				}
				DatagramPacket datapacket = null;
				InetAddress IP_Address = null;//目标设备的ip地址
				try
				{
					IP_Address = InetAddress.getByName(Hostip);  
				} 
				catch (UnknownHostException e) 
				{
					e.printStackTrace();
				}				
				// All four request threads build the same CMDTYPE_AA, MSG_SEND_00, CMD52 message
				// and differ only in the cfg.APP value set before it.
				cfg.APP = 163;	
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
				byte[] sendData = msg.getSendData();		
				int Packet_Length = msg.getDataLen();	
				try
				{
					//实例化与指定Internet协议地址与端口号的DatagramPacket对象 
					datapacket = new DatagramPacket(sendData, Packet_Length, IP_Address, port);  
				}
				catch(Exception e)
				{
					e.printStackTrace(); 
				} 
				try 
				{
					cfg.UDP_Socket.send(datapacket);
				} 
				catch (IOException e)
				{
					e.printStackTrace();
				}
				try
				{
					sleep(2000);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			}
			
		}
	}
	/**
	 * Asks for the valve states up to ten times, 10 seconds apart, and posts devtimeout if
	 * cfg.ReadSwitchOk is still false after that.
	 */
	class Readswitchonff extends Thread   //读取开关状态
	{
		String Hostip      = cfg.DEV_UDP_IPADDR;       //ip地址   
		int    port        = cfg.DEV_UDP_SEND_PORT;          //端口号   
		int    reSendTime = 1;
		public void run()
		{
			// A DNS error ends the loop before any send.
			while(!cfg.DNSiSEER && FrameWaterStop == false)
			{
				// cfg.ReadSwitchOk is set by IsMasterOnlineThread when the read finishes, so this
				// loop stops at its next check.
				if(cfg.ReadSwitchOk)
					break;
				if(!cfg.ConLoginServiceOk)
				{
					continue;
				}
				// reSendTime 1 to 10 each send a packet and the eleventh pass reports devtimeout,
				// about 100 seconds after the first send.
				if(reSendTime++ > 10)
				{
					Message msg = new Message();  
					msg.what = devtimeout;
					handler.sendMessage(msg);
					break;
				}
				DatagramPacket datapacket = null;
				InetAddress IP_Address = null;//目标设备的ip地址
				try
				{
					IP_Address = InetAddress.getByName(Hostip);  
				} 
				catch (UnknownHostException e) 
				{
					e.printStackTrace();
				}				
				cfg.APP = 161;	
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
				byte[] sendData = msg.getSendData();		
				int Packet_Length = msg.getDataLen();	
				try
				{
					//实例化与指定Internet协议地址与端口号的DatagramPacket对象 
					datapacket = new DatagramPacket(sendData, Packet_Length, IP_Address, port);  
				}
				catch(Exception e)
				{
					e.printStackTrace(); 
				} 
				try 
				{
					cfg.UDP_Socket.send(datapacket);
				} 
				catch (IOException e)
				{
					e.printStackTrace();
				}
				try
				{
					// The 10 second wait comes after the send, so the first request goes out as
					// soon as login is done.
					sleep(10000);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			}
			
		}
	}
	/**
	 * Reads the controller settings for menu entry 0, at most ten sends 2 seconds apart, ending on
	 * cfg.FrameReadSettings, on cancel or on timeout.
	 */
	class ReadSet extends Thread 
	{
		String Hostip      = cfg.DEV_UDP_IPADDR;       //ip地址   
		int    port        = cfg.DEV_UDP_SEND_PORT;          //端口号   
		int    reSendTime = 1;
		public void run()
		{
			
			// cfg.cancle is set by the progress dialog's cancel button and ends the loop without
			// any message.
			while(FrameWaterStop == false && cfg.cancle == false)
			{
				// Success opens the settings screen through ReadsetOK.
				if(cfg.FrameReadSettings)
				{
					Message msg = new Message();  
					msg.what = ReadsetOK;
					handler.sendMessage(msg);
					break;
				}
				if(!cfg.ConLoginServiceOk)
				{
					continue;
				}
				// Ten sends at most: the eleventh pass posts devtimeout, which only shows a Toast,
				// so the progress dialog stays until cancelled.
				if(reSendTime++ > 10)
				{
					Message msg = new Message();  
					msg.what = devtimeout;
					handler.sendMessage(msg);
					break;
				}
				DatagramPacket datapacket = null;
				InetAddress IP_Address = null;//目标设备的ip地址
				try
				{
					IP_Address = InetAddress.getByName(Hostip);  
				} 
				catch (UnknownHostException e) 
				{
					e.printStackTrace();
				}
					
				//创建数据报，包含发送的数据信息               
				cfg.APP = 165;	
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
				byte[] sendData = msg.getSendData();		
				int Packet_Length = msg.getDataLen();				        
				try
				{
					//实例化与指定Internet协议地址与端口号的DatagramPacket对象 
					datapacket = new DatagramPacket(sendData, Packet_Length, IP_Address, port);  
				}
				catch(Exception e)
				{
					e.printStackTrace(); 
				} 
				try 
				{
					cfg.UDP_Socket.send(datapacket);
				} 
				catch (IOException e)
				{
					e.printStackTrace();
				}
				try
				{
					sleep(2000);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			}
		}
	}	
	/**
	 * One registration packet; SendRegThread starts a new one every 100 ms until login.
	 */
	class RegThread extends Thread   //注册服务器
	{
		String Hostip      = cfg.DEV_UDP_IPADDR;       //ip地址   
		int    port        = cfg.DEV_UDP_SEND_PORT;          //端口号   
		public void run()
		{
			
			DatagramPacket datapacket = null;
			InetAddress IP_Address = null;//目标设备的ip地址
			try
			{
				IP_Address = InetAddress.getByName(Hostip);  
			} 
			catch (UnknownHostException e) 
			{
				e.printStackTrace();
			}
				
			MSG msg = new MSG();
			// Registration uses type CMDTYPE_A0 with state MSG_SEND_00 and command CMD53, the only
			// packet here with that command.
			msg.setCmdType(MSGCMDTYPE.CMDTYPE_A0);
			msg.setState(MSGSTATE.MSG_SEND_00);
			msg.setCmd(MSGCMD.CMD53);
			msg.setId(StrTools.hexStringToBytes(master.getId(0)));
			msg.setMAC(cfg.MacAddr);				
			msg.setpsw(cfg.userpsw);
			msg.setappstatus(cfg.APPStatus);
			msg.setmasterstatus(cfg.MasterStatus[cfg.Masterindex]);			
			protocol.MessageEnCode(msg);
			byte[] sendData = msg.getSendData();		
			int Packet_Length = msg.getDataLen();	
			try
			{
				//实例化与指定Internet协议地址与端口号的DatagramPacket对象 
				datapacket = new DatagramPacket(sendData, Packet_Length, IP_Address, port);  
			}
			catch(Exception e)
			{
				e.printStackTrace(); 
			} 
			try 
			{
				cfg.UDP_Socket.send(datapacket);
			} 
			catch (IOException e)
			{
				e.printStackTrace();
			}			
						
			return;
		}
	}
	/**
	 * A second network-timeout watcher that counts cfg.TimeOut_cnt every 10 seconds while
	 * cfg.TimeOutrunfalg is true.
	 */
	class ServiceIsOk extends Thread 
	{		
		public void run()
		{
			// The NetWorkUnknow branch clears cfg.TimeOutrunfalg, so this loop ends on its next
			// check after the timeout is reported.
			while(cfg.TimeOutrunfalg)
			{
				 if(FrameWaterStop == true)
					 break;
				 try 
				 {
					sleep(10000);
				 } catch (InterruptedException e)
				 {
					e.printStackTrace();
				 }
				 // Shares the counter and the threshold with SendheartThread, so increments from
				 // both add toward the same limit of four.
				 if(cfg.TimeOut_cnt++ > 3)
				 {
					 Message msg = new Message();
					 msg.what = NetWorkUnknow;
					 handler.sendMessage(msg);
					 cfg.TimeOut_cnt = 0;
				 }
			}
		}
	}

	/**
	 * Builds one map per listDev entry and binds it to the grid. The entry's position is the slave
	 * index: name from GetSlave_name and state image from GetSlave_IsOnOff, where 1 is on, 2 is
	 * off and 0 is a third state. Other state values leave "status" unset.
	 */
	public void changeDevList()
	{
		List<Map<String, Object>> newItemList = new ArrayList<Map<String, Object>>();
				
		// An empty listDev gives an empty grid and posts no FlashListDisplay.
		if(listDev.size() == 0)
		{
			MySimpleAdapter adapter;
			adapter = new MySimpleAdapter(FrameWater.this, newItemList,
					R.layout.waterdevitem, new String[] { "name", "status" },
					new int[] { R.id.waterdevName, R.id.wateronview });
			grid.setAdapter(adapter);
		}
		else
		{
			// byte counter: past 127 entries the slave index would wrap negative.
			byte count = 0;
			for (DevicePar p : listDev)
			{
				Map<String, Object> item = new HashMap<String, Object>();
				item.put("bat", 0);
				item.put("name", p.GetSlave_name(count));
				
				// The "bat" key is stored but not in the from array, so it is not displayed.
				if(p.GetSlave_IsOnOff(count) == 1)
				{
					item.put("status", R.drawable.water_online_on);
				}
				else if(p.GetSlave_IsOnOff(count) == 2)
				{
					item.put("status", R.drawable.water_online);
				}
				else if(p.GetSlave_IsOnOff(count) == 0)
				{
					item.put("status", R.drawable.water_online_0);
				}
				count++;
				newItemList.add(item);
				// The adapter is rebuilt after each item, and the one set after the last item is
				// the one that holds every entry.
				MySimpleAdapter adapter;
				adapter = new MySimpleAdapter(FrameWater.this, newItemList,
						R.layout.waterdevitem, new String[] { "name", "status" },
						new int[] { R.id.waterdevName, R.id.wateronview });
				grid.setAdapter(adapter);
			}
		    // updatdata must wait for the new adapter's cells to exist, so it is queued rather
		    // than called here.
		    Message msg = new Message();  
		   	msg.what = FlashListDisplay;
		   	handler.sendMessage(msg);
		}
		
	}
	/**
	 * Walks the visible part of cfg.Dev_Num slaves and looks up each cell's PowerIconView: with
	 * First_pos 2 and visibleCount 3, positions 2, 3 and 4 map to children 0, 1 and 2.
	 */
	public void updatdata()
	{
		PowerIconView powerIcon = null;
		int count = 0;
		for (byte i = 0; i < cfg.Dev_Num; i++) 
		{
			try
			{
				// Positions above the screen are skipped without counting toward visibleCount.
				if((i - First_pos) < 0)
				{
					continue;
				}
				// count is raised before the test, so exactly visibleCount positions are handled.
				if(++count > visibleCount)
				{
					break;
				}
				powerIcon = (PowerIconView) grid.getChildAt(i - First_pos).findViewById(R.id.waterpower);
			}
			catch(NullPointerException e)
			{
				// A missing child or PowerIconView raises a NullPointerException; it is logged
				// with the position and the loop goes on.
				Log.e("updatawarr", "i========>"+i);
			}
		}
	}
	
}
