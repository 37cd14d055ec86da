/*
 * Drives the screen for one humidity device. It logs in to the server over UDP, then reads the
 * device's status and its hourly humidity history, and draws that history on a 24-point line
 * chart. The user can also toggle the lamp, change the device password, show a QR code and open
 * the settings screen. Each request runs on a short-lived worker thread that encodes an MSG
 * through the protocol object and sends it on the shared cfg.UDP_Socket, while retry timing lives
 * in Runnables that repost themselves on the main-thread handler. This class never receives
 * packets itself: it learns results from flags and values in cfg, which the Runnables and a 50 ms
 * polling thread turn into handler messages that update the views. Login must succeed first, and
 * then the heartbeat, the status read and the chart read start in that order.
 */
package nj.njiot;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;
import com.google.zxing.WriterException;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import nj.njiot.Dao.DevDao;
import nj.njiot.Dao.Master;
import nj.njiot.himichart.utils.AnimationUtils;
import nj.njiot.himichart.utils.ChartUtils;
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
 * Activity for the single device picked by the caller through the "devId", "pos" and "password"
 * extras; as the View.OnClickListener it also toggles the ivDate popup menu.
 */
public class Table4 extends Activity  implements View.OnClickListener {
	private TextView MasterTitle;
	private TextView warrinfo;
	private TextView		himiname;
	private LineChart mChart;
	private MyView mSinkingView;
	private	ImageView		lamptgb;
	private	ImageView		redeme;
	private	ImageView		delete;
	private	ImageView		timerbt;
	private EditText		inputtime;
	public	ProgressDialog mProgressDialog;
	private Button modefinebt;
	private TextView tempName;
	private boolean CancelGet=false;
	AlertDialog.Builder builder1;
	AlertDialog.Builder builder;
	EditText oldpsw;
	EditText	newpsw;
	EditText	confirmpsw;
	TextView			pswwaar;
	ImageView	ivDate;
	/**
	 * Labels of the popup menu; their order fixes the positions tested in onItemClick: 0 opens
	 * settings, 1 changes the password, 2 shows the QR code, 3 opens the instructions screen.
	 */
	private static final String[] dates = {"控制设置", "修改密码", "设备二维码", "操作说明"};
	EditText regpsw;
	TextView regpswwaar;
	// 自定义消息类型
	static final int Lampon_failed=0;
	static final int Lampon_succeed=1;
	static final int Lampoff_failed=2;
	static final int Lampoff_succeed=3;
	static final int Online=4;
	static final int Offline=5;

