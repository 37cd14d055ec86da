/*
 * Shows live readings from one paired temperature probe and exchanges UDP packets with its device.
 * onCreate binds the views, sets up the line chart and starts a 50 ms poller thread; the poller
 * posts status messages to the main-thread handler, which redraws the readings and battery levels
 * and raises the high-temperature alarm. A 2 s runnable appends the current reading to the chart.
 * onResume starts a registration loop, and once cfg.isLogin is true it starts a 10 s heartbeat and
 * a one-shot status read. Each worker thread builds a MSG, encodes it through the protocol object
 * and sends it on the shared cfg.UDP_Socket, with all exchanged state held in static cfg fields
 * and Stop ending their loops.
 */
package nj.njiot;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.Vibrator;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.github.mikephil.charting.utils.MPPointF;
import com.google.zxing.WriterException;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import nj.njiot.Dao.Master;
import nj.njiot.protocol.Dataprotocol;
import nj.njiot.protocol.IProtocol;
import nj.njiot.protocol.MSG;
import nj.njiot.protocol.MSGCMD;
import nj.njiot.protocol.MSGCMDTYPE;
import nj.njiot.protocol.MSGSTATE;
import nj.njiot.tempchart.utils.AnimationUtils;
import nj.njiot.tempchart.utils.ChartUtils;
import nj.njiot.tempchart.utils.ShowUtils;
import nj.njiot.tempchart.utils.TimeUtils;
import nj.njiot.tools.StrTools;
import nj.njiot.xycode.encoding.EncodingHandler;

/**
 * Activity for the device chosen by the devId and pos intent extras; it also acts as the click
 * listener for its two image buttons.
 */