	static final int Offlamp=6;
	static final int Onlamp=7;
	static final int Login_failed=8;
	static final int Login_succeed=9;
	static final int Service_Lost =10;
	static final int Updatachart=11;
	static final int Readfail=12;
	static final int warr=13;
	static final int Readsuccese=14;
	static final int Updatalimitchart=15;
	static final int  ReadChartfail=16;
	static final int  setpswfaild=17;
	static final int  pswerr=18;
	static final int  setpswok=19;
	/**
	 * Fills each MSG's send buffer before it goes out; one instance is shared by all worker
	 * threads.
	 */
	IProtocol protocol=new Dataprotocol();
	/**
	 * Replaced in onCreate by the device looked up from the intent; slot 0 is the only one read
	 * for its id, nickname and stored password.
	 */
	Master	master=new Master();
	public	String Timestr;
	public boolean updataTimeFlag=false;
	public boolean MasterOnline=true;
	/**
	 * Last humidity value drawn on the gauge and chart; since it starts at 0, a first reading of 0
	 * does not cause a redraw, while any other value does.
	 */
	private int crt_himi = 0;
	/**
	 * Created on the main thread, so handleMessage and every Runnable posted here run on the UI
	 * thread and may touch views; worker threads reach the UI only by sending messages to it.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			//处理消息
			super.handleMessage(msg);
			switch(msg.what){
				// Shown after a password change is confirmed; the dialog asks for the password to
				// log in again.
				case setpswok:
					cfg.SetPswOK=false;
					builder1 = new AlertDialog.Builder(Table4.this);
					builder1.setTitle("修改密码成功,请重新登录");
					// 动态获取xml
					LayoutInflater inflater = LayoutInflater.from(Table4.this);
					View view = inflater.inflate(R.layout.inputpsw, null);
					builder1.setView(view);
					regpsw = (EditText) view.findViewById(R.id.regpsw);
					regpswwaar = (TextView) view.findViewById(R.id.regpswwaar);
					builder1.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							regpswwaar.setText("");
							String regpswtxt= regpsw.getText().toString();
							// Same 5 to 32 character rule as the change-password form; a
							// 4-character entry only shows the length warning and keeps the dialog
							// open.
							if (regpswtxt.length() >= 5 && regpswtxt.length() <= 32) {
								// The entered text becomes both the login password that RegThread
								// sends and cfg.newPassword, which Login_succeed later saves into
								// master and the database. The login flags are cleared so
								// SendRegThread keeps retrying until cfg.isLogin or cfg.pswerror
								// is set.
								cfg.newPassword=regpswtxt;
								cfg.userpsw = cfg.newPassword.getBytes();
								cfg.SetpswtimeOut=0;
								cfg.SetPswOK=false;
								cfg.pswerror=false;
								cfg.isLogin=false;
								handler.post(SendRegThread);
								regpswwaar.setText("正在登录...");
								regpswwaar.setTextColor(getResources().getColor(R.color.chartreuse));
								// Putting mShowing back to true lets the dismiss that follows the
								// button click close the dialog normally.
								try {
									Field field = dialog.getClass()
											.getSuperclass().getDeclaredField(
													"mShowing");
									field.setAccessible(true);
									// 将mShowing变量设为true，使对话框可以正常关闭
									field.set(dialog, true);
								} catch (Exception e) {
									e.printStackTrace();
								}
							} else {
								regpswwaar.setText("新密码长度错误");
								// With mShowing false, the dismiss that runs after the click has
								// nothing to close, so the dialog stays up showing the warning.
								try {
									Field field = dialog.getClass()
											.getSuperclass().getDeclaredField(
													"mShowing");
									field.setAccessible(true);
									// 将mShowing变量设为false，表示对话框已关闭
									field.set(dialog, false);
								} catch (Exception e) {
									Log.e(e.getMessage(),null);
									e.printStackTrace();
								}
							}
						}
					});
					builder1.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Cancelling the re-login leaves the screen entirely.
							finish();
							handler.removeCallbacks(SendPasswordThread);
							try {
								Field field = dialog.getClass().getSuperclass()
										.getDeclaredField("mShowing");
								field.setAccessible(true);
								// 将mShowing变量设为true，使对话框可以正常关闭
								field.set(dialog, true);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
					AlertDialog dialog = builder1.create();
					dialog.setCanceledOnTouchOutside(false);
					dialog.show();
					Window win = dialog.getWindow();
					win.setWindowAnimations(R.style.dialog);
					break;

				// Sent by SendRegThread when cfg.pswerror is set; this dialog behaves like the one
				// above and retries login with whatever password is entered.
				case pswerr :
					builder1 = new AlertDialog.Builder(Table4.this);
					builder1.setTitle("密码错误");
					// 动态获取xml
					LayoutInflater inflater1 = LayoutInflater.from(Table4.this);
					View view1 = inflater1.inflate(R.layout.inputpsw, null);
					builder1.setView(view1);
					regpsw = (EditText) view1.findViewById(R.id.regpsw);
					regpswwaar = (TextView) view1.findViewById(R.id.regpswwaar);
					builder1.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							regpswwaar.setText("");
							String regpswtxt= regpsw.getText().toString();
							if (regpswtxt.length() >= 5 && regpswtxt.length() <= 32) {
								cfg.newPassword=regpswtxt;
								cfg.userpsw = cfg.newPassword.getBytes();
								cfg.SetpswtimeOut=0;
								cfg.SetPswOK=false;
								cfg.pswerror=false;
								cfg.isLogin=false;
								handler.post(SendRegThread);
								regpswwaar.setText("正在登录...");
								regpswwaar.setTextColor(getResources().getColor(R.color.chartreuse));
								try {
									Field field = dialog.getClass()
											.getSuperclass().getDeclaredField(
													"mShowing");
									field.setAccessible(true);
									// 将mShowing变量设为true，使对话框可以正常关闭
									field.set(dialog, true);
								} catch (Exception e) {
									e.printStackTrace();
								}
							} else {
								regpswwaar.setText("新密码长度错误");
								try {
									Field field = dialog.getClass()
											.getSuperclass().getDeclaredField(
													"mShowing");
									field.setAccessible(true);
									// 将mShowing变量设为false，表示对话框已关闭
									field.set(dialog, false);
								} catch (Exception e) {
									Log.e(e.getMessage(),null);
									e.printStackTrace();
								}
							}
						}
					});
					builder1.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							finish();
							handler.removeCallbacks(SendPasswordThread);
							try {
								Field field = dialog.getClass().getSuperclass()
										.getDeclaredField("mShowing");
								field.setAccessible(true);
								// 将mShowing变量设为true，使对话框可以正常关闭
								field.set(dialog, true);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
					AlertDialog dialog1 = builder1.create();
					dialog1.setCanceledOnTouchOutside(false);
					dialog1.show();
					Window win1 = dialog1.getWindow();
					win1.setWindowAnimations(R.style.dialog);
					break;

				case setpswfaild:
					// The password change ran out of retries. cfg.newPassword is set back to the
					// stored password, so a later Login_succeed saves that rather than the
					// rejected one. pswwaar exists here because SendPasswordThread is posted only
					// from the change-password dialog, which creates it.
					cfg.newPassword = master.getPass(0);
					pswwaar.setText("修改密码失败");
					break;

				case ReadChartfail:
					Toast.makeText(Table4.this,"曲线读取失败",Toast.LENGTH_SHORT).show();
					break;

				case Offlamp:
					// Both lamp cases mirror cfg.lamp_state on the switch icon; UpdataUiThread
					// sends one of them every 50 ms, so the icon follows lamp_state within one
					// poll.
					if(cfg.lamp_state==0){
						lamptgb.setImageResource(R.drawable.off);
					}else{
						lamptgb.setImageResource(R.drawable.on);
					}
					break;

				case Onlamp:
					if(cfg.lamp_state==0){
						lamptgb.setImageResource(R.drawable.off);
					}else{
						lamptgb.setImageResource(R.drawable.on);
					}
					break;

				case Online:
					MasterTitle.setTextColor(Color.rgb(0xFF,0xFF,0xFF));
					MasterOnline=true;
					// Online arrives every 50 ms, so the gauge and chart are refreshed only when
					// cfg.Himiduty differs from crt_himi. The chart is rebuilt only after the
					// history has been read, because getData reads cfg.HidPicPos.
					if (crt_himi != cfg.Himiduty) {
						crt_himi = cfg.Himiduty;
						// mSinkingView receives the humidity value multiplied by 3.
						mSinkingView.change(cfg.Himiduty * 3);
						mSinkingView.moveWaterLine();
						if (cfg.ReadChartsucce) {
							ChartUtils.notifyDataSetChanged(mChart, getData(),  ChartUtils.dayValue);
						}
					}

					break;

				case Offline:
					MasterOnline=false;
					MasterTitle.setTextColor(Color.parseColor("#ff0000"));
					break;

				case Service_Lost:
					// Sent by SendheartThread once cfg.TimeOut_cnt has exceeded 3; the login state
					// is cleared and the heartbeat stopped before the user chooses to log in again
					// or leave.
					cfg.isLogin=false;
					cfg.TimeOutrunfalg = false;
				    cfg.Getstatus=false;
					MasterTitle.setTextColor(Color.parseColor("#ff0000"));
					handler.removeCallbacks(SendheartThread);
					AlertDialog.Builder builder = new AlertDialog.Builder(
							Table4.this);
					builder.setTitle("服务器连接中断");
					builder.setMessage("确认重新登录服务器吗?");
					builder.setPositiveButton("重新登录",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
													int which) {
									cfg.isLogin=false;
									// Posting SendRegThread restarts the whole chain: login, then
									// heartbeat and status read.
									handler.post(SendRegThread);
								}
							});
					builder.setNegativeButton("取消登录",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialog,
										int which) {
									handler.removeCallbacks(SendPasswordThread);
									handler.removeCallbacks(SendRegThread);
									handler.removeCallbacks(SendheartThread);
									finish();
								}
							});
					builder.show();
					break;

				case Login_failed:

					break;

				case Login_succeed:
					Toast.makeText(Table4.this,master.getNickName(0) + "登录成功",Toast.LENGTH_SHORT).show();
					// cfg.TimeOutrunfalg is set and cfg.TimeOut_cnt reset so heartbeat timeout
					// counting starts from zero.
					cfg.TimeOutrunfalg = true;
					cfg.TimeOut_cnt = 0;
					// After a login with a newly entered password, that password is written into
					// master slot 0 and saved with DevDao, so later logins use it.
					if (cfg.newPassword != null) {
						Log.e("ContentValues","cfg.newPassword");
						master.setPass(cfg.newPassword, 0);
						DevDao dev = new DevDao(getBaseContext());
						dev.saveDev(master, 0);
					}
					handler.post(SendheartThread);
					// Marking the status as unread makes SendReadSystemStatus keep sending
					// requests until the flag is cleared; on success it posts SendReadChart.
					cfg.Readdatafail = true;
					handler.post(SendReadSystemStatus);
					break;

				case Updatachart:
						// Rebuilds the 24 chart points from cfg.HidPicPos and the current
						// humidity.
						ChartUtils.notifyDataSetChanged(mChart, getData(),  ChartUtils.dayValue);
					break;

				case warr:
					// Shows or hides the warning label from cfg.himiWarring; tapping the label
					// hides it, but if cfg.himiWarring is still 1 the next 50 ms poll shows it
					// again.
					if(cfg.himiWarring==1){
						warrinfo.setVisibility(View.VISIBLE);
					}else{
						warrinfo.setVisibility(View.GONE);
					}
					break;

				case Readsuccese:
					// The status is known: the progress dialog, if one was opened for a re-read,
					// is closed and the settings screen opened.
					if (mProgressDialog != null) mProgressDialog.dismiss();
					SettingMian();
					break;

				case Updatalimitchart:
					// Redraws the chart's limit lines through ChartUtils; sent on resume, and by
					// ControlThread when it sees cfg.SysSetAck with cfg.APP at 0xA2.
					ChartUtils.updatalimit(mChart);
					break;

				case Readfail:
					// Sent when SendReadSystemStatus gives up or when the user cancels the
					// progress dialog.
					if (mProgressDialog != null) mProgressDialog.dismiss();
					Toast.makeText(Table4.this,"读取设置状态失败",Toast.LENGTH_SHORT).show();
					break;

				default:break;
			}
		}
	};
	/**
	 * Binds the views, resets the shared cfg state for the chosen device and wires the lamp
	 * switch; the network chain itself starts in onResume. The "password" extra must be present,
	 * because its bytes are taken directly.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);	//去除标题栏
		setContentView(R.layout.table4layout);
		MasterTitle=(TextView)findViewById(R.id.master_title);
		warrinfo=(TextView)findViewById(R.id.warrinfo);
		mSinkingView = (MyView) findViewById(R.id.mv);
		mSinkingView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		ivDate = (ImageView) findViewById(R.id.iv_date);
		ivDate.setOnClickListener(this);
		ActionBar actionBar = getActionBar();
		if (null != actionBar) {
			actionBar.hide(); // 隐藏程序标题栏
		}
		// Stop must be false before any polling or control thread starts, since their loops end
		// when it is true.
		Stop=false;
		cfg.himi_dev=true;
		Intent intent= getIntent();
		String devid=intent.getStringExtra("devId");
		// cfg.Masterindex picks this device's entry in cfg.MasterStatus, which most outgoing
		// packets and the online check read.
		cfg.Masterindex=intent.getIntExtra("pos",0);
		Log.d("位置第", intent.getIntExtra("pos",0)+"个");
		cfg.hididataRecOk=false;
		cfg.ischange=false;
		master=cfg.getDevById(devid,  intent.getIntExtra("pos",0));
		cfg.userpsw=intent.getStringExtra("password").getBytes();
		cfg.newPassword=intent.getStringExtra("password");
		Log.e("ContentValues","cfg.newPassword");
		MasterTitle.setText(master.getNickName(0));
		cfg.Getstatus = false;
		// cfg.userId holds the device id decoded from its hex string form.
		cfg.userId = StrTools.hexStringToBytes(devid);
		cfg.isLogin = false;
		// Humidity, warning and lamp state start cleared, so the screen shows zero, no warning and
		// lamp off until data arrives.
		cfg.Himiduty=0;
		cfg.himiWarring=0;
		cfg.lamp_state=0;
		lamptgb=(ImageView)findViewById(R.id.lampSwitch);
		initChartView();
		if(cfg.lamp_state==0){
			lamptgb.setImageResource(R.drawable.off);
		}else{
			lamptgb.setImageResource(R.drawable.on);
		}
		warrinfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Toast.makeText(Table4.this,"湿度无变化，请检查抽水系统",Toast.LENGTH_SHORT).show();
				warrinfo.setVisibility(View.GONE);
			}
		});

		// Flips cfg.lamp_state at once and shows the new icon, then ControlThread sends the
		// command until cfg.lampSetAck is set or five attempts are used. cfg.APP 0xA4 is the value
		// ControlThread pairs with lampSetAck to stop, and clearing lampSetAck first keeps an
		// earlier acknowledgement from ending the new loop before it sends.
		lamptgb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cfg.lampSetAck=false;
				if(cfg.lamp_state==0) {
					cfg.ischange = false;
					cfg.APP = 0xA4;
					cfg.lamp_state=1;
					if(cfg.lamp_state==0){
						lamptgb.setImageResource(R.drawable.off);
					}else{
						lamptgb.setImageResource(R.drawable.on);
					}
					cfg.ControlIng = true;
					new ControlThread().start();
				}else{
					cfg.lamp_state=0;
					cfg.ischange = false;
					cfg.APP = 0xA4;
					if(cfg.lamp_state==0){
						lamptgb.setImageResource(R.drawable.off);
					}else{
						lamptgb.setImageResource(R.drawable.on);
					}
					cfg.ControlIng = true;
					new ControlThread().start();
				}
			}
		});
	}
	/**
	 * Back stops every retry Runnable, sends a brokeThread packet on a worker thread and finishes.
	 * The method returns false for every key, so no key event is reported as consumed.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			handler.removeCallbacks(SendPasswordThread);
			handler.removeCallbacks(SendRegThread);
			handler.removeCallbacks(SendheartThread);
			new brokeThread().start();
			finish();
		}
		return  false;
	}
	/**
	 * Each resume forces a fresh login. Pending Runnables are removed first so no second retry
	 * loop runs beside the new one, and then SendRegThread is posted. A new UpdataUiThread is made
	 * only when none is alive, since its loop ends once Stop or cfg.DNSiSEER is set.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		Log.e("湿度界面", "onResume");
		Stop = false;
		handler.removeCallbacks(SendRegThread);
		handler.removeCallbacks(SendheartThread);
		handler.removeCallbacks(SendReadChart);
		handler.removeCallbacks(SendReadSystemStatus);
		cfg.isLogin = false;
		handler.post(SendRegThread);
		if (updataUiThread == null || !updataUiThread.isAlive()) {
			updataUiThread = new UpdataUiThread();
			updataUiThread.start();
		}
		Message msg = new Message();
		msg.what = Updatalimitchart;
		handler.sendMessage(msg);
	}
	/**
	 * Setting Stop ends the loops of UpdataUiThread and ControlThread, and removing the Runnables
	 * stops all further retries and sends.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Stop=true;
		Log.e("湿度界面", "onPause");
		handler.removeCallbacks(SendRegThread);
		handler.removeCallbacks(SendheartThread);
		handler.removeCallbacks(SendReadChart);
		handler.removeCallbacks(SendReadSystemStatus);
		handler.removeCallbacks(SendPasswordThread);
		handler.removeCallbacks(SendRegThread);
		handler.removeCallbacks(SendheartThread);
	}
	/**
	 * The ivDate and tv_date ids toggle the popup menu: when it is closed it opens with the item
	 * list and the handler below; otherwise the arrow animation is reversed and the popup closed.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_date:
			case R.id.tv_date:
				if (!ShowUtils.isPopupWindowShowing()) {
					AnimationUtils.startModeSelectAnimation(ivDate, true);
					ShowUtils.showPopupWindow(Table4.this, ivDate, 130, 200, dateList,
							new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
									ShowUtils.updatePopupWindow(position);
									AnimationUtils.startModeSelectAnimation(ivDate, false);
									ShowUtils.popupWindowDismiss();
									// If the status has already been read (cfg.Readdatafail
									// false), the settings screen opens at once. Otherwise a
									// re-read starts with Rereadstatus set, so
									// SendReadSystemStatus sends Readsuccese when it succeeds, and
									// a progress dialog waits for that.
									if (position == 0) {
										if (!cfg.Readdatafail) {
											Rereadstatus = false;
											Message msg = new Message();
											msg.what = Readsuccese;
											handler.sendMessage(msg);
										} else {
											Rereadstatus = true;
											cfg.Readdatafail = true;
											handler.post(SendReadSystemStatus);
											mProgressDialog = new ProgressDialog(Table4.this);
											mProgressDialog.setMessage("加载数据中...");
											mProgressDialog.setCanceledOnTouchOutside(false);
											mProgressDialog.setButton(
													ProgressDialog.BUTTON_POSITIVE,
													"取消...",
													new DialogInterface.OnClickListener() {
														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {
															// Cancelling reports Readfail, which shows the
															// failure toast.
															CancelGet = true;
															mProgressDialog
																	.dismiss();
															Message msg = new Message();
															msg.what = Readfail;
															handler.sendMessage(msg);
														}
													});
											mProgressDialog.show();
											mProgressDialog.getButton(
													DialogInterface.BUTTON_POSITIVE).setEnabled(true);
										}
									} else if (position == 2) {
										AlertDialog.Builder builder = new AlertDialog.Builder(
												Table4.this);
										builder.setTitle("");
										// 动态获取xml
										LayoutInflater inflater = LayoutInflater.from(Table4.this);
										View view1 = inflater.inflate(R.layout.imagexycode, null);
										builder.setView(view1);
										ImageView xycode = (ImageView) view1.findViewById(R.id.iv_qr_image);
										try {
											// The QR code encodes master's old id, with 450 passed
											// as the size; with a null or blank id the image view
											// stays empty.
											String oldId = master.getoldId(0);
											if (oldId != null && oldId.trim().length() > 0) {
												Bitmap qrCodeBitmap = EncodingHandler.createQRCode(oldId, 450);
												xycode.setImageBitmap(qrCodeBitmap);
											}
										} catch (WriterException e) {
											e.printStackTrace();
										}
										builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {

											}
										});
										AlertDialog dialog = builder.create();
										dialog.setCanceledOnTouchOutside(false);
										dialog.show();
										Window win = dialog.getWindow();
										win.setWindowAnimations(R.style.dialog);
									} else if (position == 1) {
										// Password changes are refused until cfg.isLogin is set.
										if (!cfg.isLogin) {
											Toast.makeText(Table4.this,"设备未登录",Toast.LENGTH_LONG).show();
											return;
										}
										builder = new AlertDialog.Builder(
												Table4.this);
										builder.setTitle("");
										// 动态获取xml
										LayoutInflater inflater = LayoutInflater.from(Table4.this);
										View view1 = inflater.inflate(R.layout.setpsw, null);
										builder.setView(view1);
										oldpsw = (EditText) view1.findViewById(R.id.oldpsw);
										newpsw = (EditText) view1.findViewById(R.id.newpsw);
										confirmpsw = (EditText) view1.findViewById(R.id.confirmpsw);
										pswwaar = (TextView) view1.findViewById(R.id.pswwaar);
										builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
												pswwaar.setText("");
												String oldpswtxt = oldpsw.getText().toString();
												String newpswtxt = newpsw.getText().toString();
												String conpswtxt = confirmpsw.getText().toString();
												// Checks run in order: old length 5 to 32, new
												// length 5 to 32, new equal to the confirmation, old
												// equal to the stored master password. The first
												// failed check sets its message and keeps the dialog
												// open; for example old "abcde", new "123456" and
												// confirm "123457" stop at the third check.
												if (oldpswtxt.length() >= 5 && oldpswtxt.length() <= 32) {
													if (newpswtxt.length() >= 5 && newpswtxt.length() <= 32) {
														if (newpswtxt.equals(conpswtxt)) {
															if (oldpswtxt.equals(master.getPass(0))) {
																// PasswordThread sends cfg.newPassword; the stored
																// master password changes only when a later login
																// succeeds.
																cfg.newPassword = newpswtxt;
																cfg.SetpswtimeOut = 0;
																cfg.SetPswOK = false;
																handler.post(SendPasswordThread);
																pswwaar.setText("正在修改密码...");
																pswwaar.setTextColor(getResources().getColor(R.color.chartreuse));
																try {
																	Field field = dialog.getClass()
																			.getSuperclass().getDeclaredField(
																					"mShowing");
																	field.setAccessible(true);
																	// 将mShowing变量设为true，使对话框可以正常关闭
																	field.set(dialog, true);
																} catch (Exception e) {
																	e.printStackTrace();
																}
															} else {
																pswwaar.setText("原密码错误");
																try {
																	Field field = dialog.getClass()
																			.getSuperclass().getDeclaredField(
																					"mShowing");
																	field.setAccessible(true);
																	// 将mShowing变量设为false，表示对话框已关闭
																	field.set(dialog, false);
																} catch (Exception e) {
																	Log.e(e.getMessage(),null);
																	e.printStackTrace();
																}
															}
														} else {
															pswwaar.setText("两次输入的密码不一样");
															try {
																Field field = dialog.getClass()
																		.getSuperclass().getDeclaredField(
																				"mShowing");
																field.setAccessible(true);
																// 将mShowing变量设为false，表示对话框已关闭
																field.set(dialog, false);
															} catch (Exception e) {
																Log.e(e.getMessage(),null);
																e.printStackTrace();
															}
														}
													} else {
														pswwaar.setText("新密码长度错误");
														try {
															Field field = dialog.getClass()
																	.getSuperclass().getDeclaredField(
																			"mShowing");
															field.setAccessible(true);
															// 将mShowing变量设为false，表示对话框已关闭
															field.set(dialog, false);
														} catch (Exception e) {
															Log.e(e.getMessage(),null);
															e.printStackTrace();
														}
													}
												} else {
													pswwaar.setText("原始密码长度错误");
													try {
														Field field = dialog.getClass()
																.getSuperclass().getDeclaredField(
																		"mShowing");
														field.setAccessible(true);
														// 将mShowing变量设为false，表示对话框已关闭
														field.set(dialog, false);
													} catch (Exception e) {
														Log.e(e.getMessage(),null);
														e.printStackTrace();
													}
												}
											}
										});
										builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
												handler.removeCallbacks(SendPasswordThread);
												try {
													Field field = dialog.getClass().getSuperclass()
															.getDeclaredField("mShowing");
													field.setAccessible(true);
													// 将mShowing变量设为true，使对话框可以正常关闭
													field.set(dialog, true);
												} catch (Exception e) {
													e.printStackTrace();
												}
											}
										});
										AlertDialog dialog = builder.create();
										dialog.setCanceledOnTouchOutside(false);
										dialog.show();
										Window win = dialog.getWindow();
										win.setWindowAnimations(R.style.dialog);
									} else if (position == 3) {
										startActivity(new Intent(Table4.this, gettableimg.class));
									}
								}
							});
				} else {
					AnimationUtils.startModeSelectAnimation(ivDate, false);
					ShowUtils.popupWindowDismiss();
				}

				if (dateList.get(0).equals(android.R.attr.data)) {
					ShowUtils.updatePopupWindow(0);
				} else if (dateList.get(1).equals(android.R.attr.data)) {
					ShowUtils.updatePopupWindow(1);
				}
				break;
		}
	}


	/**
	 * Fixed-size list backed by dates, used as the popup items.
	 */
	private List<String> dateList = Arrays.asList(dates);

	/**
	 * Read by the UpdataUiThread and ControlThread loops; set in onDestroy and cleared in onCreate
	 * and onResume.
	 */
	private boolean Stop=false;
	private UpdataUiThread updataUiThread;
	/**
	 * True while a status read started from the settings menu item is running; it tells
	 * SendReadSystemStatus to send Readsuccese when it succeeds.
	 */
	boolean Rereadstatus=false;
	/**
	 * Checks once a second for the status reply; each run with cfg.Readdatafail still true sends
	 * one ReadSystemStatus packet and reposts itself. The counter lives in the Runnable and
	 * survives between runs. It reaches 10 on the tenth run, so nine requests go out over about
	 * nine seconds before Readfail is sent.
	 */
	Runnable SendReadSystemStatus = new Runnable() {
		int SendReadSystemStatuscnt = 0;

		@Override
		public void run() {
			SendReadSystemStatuscnt += 1;
			if (!cfg.Readdatafail) {
				SendReadSystemStatuscnt = 0;
				if (Rereadstatus) {
					Rereadstatus = false;
					Message msg = new Message();
					msg.what = Readsuccese;
					handler.sendMessage(msg);
				}
				// Removes any repost still queued, so the loop ends here.
				handler.removeCallbacks(SendReadSystemStatus);
				Log.i("ContentValues", "系统状态获取成功");
				// Rereadstatus was cleared just above, so this branch always runs: a successful
				// status read is always followed by a chart read.
				if (!Rereadstatus) {
					cfg.ReadChartsucce = false;
					handler.post(SendReadChart);
				}
			} else {
				if (SendReadSystemStatuscnt >=10) {
					SendReadSystemStatuscnt = 0;
					Message msg = new Message();
					msg.what = Readfail;
					handler.sendMessage(msg);
					handler.removeCallbacks(SendReadSystemStatus);
					return;
				}
				new ReadSystemStatus().start();
				// The packet goes out on a new thread because Android forbids network use on the
				// main thread; the handler only schedules the next check.
				handler.postDelayed(SendReadSystemStatus, 1000);
			}
		}
	};
	/**
	 * Same pattern for the history: once cfg.ReadChartsucce is set the chart is redrawn, otherwise
	 * a ReadChart packet is sent each second. The test is > 10, so ten requests go out, and the
	 * eleventh run reports ReadChartfail and resets cfg.TimeOut_cnt.
	 */
	Runnable SendReadChart= new Runnable() {
		int SendReadChartcnt = 0;
		@Override
		public void run() {
			SendReadChartcnt += 1;
			if (cfg.ReadChartsucce) {
				SendReadChartcnt = 0;
				Message msg = new Message();
				msg.what = Updatachart;
				handler.sendMessage(msg);
				handler.removeCallbacks(SendReadChart);
			} else {
				if (SendReadChartcnt > 10) {
					SendReadChartcnt = 0;
					Message msg = new Message();
					msg.what = ReadChartfail;
					handler.sendMessage(msg);
					handler.removeCallbacks(SendReadChart);
					cfg.TimeOut_cnt = 0;
					return;
				}
				new ReadChart().start();
				handler.postDelayed(SendReadChart, 1000);
			}
		}
	};
	/**
	 * Login retry loop, checked every 100 ms. A DNS error ends it with a toast, cfg.isLogin sends
	 * Login_succeed, cfg.pswerror sends pswerr, and otherwise another RegThread packet is sent.
	 */
	Runnable SendRegThread = new Runnable() {
		int RegServerCount = 0;
		@Override
		public void run() {
			if (cfg.DNSiSEER) {
				Toast.makeText(Table4.this,"网络错误,DNS解析失败",Toast.LENGTH_SHORT).show();
				handler.removeCallbacks(SendRegThread);
				return;
			}
			if (cfg.isLogin) {
				RegServerCount = 0;
				Message msg = new Message();
				msg.what =  Login_succeed;
				handler.sendMessage(msg);
				handler.removeCallbacks(SendRegThread);
			} else if(cfg.pswerror) {
				RegServerCount = 0;
				Message msg = new Message();
				msg.what = pswerr;
				handler.sendMessage(msg);
				handler.removeCallbacks(SendRegThread);
			}else{
				new RegThread().start();
				// The repost is queued before the count check so the removeCallbacks below can
				// cancel it. RegServerCount is compared before it is incremented, so runs with
				// counts 0 to 5 go on; the seventh unanswered run still sends, then ends the loop
				// silently after seven packets.
				handler.postDelayed(SendRegThread, 100);
				if (RegServerCount++ > 5) {
					RegServerCount = 0;
					handler.removeCallbacks(SendRegThread);
				}
				Log.e("ContentValues", "注册服务器次数" + RegServerCount);
			}
		}
	};
	/**
	 * Resends the password change every 10 s. cfg.SetpswtimeOut is compared before it is
	 * incremented, so runs at 0 to 3 send four PasswordThread packets and the fifth run sends
	 * setpswfaild. UpdataUiThread ends the loop early when cfg.SetPswOK appears.
	 */
	Runnable SendPasswordThread = new Runnable() {
		@Override
		public void run() {
			if (cfg.SetpswtimeOut++ > 3) {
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
	};
	/**
	 * Heartbeat every 10 s. cfg.TimeOut_cnt counts heartbeats since it was last reset to 0, and
	 * once it exceeds 3 Service_Lost is sent. There is no return after that, so this run still
	 * sends and reposts; the Service_Lost handler's removeCallbacks then clears that repost.
	 */
	Runnable SendheartThread= new Runnable() {
		@Override
		public void run() {
			if (cfg.TimeOut_cnt++ > 3) {
				Message msg = new Message();
				msg.what = Service_Lost;
				handler.sendMessage(msg);
				cfg.TimeOut_cnt = 0;
				handler.removeCallbacks(SendheartThread);
			}
			new heartThread().start();
			handler.postDelayed(SendheartThread, 10000);
		}
	};
	/**
	 * Opens the menudisplay settings screen on top of this one.
	 */
	public void SettingMian(){
		startActivity(new Intent(this, menudisplay.class));
	}
	/**
	 * Keepalive packet that sets only type, state, command and device id; it carries no MAC,
	 * password or status fields. Host and port are copied from cfg when the thread object is
	 * created.
	 */
	class heartThread extends Thread {
		String Hostip = cfg.DEV_UDP_IPADDR;
		int port = cfg.DEV_UDP_SEND_PORT;

		public void run() {
			DatagramPacket sendpacket = null;
			InetAddress address = null;
			try {
				address = InetAddress.getByName(Hostip);
			} catch (UnknownHostException e) {
				e.printStackTrace();
			}
			MSG msg = new MSG();
			//软件type
			msg.setCmdType(MSGCMDTYPE.CMDTYPE_A0);
			msg.setState(MSGSTATE.MSG_SEND_01);
			msg.setCmd(MSGCMD.CMD00);
			msg.setId(StrTools.hexStringToBytes(master.getId(0)));
			protocol.MessageEnCode(msg);
			byte[] data = msg.getSendData();
			int dataLen = msg.getDataLen();
			try {
				sendpacket = new DatagramPacket(data, dataLen, address, port);
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				cfg.UDP_Socket.send(sendpacket);
			} catch (IOException e) {

				e.printStackTrace();
			}

		}
	}
	/**
	 * Carries the new password from cfg.newPassword along with the MAC, app status and this
	 * device's online status; a NullPointerException from the send is caught and printed like an
	 * IOException.
	 */
	class PasswordThread extends Thread {
		String Hostip = cfg.DEV_UDP_IPADDR;
		int port = cfg.DEV_UDP_SEND_PORT;
		int local_port = cfg.DEV_UDP_PORT;
		int Packet_Length;
		int reSendTime=1;

		public void run() {
			DatagramPacket sendpacket = null;
			InetAddress address = null;
			try {
				address = InetAddress.getByName(Hostip);
			} catch (UnknownHostException e) {
				e.printStackTrace();
			}
			MSG msg = new MSG();
			//软件type
			msg.setCmdType(MSGCMDTYPE.CMDTYPE_AF);
			msg.setState(MSGSTATE.MSG_SEND_02);
			msg.setCmd(MSGCMD.CMD52);
			msg.setId(StrTools.hexStringToBytes(master.getId(0)));
			msg.setMAC(cfg.MacAddr);
			msg.setpsw(cfg.newPassword.getBytes());
			msg.setappstatus(cfg.APPStatus);
			msg.setmasterstatus(cfg.MasterStatus[cfg.Masterindex]);
			protocol.MessageEnCode(msg);
			byte [] data = msg.getSendData();
			int dataLen = msg.getDataLen();
			try {
				sendpacket = new DatagramPacket(data, dataLen, address, port);
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				cfg.UDP_Socket.send(sendpacket);
			} catch (IOException e) {
				e.printStackTrace();
			}catch (NullPointerException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Login packet: the same fields as PasswordThread, but with the current login password
	 * cfg.userpsw and a different type, state and command.
	 */
	class RegThread extends Thread {
		// 定义网络部分信息
		String Hostip = cfg.DEV_UDP_IPADDR;
		int port = cfg.DEV_UDP_SEND_PORT;


		public void run() {
			DatagramPacket sendpacket = null;
			InetAddress address = null;
			try {
				address = InetAddress.getByName(Hostip);
			} catch (UnknownHostException e) {
				e.printStackTrace();
			}
			MSG msg = new MSG();
			//软件type
			msg.setCmdType(MSGCMDTYPE.CMDTYPE_A0);
			msg.setState(MSGSTATE.MSG_SEND_00);
			msg.setCmd(MSGCMD.CMD53);
			msg.setId(StrTools.hexStringToBytes(master.getId(0)));
			msg.setMAC(cfg.MacAddr);
			msg.setpsw(cfg.userpsw);
			msg.setappstatus(cfg.APPStatus);
			msg.setmasterstatus(cfg.MasterStatus[cfg.Masterindex]);
			protocol.MessageEnCode(msg);
			byte [] data = msg.getSendData();
			int dataLen = msg.getDataLen();
			try {
				sendpacket = new DatagramPacket(data, dataLen, address, port);
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				cfg.UDP_Socket.send(sendpacket);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Polls shared cfg state every 50 ms until Stop or cfg.DNSiSEER is set, and turns it into
	 * handler messages. The warning, lamp and online messages are sent on every cycle, so the
	 * views follow cfg within one poll.
	 */
	class UpdataUiThread extends Thread{
		public UpdataUiThread() {

		}
		public void run() {
			while ((cfg.DNSiSEER != true)&&(!Stop)) {
				try {
					sleep(50);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				// Clearing cfg.SetPswOK before sending keeps the success dialog from opening once
				// per poll; the password retry loop is stopped at the same time.
				if(cfg.SetPswOK) {
					cfg.SetPswOK = false;
					Message msg = new Message();
					msg.what = setpswok;
					handler.sendMessage(msg);
					cfg.SetpswtimeOut = 0;
					handler.removeCallbacks(SendPasswordThread);
				}
				if (cfg.himiWarring==1) {
					Message msg = new Message();
					msg.what = warr;
					handler.sendMessage(msg);
				}else{
					Message msg = new Message();
					msg.what = warr;
					handler.sendMessage(msg);
				}
				if (cfg.lamp_state==1) {
					Message msg = new Message();
					msg.what = Onlamp;
					handler.sendMessage(msg);
				}else{
					Message msg = new Message();
					msg.what = Offlamp;
					handler.sendMessage(msg);
				}
				// A value of 1 at this device's index is shown as online with a white title; any
				// other value turns the title red.
				if (cfg.MasterStatus[cfg.Masterindex] == 1) {
					Message msg = new Message();
					msg.what = Online;
					handler.sendMessage(msg);
				}else{
					Message msg = new Message();
					msg.what = Offline;
					handler.sendMessage(msg);
				}
			}
		}
	}

	/**
	 * Builds the 24 chart points, oldest first. Points for hours after the current one come from
	 * yesterday's part of cfg.HidPicPos, points up to the previous hour come from today, and the
	 * last point is the live cfg.Himiduty. At 09:xx, curhour is 10 and enddatastart is 14, so
	 * points 0 to 13 take HidPicPos[10..23], points 14 to 22 take HidPicPos[0..8], and point 23 is
	 * the current humidity; the array index always equals the hour in the matching x label.
	 */
	private List<Entry> getData() {

		List<Entry> values1 = new ArrayList<>();
		int startid=0;
		int enddatastart=0;
		int curhour=0;
		Calendar cal =Calendar.getInstance();
		// At hour 23 enddatastart is 0 and the first loop is skipped; at hour 0 it is 23 and only
		// point 23 comes from the second loop. HidPicPos must hold at least 24 values, since i +
		// curhour reaches 23.
		curhour=cal.get(Calendar.HOUR_OF_DAY)+1;
		enddatastart=23-cal.get(Calendar.HOUR_OF_DAY);
		// 前一天的数据在前，当天的数据在后，最后一个点为当前湿度
		for(int i=0;i< enddatastart;i++){
			values1.add(new Entry(i, cfg.HidPicPos[i+curhour]));
		}
		for(int i=enddatastart;i<24;i++){
			if(i==23){
				values1.add(new Entry(i, cfg.Himiduty));
			}else {
				values1.add(new Entry(i, cfg.HidPicPos[startid]));
				startid++;
			}
		}
		return  values1;
	}
	/**
	 * Sets the same packet fields as ReadSystemStatus; only the cfg.APP value written before it
	 * (0xA6 here) differs.
	 */
	class ReadChart extends Thread {
		String Hostip = cfg.DEV_UDP_IPADDR;
		int port = cfg.DEV_UDP_SEND_PORT;
		int reSendTime = 1;
		public void run() {
			DatagramPacket sendpacket = null;
			InetAddress address = null;
			try {
				address = InetAddress.getByName(Hostip);
			} catch (UnknownHostException e) {
				e.printStackTrace();
			}
			cfg.APP = 0xA6;
			MSG msg = new MSG();
			//软件type
			msg.setCmdType(MSGCMDTYPE.CMDTYPE_AA);
			msg.setState(MSGSTATE.MSG_SEND_00);
			msg.setCmd(MSGCMD.CMD52);
			msg.setId(StrTools.hexStringToBytes(master.getId(0)));
			msg.setMAC(cfg.MacAddr);
			msg.setpsw(cfg.userpsw);
			msg.setappstatus(cfg.APPStatus);
			msg.setmasterstatus(cfg.MasterStatus[cfg.Masterindex]);
			protocol.MessageEnCode(msg);
			byte[] data = msg.getSendData();
			int dataLen = msg.getDataLen();
			try {
				sendpacket = new DatagramPacket(data, dataLen, address, port);
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				cfg.UDP_Socket.send(sendpacket);
			} catch (IOException e) {

				e.printStackTrace();
			}
		}
	}
	/**
	 * Writes cfg.APP as 0xA5, then sends the same type, state and command as ReadChart and
	 * ControlThread.
	 */
	class ReadSystemStatus extends Thread {
		String Hostip = cfg.DEV_UDP_IPADDR;
		int port = cfg.DEV_UDP_SEND_PORT;
		int reSendTime=1;
		public void run() {
			DatagramPacket sendpacket = null;
			InetAddress address = null;
			try {
				address = InetAddress.getByName(Hostip);
			} catch (UnknownHostException e) {
				e.printStackTrace();
			}
			cfg.APP=0xA5;
			MSG msg = new MSG();
			//软件type
			msg.setCmdType(MSGCMDTYPE.CMDTYPE_AA);
			msg.setState(MSGSTATE.MSG_SEND_00);
			msg.setCmd(MSGCMD.CMD52);
			msg.setId(StrTools.hexStringToBytes(master.getId(0)));
			msg.setMAC(cfg.MacAddr);
			msg.setpsw(cfg.userpsw);
			msg.setappstatus(cfg.APPStatus);
			msg.setmasterstatus(cfg.MasterStatus[cfg.Masterindex]);
			protocol.MessageEnCode(msg);
			byte [] data = msg.getSendData();
			int dataLen = msg.getDataLen();
			try {
				sendpacket = new DatagramPacket(data, dataLen, address, port);
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				cfg.UDP_Socket.send(sendpacket);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Resends the control packet up to five times, 500 ms apart, while there is no DNS error, no
	 * Stop and no matching acknowledgement. The loop ends when cfg.APP is 0xA4 with
	 * cfg.lampSetAck, or 0xA3 with cfg.TimeSetAck. With cfg.APP at 0xA2 and cfg.SysSetAck set, it
	 * sends Updatalimitchart and ends.
	 */
	class ControlThread extends Thread {
		int Packet_Length;
		String Hostip = cfg.DEV_UDP_IPADDR;
		int port = cfg.DEV_UDP_SEND_PORT;
		int local_port = cfg.DEV_UDP_PORT;
		int reSendTime = 1;

		public void run() {
			// 重发控制命令，直到收到应答或超过重发次数
			while ((cfg.DNSiSEER != true) && (!Stop) && (cfg.APP != 0xA4 || !cfg.lampSetAck)
					&& (cfg.APP != 0xA3 || !cfg.TimeSetAck)) {
				if (cfg.APP == 0xA2 && cfg.SysSetAck) {
					Message msg = new Message();
					msg.what = Updatalimitchart;
					handler.sendMessage(msg);
					break;
				}
				// reSendTime runs from 1 to 5 for the sends; the sixth pass clears cfg.ControlIng
				// and ends. In this class, that is the only place cfg.ControlIng is cleared.
				if (reSendTime++ <= 5) {
					DatagramPacket sendpacket = null;
					InetAddress address = null;
					try {
						address = InetAddress.getByName(Hostip);
					} catch (UnknownHostException e) {
						e.printStackTrace();
					}
					MSG msg = new MSG();
					//软件type
					msg.setCmdType(MSGCMDTYPE.CMDTYPE_AA);
					msg.setState(MSGSTATE.MSG_SEND_00);
					msg.setCmd(MSGCMD.CMD52);
					msg.setId(StrTools.hexStringToBytes(master.getId(0)));
					msg.setMAC(cfg.MacAddr);
					msg.setpsw(cfg.userpsw);
					msg.setappstatus(cfg.APPStatus);
					msg.setmasterstatus(cfg.MasterStatus[cfg.Masterindex]);
					protocol.MessageEnCode(msg);
					byte[] data = msg.getSendData();
					int dataLen = msg.getDataLen();
					try {
						sendpacket = new DatagramPacket(data, dataLen, address, port);
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						cfg.UDP_Socket.send(sendpacket);
					} catch (IOException e) {
						e.printStackTrace();
					}
					try {
						sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					continue;
				}
				cfg.ControlIng = false;
				break;
			}
		}
	}
	/**
	 * Single packet sent on leaving with Back, with the full field set and its own type, state and
	 * command; send failures, including a NullPointerException, are only printed.
	 */
	class brokeThread extends Thread {
		int Packet_Length;
		String Hostip = cfg.DEV_UDP_IPADDR;
		int port = cfg.DEV_UDP_SEND_PORT;
		int local_port = cfg.DEV_UDP_PORT;
		int reSendTime = 1;

		public void run() {
			DatagramPacket sendpacket = null;
			InetAddress address = null;
			try {
				address = InetAddress.getByName(Hostip);
			} catch (UnknownHostException e) {
				e.printStackTrace();
			}
			MSG msg = new MSG();
			//软件type
			msg.setCmdType(MSGCMDTYPE.CMDTYPE_AF);
			msg.setState(MSGSTATE.MSG_SEND_01);
			msg.setCmd(MSGCMD.CMD00);
			msg.setId(StrTools.hexStringToBytes(master.getId(0)));
			msg.setMAC(cfg.MacAddr);
			msg.setpsw(cfg.userpsw);
			msg.setappstatus(cfg.APPStatus);
			msg.setmasterstatus(cfg.MasterStatus[cfg.Masterindex]);
			protocol.MessageEnCode(msg);
			byte[] data = msg.getSendData();
			int dataLen = msg.getDataLen();
			try {
				sendpacket = new DatagramPacket(data, dataLen, address, port);
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				cfg.UDP_Socket.send(sendpacket);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Popup shown when a chart point is touched. It shows the x label from the shared
	 * CustomXValueFormatter and the humidity rounded by DecimalFormat("###"), so 45.6 shows as 46.
	 */
	public class XYMarkerView extends MarkerView {

		private TextView tvContent;
		private IAxisValueFormatter xAxisValueFormatter;
		private DecimalFormat format;
		/**
		 * Reused on every call of getOffsetForDrawingAtPoint.
		 */
		private MPPointF offset2 = new MPPointF();

		public XYMarkerView(Context context, IAxisValueFormatter xAxisValueFormatter) {
			super(context, R.layout.markview);
			this.xAxisValueFormatter = xAxisValueFormatter;
			tvContent = (TextView) findViewById(R.id.tvContent);
			format = new DecimalFormat("###");
		}

		@Override
		public void refreshContent(Entry e, Highlight highlight) {
			tvContent.setText("时间: "+xAxisValueFormatter.getFormattedValue(e.getX(),null)+"   湿度: "+format.format(e.getY())+"%");
			super.refreshContent(e, highlight);
		}
		@Override
		public MPPointF getOffset() {
			// Default offset: centered horizontally, directly above the point.
			return new MPPointF(-(getWidth() / 2), -getHeight());
		}
		@Override
		public MPPointF getOffsetForDrawingAtPoint(float posX, float posY) {
			// Points right of the chart's middle put the marker to their left (offset minus its
			// width), and points left of it put it to their right; a point exactly at the middle
			// keeps the centered default. The y offset places the marker's top at the top of the
			// content area, whatever the touched height.
			MPPointF offset = getOffset();
			offset2.x = offset.getX();
			if(posX>getChartView().getRight()/2) {
				offset2.x =-getWidth();
			}else if(posX<getChartView().getRight()/2) {
				offset2.x = 0;
			}
			offset2.y = -posY+getChartView().getViewPortHandler().offsetTop();
			return offset2;
		}
	}


	/**
	 * Configures the chart once from onCreate: no legend, description or right axis, and dragging
	 * on. Because setScaleEnabled(true) comes last, scaling ends up enabled, with Y scaling and
	 * pinch zoom off. The left axis runs 0 to 100 with "%" labels, and the x axis takes its labels
	 * from CustomXValueFormatter with granularity 1, so each label maps to one hour index.
	 */
	private void initChartView() {
		// 获得图表控件
		mChart = (LineChart) findViewById(R.id.chart);

		mChart.getDescription().setEnabled(false);//右下角标题
		mChart.setNoDataText("加载中...");
		mChart.setDoubleTapToZoomEnabled(false);// 禁止双击放大
		mChart.setDrawGridBackground(false);
		mChart.setScaleEnabled(false);

		mChart.getAxisRight().setEnabled(false);//取消右侧Y轴的标识
		Legend l = mChart.getLegend();
		//进行一些基本的属性设置
		l.setEnabled(false);
		mChart.setDrawBorders(false);
		mChart.setScaleYEnabled(false);
		mChart.setExtraLeftOffset(0f);
		mChart.setTouchEnabled(true);//允许触摸
		mChart.setPinchZoom(false);
		mChart.setDragEnabled(true);
		mChart.setScaleEnabled(true);
		//XY轴设置
		XAxis Xaxis = mChart.getXAxis();// 获取X轴线
		Xaxis.setAvoidFirstLastClipping(true);
		Xaxis.setDrawAxisLine(true);//x轴是否绘制轴线
		Xaxis.setPosition(XAxis.XAxisPosition.BOTTOM);//设置x轴的显示位置
		Xaxis.setTextColor(Color.WHITE);//设置x轴上的字体颜色
		Xaxis.setTextSize((float) 12.0);
		Xaxis.setGridColor(Color.parseColor("#0099ff"));
		Xaxis.setDrawGridLines(false);//x轴是否绘制网格线
		Xaxis.setYOffset(0f);

		Xaxis.setGranularityEnabled(true);
		Xaxis.setGranularity(1);

		Xaxis.setDrawAxisLine(false);//x轴是否绘制轴线
		Xaxis.setDrawLabels(true);//X轴是否显示文字
		Xaxis.setAxisLineWidth(1.0f);
		// Asks for 8 x labels across the 24 points.
		Xaxis.setLabelCount(8);
		Xaxis.setTextColor(Color.parseColor("#ffffff"));//设置x轴标签显示的字体颜色
		Xaxis.setAvoidFirstLastClipping(true);
		CustomXValueFormatter xAxisValueFormatter=new CustomXValueFormatter(true);
		XYMarkerView markerView= new XYMarkerView(this,xAxisValueFormatter);
		markerView.setChartView(mChart);
		mChart.setMarker(markerView);

		YAxis axisLeft = mChart.getAxisLeft();
		//将纵坐标的值进行格式的转换，加上%符号
		axisLeft.setValueFormatter(new CustomYValueFormatter(true));
		axisLeft.setDrawAxisLine(false);
		//y轴显示在外侧
		axisLeft.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
		//y轴显示告诉设置0-1之间不进行显示,仅显示0和1
		axisLeft.setGranularity(1);
		axisLeft.setAxisMaxValue(100f);//最大的坐标数据
		axisLeft.setDrawGridLines(false);
		axisLeft.setTextColor(Color.WHITE);
		axisLeft.setTextSize((float) 12.0);
		//从0开始绘制
		axisLeft.setStartAtZero(true);
		axisLeft.setXOffset(5f);
		axisLeft.setYOffset(0f);
		axisLeft.setAxisMinimum(0f);//最小的坐标数据
		mChart.invalidate(); // 刷新图表
	}
	/**
	 * Maps an x index from 0 to 23 to an hour label covering the last 24 hours. The table is
	 * rebuilt from the clock on every call, so the labels move when the hour changes; an index
	 * outside 0 to 23 throws.
	 */
	public class CustomXValueFormatter implements IAxisValueFormatter {
		private boolean drawValue;
		public CustomXValueFormatter(boolean drawValue) {
			this.drawValue =  drawValue;
		}
		@Override
		public String getFormattedValue(float value, AxisBase axis) {
			return xValuesProcess()[(int) value];
		}
		private String[] xValuesProcess() {
			String dayOrho = "";
			String[] xValues = null;
			int maxCount = 24;
			xValues = new String[maxCount];

			dayOrho = "h";
			int curhour=0;

			Calendar cal =Calendar.getInstance();
			curhour= cal.get(Calendar.HOUR_OF_DAY);
			// At 09:xx the first loop fills indices 23 down to 14 with today's hours 9 to 0, and
			// the second fills 0 to 13 with yesterday's 10 to 23; at hour 23 the second loop does
			// nothing.
			for (int i = maxCount - 1; i >= maxCount - 1 - cal.get(Calendar.HOUR_OF_DAY); i--) {
				xValues[i] = "(今)" + curhour + dayOrho;
				curhour -= 1;
			}

			curhour=cal.get(Calendar.HOUR_OF_DAY);
			for (int i = 0; i < maxCount - 1 - cal.get(Calendar.HOUR_OF_DAY); i++) {
				xValues[i] = "(昨)" + (curhour+i+1) + dayOrho;    //查前一天
			}

			return xValues;
		}
	}
	/**
	 * 自定义的Y轴显示数据格式：
	 *
	 */
	public class CustomYValueFormatter implements IAxisValueFormatter {

		private boolean drawValue;

		public CustomYValueFormatter(boolean drawValue) {
			this.drawValue = drawValue;
		}

		/**
		 * The cast truncates toward zero, so 37.8 shows as "37%".
		 */
		@Override
		public String getFormattedValue(float value, AxisBase axis) {
			return (int)value+"%";
		}
	}
}