public class tempMain extends Activity
  implements View.OnClickListener
{
  /**
   * Shows either the probe reading or a status text such as probe off, signal lost or network
   * error.
   */
  private TextView tempvalue;
  PowerIconView powerIconView;
  PowerIconView powerIconView1;
  private TextView hometempvalue;
  /**
   * Encodes each outgoing MSG into the buffer read back through getSendData and getDataLen.
   */
  IProtocol protocol = new Dataprotocol();
  /**
   * Replaced in onCreate by the device looked up from the intent extras; every packet thread takes
   * its id from getId(0).
   */
  Master master = new Master();
  /**
   * Keeps the GetSystemTime loop running while true.
   */
  public boolean updataTimeFlag = false;
  /**
   * Set when the high-temperature dialog is raised and cleared once the reading falls below
   * cfg.Hightemp, so the dialog is not rebuilt on each 50 ms Online message; while true it also
   * keeps beepThread rescheduling itself.
   */
  public boolean htempWarr = false;
  public boolean ltempWarr = false;

  /**
   * Last values drawn on screen, compared with cfg on each Online message so views change only
   * when a value moves. Starting at 100 makes the first differing reading draw; Service_Lost sets
   * crt_temp back to 100 so the next reading replaces the error text.
   */
  public double crt_temp = 100.0D;
  public double crt_Hometemp = 100.0D;
  public double crt_highTemp = 100.0D;
  public double crt_LowTemp = 100.0D;

  Handler Timehandler = new Handler();
  public ProgressDialog mProgressDialog;
  private MyView mSinkingView;
  /**
   * Message codes for handler; codes with no case in handleMessage fall to its default branch.
   */
  static final int Lampon_failed = 0;
  static final int Lampon_succeed = 1;
  static final int Lampoff_failed = 2;
  static final int Lampoff_succeed = 3;
  static final int Online = 4;
  static final int Offline = 5;
  static final int Offlamp = 6;
  static final int Onlamp = 7;
  static final int Login_failed = 8;
  static final int Login_succeed = 9;
  static final int Service_Lost = 10;
  static final int UpdataTime = 11;
  static final String TAG = "温度计";
  static final int Readfail = 12;
  static final int Updatalimit = 13;
  static final int ReadlightOK = 14;
  static final int Readlighttimeout = 15;
  static final int ReadhistoryOK = 16;
  static final int Readhistorytimeout = 17;
  /**
   * Device id bytes from the hex devId extra, also stored as cfg.TempuserId.
   */
  byte[] TempId;
  /**
   * Popup menu labels; the chosen index drives onItemClick: 0 temperature settings, 1 history
   * data, 2 device QR code, 3 instructions, 4 night-light settings.
   */
  private static final String[] dates = { "温度设置", "历史数据", "设备二维码", "操作说明", "夜灯设置" };
  ImageView tv_date;
  ImageView ivDate;
  AlertDialog.Builder normalDialog1;
  AlertDialog.Builder normalDialog2;
  public String Timestr;
  public double staratemp;
  public double temp;
  private MediaPlayer mediaPlayer;
  private boolean playBeep;
  private boolean vibrate;
  private LineChart mChart;
  private double temperatureC;
  /**
   * Beep volume used for both channels, and vibration length in milliseconds.
   */
  private static final float BEEP_VOLUME = 0.50F;
  private static final long VIBRATE_DURATION = 200L;
  /**
   * Static so keepScreenOn(false) can release the lock taken by an earlier keepScreenOn(true).
   */
  private static PowerManager.WakeLock wakeLock = null;
  /**
   * Built during field initialisation, so it runs on the main thread; worker threads post here to
   * touch views and dialogs.
   */
  Handler handler = new Handler() {
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      switch (msg.what) {
      default:
        break;
      case Online:
        // Battery values are scaled by 12.5 for the icons, so a value of 8 gives 100 and 4 gives
        // 50.
        float power = cfg.MasterbatterValue * 12.5F;
        tempMain.this.powerIconView.setValue(power);

        power = cfg.SlavebatterValue * 12.5F;
        tempMain.this.powerIconView1.setValue(power);

        // Clearing the flags first lets a later rise above the limit raise the alarm again after
        // the reading has dropped below it.
        if (cfg.Temprature < cfg.Hightemp) {
          tempMain.this.htempWarr = false;
        }
        if (cfg.Temprature < cfg.LowTemp) {
          tempMain.this.ltempWarr = false;
        }
        // Raised once per crossing of the high limit; removing beepThread before posting it keeps
        // a single beep chain running.
        if ((cfg.Temprature > cfg.Hightemp) && (!tempMain.this.htempWarr)) {
          tempMain.this.handler.removeCallbacks(tempMain.this.beepThread);
          tempMain.this.htempWarr = true;

          tempMain.this.normalDialog1 = new AlertDialog.Builder(tempMain.this);
          tempMain.this.normalDialog1.setTitle("温度报警");
          tempMain.this.normalDialog1.setMessage("高烧报警！");
          tempMain.this.normalDialog1.setPositiveButton("确认", new DialogInterface.OnClickListener()
          {
            // Stops the beeps but leaves htempWarr set, so no new dialog appears until the reading
            // drops below cfg.Hightemp.
            public void onClick(DialogInterface dialog, int which) {
              tempMain.this.handler.removeCallbacks(tempMain.this.beepThread);
            }
          });
          tempMain.this.normalDialog1.show();
          tempMain.this.handler.post(tempMain.this.beepThread);
        }
        // cfg.Warring 0 and 2 replace the reading with a status text; any other value shows the
        // reading when it has changed.
        if (cfg.Warring == 0) {
          tempMain.this.tempvalue.setTextSize(20.0F);
          tempMain.this.tempvalue.setText("探头已关机");
        } else {
          if (cfg.Warring == 2) {
            tempMain.this.tempvalue.setTextSize(20.0F);
            tempMain.this.tempvalue.setText("探头信号丢失");
          } else if (tempMain.this.crt_temp != cfg.Temprature) {
            tempMain.this.crt_temp = cfg.Temprature;
            // Both branches draw the probe reading at size 65; at or below 25.5 the home reading
            // is refreshed as well, so 24.0 updates both views while 37.2 updates only the probe
            // view.
            if (tempMain.this.crt_temp <= 25.5D) {
              tempMain.this.tempvalue.setTextSize(65.0F);
              tempMain.this.hometempvalue.setText(cfg.HomeTemprature + "°C");
              tempMain.this.tempvalue.setText(cfg.Temprature + "°C");
            } else {
              tempMain.this.tempvalue.setTextSize(65.0F);
              tempMain.this.tempvalue.setText(cfg.Temprature + "°C");
            }
          }
        }

        // The home reading is refreshed only while cfg.Warring is not 1 and the value differs from
        // the last one drawn.
        if ((cfg.Warring != 1) &&
          (tempMain.this.crt_Hometemp != cfg.HomeTemprature)) {
          tempMain.this.crt_Hometemp = cfg.HomeTemprature;
          tempMain.this.hometempvalue.setText(cfg.HomeTemprature + "°C");
        }

        // Limit lines on the chart are redrawn only while cfg.Warring is 1 and a limit has changed
        // since last drawn.
        if (cfg.Warring == 1) {
          if (tempMain.this.crt_highTemp != cfg.Hightemp) {
            tempMain.this.crt_highTemp = cfg.Hightemp;
            ChartUtils.updatalimit(tempMain.this.mChart);
          }
          if (tempMain.this.crt_LowTemp != cfg.LowTemp) {
            tempMain.this.crt_LowTemp = cfg.LowTemp;
            ChartUtils.updatalimit(tempMain.this.mChart);
          }
        }
        break;
      // A failed login is handled the same way as a lost server.
      case Login_failed:
        Log.e(TAG, "Login_failed");
        Message message = new Message();
        message.what = Service_Lost;
        tempMain.this.handler.sendMessage(message);
        break;
      case Login_succeed:
        Log.e(TAG, "Login_succeed");
        // Resets the timeout counter before the heartbeat chain starts, so counting begins from
        // zero after each login.
        cfg.TimeOutrunfalg = true;
        cfg.TimeOut_cnt = 0;
        tempMain.this.handler.post(tempMain.this.SendheartThread);
        new tempMain.ReadSystemStatus().start();
        break;
      case Service_Lost:
        // Zeroing cfg.Temprature makes addEntry skip chart points until a fresh reading arrives.
        cfg.Temprature = 0.0D;
        tempMain.this.crt_temp = 100.0D;
        tempMain.this.hometempvalue.setText("网络异常");
        tempMain.this.tempvalue.setText("网络异常");
        Toast.makeText(tempMain.this, "服务器断开，努力重连中.", Toast.LENGTH_SHORT).show();
        Log.e(TAG, "Service_Lost");
        // Clears the session flags so later status handling treats the device as logged out.
        cfg.TempLoginServiceOk = false;
        cfg.TimeOutrunfalg = false;
        cfg.Getstatus = false;
        break;
      case Readfail:
        Toast.makeText(tempMain.this, "读取设置状态失败", Toast.LENGTH_SHORT).show();
        break;
      case ReadlightOK:
        // The progress dialog shown by the menu is closed on every result before the next screen
        // opens or a toast appears.
        tempMain.this.mProgressDialog.dismiss();
        Intent i = new Intent(tempMain.this, tempmenudisplay.class);

        tempMain.this.startActivity(i);
        break;
      case Readlighttimeout:
        tempMain.this.mProgressDialog.dismiss();
        Toast.makeText(tempMain.this, "读取夜灯状态超时", Toast.LENGTH_SHORT).show();
        break;
      case ReadhistoryOK:
        tempMain.this.mProgressDialog.dismiss();
        Intent ii = new Intent(tempMain.this, Historymainactivity.class);

        tempMain.this.startActivity(ii);
        break;
      case Readhistorytimeout:
        tempMain.this.mProgressDialog.dismiss();
        Toast.makeText(tempMain.this, "读取历史数据超时", Toast.LENGTH_SHORT).show();
        break;
      }
    }
  };
  /**
   * Set in onDestroy and cleared in onResume; every looping worker thread checks it on each pass.
   */
  private boolean Stop = false;
  private IsMasterOnlineThread masterOnlineThread;

  boolean Rereadstatus = false;
  private List<String> dateList = Arrays.asList(dates);

  /**
   * Plays one beep and vibration, then reschedules itself every 500 ms while htempWarr is set or
   * every 1000 ms while only ltempWarr is set; with both flags clear the chain ends.
   */
  Runnable beepThread = new Runnable() {
    public void run() {
      tempMain.this.playBeepSoundAndVibrate();
      if (tempMain.this.htempWarr)
        tempMain.this.handler.postDelayed(tempMain.this.beepThread, 500L);
      else if (tempMain.this.ltempWarr)
        tempMain.this.handler.postDelayed(tempMain.this.beepThread, 1000L);
    }
  };

  /**
   * Rewinds the player after each beep so the next start plays the sound from its beginning.
   */
  private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener()
  {
    public void onCompletion(MediaPlayer mediaPlayer) {
      mediaPlayer.seekTo(0);
    }
  };
  /**
   * Registration loop run on the main thread: it checks cfg.isLogin and, until it is true, sends
   * one registration packet every 2 s.
   */
  Runnable SendRegThread = new Runnable() {
    // Reset only when login succeeds, so after the loop gives up, a later post sends one packet
    // and stops again.
    int RegServerCount = 0;

    public void run()
    {
      // Once logged in, hands over to the heartbeat chain through Login_succeed and removes any
      // pending registration tick.
      if (cfg.isLogin) {
        this.RegServerCount = 0;
        Message message = new Message();
        message.what = Login_succeed;
        tempMain.this.handler.sendMessage(message);
        tempMain.this.handler.removeCallbacks(tempMain.this.SendRegThread);
      } else {
        new tempMain.RegThread().start();
        // The next tick is posted before the count check so that removeCallbacks can cancel it;
        // counting from 0, the seventh tick sees 6 > 5, giving seven packets before the loop
        // stops.
        tempMain.this.handler.postDelayed(tempMain.this.SendRegThread, 2000L);
        if (this.RegServerCount++ > 5) {
          tempMain.this.handler.removeCallbacks(tempMain.this.SendRegThread);
        }
        Log.e(TAG, "注册服务器次数" + this.RegServerCount);
      }
    }
  };

  /**
   * Heartbeat chain on the main thread: each tick sends one heartbeat and schedules the next 10 s
   * later.
   */
  Runnable SendheartThread = new Runnable() {
    public void run() {
      // cfg.TimeOut_cnt rises by one per tick unless reset elsewhere; starting at 0, the fifth
      // tick sees 4 > 3 and reports Service_Lost, about 40 seconds after the first tick.
      if (cfg.TimeOut_cnt++ > 3) {
        Message message = new Message();
        message.what = Service_Lost;
        tempMain.this.handler.sendMessage(message);
        cfg.TimeOut_cnt = 0;
        tempMain.this.handler.removeCallbacks(tempMain.this.SendheartThread);
      }
      new tempMain.heartThread().start();
      tempMain.this.handler.postDelayed(tempMain.this.SendheartThread, 10000L);
    }
  };

  /**
   * Re-posts itself before adding the point, so an exception in addEntry does not end the 2 s
   * cycle.
   */
  Runnable Updatachart = new Runnable() {
    public void run() {
      try {
        tempMain.this.handler.postDelayed(this, 2000L);
        tempMain.this.addEntry();
      } catch (Exception e) {
        e.printStackTrace();
        System.out.println("exception...");
      }
    }
  };

  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.temp);
    // Clearing the reading and the measuring start time lets the chart and the elapsed-time label
    // start fresh for this screen.
    cfg.Temprature = 0.0D;
    this.crt_temp = 100.0D;
    cfg.DetStarttime = 0L;

    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

    this.tempvalue = ((TextView)findViewById(R.id.tempvalue));
    this.powerIconView = ((PowerIconView)findViewById(R.id.powericon));
    this.powerIconView1 = ((PowerIconView)findViewById(R.id.powericon1));

    this.hometempvalue = ((TextView)findViewById(R.id.hometempvalue));

    this.mSinkingView = ((MyView)findViewById(R.id.mv));

    this.tv_date = ((ImageView)findViewById(R.id.tv_date));
    this.ivDate = ((ImageView)findViewById(R.id.iv_date));

    this.ivDate.setOnClickListener(this);
    this.tv_date.setOnClickListener(this);

    ActionBar bar = getActionBar();
    if (bar != null) {
      bar.hide();
    }
    initChartView();

    InitTempStatus();
    this.handler.postDelayed(this.Updatachart, 2000L);

    // Cleared here so GetSystemTime posts nothing until cfg.Getstatus is set again.
    cfg.Getstatus = false;

    cfg.temp_dev = true;

    Intent intent = getIntent();
    String devid = intent.getStringExtra("devId");
    // The pos extra, default 0, is used both for the device lookup and as cfg.Masterindex, the
    // index into cfg.MasterStatus read by the poller and each packet thread.
    this.master = cfg.getDevById(devid, intent.getIntExtra("pos", 0));

    cfg.Masterindex = intent.getIntExtra("pos", 0);

    this.TempId = StrTools.hexStringToBytes(devid);
    cfg.TempuserId = this.TempId;

    // Fixed password bytes placed in each packet below that calls setpsw.
    cfg.userpsw = "123456".getBytes();

    Log.d("位置第", intent.getIntExtra("pos", 0) + "个" + devid);

    // Started here and restarted in onResume only if it has ended.
    this.masterOnlineThread = new IsMasterOnlineThread();
    this.masterOnlineThread.start();

    // Holds the screen on until onDestroy releases the lock.
    keepScreenOn(this, true);
  }

  /**
   * With on true, creates and acquires a new bright-screen wake lock and stores it in the static
   * field; with on false, releases the stored lock and clears the field, doing nothing if none is
   * held.
   */
  public static void keepScreenOn(Context context, boolean on) {
    if (on) {
      PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
      // ON_AFTER_RELEASE keeps the screen lit for a short while after release.
      wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "==KeepScreenOn==");
      wakeLock.acquire();
    } else if (wakeLock != null) {
      wakeLock.release();
      wakeLock = null;
    }
  }

  public void onClick(View v)
  {
    switch (v.getId()) {
    // Sends the leave packet on a worker thread, then closes the screen.
    case R.id.tv_date:
      new brokeThread().start();

      finish();
      break;
    case R.id.iv_date:
      // The same button opens the popup when it is hidden and closes it when it is shown.
      if (!ShowUtils.isPopupWindowShowing()) {
        AnimationUtils.startModeSelectAnimation(this.ivDate, true);
        // Shows the menu labels in a 150 by 200 popup anchored to ivDate.
        ShowUtils.showPopupWindow(this, this.ivDate, 150, 200, this.dateList, new AdapterView.OnItemClickListener()
        {
          public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            ShowUtils.updatePopupWindow(position);
            AnimationUtils.startModeSelectAnimation(tempMain.this.ivDate, false);
            ShowUtils.popupWindowDismiss();

            if (position == 0) {
              // cfg.SetTemp is set before the limit-settings screen opens.
              cfg.SetTemp = true;
              Intent i = new Intent(tempMain.this, temphilow.class);

              tempMain.this.startActivity(i);
            } else if (position == 1 || position == 4) {
              // Cleared before the reader starts, so a flag left over from an earlier read cannot
              // end it at once. The dialog is closed by message 16 or 17 (history) or 14 or 15
              // (night light).
              cfg.historyStatus = false;
              cfg.TempReadlightSet = false;
              // Position 1 reads history and position 4 reads the night light; each reader ends
              // with a message that dismisses the dialog built below.
              Thread reader = position == 1 ? new tempMain.ReadhistoryStatus() : new tempMain.ReadlightStatus();
              reader.start();

              // The dialog is built in this same main-thread call, so any result message from the
              // reader is handled only after mProgressDialog has been assigned.
              tempMain.this.mProgressDialog = new ProgressDialog(tempMain.this);
              tempMain.this.mProgressDialog.setMessage("加载数据中...");
              tempMain.this.mProgressDialog.setCanceledOnTouchOutside(false);
              tempMain.this.mProgressDialog.setButton(DialogInterface.BUTTON_POSITIVE, "取消...", new DialogInterface.OnClickListener()
              {
                public void onClick(DialogInterface dialog, int which) {
                  tempMain.this.mProgressDialog.dismiss();
                }
              });
              tempMain.this.mProgressDialog.show();

              // AlertDialog buttons exist only after show(), so the button is fetched after
              // showing.
              tempMain.this.mProgressDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
            }
            else if (position == 2)
            {
              AlertDialog.Builder builder = new AlertDialog.Builder(tempMain.this);
              builder.setTitle("");

              LayoutInflater inflater = LayoutInflater.from(tempMain.this);
              View view1 = inflater.inflate(R.layout.imagexycode, null);
              builder.setView(view1);

              ImageView qrImage = (ImageView)view1.findViewById(R.id.iv_qr_image);
              try {
                // The QR content comes from the device's getoldId(0); a null or blank value shows
                // a toast and leaves the image empty.
                String contentString = tempMain.this.master.getoldId(0);
                if ((contentString != null) && (!"".equals(contentString.trim())))
                {
                  // Encodes the id into a 450-pixel square bitmap.
                  Bitmap qrCodeBitmap = EncodingHandler.createQRCode(contentString, 450);
                  qrImage.setImageBitmap(qrCodeBitmap);
                } else {
                  Toast.makeText(tempMain.this, "Text can not be empty", Toast.LENGTH_SHORT)
                    .show();
                }
              } catch (WriterException e) {
                e.printStackTrace();
              }
              builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
              {
                public void onClick(DialogInterface dialog, int which)
                {
                }
              });
              AlertDialog dialog = builder.create();
              dialog.setCanceledOnTouchOutside(false);
              dialog.show();
              // The window exists once the dialog is shown, so its animation style is set here.
              dialog.getWindow().setWindowAnimations(R.style.dialog);
            }
            else if (position == 3)
            {
              tempMain.this.startActivity(new Intent(tempMain.this, gettempimg.class));
            }
          }
        });
      } else {
        // Reverses the button animation and closes the open popup.
        AnimationUtils.startModeSelectAnimation(this.ivDate, false);
        ShowUtils.popupWindowDismiss();
      }
      if (this.dateList.get(0).equals(android.R.attr.data)) {
        ShowUtils.updatePopupWindow(0);
      } else if (this.dateList.get(1).equals(android.R.attr.data))
        ShowUtils.updatePopupWindow(1);
      break;
    }
  }

  protected void onResume()
  {
    // Pending registration and heartbeat ticks are removed before the new post, so each resume
    // starts a single registration chain.
    this.handler.removeCallbacks(this.SendRegThread);
    this.handler.removeCallbacks(this.SendheartThread);

    super.onResume();

    InitTempStatus();
    this.Stop = false;
    Log.e("温度界面", "onResume");
    // Forcing cfg.isLogin false makes each resume register with the server again.
    cfg.isLogin = false;
    this.handler.post(this.SendRegThread);

    // The poller started in onCreate runs until onDestroy sets Stop, so a resume starts one only
    // when none is running.
    if (!this.masterOnlineThread.isAlive()) {
      this.masterOnlineThread = new IsMasterOnlineThread();
      this.masterOnlineThread.start();
    }

    this.playBeep = true;
    // Sound is used only in normal ringer mode; vibration is switched on for every mode.
    AudioManager audioService = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
    // In silent or vibrate mode only the vibration is used.
    if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
      this.playBeep = false;
    }
    initBeepSound();
    this.vibrate = true;
  }

  /**
   * Creates the beep player once, only when sound is enabled and no player exists yet, loading the
   * raw beep resource at half volume.
   */
  private void initBeepSound()
  {
    if ((this.playBeep) && (this.mediaPlayer == null))
    {
      setVolumeControlStream(AudioManager.STREAM_MUSIC);
      this.mediaPlayer = new MediaPlayer();
      this.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
      this.mediaPlayer.setOnCompletionListener(this.beepListener);

      AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.beep);
      try
      {
        this.mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
        file.close();
        this.mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
        this.mediaPlayer.prepare();
      } catch (IOException e) {
        // On a load failure the player stays null, so playBeepSoundAndVibrate vibrates without
        // sound.
        this.mediaPlayer = null;
      }
    }
  }

  /**
   * Plays the prepared beep when sound is enabled and a player exists, then vibrates for 200 ms
   * when vibration is on.
   */
  private void playBeepSoundAndVibrate()
  {
    if ((this.playBeep) && (this.mediaPlayer != null))
    {
      this.mediaPlayer.start();
    }
    if (this.vibrate) {
      Vibrator vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
      vibrator.vibrate(VIBRATE_DURATION);
    }
  }

  protected void onDestroy()
  {
    super.onDestroy();
    Log.e("温度界面", "onDestroy");
    // Setting Stop ends the loops of the poller and any running reader or resend thread on their
    // next pass.
    this.Stop = true;
    this.handler.removeCallbacks(this.SendRegThread);
    this.handler.removeCallbacks(this.SendheartThread);
    this.handler.removeCallbacks(this.beepThread);
    this.handler.removeCallbacks(this.Updatachart);

    // Releases the wake lock taken in onCreate.
    keepScreenOn(this, false);
  }

  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    // Only the first press of the back key, not auto-repeat, sends the leave packet
    // and closes.
    if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
      // Stops the alarm, registration and heartbeat chains before sending the leave packet and
      // closing.
      this.handler.removeCallbacks(this.beepThread);
      this.handler.removeCallbacks(this.SendRegThread);
      this.handler.removeCallbacks(this.SendheartThread);
      new brokeThread().start();
      finish();
      return true;
    }

    return super.onKeyDown(keyCode, event);
  }

  /**
   * Clears the login and heartbeat state at the start of onCreate and each onResume.
   */
  public void InitTempStatus()
  {
    cfg.TempLoginServiceOk = false;
    cfg.HeartStop = false;
    cfg.TimeOut_cnt = 0;
  }

  /**
   * Sets up a drag-only chart with no legend, no right axis and no zoom, whose points come from
   * addEntry.
   */
  private void initChartView()
  {
    this.mChart = ((LineChart)findViewById(R.id.chart));

    this.mChart.getDescription().setEnabled(true);
    this.mChart.setNoDataText("加载中...");

    this.mChart.setDoubleTapToZoomEnabled(false);

    this.mChart.setDrawGridBackground(false);

    this.mChart.setTouchEnabled(true);
    this.mChart.setScaleEnabled(false);
    this.mChart.setPinchZoom(false);
    this.mChart.getAxisRight().setEnabled(false);

    // An empty LineData is set so addEntry can fetch it and add the data set lazily.
    LineData data = new LineData();
    this.mChart.setData(data);
    Legend l = this.mChart.getLegend();
    l.setEnabled(false);

    this.mChart.setDrawBorders(false);
    this.mChart.setScaleYEnabled(false);
    this.mChart.setExtraLeftOffset(0.0F);

    this.mChart.setTouchEnabled(true);

    this.mChart.setPinchZoom(false);
    this.mChart.setDragEnabled(true);
    this.mChart.setScaleEnabled(false);

    // X values are point indexes; labels are hidden and the axis starts with a maximum of 300
    // points.
    XAxis xl = this.mChart.getXAxis();
    xl.setAvoidFirstLastClipping(true);
    xl.setDrawAxisLine(true);
    xl.setPosition(XAxis.XAxisPosition.BOTTOM);
    xl.setTextColor(Color.parseColor("#336666"));
    xl.setTextSize(12.0F);
    xl.setGridColor(Color.parseColor("#336666"));
    xl.setDrawGridLines(false);

    xl.setYOffset(0.0F);
    xl.setGranularityEnabled(false);
    xl.setDrawAxisLine(true);
    xl.setDrawLabels(false);
    xl.setLabelCount(300);
    xl.setTextColor(Color.parseColor("#336666"));

    xl.setAvoidFirstLastClipping(true);

    xl.setAxisMaximum(300.0F);

    // The left axis shows values from 10 to 51.2 with a °C suffix, at steps of at least 1.
    YAxis leftAxis = this.mChart.getAxisLeft();
    leftAxis.setValueFormatter(new CustomYValueFormatter(true));
    leftAxis.setDrawAxisLine(false);
    leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
    leftAxis.setGranularity(1.0F);
    leftAxis.setLabelCount(10);

    leftAxis.setDrawGridLines(false);

    leftAxis.setTextColor(Color.parseColor("#336666"));
    leftAxis.setTextSize(12.0F);

    leftAxis.setMinWidth(5.0F);
    leftAxis.setMaxWidth(55.0F);
    leftAxis.setAxisMinimum(10.0F);
    leftAxis.setAxisMaximum(51.2F);

    // Tapping a point shows the marker with its time, counted back from now, and its temperature.
    CustommarkviewXValueFormatter customFormatter = new CustommarkviewXValueFormatter(true);
    XYMarkerView mv = new XYMarkerView(this, customFormatter);
    mv.setChartView(this.mChart);
    this.mChart.setMarker(mv);

    this.mChart.invalidate();
  }

  /**
   * Returns a one-point list whose x is the current time in milliseconds and whose y is the
   * current reading.
   */
  private List<Entry> getData() {
    List<Entry> list = new ArrayList<>();
    long ret = System.currentTimeMillis();
    String s = TimeUtils.dateToString(ret, TimeUtils.dateFormat_day);
    list.add(new Entry((float)ret, (float)cfg.Temprature));
    return list;
  }

  /**
   * Adds the current reading as the next chart point every 2 s and scrolls to it; a reading of
   * exactly 0 is skipped, which covers the time before the first reading and after Service_Lost.
   */
  private void addEntry()
  {
    LineData data = this.mChart.getLineData();
    if (cfg.Temprature == 0.0D) {
      return;
    }
    // The single data set at index 0 is created on the first point.
    ILineDataSet set = this.mChart.getLineData().getDataSetByIndex(0);
    if (set == null) {
      set = createLineDataSet();
      data.addDataSet(set);
    }

    float temp = (float)cfg.Temprature;

    this.mChart.getXAxis().setValueFormatter(new CustomXValueFormatter(true));

    // The count before adding is both the new point's x value and the scroll target, so points sit
    // at x 0, 1, 2 and so on.
    int entryCount = set.getEntryCount();
    if (entryCount > 300) {
      // Past 300 points the fixed axis maximum of 300 is cleared so the axis can grow with the
      // data.
      this.mChart.getXAxis().resetAxisMaximum();
    }
    data.addEntry(new Entry(set.getEntryCount(), temp), 0);

    DisplaydetTime();

    set.setHighlightEnabled(true);
    this.mChart.invalidate();

    this.mChart.notifyDataSetChanged();

    // Showing at most 300 points at one per 2 s keeps about ten minutes in view.
    this.mChart.setVisibleXRangeMaximum(300.0F);
    this.mChart.moveViewTo(entryCount, temp, YAxis.AxisDependency.LEFT);
  }

  /**
   * Records the measuring start on the first call and updates cfg.detTime, then draws the
   * elapsed-hours label in the chart's top-right corner.
   */
  void DisplaydetTime()
  {
    WindowManager wm = getWindowManager();
    long starttime = System.currentTimeMillis();
    // On the first call detTime is 57600000; a call 90 s later gives 90000 + 57600000 = 57690000.
    if (cfg.DetStarttime == 0L) {
      cfg.DetStarttime = starttime;
      cfg.detTime = 57600000L;
    } else {
      cfg.detTime = (starttime - cfg.DetStarttime + 57600000L);
    }

    int width = wm.getDefaultDisplay().getWidth();
    int height = wm.getDefaultDisplay().getHeight();

    Description chartDescription = new Description();
    chartDescription.setTextSize(15.0F);
    chartDescription.setTextColor(Color.parseColor("#336666"));
    chartDescription.setPosition(width - 10, 40.0F);
    // The label uses cfg.tempworkhour and cfg.tempworkmin truncated to whole numbers, so 2.7 hours
    // shows as 2.
    chartDescription.setText("已测" + (int)cfg.tempworkhour + "小时" + (int)cfg.tempworkmin + "分钟");
    this.mChart.setDescription(chartDescription);
  }

  /**
   * Draws a 2-pixel line with no point circles or value text, highlightable so the marker can
   * appear.
   */
  private LineDataSet createLineDataSet()
  {
    LineDataSet set = new LineDataSet(null, "");
    set.setAxisDependency(YAxis.AxisDependency.LEFT);
    set.setColor(ColorTemplate.getHoloBlue());

    set.setCircleColor(Color.parseColor("#336666"));
    set.setLineWidth(2.0F);
    set.setCircleSize(1.0F);
    set.setFillAlpha(128);
    set.setFillColor(Color.parseColor("#336666"));
    set.setHighLightColor(Color.parseColor("#336666"));

    set.setValueTextColor(Color.parseColor("#336666"));
    set.setValueTextSize(10.0F);

    set.setDrawValues(false);
    set.setDrawCircles(false);

    return set;
  }

  /**
   * Marker formatter that turns a point index back into a clock time from the current point count.
   */
  public class CustommarkviewXValueFormatter
    implements IAxisValueFormatter
  {
    private boolean drawValue;
    private int pervalue = 0;
    private long perTime = 0L;

    public CustommarkviewXValueFormatter(boolean drawValueF)
    {
      this.drawValue = drawValueF;
    }

    public String getFormattedValue(float value, AxisBase axis) {
      return xValuesProcess((int)value, axis);
    }

    // Each entry is two seconds apart, counted back from now
    private String xValuesProcess(int value, AxisBase axis) {
      // With 100 points, index 90 gives len 10, so the time shown is now minus 20000 ms, twenty
      // seconds ago.
      int count = tempMain.this.mChart.getLineData().getDataSetByIndex(0).getEntryCount();

      int len = 0;

      long timeFormat = System.currentTimeMillis();

      len = count - value;

      timeFormat -= len * 2000L;

      return TimeUtils.dateToString(timeFormat, TimeUtils.dateFormat_day);
    }
  }

  /**
   * Axis formatter that ignores the value and returns the current time for every label; x labels
   * are hidden in initChartView.
   */
  public class CustomXValueFormatter
    implements IAxisValueFormatter
  {
    private boolean drawValue;

    public CustomXValueFormatter(boolean drawValueF)
    {
      this.drawValue = drawValueF;
    }

    public String getFormattedValue(float value, AxisBase axis) {
      return xValuesProcess();
    }

    private String xValuesProcess() {
      Calendar mCalendar = Calendar.getInstance();
      long ret = System.currentTimeMillis();
      return TimeUtils.dateToString(ret, TimeUtils.dateFormat_day);
    }
  }

  /**
   * Axis formatter that appends °C to the raw float, so 36.5 becomes "36.5°C".
   */
  public class CustomYValueFormatter
    implements IAxisValueFormatter
  {
    private boolean drawValue;

    public CustomYValueFormatter(boolean drawValueF)
    {
      this.drawValue = drawValueF;
    }
    public String getFormattedValue(float value, AxisBase axis) {
      return value + "°C";
    }
  }

  /**
   * Marker that shows time and temperature for the highlighted point and keeps itself inside the
   * chart.
   */
  public class XYMarkerView extends MarkerView
  {
    private TextView tvContent;
    private IAxisValueFormatter xAxisValueFormatter;
    private DecimalFormat format;
    private MPPointF offset2 = new MPPointF();

    public XYMarkerView(Context context, IAxisValueFormatter xAxisValueFormatter) {
      super(context, R.layout.tempmarkview);
      this.xAxisValueFormatter = xAxisValueFormatter;
      this.tvContent = ((TextView)findViewById(R.id.tvContent1));
      // One decimal place, so 36.54 shows as 36.5.
      this.format = new DecimalFormat(".0");
    }

    public void refreshContent(Entry e, Highlight highlight) {
      this.tvContent.setText("时间: " + this.xAxisValueFormatter.getFormattedValue(e.getX(), tempMain.this.mChart.getXAxis()) + "   温度: " + this.format.format(e.getY()) + "°C");
      super.refreshContent(e, highlight);
    }

    public MPPointF getOffset()
    {
      // Centres the marker horizontally and places it above the point.
      return new MPPointF(-(getWidth() / 2), -getHeight());
    }

    // Keeps the marker inside the chart: left of the point on the right half, right of it on the left half
    public MPPointF getOffsetForDrawingAtPoint(float posX, float posY)
    {
      // A point exactly at the midpoint keeps the centred offset from getOffset.
      this.offset2.x = getOffset().getX();
      if (posX > getChartView().getRight() / 2)
        this.offset2.x = (-getWidth());
      else if (posX < getChartView().getRight() / 2) {
        this.offset2.x = 0.0F;
      }
      // The y offset cancels the point's height, so the marker's top always lands at the top of
      // the content area; at posY 300 with offsetTop 20 the marker is drawn at y 20.
      this.offset2.y = (-posY + getChartView().getViewPortHandler().offsetTop());
      return this.offset2;
    }
  }

  /**
   * Resends the control packet every 3 s until the acknowledgement flag matching cfg.APP is set,
   * Stop is set, or five sends have gone out.
   */
  class ControlThread extends Thread
  {
    String Hostip = cfg.DEV_UDP_IPADDR;
    int port = cfg.DEV_UDP_SEND_PORT;

    int reSendTime = 1;

    ControlThread() {
    }
    public void run() { while (!tempMain.this.Stop) {
        // For cfg.APP 164, cfg.ControlIng is set and the loop ends once cfg.TemplampSetAck is
        // true.
        if (cfg.APP == 164) {
          cfg.ControlIng = true;
          if (cfg.TemplampSetAck) {
            return;
          }
        }

        // Ends when cfg.APP is 163 with cfg.TempTimeSetAck set or 162 with cfg.TempSysSetAck set;
        // any other cfg.APP value keeps resending.
        if (((cfg.APP != 163) || (!cfg.TempTimeSetAck)) && ((cfg.APP != 162) || (!cfg.TempSysSetAck)))
        {
          // Counting from 1, sends happen for counts 1 to 5; the sixth check clears cfg.ControlIng
          // and ends the thread.
          if (this.reSendTime++ > 5) {
            cfg.ControlIng = false;
            return;
          }
          InetAddress Ip_addr = null;
          try {
            Ip_addr = InetAddress.getByName(this.Hostip);
          } catch (UnknownHostException e) {
            e.printStackTrace();
          }
          MSG msg = new MSG();
          msg.setCmdType(MSGCMDTYPE.CMDTYPE_AA);
          msg.setState(MSGSTATE.MSG_SEND_00);
          msg.setCmd(MSGCMD.CMD52);

          msg.setId(StrTools.hexStringToBytes(tempMain.this.master.getId(0)));
          msg.setMAC(cfg.MacAddr);
          msg.setpsw(cfg.userpsw);
          msg.setappstatus(cfg.APPStatus);
          msg.setmasterstatus(cfg.MasterStatus[cfg.Masterindex]);

          tempMain.this.protocol.MessageEnCode(msg);
          byte[] SendData = msg.getSendData();
          int sSize = msg.getDataLen();
          DatagramPacket outPacket = new DatagramPacket(SendData, sSize, Ip_addr, this.port);
          try {
            cfg.UDP_Socket.send(outPacket);
          } catch (IOException e) {
            e.printStackTrace();
          }
          try {
            sleep(3000L);
          } catch (InterruptedException e) {
            e.printStackTrace();
          }
        } else {
          return;
        } }
    }
  }

  /**
   * While updataTimeFlag is set and Stop is clear, posts UpdataTime once a second whenever
   * cfg.Getstatus is true.
   */
  class GetSystemTime extends Thread
  {
    GetSystemTime()
    {
    }

    public void run()
    {
      while ((tempMain.this.updataTimeFlag) &&
        (!tempMain.this.Stop))
        try {
          sleep(1000L);
          if (cfg.Getstatus) {
            Message message = new Message();
            message.what = UpdataTime;
            tempMain.this.handler.sendMessage(message);
          }
        }
        catch (InterruptedException e) {
          e.printStackTrace();
        }
    }
  }

  /**
   * Polls shared state every 50 ms and posts lamp and online messages; the handler acts only on
   * Online, with Onlamp, Offlamp and Offline falling to its default branch.
   */
  class IsMasterOnlineThread extends Thread
  {
    IsMasterOnlineThread()
    {
    }

    public void run()
    {
      while (!tempMain.this.Stop) {
        try {
          sleep(50L);
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
        if (cfg.lamp_state == 1) {
          Message message = new Message();
          message.what = Onlamp;
          tempMain.this.handler.sendMessage(message);
        }
        else {
          Message message = new Message();
          message.what = Offlamp;
          tempMain.this.handler.sendMessage(message);
        }
        // The device's entry in cfg.MasterStatus, at the index taken from the pos extra, decides
        // between Online and Offline.
        if (cfg.MasterStatus[cfg.Masterindex] == 1) {
          Message message = new Message();
          message.what = Online;
          tempMain.this.handler.sendMessage(message);
        }
        else {
          Message message = new Message();
          message.what = Offline;
          tempMain.this.handler.sendMessage(message);
        }
      }
    }
  }

  /**
   * Sends the same status packet four times, each after a 1.5 s pause, stopping early if Stop is
   * set.
   */
  class LightThread extends Thread
  {
    int Packet_Length;
    String Hostip;
    int port = cfg.DEV_UDP_SEND_PORT;
    int local_port = cfg.DEV_UDP_PORT;
    int reSendTime = 1;

    LightThread() {
      this.Hostip = cfg.DEV_UDP_IPADDR;
    }
    public void run() {
      while (!tempMain.this.Stop) {
        // Counting from 1, counts 1 to 4 each send; the fifth check ends the thread.
        if (this.reSendTime++ > 4)
        {
          return;
        }
        try
        {
          sleep(1500L);
        } catch (InterruptedException e) {
          e.printStackTrace();
        }

        InetAddress Ip_addr = null;
        try {
          Ip_addr = InetAddress.getByName(this.Hostip);
        } catch (UnknownHostException e) {
          e.printStackTrace();
        }
        MSG msg = new MSG();
        msg.setCmdType(MSGCMDTYPE.CMDTYPE_AA);
        msg.setState(MSGSTATE.MSG_SEND_00);
        msg.setCmd(MSGCMD.CMD52);
        msg.setId(StrTools.hexStringToBytes(tempMain.this.master.getId(0)));
        msg.setMAC(cfg.MacAddr);
        msg.setpsw(cfg.userpsw);
        msg.setappstatus(cfg.APPStatus);
        msg.setmasterstatus(cfg.MasterStatus[cfg.Masterindex]);
        tempMain.this.protocol.MessageEnCode(msg);
        byte[] SendData = msg.getSendData();
        int sSize = msg.getDataLen();
        DatagramPacket outPacket = new DatagramPacket(SendData, sSize, Ip_addr, this.port);
        try {
          cfg.UDP_Socket.send(outPacket);
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
  }

  /**
   * Sends one status packet right after login with cfg.APP set to 165.
   */
  class ReadSystemStatus extends Thread
  {
    String Hostip;
    int port = cfg.DEV_UDP_SEND_PORT;

    int reSendTime = 1;

    ReadSystemStatus() {
      this.Hostip = cfg.DEV_UDP_IPADDR;
    }
    public void run() {
      InetAddress Ip_addr = null;
      try {
        Ip_addr = InetAddress.getByName(this.Hostip);
      } catch (UnknownHostException e) {
        e.printStackTrace();
      }
      // The packet fields are the same as in the history and night-light readers; within this file
      // only cfg.APP, 165 here, differs between them.
      cfg.APP = 165;

      MSG msg = new MSG();
      msg.setCmdType(MSGCMDTYPE.CMDTYPE_AA);
      msg.setState(MSGSTATE.MSG_SEND_00);
      msg.setCmd(MSGCMD.CMD52);
      msg.setId(StrTools.hexStringToBytes(tempMain.this.master.getId(0)));
      msg.setMAC(cfg.MacAddr);
      msg.setpsw(cfg.userpsw);
      msg.setappstatus(cfg.APPStatus);
      msg.setmasterstatus(cfg.MasterStatus[cfg.Masterindex]);
      tempMain.this.protocol.MessageEnCode(msg);
      byte[] SendData = msg.getSendData();
      int sSize = msg.getDataLen();
      DatagramPacket outPacket = new DatagramPacket(SendData, sSize, Ip_addr, this.port);
      try {
        cfg.UDP_Socket.send(outPacket);
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Sends one registration packet per SendRegThread tick, with the MAC and password fields set.
   */
  class RegThread extends Thread
  {
    String Hostip;
    int port = cfg.DEV_UDP_SEND_PORT;

    RegThread() {
      this.Hostip = cfg.DEV_UDP_IPADDR;
    }
    public void run() {
      InetAddress Ip_addr = null;
      try {
        Ip_addr = InetAddress.getByName(this.Hostip);
      } catch (UnknownHostException e) {
        e.printStackTrace();
      }
      MSG msg = new MSG();
      msg.setCmdType(MSGCMDTYPE.CMDTYPE_A0);
      msg.setState(MSGSTATE.MSG_SEND_00);
      msg.setCmd(MSGCMD.CMD53);

      msg.setId(StrTools.hexStringToBytes(tempMain.this.master.getId(0)));
      msg.setMAC(cfg.MacAddr);
      msg.setpsw(cfg.userpsw);
      msg.setappstatus(cfg.APPStatus);
      msg.setmasterstatus(cfg.MasterStatus[cfg.Masterindex]);
      tempMain.this.protocol.MessageEnCode(msg);
      byte[] SendData = msg.getSendData();
      int sSize = msg.getDataLen();
      DatagramPacket outPacket = new DatagramPacket(SendData, sSize, Ip_addr, this.port);
      try {
        cfg.UDP_Socket.send(outPacket);
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Every 500 ms checks whether history data has arrived and, once logged in, resends the history
   * request until it succeeds or times out.
   */
  class ReadhistoryStatus extends Thread
  {
    String Hostip;
    int port = cfg.DEV_UDP_SEND_PORT;

    int reSendTime = 1;

    ReadhistoryStatus() {
      this.Hostip = cfg.DEV_UDP_IPADDR;
    }
    public void run() {
      InetAddress Ip_addr = null;
      // If cfg.DNSiSEER or Stop ends the loop, no message is sent and the dialog stays open until
      // its cancel button is pressed.
      while ((!cfg.DNSiSEER) && (!tempMain.this.Stop)) {
        try {
          sleep(500L);
        }
        catch (InterruptedException e) {
          e.printStackTrace();
        }
        // Success is checked before any resend, so a reply that arrives between ticks ends the
        // loop without another packet.
        if (cfg.historyStatus) {
          Message message = new Message();
          message.what = ReadhistoryOK;
          tempMain.this.handler.sendMessage(message);
          break;
        }
        // Ticks while logged out are not counted, so the timeout clock starts only after login.
        if (!cfg.isLogin) {
          continue;
        }
        // Counting from 1, ten logged-in ticks send a packet each; the eleventh sees 11 > 10 and
        // reports a timeout, about 5.5 s after login.
        if (this.reSendTime++ > 10) {
          Message message = new Message();
          message.what = Readhistorytimeout;
          tempMain.this.handler.sendMessage(message);
          break;
        }

        Ip_addr = null;
        try {
          Ip_addr = InetAddress.getByName(this.Hostip);
        } catch (UnknownHostException e) {
          e.printStackTrace();
        }
        // cfg.APP 169 marks this request; the night-light reader uses 167.
        cfg.APP = 169;

        MSG msg = new MSG();
        msg.setCmdType(MSGCMDTYPE.CMDTYPE_AA);
        msg.setState(MSGSTATE.MSG_SEND_00);
        msg.setCmd(MSGCMD.CMD52);
        msg.setId(StrTools.hexStringToBytes(tempMain.this.master.getId(0)));
        msg.setMAC(cfg.MacAddr);
        msg.setpsw(cfg.userpsw);
        msg.setappstatus(cfg.APPStatus);
        msg.setmasterstatus(cfg.MasterStatus[cfg.Masterindex]);
        tempMain.this.protocol.MessageEnCode(msg);
        byte[] SendData = msg.getSendData();
        int sSize = msg.getDataLen();
        DatagramPacket outPacket = new DatagramPacket(SendData, sSize, Ip_addr, this.port);
        try {
          cfg.UDP_Socket.send(outPacket);
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
  }

  /**
   * Same loop as the history reader, waiting on cfg.TempReadlightSet and reporting ReadlightOK or
   * Readlighttimeout.
   */
  class ReadlightStatus extends Thread
  {
    String Hostip;
    int port = cfg.DEV_UDP_SEND_PORT;

    int reSendTime = 1;

    ReadlightStatus() {
      this.Hostip = cfg.DEV_UDP_IPADDR;
    }
    public void run() {
      InetAddress Ip_addr = null;
      while ((!cfg.DNSiSEER) && (!tempMain.this.Stop)) {
        try {
          sleep(500L);
        }
        catch (InterruptedException e) {
          e.printStackTrace();
        }
        // cfg.TempReadlightSet is cleared by onItemClick before this thread starts.
        if (cfg.TempReadlightSet) {
          Message message = new Message();
          message.what = ReadlightOK;
          tempMain.this.handler.sendMessage(message);
          break;
        }
        if (!cfg.isLogin) {
          continue;
        }
        if (this.reSendTime++ > 10) {
          Message message = new Message();
          message.what = Readlighttimeout;
          tempMain.this.handler.sendMessage(message);
          break;
        }

        Ip_addr = null;
        try {
          Ip_addr = InetAddress.getByName(this.Hostip);
        } catch (UnknownHostException e) {
          e.printStackTrace();
        }
        cfg.APP = 167;

        MSG msg = new MSG();
        msg.setCmdType(MSGCMDTYPE.CMDTYPE_AA);
        msg.setState(MSGSTATE.MSG_SEND_00);
        msg.setCmd(MSGCMD.CMD52);
        msg.setId(StrTools.hexStringToBytes(tempMain.this.master.getId(0)));
        msg.setMAC(cfg.MacAddr);
        msg.setpsw(cfg.userpsw);
        msg.setappstatus(cfg.APPStatus);
        msg.setmasterstatus(cfg.MasterStatus[cfg.Masterindex]);
        tempMain.this.protocol.MessageEnCode(msg);
        byte[] SendData = msg.getSendData();
        int sSize = msg.getDataLen();
        DatagramPacket outPacket = new DatagramPacket(SendData, sSize, Ip_addr, this.port);
        try {
          cfg.UDP_Socket.send(outPacket);
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
  }

  /**
   * While cfg.TimeOutrunfalg is set and Stop is clear, raises cfg.TimeOut_cnt every 10 s and
   * reports Service_Lost when it passes 3.
   */
  class ServiceIsOk extends Thread
  {
    ServiceIsOk()
    {
    }

    public void run()
    {
      while ((cfg.TimeOutrunfalg) &&
        (!tempMain.this.Stop)) {
        try {
          sleep(10000L);
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
        // This uses the same counter as SendheartThread, so with both running the count rises
        // twice per period.
        if (cfg.TimeOut_cnt++ > 3) {
          Message message = new Message();
          message.what = Service_Lost;
          tempMain.this.handler.sendMessage(message);
          cfg.TimeOut_cnt = 0;
        }
      }
    }
  }

  /**
   * Sends one leave packet before the screen closes, from the back key or the tv_date button.
   */
  class brokeThread extends Thread
  {
    int Packet_Length;
    String Hostip;
    int port = cfg.DEV_UDP_SEND_PORT;
    int local_port = cfg.DEV_UDP_PORT;
    int reSendTime = 1;

    brokeThread() {
      this.Hostip = cfg.DEV_UDP_IPADDR;
    }
    public void run() {
      InetAddress Ip_addr = null;
      try {
        Ip_addr = InetAddress.getByName(this.Hostip);
      } catch (UnknownHostException e) {
        e.printStackTrace();
      }
      MSG msg = new MSG();
      msg.setCmdType(MSGCMDTYPE.CMDTYPE_AF);
      msg.setState(MSGSTATE.MSG_SEND_01);
      msg.setCmd(MSGCMD.CMD00);
      msg.setId(StrTools.hexStringToBytes(tempMain.this.master.getId(0)));
      msg.setMAC(cfg.MacAddr);
      msg.setpsw(cfg.userpsw);
      msg.setappstatus(cfg.APPStatus);
      msg.setmasterstatus(cfg.MasterStatus[cfg.Masterindex]);
      tempMain.this.protocol.MessageEnCode(msg);
      byte[] SendData = msg.getSendData();
      int sSize = msg.getDataLen();
      DatagramPacket outPacket = new DatagramPacket(SendData, sSize, Ip_addr, this.port);
      try {
        cfg.UDP_Socket.send(outPacket);
      } catch (IOException e1) {
        e1.printStackTrace();
      } catch (NullPointerException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Sends one heartbeat packet per SendheartThread tick.
   */
  class heartThread extends Thread
  {
    String Hostip;
    int port = cfg.DEV_UDP_SEND_PORT;

    heartThread() {
      this.Hostip = cfg.DEV_UDP_IPADDR;
    }
    public void run() {
      InetAddress Ip_addr = null;
      try {
        Ip_addr = InetAddress.getByName(this.Hostip);
      } catch (UnknownHostException e) {
        e.printStackTrace();
      }
      MSG msg = new MSG();
      msg.setCmdType(MSGCMDTYPE.CMDTYPE_A0);
      msg.setState(MSGSTATE.MSG_SEND_01);
      msg.setCmd(MSGCMD.CMD00);
      // Unlike the other packets, the heartbeat carries only the device id, with no MAC, password
      // or status fields.
      msg.setId(StrTools.hexStringToBytes(tempMain.this.master.getId(0)));
      tempMain.this.protocol.MessageEnCode(msg);
      byte[] SendData = msg.getSendData();
      int sSize = msg.getDataLen();
      DatagramPacket outPacket = new DatagramPacket(SendData, sSize, Ip_addr, this.port);
      try {
        cfg.UDP_Socket.send(outPacket);
      } catch (IOException e1) {
        e1.printStackTrace();
      }
    }
  }
}
