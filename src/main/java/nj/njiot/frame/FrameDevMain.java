/*
 * Shows the devices assigned to one greenhouse as a grid of tiles. From the grid the user can
 * switch a device, edit its two timer rules, rename it, set its default on-time, add or remove
 * devices, and apply a rule or an on/off to the whole house. Each device action runs as a worker
 * thread that sends a UDP request through cfg.UDP_Socket, with cfg.APP holding the request code,
 * and then polls a flag in cfg that is set outside this class. The threads report back by posting
 * codes to handler, which runs on the UI thread and rebuilds the grid, reopens the details dialog
 * or shows a timeout toast. Grid position p maps to device index cfg.Slave2House[p], which
 * initDatas keeps sorted with empty 0xFFFF slots at the end. cfg.CrtSlavePos names the device
 * whose devicePar entries the dialogs read and write.
 */
package nj.njiot.frame;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.app.TimePickerDialog.OnTimeSetListener;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import nj.njiot.Dao.Master;
import nj.njiot.R;
import nj.njiot.cfg;
import nj.njiot.frame.adapter.SlaveGridAdapter;
import nj.njiot.frame.adapter.SlaveGridAdapter.InnerItemOnclickListener;
import nj.njiot.framewater_dev.DevicePar;
import nj.njiot.framewater_dev.rules;
import nj.njiot.protocol.Dataprotocol;
import nj.njiot.protocol.IProtocol;
import nj.njiot.protocol.MSG;
import nj.njiot.protocol.MSGCMD;
import nj.njiot.protocol.MSGCMDTYPE;
import nj.njiot.protocol.MSGSTATE;
import nj.njiot.tempchart.utils.AnimationUtils;
import nj.njiot.tempchart.utils.ShowUtils;
import nj.njiot.tools.Chinese2Bin;
import nj.njiot.tools.StrTools;

/**
 * 
 * 添加更多设备
 * 
 */
public class FrameDevMain extends Activity implements InnerItemOnclickListener, OnItemClickListener
{
	/**
	 * Menu button; tapping it opens or closes the popup of whole-house actions listed in dates.
	 */
	ImageView iv_Date;
	private GridView gridView;
	TextView master_title;
	/**
	 * Popup entries in order: set rule 1 for the whole house, set rule 2 for the whole house,
	 * switch the house on, switch it off. The popup's click handler in onCreate branches on these
	 * positions 0 to 3.
	 */
	private static final String[] dates =
	{ "一键设置规则1", "一键设置规则2", "一键开启当前棚", "一键关闭当前棚" };
	private List<String> dateList = Arrays.asList(dates);
	/**
	 * One tile per device of the current house, rebuilt by initDatas. The grid adapter was given
	 * this same list, so it is cleared and refilled in place rather than reassigned.
	 */
	private List<Slave> datas = new ArrayList<Slave>();
	/**
	 * True while the grid shows delete marks. A long press on a tile toggles it; a Back press or a
	 * tap on a delete mark clears it.
	 */
	private boolean isShowDelete1;
	private SlaveGridAdapter SlavegridAdapter;
	/**
	 * Per-device arrays indexed by device number: names, classes, on/off and online states, and
	 * the two rule rows. Read and written by the dialogs and by initDatas.
	 */
	DevicePar devicePar = new DevicePar();
	/**
	 * Label for each bit of a repeat mask: index i names bit i, so bit 0 is every day and bits 1
	 * to 7 are Monday to Sunday.
	 */
	final String timebuff[] =
	{ "每天", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期日", "关闭" };
	/**
	 * Encodes each outgoing MSG before its bytes are taken for the datagram.
	 */
	IProtocol protocol = new Dataprotocol();
	Master master = new Master();
	/**
	 * The device details dialog built by Info_Display. RuleChoice's confirm writes rule text into
	 * it, the set-name and set-on-time threads dismiss it, and the Updata_Slave handler reopens it
	 * to refresh its contents.
	 */
	private AlertDialog mAlertDialog = null;

	/**
	 * Set by addDatas so that the GetSlaveinfoOK reply opens the device picker only when the user
	 * asked to add. The refetch after a delete leaves it false, so no picker appears then.
	 */
	private boolean IsAddSlave = false;

	/**
	 * Reads the house index, titles the screen, wires the grid and both header buttons, and starts
	 * the background refresh poller. The grid itself is filled later, when the house request
	 * started in onResume answers with Updata_Slave.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.slavemain);
		cfg.water_dev = true;
		this.gridView = ((GridView) findViewById(R.id.gv));
		master_title = (TextView) this.findViewById(R.id.master_title);
		master_title.setTextColor(FrameDevMain.this.getResources().getColor(R.color.black));
		Intent intent = getIntent();
		// A missing "pos" extra falls back to house 0. cfg.CrtHousePos is the house every later
		// request and log line refers to.
		cfg.CrtHousePos = intent.getIntExtra("pos", 0);
		devicePar.FrameClass_pos = (byte) cfg.CrtHousePos;
		// The house name is stored encoded and is decoded for display with
		// Chinese2Bin.decodeUnicode.
		master_title.setText(Chinese2Bin.decodeUnicode(devicePar.FrameClassName[cfg.CrtHousePos]));
		SlavegridAdapter = new SlaveGridAdapter(this, this.datas);
		SlavegridAdapter.setOnInnerItemOnClickListener(this);
		this.gridView.setAdapter(this.SlavegridAdapter);
		// 点击监听
		gridView.setOnItemClickListener(new OnItemClickListener()
		{
			@SuppressWarnings({ "rawtypes", "unchecked" })
			public void onItemClick(AdapterView parent, View view, int position, long id)
			{
				// 判断是否为最后一张
				if (position == parent.getCount() - 1)
				{
					// The last cell is the add cell, so tapping it fetches the device list and
					// then opens the picker.
					addDatas();
				}
			}
		});
		gridView.setOnItemLongClickListener(new OnItemLongClickListener()
		{
			@SuppressWarnings({ "rawtypes", "unchecked" })
			@Override
			public boolean onItemLongClick(AdapterView parent, View view, int position, long id)
			{

				// Only device tiles toggle delete mode. A long press on the trailing add cell does
				// nothing but is still consumed.
				if (position < FrameDevMain.this.datas.size())
				{
					if (isShowDelete1)
					{
						isShowDelete1 = false;
						SlavegridAdapter.setIsShowDelete(isShowDelete1);
					} else
					{
						isShowDelete1 = true;
						SlavegridAdapter.setIsShowDelete(isShowDelete1);
					}
				}
				// Returning true marks the long press as handled, so it is not also delivered as a
				// click.
				return true;
			}

		});

		ImageView back = (ImageView) this.findViewById(R.id.tv_date);
		back.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				FrameDevMain.this.finish();
			}
		});

		iv_Date = (ImageView) findViewById(R.id.iv_date);
		iv_Date.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// One button both opens and closes the popup, depending on whether it is already
				// showing. The icon animation runs forward on open and backward on close.
				if (!ShowUtils.isPopupWindowShowing())
				{
					AnimationUtils.startModeSelectAnimation(iv_Date, true);

					// The popup is 150 by 200 and lists dates. Its item listener closes the popup
					// first and then acts on the chosen position.
					ShowUtils.showPopupWindow(FrameDevMain.this, iv_Date, 150, 200, dateList, new AdapterView.OnItemClickListener()
					{

						@SuppressWarnings("rawtypes")
						@Override
						public void onItemClick(AdapterView parent, View view, int position, long id)
						{
							ShowUtils.updatePopupWindow(position);
							AnimationUtils.startModeSelectAnimation(iv_Date, false);
							ShowUtils.popupWindowDismiss();
							// Positions 0 and 1 open the rule editor with cfg.all_set true, so its
							// confirm sends the rule for the whole house through SetAll instead of
							// for one device.
							if (position == 0)
							{
								// 一键设置

								cfg.all_set = true;
								RuleChoice(0);
								Log.e("一键设置", "第" + cfg.CrtHousePos + "个棚");
							}
							if (position == 1)
							{
								// 一键设置

								cfg.all_set = true;
								RuleChoice(1);
								Log.e("一键设置", "第" + cfg.CrtHousePos + "个棚");
							}
							else if (position == 2)
							{
								// 一键开启
								cfg.switchOnoff = 1;
								// switchOnoff carries the wanted state (1 on, 0 off). switchall is
								// cleared so that Switchall sends the request rather than
								// reporting an earlier success.
								cfg.switchall = false;
								new Switchall().start();
								Log.e("一键开启", "第" + cfg.CrtHousePos + "个棚");

							} else if (position == 3)
							{
								// 一键关闭
								cfg.switchOnoff = 0;
								cfg.switchall = false;
								new Switchall().start();
								Log.e("一键关闭", "第" + cfg.CrtHousePos + "个棚");

							}

						}
					});
				} else
				{
					AnimationUtils.startModeSelectAnimation(iv_Date, false);
					ShowUtils.popupWindowDismiss();
				}
				if (dateList.get(0).equals(android.R.attr.data))
				{
					ShowUtils.updatePopupWindow(0);
				} else if (dateList.get(1).equals(android.R.attr.data))
				{
					ShowUtils.updatePopupWindow(1);
				} else if (dateList.get(2).equals(android.R.attr.data))
				{
					ShowUtils.updatePopupWindow(2);
				}

			}
		});
		// Polls cfg.UI_Updata every 2 s while logged in and posts Updata_Slave, so data pushed
		// from elsewhere redraws the grid. It ends when the screen is destroyed.
		new Det_exchange().start();
	}

	/**
	 * Handles taps on the views inside a tile. Each view is tagged with its grid position, which
	 * becomes a device index through cfg.Slave2House. That mapping holds only while the grid
	 * mirrors the sorted cfg.Slave2House it was last built from.
	 */
	@Override
	public void itemClick(View v)
	{
		int position = (Integer) v.getTag();
		int cnt = gridView.getAdapter().getCount();
		switch (v.getId())
		{
		case R.id.btonoff:
			Log.e("开关---->", "" + cfg.Slave2House[position]);
			// The state is flipped locally before sending, so the tile redraws at once without
			// waiting for an answer.
			devicePar.index = cfg.Slave2House[position];
			if (devicePar.Slave_IsOnOff[devicePar.index] != 1)
				devicePar.Slave_IsOnOff[devicePar.index] = 1;
			else
				devicePar.Slave_IsOnOff[devicePar.index] = 0;
			// Clearing ConTurnonoff makes Switchonoff send the request instead of just consuming a
			// stale flag.
			cfg.ConTurnonoff = false;
			new Switchonoff().start();
			initDatas();
			SlavegridAdapter.notifyDataSetChanged();
			break;
		case R.id.tv:
		case R.id.iv:
			// The text and image of the last cell act like the add cell. Any other tile opens its
			// details once its rules have been fetched.
			if (position == cnt - 1)
			{
				addDatas();
			} else
			{
				cfg.CrtSlavePos = cfg.Slave2House[position];
				// GetRuleinfo reports GetRuleOK or GetRulefailed, and the handler opens the
				// details dialog in mode 3 or mode 4 accordingly.
				cfg.GetRuleOK = false;
				new GetRuleinfo().start();
			}
			break;
		case R.id.delete_markView:
			Log.e("删除---->", "" + position);
			// The device is chosen before delete mode is left. Del_Slave sends the removal, and
			// its delSlave_ok reply refetches the device list and the house so that initDatas
			// drops the tile.
			cfg.CrtSlavePos = cfg.Slave2House[position];
			isShowDelete1 = false;
			SlavegridAdapter.setIsShowDelete(isShowDelete1);
			cfg.Del_slave = false;
			new Del_Slave().start();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		Log.e("整体item----->", "" + position);
	}

	/**
	 * Runs on every return to the screen and refetches this house's device assignment. The answer
	 * posts Updata_Slave, which fills the grid from cfg.Slave2House.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		cfg.GetSlave2houseOK = false;
		new GetCrtHouseinfo().start();
	}

	/**
	 * The first Back press only leaves delete mode; a Back press outside delete mode closes the
	 * screen. Held-key repeats skip this branch and go to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{

		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
		{
			if (isShowDelete1)
			{

				isShowDelete1 = false;
				SlavegridAdapter.setIsShowDelete(isShowDelete1);
			} else
			{
				this.finish();
			}
			return true;
		} else
		{
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Builds and shows the details dialog for device cfg.CrtSlavePos and keeps it in mAlertDialog.
	 * Mode 3 fills in the records, name, picture and both timer rules; mode 4 only reports that
	 * the rules could not be fetched. The device class picks the branch: class 1 uses the frame
	 * picture and class 2 the switch picture. Any other class gets the dialog with only its
	 * buttons and the on-time line filled.
	 */
	public void Info_Display(int mode)
	{
		View view = this.getLayoutInflater().inflate(R.layout.slaveinfoitem, null);
		mAlertDialog = (new AlertDialog.Builder(this)).setView(view).create();

		TextView slavename = (TextView) view.findViewById(R.id.slavename);
		TextView slaverule1 = (TextView) view.findViewById(R.id.slaverule1);
		TextView slaverule2 = (TextView) view.findViewById(R.id.slaverule2);
		TextView Modefineslaverule1 = (TextView) view.findViewById(R.id.Modefineslaverule1);
		TextView Modefineslaverule2 = (TextView) view.findViewById(R.id.Modefineslaverule2);
		TextView Modefineslavename = (TextView) view.findViewById(R.id.Modefineslavename);
		TextView DefaultOnimes = (TextView) view.findViewById(R.id.DefaultOnimes);
		TextView DefaultOnimesbt = (TextView) view.findViewById(R.id.DefaultOnimesbt);
		ImageView slaveimg = (ImageView) view.findViewById(R.id.slaveimg);
		ListView recordlist = (ListView) view.findViewById(R.id.recordlist);

		Modefineslavename.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Log.e("修改子机名字", "" + devicePar.Slave_backname[cfg.CrtSlavePos]);
				// Each button clears all_set, so a later confirm applies to this one device even
				// if the whole-house menu set the flag earlier.
				cfg.all_set = false;
				SlaveNameModefine();
			}
		});
		DefaultOnimesbt.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Log.e("设置默认最大开启时间", "" + devicePar.Slave_backname[cfg.CrtSlavePos]);
				cfg.all_set = false;
				SetDefaultOntimes();

			}
		});
		Modefineslaverule1.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Log.e("修改1", devicePar.Slave_name[cfg.CrtSlavePos]);
				cfg.all_set = false;
				RuleChoice(0);
			}
		});
		Modefineslaverule2.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				cfg.all_set = false;
				Log.e("修改2", devicePar.Slave_name[cfg.CrtSlavePos]);
				RuleChoice(1);
			}
		});
		// Zero, or anything above 255, counts as unset and shows the bare label. A stored 30, for
		// example, shows a 30-minute default.
		if (cfg.slaveontiome[cfg.CrtSlavePos] == 0 || cfg.slaveontiome[cfg.CrtSlavePos] > 255)
		{
			DefaultOnimes.setText("默认开启时间设置");
		} else
		{
			DefaultOnimes.setText("默认开启时间设置为" + cfg.slaveontiome[cfg.CrtSlavePos] + "分钟");
		}
		if (devicePar.SlaveClass[cfg.CrtSlavePos] == 1)
		{
			if (mode == 3)
			{
				ArrayAdapter arradapter = new ArrayAdapter(this, R.layout.record_array, devicePar.SlaveRecordstr[cfg.CrtSlavePos]);
				recordlist.setAdapter(arradapter);
				if (devicePar.Slave_name != null && cfg.CrtSlavePos >= 0 && cfg.CrtSlavePos < devicePar.Slave_name.length)
				{
					slavename.setText(devicePar.Slave_name[cfg.CrtSlavePos]);
				} else
				{
					slavename.setText("未知设备");
					Log.e("DATA_ERROR", "Slave name data invalid");
				}

				DecimalFormat df = new DecimalFormat("0.00");
				if (!(devicePar.Slave_BatLev[cfg.CrtSlavePos] <= 0.0))
				{
					if (devicePar.Slave_BatLev[cfg.CrtSlavePos] > 430)
						devicePar.Slave_BatLev[cfg.CrtSlavePos] = 430;
					float value = (float) (devicePar.Slave_BatLev[cfg.CrtSlavePos]) / 100;
					String chargeString = df.format(value);
				}
				if (devicePar.Slave_IsOnOff[cfg.CrtSlavePos] != 0)
				{
					int onOff = devicePar.Slave_IsOnOff[cfg.CrtSlavePos];
				}
				slaveimg.setImageDrawable(this.getApplicationContext().getResources().getDrawable(R.drawable.frameloge));
				StringBuilder str = new StringBuilder("");
				byte rule_index = 0;
				// Rule rows hold [0] the repeat mask, [1] the start hour, [2] the start minute and
				// [3] the minutes to stay on. This branch reads the mask as an int and requires it
				// to be above zero.
				int rules_bits = devicePar.Slave_rules[cfg.CrtSlavePos][rule_index];
				// Rule text appears only when canclerulse is 1 and rule 1's mask is set. Rule 2 is
				// formatted inside this branch, so when rule 1's mask is 0 both lines read not
				// set.
				if (rules_bits > 0 && cfg.canclerulse == 1)
				{
					// Each set bit adds its day label: mask 0x06 gives Monday and Tuesday, and
					// mask 0x01 gives every day.
					for (int i = 0; i < 8; i++)
					{
						if (((rules_bits >> i) & 0x01) == 1)
						{
							str.append(timebuff[i] + ",");
						}
					}
					StringBuilder str1 = new StringBuilder("");
					// The cast keeps the low 8 bits. For a negative byte the right shift copies
					// the sign bit, but the & 0x01 test still reads bits 0 to 7 correctly.
					byte rules_byte1 = (byte) devicePar.Slave_rules1[cfg.CrtSlavePos][rule_index];
					if (rules_byte1 != 0)
					{
						for (int i = 0; i < 8; i++)
						{
							if (((rules_byte1 >> i) & 0x01) == 1)
							{
								str1.append(timebuff[i] + ",");
							}
						}
					}
					if (devicePar.Slave_rules[cfg.CrtSlavePos][0] != 0)
					{
						// Minutes below 10 get a leading zero, so hour 7, minute 5 and duration 30
						// read as a 7:05 start with the device off after 30 minutes.
						if (devicePar.Slave_rules[cfg.CrtSlavePos][2] < 10)
							slaverule1.setText(str.toString() + devicePar.Slave_rules[cfg.CrtSlavePos][1] + ":0" + devicePar.Slave_rules[cfg.CrtSlavePos][2] + "启动," + devicePar.Slave_rules[cfg.CrtSlavePos][3]
									+ "分钟后关闭");
						else
							slaverule1.setText(str.toString() + devicePar.Slave_rules[cfg.CrtSlavePos][1] + ":" + devicePar.Slave_rules[cfg.CrtSlavePos][2] + "启动," + devicePar.Slave_rules[cfg.CrtSlavePos][3]
									+ "分钟后关闭");
					} else
					{
						slaverule1.setText("定时器已关闭");
					}
					if (devicePar.Slave_rules1[cfg.CrtSlavePos][0] != 0)
					{
						if (devicePar.Slave_rules1[cfg.CrtSlavePos][2] < 10)
							slaverule2.setText(str1.toString() + devicePar.Slave_rules1[cfg.CrtSlavePos][1] + ":0" + devicePar.Slave_rules1[cfg.CrtSlavePos][2] + "启动,"
									+ devicePar.Slave_rules1[cfg.CrtSlavePos][3] + "分钟后关闭");
						else
							slaverule2.setText(str1.toString() + devicePar.Slave_rules1[cfg.CrtSlavePos][1] + ":" + devicePar.Slave_rules1[cfg.CrtSlavePos][2] + "启动,"
									+ devicePar.Slave_rules1[cfg.CrtSlavePos][3] + "分钟后关闭");
					} else
					{
						slaverule2.setText("定时器已关闭");
					}

				} else if (cfg.canclerulse == 0)
				{
					// canclerulse 0 means the timers are paused for today, and that text replaces
					// any stored rule.
					slaverule1.setText("今日定时器暂时关闭");
					slaverule2.setText("今日定时器暂时关闭");
				} else
				{
					slaverule1.setText("定时器未设置");
					slaverule2.setText("定时器未设置");
				}
			} else if (mode == 4)
			{
				// Mode 4 changes only the two rule lines; the name, picture and records stay as
				// laid out.
				slaverule1.setText("获取定时器规则失败");
				slaverule2.setText("获取定时器规则失败");
			}

		} else if (devicePar.SlaveClass[cfg.CrtSlavePos] == 2)
		{
			if (mode == 3)
			{
				ArrayAdapter arradapter = new ArrayAdapter(this, R.layout.record_array, devicePar.SlaveRecordstr[cfg.CrtSlavePos]);
				recordlist.setAdapter(arradapter);
				slavename.setText(devicePar.Slave_name[cfg.CrtSlavePos]);

				DecimalFormat df = new DecimalFormat("0.00");

				slaveimg.setImageDrawable(this.getApplicationContext().getResources().getDrawable(R.drawable.switch12));
				StringBuilder str = new StringBuilder("");
				byte rule_index = 0;
				byte rules_byte = 0;
				rule_index = 0;

				// Class 2 reads the mask through a byte cast and tests for non-zero, so a mask
				// with bit 7 set, which is negative as a byte, still shows its rules.
				rules_byte = (byte) devicePar.Slave_rules[cfg.CrtSlavePos][rule_index];
				if (rules_byte != 0 && cfg.canclerulse == 1)
				{
					for (int i = 0; i < 8; i++)
					{
						if (((rules_byte >> i) & 0x01) == 1)
						{
							str.append(timebuff[i] + ",");
						}
					}
					StringBuilder str1 = new StringBuilder("");
					byte rules_byte1 = (byte) devicePar.Slave_rules1[cfg.CrtSlavePos][rule_index];
					if (rules_byte1 != 0)
					{
						for (int i = 0; i < 8; i++)
						{
							if (((rules_byte1 >> i) & 0x01) == 1)
							{
								str1.append(timebuff[i] + ",");
							}
						}
					}
					if (devicePar.Slave_rules[cfg.CrtSlavePos][0] != 0)
					{
						if (devicePar.Slave_rules[cfg.CrtSlavePos][2] < 10)
							slaverule1.setText(str.toString() + devicePar.Slave_rules[cfg.CrtSlavePos][1] + ":0" + devicePar.Slave_rules[cfg.CrtSlavePos][2] + "启动," + devicePar.Slave_rules[cfg.CrtSlavePos][3]
									+ "分钟后关闭");
						else
							slaverule1.setText(str.toString() + devicePar.Slave_rules[cfg.CrtSlavePos][1] + ":" + devicePar.Slave_rules[cfg.CrtSlavePos][2] + "启动," + devicePar.Slave_rules[cfg.CrtSlavePos][3]
									+ "分钟后关闭");
					} else
					{
						slaverule1.setText("定时器已关闭");
					}
					if (devicePar.Slave_rules1[cfg.CrtSlavePos][0] != 0)
					{
						if (devicePar.Slave_rules1[cfg.CrtSlavePos][2] < 10)
							slaverule2.setText(str1.toString() + devicePar.Slave_rules1[cfg.CrtSlavePos][1] + ":0" + devicePar.Slave_rules1[cfg.CrtSlavePos][2] + "启动,"
									+ devicePar.Slave_rules1[cfg.CrtSlavePos][3] + "分钟后关闭");
						else
							slaverule2.setText(str1.toString() + devicePar.Slave_rules1[cfg.CrtSlavePos][1] + ":" + devicePar.Slave_rules1[cfg.CrtSlavePos][2] + "启动,"
									+ devicePar.Slave_rules1[cfg.CrtSlavePos][3] + "分钟后关闭");
					} else
					{
						slaverule2.setText("定时器已关闭");
					}

				} else if (cfg.canclerulse == 0)
				{
					slaverule1.setText("今日定时器暂时关闭");
					slaverule2.setText("今日定时器暂时关闭");
				} else
				{
					slaverule1.setText("定时器未设置");
					slaverule2.setText("定时器未设置");
				}
			} else if (mode == 4)
			{
				slaverule1.setText("获取定时器规则失败");
				slaverule2.setText("获取定时器规则失败");
			}
		}
		// The dialog is shown in every case, even when the class matched neither branch.
		mAlertDialog.show();
	}

	/**
	 * Asks for a new display name for device cfg.CrtSlavePos and sends it with setSlaveName. The
	 * name must be 1 to 6 characters; otherwise a toast explains the limit and the dialog stays
	 * open.
	 */
	private void SlaveNameModefine()
	{
		AlertDialog.Builder SBuilder = new AlertDialog.Builder(FrameDevMain.this);
		View view = getLayoutInflater().inflate(R.layout.modefineslavenameitem, null);
		SBuilder.setView(view);
		final EditText Mslavename = (EditText) view.findViewById(R.id.Mslavename);

		Button suerbt = (Button) view.findViewById(R.id.Modefineslavenamesurebt);
		final AlertDialog dlg = SBuilder.create();

		suerbt.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if (Mslavename.getText().length() > 6)
				{
					Toast.makeText(FrameDevMain.this, "长度过长,最大6个字", Toast.LENGTH_SHORT).show();
				} else if (Mslavename.getText().length() == 0)
				{
					Toast.makeText(FrameDevMain.this, "不能为空名字", Toast.LENGTH_SHORT).show();
				} else
				{
					// The local name and its encoded bytes change before any answer arrives, and
					// they are not rolled back on a timeout.
					devicePar.Slave_backname[cfg.CrtSlavePos] = Mslavename.getText().toString();
					devicePar.slaveNamebyte = Chinese2Bin.gbEncoding(Mslavename.getText().toString());
					// modefineSlaveName is the success flag setSlaveName polls, and 177 is the
					// cfg.APP code it must still see. Both are set before the thread starts.
					cfg.modefineSlaveName = false;
					rules.SlaveDev_index = cfg.CrtSlavePos;
					cfg.APP = 177;
					new setSlaveName().start();
					if (dlg.isShowing())
					{
						dlg.dismiss();
					}
				}
			}
		});
		dlg.show();
	}

	/**
	 * Asks for the default on-time of device cfg.CrtSlavePos in minutes, 1 to 240, and sends it
	 * with setSlaveONTIME.
	 */
	private void SetDefaultOntimes()
	{
		AlertDialog.Builder RBuilder = new AlertDialog.Builder(FrameDevMain.this);
		View view = getLayoutInflater().inflate(R.layout.setdefaultontimes, null);
		RBuilder.setView(view);
		final EditText Mslavename = (EditText) view.findViewById(R.id.Mslavename);

		Button suerbt = (Button) view.findViewById(R.id.Modefineslavenamesurebt);
		final AlertDialog dlg = RBuilder.create();
		Mslavename.addTextChangedListener(new TextWatcher()
		{

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				// The pattern accepts 1 to 99 and 240. Other non-empty text is parsed and pulled
				// into range: 0 becomes 1 and 300 becomes 240. Values from 100 to 239 fail the
				// pattern but pass both range checks, so they stay as typed.
				Pattern p = Pattern.compile("^(([1-9]\\d?)|240)$");
				// 判断为正整数

				if (!p.matcher(s.toString()).find() && !"".equals(s.toString()))
				{
					int balance = Integer.parseInt(s.toString());
					if (balance < 1)
					{
						// Replacing the text fires this watcher again, but "1" and "240" both
						// match the pattern, so it stops after one round. The selection call puts
						// the cursor after the new text.
						Mslavename.setText("1");
						Toast.makeText(FrameDevMain.this, "最小为1分钟", Toast.LENGTH_SHORT).show();
						Mslavename.setSelection(1);
					}
					if (balance > 240)
					{
						Mslavename.setText("240");
						Toast.makeText(FrameDevMain.this, "最大为240分钟", Toast.LENGTH_SHORT).show();
						Mslavename.setSelection(3);
					}
				} else
				{
					System.out.print("OK!");
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
			}
		});
		suerbt.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if (Mslavename.getText().length() == 0)
				{
					Toast.makeText(FrameDevMain.this, "时间不能为空", Toast.LENGTH_SHORT).show();
				} else
				{
					// The value is stored in cfg.slaveontiome before the send; Info_Display shows
					// that value in its on-time line.
					int ontimes = Integer.parseInt(Mslavename.getText().toString());
					cfg.modefineSlaveontimes = false;
					rules.SlaveDev_index = cfg.CrtSlavePos;
					cfg.slaveontiome[rules.SlaveDev_index] = ontimes;
					cfg.APP = 178;
					new setSlaveONTIME().start();
					if (dlg.isShowing())
					{
						dlg.dismiss();
					}
				}
			}
		});
		dlg.show();
	}

	/**
	 * Opens the editor for timer rule pos of device cfg.CrtSlavePos; slot 0 uses
	 * devicePar.Slave_rules and slot 1 uses Slave_rules1. The nine boxes build the repeat mask in
	 * cfg.SlaveRepeatNum: ck1 is every day (0x01), ck2 to ck8 are Monday to Sunday (0x02 to 0x80),
	 * and ck9 clears the mask. The old rule is loaded first. Confirm then checks the duration,
	 * stores the row and sends it for the device, or for the whole house when cfg.all_set is true.
	 */
	private void RuleChoice(final int pos)
	{
		AlertDialog.Builder RBuilder = new AlertDialog.Builder(FrameDevMain.this);
		View view = getLayoutInflater().inflate(R.layout.ruleitem, null);
		RBuilder.setView(view);
		final TextView starttime = (TextView) view.findViewById(R.id.starttime);
		final TextView starttimetv = (TextView) view.findViewById(R.id.starttimetv);
		final EditText SlaveContinetime = (EditText) view.findViewById(R.id.SlaveContinetime);
		Button suerbt = (Button) view.findViewById(R.id.rulesurebt);
		final CheckBox ck1 = (CheckBox) view.findViewById(R.id.ck1);
		final CheckBox ck2 = (CheckBox) view.findViewById(R.id.ck2);
		final CheckBox ck3 = (CheckBox) view.findViewById(R.id.ck3);
		final CheckBox ck4 = (CheckBox) view.findViewById(R.id.ck4);
		final CheckBox ck5 = (CheckBox) view.findViewById(R.id.ck5);
		final CheckBox ck6 = (CheckBox) view.findViewById(R.id.ck6);
		final CheckBox ck7 = (CheckBox) view.findViewById(R.id.ck7);
		final CheckBox ck8 = (CheckBox) view.findViewById(R.id.ck8);
		final CheckBox ck9 = (CheckBox) view.findViewById(R.id.ck9);
		final AlertDialog dlg = RBuilder.create();
		// Reset before the listeners are attached, so the boxes checked while loading the old rule
		// rebuild the mask from zero.
		cfg.SlaveRepeatNum = 0;
		ck1.setOnCheckedChangeListener(new OnCheckedChangeListener()
		{

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean mychecked)
			{
				// Every day excludes single days. The other boxes are unchecked, which clears
				// their bits through their own listeners, and then disabled, leaving the mask at
				// exactly 0x01.
				if (mychecked)
				{
					ck9.setChecked(false);
					ck2.setChecked(false);
					ck3.setChecked(false);
					ck4.setChecked(false);
					ck5.setChecked(false);
					ck6.setChecked(false);
					ck7.setChecked(false);
					ck8.setChecked(false);
					ck2.setEnabled(false);
					ck3.setEnabled(false);
					ck4.setEnabled(false);
					ck5.setEnabled(false);
					ck6.setEnabled(false);
					ck7.setEnabled(false);
					ck8.setEnabled(false);
					cfg.SlaveRepeatNum = 0x01;
				} else
				{
					// Only bit 0 is dropped, and the weekday boxes become selectable again.
					cfg.SlaveRepeatNum &= (~0x01);
					ck2.setEnabled(true);
					ck3.setEnabled(true);
					ck4.setEnabled(true);
					ck5.setEnabled(true);
					ck6.setEnabled(true);
					ck7.setEnabled(true);
					ck8.setEnabled(true);
				}

			}
		});

		ck2.setOnCheckedChangeListener(new OnCheckedChangeListener()
		{

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean mychecked)
			{
				if (mychecked)
				{
					// Picking any weekday unchecks the off box, whose listener then re-enables the
					// weekday boxes.
					ck9.setChecked(false);
					cfg.SlaveRepeatNum |= 0x02;
				} else
				{
					cfg.SlaveRepeatNum &= (~0x02);
				}

			}
		});

		ck3.setOnCheckedChangeListener(new OnCheckedChangeListener()
		{

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean mychecked)
			{
				if (mychecked)
				{
					ck9.setChecked(false);
					cfg.SlaveRepeatNum |= 0x04;
				} else
				{
					cfg.SlaveRepeatNum &= (~0x04);
				}

			}
		});
		ck4.setOnCheckedChangeListener(new OnCheckedChangeListener()
		{

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean mychecked)
			{
				if (mychecked)
				{
					ck9.setChecked(false);
					cfg.SlaveRepeatNum |= 0x08;
				} else
				{
					cfg.SlaveRepeatNum &= (~0x08);
				}

			}
		});
		ck5.setOnCheckedChangeListener(new OnCheckedChangeListener()
		{

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean mychecked)
			{
				if (mychecked)
				{
					ck9.setChecked(false);
					cfg.SlaveRepeatNum |= 0x10;
				} else
				{
					cfg.SlaveRepeatNum &= (~0x10);
				}

			}
		});
		ck6.setOnCheckedChangeListener(new OnCheckedChangeListener()
		{

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean mychecked)
			{
				if (mychecked)
				{
					ck9.setChecked(false);
					cfg.SlaveRepeatNum |= 0x20;
				} else
				{
					cfg.SlaveRepeatNum &= (~0x20);
				}

			}
		});
		ck7.setOnCheckedChangeListener(new OnCheckedChangeListener()
		{

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean mychecked)
			{
				if (mychecked)
				{
					ck9.setChecked(false);
					cfg.SlaveRepeatNum |= 0x40;
				} else
				{
					cfg.SlaveRepeatNum &= (~0x40);
				}

			}
		});
		ck8.setOnCheckedChangeListener(new OnCheckedChangeListener()
		{

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean mychecked)
			{
				if (mychecked)
				{
					ck9.setChecked(false);
					cfg.SlaveRepeatNum |= 0x80;
				} else
				{
					cfg.SlaveRepeatNum &= (~0x80);
				}

			}
		});
		ck9.setOnCheckedChangeListener(new OnCheckedChangeListener()
		{

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean mychecked)
			{
				// The off box unchecks every other box, each listener clearing its own bit, and
				// then sets the mask to 0 outright.
				if (mychecked)
				{
					ck1.setChecked(false);
					ck2.setChecked(false);
					ck3.setChecked(false);
					ck4.setChecked(false);
					ck5.setChecked(false);
					ck6.setChecked(false);
					ck7.setChecked(false);
					ck8.setChecked(false);
					ck2.setEnabled(true);
					ck3.setEnabled(true);
					ck4.setEnabled(true);
					ck5.setEnabled(true);
					ck6.setEnabled(true);
					ck7.setEnabled(true);
					ck8.setEnabled(true);
					cfg.SlaveRepeatNum = 0;
				} else
				{
					ck2.setEnabled(true);
					ck3.setEnabled(true);
					ck4.setEnabled(true);
					ck5.setEnabled(true);
					ck6.setEnabled(true);
					ck7.setEnabled(true);
					ck8.setEnabled(true);
				}

			}
		});
		// 显示原有规则
		if (pos == 0)
		{
			// The old start time is shown with the same zero-padded minute as the details dialog.
			if (devicePar.Slave_rules[cfg.CrtSlavePos][2] < 10)
				starttimetv.setText(devicePar.Slave_rules[cfg.CrtSlavePos][1] + ":0" + devicePar.Slave_rules[cfg.CrtSlavePos][2]);
			else
				starttimetv.setText(devicePar.Slave_rules[cfg.CrtSlavePos][1] + ":" + devicePar.Slave_rules[cfg.CrtSlavePos][2]);
			SlaveContinetime.setText(devicePar.Slave_rules[cfg.CrtSlavePos][3] + "");
			int rules_byte = 0;
			rules_byte = devicePar.Slave_rules[cfg.CrtSlavePos][0];
			// 显示原有规则
			if (rules_byte != 0)
			{
				// Checking a box here fires its listener, which rebuilds the mask in
				// cfg.SlaveRepeatNum. If bit 0 is set, only ck1 is checked and the loop stops, so
				// mask 0x03 loads as every day. Mask 0x0A checks ck2 and ck4 and rebuilds 0x0A.
				for (int i = 0; i < 8; i++)
				{
					if (((rules_byte >> i) & 0x01) == 1)
					{
						if (i == 0)
						{
							ck1.setChecked(true);
							break;
						} else if (i == 1)
						{
							ck2.setChecked(true);
						} else if (i == 2)
						{
							ck3.setChecked(true);
						} else if (i == 3)
						{
							ck4.setChecked(true);
						} else if (i == 4)
						{
							ck5.setChecked(true);
						} else if (i == 5)
						{
							ck6.setChecked(true);
						} else if (i == 6)
						{
							ck7.setChecked(true);
						} else if (i == 7)
						{
							ck8.setChecked(true);
						} else if (i == 8)
						{
							ck9.setChecked(true);
						}
					}
				}
			}
			// The picker starts at the stored time and writes the chosen hour and minute straight
			// into the rule row. The change therefore stays in devicePar even if the editor is
			// closed without confirming.
			starttime.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					TimePickerDialog tdlg = new TimePickerDialog(FrameDevMain.this, TimePickerDialog.THEME_HOLO_LIGHT, new OnTimeSetListener()
					{
						@Override
						public void onTimeSet(TimePicker view, int hour, int minute)
						{
							devicePar.Slave_rules[cfg.CrtSlavePos][1] = hour;
							devicePar.Slave_rules[cfg.CrtSlavePos][2] = minute;
							if (minute < 10)
								starttimetv.setText(hour + ":0" + minute);
							else
								starttimetv.setText(hour + ":" + minute);
						}
					}, devicePar.Slave_rules[cfg.CrtSlavePos][1], devicePar.Slave_rules[cfg.CrtSlavePos][2], true);
					tdlg.show();
				}
			});
		} else if (pos == 1)
		{
			if (devicePar.Slave_rules1[cfg.CrtSlavePos][2] < 10)
				starttimetv.setText(devicePar.Slave_rules1[cfg.CrtSlavePos][1] + ":0" + devicePar.Slave_rules1[cfg.CrtSlavePos][2]);
			else
				starttimetv.setText(devicePar.Slave_rules1[cfg.CrtSlavePos][1] + ":" + devicePar.Slave_rules1[cfg.CrtSlavePos][2]);
			SlaveContinetime.setText(devicePar.Slave_rules1[cfg.CrtSlavePos][3] + "");
			int rules_byte = 0;
			rules_byte = devicePar.Slave_rules1[cfg.CrtSlavePos][0];
			// 显示原有规则
			if (rules_byte != 0)
			{
				for (int i = 0; i < 8; i++)
				{
					if (((rules_byte >> i) & 0x01) == 1)
					{
						if (i == 0)
						{
							ck1.setChecked(true);
							break;
						} else if (i == 1)
						{
							ck2.setChecked(true);
						} else if (i == 2)
						{
							ck3.setChecked(true);
						} else if (i == 3)
						{
							ck4.setChecked(true);
						} else if (i == 4)
						{
							ck5.setChecked(true);
						} else if (i == 5)
						{
							ck6.setChecked(true);
						} else if (i == 6)
						{
							ck7.setChecked(true);
						} else if (i == 7)
						{
							ck8.setChecked(true);
						} else if (i == 8)
						{
							ck9.setChecked(true);
						}
					}
				}
			}
			starttime.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					TimePickerDialog tdlg = new TimePickerDialog(FrameDevMain.this, TimePickerDialog.THEME_HOLO_LIGHT, new OnTimeSetListener()
					{
						@Override
						public void onTimeSet(TimePicker view, int hour, int minute)
						{
							devicePar.Slave_rules1[cfg.CrtSlavePos][1] = hour;
							devicePar.Slave_rules1[cfg.CrtSlavePos][2] = minute;
							if (minute < 10)
								starttimetv.setText(hour + ":0" + minute);
							else
								starttimetv.setText(hour + ":" + minute);
						}
					}, devicePar.Slave_rules1[cfg.CrtSlavePos][1], devicePar.Slave_rules1[cfg.CrtSlavePos][2], true);
					tdlg.show();
				}
			});
		}
		// Both slots run the same steps on their own row: check the duration, fold the boxes into
		// the mask, update the details text when editing one device, copy the row into the static
		// rules fields, then start SetAll or setRules.
		suerbt.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if (pos == 0)
				{

					// Empty text or text with non-digits stores duration 0 and skips the range check.
					// Digit text must be 1..240, otherwise the dialog stays open with a toast.
					Pattern p = Pattern.compile("[0-9]+");
					if (!p.matcher(SlaveContinetime.getText().toString()).matches())
					{// 输入不是纯数字时，时长记为0
						devicePar.Slave_rules[cfg.CrtSlavePos][3] = 0;
					} else
					{

						devicePar.Slave_rules[cfg.CrtSlavePos][3] = Integer.parseInt(SlaveContinetime.getText().toString());
						if (devicePar.Slave_rules[cfg.CrtSlavePos][3] > 240)
						{
							Toast.makeText(FrameDevMain.this, "时间在0-240之间", Toast.LENGTH_LONG).show();
							return;
						} else if (devicePar.Slave_rules[cfg.CrtSlavePos][3] <= 0)
						{
							Toast.makeText(FrameDevMain.this, "时间在0-240之间", Toast.LENGTH_LONG).show();
							return;
						}
					}
					// Only the low 8 bits are kept. Checking every box from ck2 to ck8 sums 0x02 +
					// ... + 0x80 = 254, which is rewritten as 1, the every-day bit.
					devicePar.Slave_rules[cfg.CrtSlavePos][0] = cfg.SlaveRepeatNum & 0xFF;
					if (devicePar.Slave_rules[cfg.CrtSlavePos][0] == 254)
					{
						devicePar.Slave_rules[cfg.CrtSlavePos][0] = 1;
					}
					// Editing one device updates rule 1's line in the open details dialog right
					// away; a zero mask shows that the timer is closed.
					if (!cfg.all_set)
					{
						TextView rule1 = (TextView) mAlertDialog.findViewById(R.id.slaverule1);
						StringBuilder str = new StringBuilder("");
						int rules_byte = devicePar.Slave_rules[cfg.CrtSlavePos][0];
						if (rules_byte != 0)
						{
							for (int i = 0; i < 8; i++)
							{
								if (((rules_byte >> i) & 0x01) == 1)
								{
									str.append(timebuff[i] + ",");
								}
							}
							rule1.setText(str.toString() + devicePar.Slave_rules[cfg.CrtSlavePos][1] + ":" + devicePar.Slave_rules[cfg.CrtSlavePos][2] + "启动," + devicePar.Slave_rules[cfg.CrtSlavePos][3]
									+ "分钟后关闭");
						} else
						{
							rule1.setText(str.append("此定时器已经关闭").toString());
						}
					}
					// The static rules fields carry the row to the request, and Rules_pos tells
					// which of the two slots it is.
					rules.SlaveDev_index = cfg.CrtSlavePos;
					rules.Repet_Cnt = devicePar.Slave_rules[cfg.CrtSlavePos][0];
					rules.StartHours = devicePar.Slave_rules[cfg.CrtSlavePos][1];
					rules.StartMinutes = devicePar.Slave_rules[cfg.CrtSlavePos][2];
					rules.ContinueTimes = devicePar.Slave_rules[cfg.CrtSlavePos][3];
					rules.Rules_pos = pos;
					// all_set is cleared before SetAll starts, so the next editor opened from a
					// tile talks to one device.
					if (cfg.all_set)
					{
						cfg.all_set = false;
						cfg.Setall = false;
						new SetAll().start();
						if (dlg.isShowing())
						{
							dlg.dismiss();
						}
					} else
					{
						// rulesSetIsok and cfg.APP 171 are the flag and the code that setRules
						// waits for.
						rules.rulesSetIsok = false;
						cfg.APP = 171;
						new setRules().start();
						if (dlg.isShowing())
						{
							dlg.dismiss();
						}
					}

				} else if (pos == 1)
				{
					// The same steps as slot 0, applied to Slave_rules1 and to the details
					// dialog's rule 2 line.
					Pattern p = Pattern.compile("[0-9]+");
					if (!p.matcher(SlaveContinetime.getText().toString()).matches())
					{// 输入不是纯数字时，时长记为0
						devicePar.Slave_rules1[cfg.CrtSlavePos][3] = 0;
					} else
					{

						devicePar.Slave_rules1[cfg.CrtSlavePos][3] = Integer.parseInt(SlaveContinetime.getText().toString());
						if (devicePar.Slave_rules1[cfg.CrtSlavePos][3] > 240)
						{
							Toast.makeText(FrameDevMain.this, "时间在0-240之间", Toast.LENGTH_LONG).show();
							return;
						} else if (devicePar.Slave_rules1[cfg.CrtSlavePos][3] <= 0)
						{
							Toast.makeText(FrameDevMain.this, "时间在0-240之间", Toast.LENGTH_LONG).show();
							return;
						}
					}
					devicePar.Slave_rules1[cfg.CrtSlavePos][0] = cfg.SlaveRepeatNum & 0xFF;
					if (devicePar.Slave_rules1[cfg.CrtSlavePos][0] == 254)
					{
						devicePar.Slave_rules1[cfg.CrtSlavePos][0] = 1;
					}
					if (!cfg.all_set)
					{
						TextView rule2 = (TextView) mAlertDialog.findViewById(R.id.slaverule2);
						StringBuilder str = new StringBuilder("");
						int rules_byte = devicePar.Slave_rules1[cfg.CrtSlavePos][0];
						if (rules_byte != 0)
						{
							for (int i = 0; i < 8; i++)
							{
								if (((rules_byte >> i) & 0x01) == 1)
								{
									str.append(timebuff[i] + ",");
								}
							}
							rule2.setText(str.toString() + devicePar.Slave_rules1[cfg.CrtSlavePos][1] + ":" + devicePar.Slave_rules1[cfg.CrtSlavePos][2] + "启动,"
									+ devicePar.Slave_rules1[cfg.CrtSlavePos][3] + "分钟后关闭");
						} else
						{
							rule2.setText(str.append("此定时器已经关闭").toString());
						}
					}
					rules.SlaveDev_index = cfg.CrtSlavePos;
					rules.Repet_Cnt = devicePar.Slave_rules1[cfg.CrtSlavePos][0];
					rules.StartHours = devicePar.Slave_rules1[cfg.CrtSlavePos][1];
					rules.StartMinutes = devicePar.Slave_rules1[cfg.CrtSlavePos][2];
					rules.ContinueTimes = devicePar.Slave_rules1[cfg.CrtSlavePos][3];
					rules.Rules_pos = pos;
					if (cfg.all_set)
					{
						cfg.all_set = false;
						cfg.Setall = false;
						new SetAll().start();
						if (dlg.isShowing())
						{
							dlg.dismiss();
						}
					} else
					{
						rules.rulesSetIsok = false;
						cfg.APP = 171;
						new setRules().start();
						if (dlg.isShowing())
						{
							dlg.dismiss();
						}
					}
				}

			}
		});
		dlg.show();
	}

	/**
	 * Starts the add-device flow: the device list is fetched, and because IsAddSlave is set, the
	 * GetSlaveinfoOK reply opens showDialog.
	 */
	private void addDatas()
	{
		IsAddSlave = true;
		cfg.GetSlaveInfoOK = false;
		new Getslaveinfo().start();
	}

	// 初始化视图数据
	private void initDatas()
	{
		int id;

		// Rebuilds datas from cfg.Slave2House in three passes: drop deleted devices, sort the
		// slots, then add one tile per remaining device.
		datas.clear();

		for (int i = 0; i < 32; i++)
		{
			// Slots below 300 hold a device index and 0xFFFF marks an empty slot. A device whose
			// Del_slave byte reads 255 as unsigned is emptied here.
			if (cfg.Slave2House[i] < 300)
			{
				// 如果已经被删除标志，则即刻删除
				if (StrTools.byteToUint(devicePar.Del_slave[cfg.Slave2House[i]]) == 255)
				{
					cfg.Slave2House[i] = 0xFFFF;
				}

			}
		}
		// 队列从小到大排序
		for (int j = 0; j < 31; j++)
		{
			// Bubble sort of 31 passes over 31 neighbour pairs across the 32 slots. Every empty
			// 0xFFFF slot ends up after the devices, so tile p matches slot p.
			int k = 0;
			// 每循环一次将最大的放在最右边
			for (k = 0; k < 31; k++)
			{
				if (cfg.Slave2House[k] > cfg.Slave2House[k + 1])
				{
					int temp = cfg.Slave2House[k];
					cfg.Slave2House[k] = cfg.Slave2House[k + 1];
					cfg.Slave2House[k + 1] = temp;
				}
			}
		}
		/* 根据存储的子机建立列表 */
		for (int j = 0; j < 32; j++)
		{
			// Tiles follow slot order. The label is the device name plus online or connecting,
			// depending on whether Slaveonline is 1. The switch picture shows on when
			// Slave_IsOnOff is 1. Class 2 gets the switch device picture, and every other class
			// gets the frame picture.
			if (cfg.Slave2House[j] < 300)
			{
				if (devicePar.SlaveClass[cfg.Slave2House[j]] != 2)
				{

					if (devicePar.Slave_IsOnOff[cfg.Slave2House[j]] != 1)
					{
						if (devicePar.Slaveonline[cfg.Slave2House[j]] != 1)
						{
							// 0未连接，1连接
							id = R.drawable.frame_off;
							datas.add(new Slave(devicePar.Slave_name[cfg.Slave2House[j]] + "连接中", devicePar.Slave_backname[cfg.Slave2House[j]], R.drawable.frameloge, id, 0, 0.0));
						} else
						{
							id = R.drawable.frame_off;

							datas.add(new Slave(devicePar.Slave_name[cfg.Slave2House[j]] + "在线", devicePar.Slave_backname[cfg.Slave2House[j]], R.drawable.frameloge, id, 0, 0.0));
						}

					} else
					{
						if (devicePar.Slaveonline[cfg.Slave2House[j]] != 1)
						{

							id = R.drawable.frame_on;
							datas.add(new Slave(devicePar.Slave_name[cfg.Slave2House[j]] + "连接中", devicePar.Slave_backname[cfg.Slave2House[j]], R.drawable.frameloge, id, 0, 0.0));
						} else
						{
							id = R.drawable.frame_on;
							datas.add(new Slave(devicePar.Slave_name[cfg.Slave2House[j]] + "在线", devicePar.Slave_backname[cfg.Slave2House[j]], R.drawable.frameloge, id, 0, 0.0));
						}
					}
				}
				else if (devicePar.SlaveClass[cfg.Slave2House[j]] == 2)
				{

					if (devicePar.Slave_IsOnOff[cfg.Slave2House[j]] != 1)
					{

						if (devicePar.Slaveonline[cfg.Slave2House[j]] != 1)
						{
							id = R.drawable.frame_off;
							datas.add(new Slave(devicePar.Slave_name[cfg.Slave2House[j]] + "连接中", devicePar.Slave_backname[cfg.Slave2House[j]], R.drawable.switch12, id, 0, 0.0));
						} else
						{
							id = R.drawable.frame_off;
							datas.add(new Slave(devicePar.Slave_name[cfg.Slave2House[j]] + "在线", devicePar.Slave_backname[cfg.Slave2House[j]], R.drawable.switch12, id, 0, 0.0));
						}
					} else
					{
						if (devicePar.Slaveonline[cfg.Slave2House[j]] != 1)
						{

							id = R.drawable.frame_on;
							datas.add(new Slave(devicePar.Slave_name[cfg.Slave2House[j]] + "连接中", devicePar.Slave_backname[cfg.Slave2House[j]], R.drawable.switch12, id, 0, 0.0));
						} else
						{
							id = R.drawable.frame_on;
							datas.add(new Slave(devicePar.Slave_name[cfg.Slave2House[j]] + "在线", devicePar.Slave_backname[cfg.Slave2House[j]], R.drawable.switch12, id, 0, 0.0));
						}
					}
				}
			}
		}
		// The adapter reads datas directly, so it is told to redraw after the refill.
		SlavegridAdapter.notifyDataSetChanged();// 更新视图

	}

	/**
	 * Lists every known device (cfg.Dev_Num of them) with its alias in brackets and pre-checks the
	 * ones already in this house. On OK it rewrites cfg.Slave2House from the checked devices and
	 * sends it with SetCrtHouseinfo.
	 */
	private void showDialog()
	{
		String[] mList;
		boolean[] mSelectedItems;
		int ADDSlaveNum = 0;
		mList = new String[cfg.Dev_Num];
		mSelectedItems = new boolean[cfg.Dev_Num];
		cfg.ADDSlaveNum = 0;
		for (int i = 0; i < 32; i++)
		{
			if (cfg.Slave2House[i] < 300)
			{
				// Counts this house's devices for the title; 32 or more reads as full.
				ADDSlaveNum++;
				mSelectedItems[cfg.Slave2House[i]] = true;
			}
		}
		for (int i = 0; i < cfg.Dev_Num; i++)
		{

			if (devicePar.Slave_backname[i] != null)
				mList[i] = devicePar.Slave_name[i] + "(" + devicePar.Slave_backname[i] + ")";
			else
				mList[i] = devicePar.Slave_name[i];
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		if (ADDSlaveNum >= 32)
			builder.setTitle("此棚设备已经填满");
		else
			builder.setTitle("请选择设备,不超过32个设备");
		// Not cancelable, so only OK or Cancel closes the picker.
		builder.setCancelable(false);
		builder.setMultiChoiceItems(mList, mSelectedItems, new DialogInterface.OnMultiChoiceClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which, boolean isChecked)
			{
				mSelectedItems[which] = isChecked;

			}
		});

		builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// Checked devices are appended in index order from slot 0, up to 32 of them; any
				// checked beyond 32 are skipped without notice.
				int m = 0;
				for (m = 0; m < cfg.Dev_Num; m++)
				{
					if (mSelectedItems[m] == true)
					{
						if (cfg.ADDSlaveNum < 32)
						{
							cfg.Slave2House[cfg.ADDSlaveNum] = m;
							cfg.ADDSlaveNum++;
						}
					}
					for (int n = cfg.ADDSlaveNum; n < (32 - cfg.ADDSlaveNum); n++)
					{
						cfg.Slave2House[n] = 0xFFFF;
					}
				}
				// With nothing checked, no request is sent and the house keeps its old assignment.
				if (cfg.ADDSlaveNum == 0 || cfg.ADDSlaveNum > 32)
				{
					if (cfg.ADDSlaveNum > 32)
						Toast.makeText(FrameDevMain.this, "一个棚允许32个子设备，超出限制", Toast.LENGTH_SHORT).show();
				} else
				{
					// Packs the valid slots to the front and fills the rest with 0xFFFF. Writing
					// temp[m2] before the copy cannot erase a packed entry, because the pack index
					// m1 never runs ahead of m2.
					int[] temp = new int[32];
					int m1 = 0;
					for (int m2 = 0; m2 < 32; m2++)
					{
						temp[m2] = 0xFFFF;

						if (cfg.Slave2House[m2] < 300)
						{
							temp[m1] = cfg.Slave2House[m2];
							m1++;
						}
					}
					for (int m2 = 0; m2 < 32; m2++)
					{
						cfg.Slave2House[m2] = temp[m2];
					}
					// 设置棚的设备
					cfg.SetHouseInfoOK = false;
					new SetCrtHouseinfo().start();
				}
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
			}
		});
		builder.create().show();

	}

	/**
	 * Stops when cfg.DNSiSEER is set or the activity is destroyed. The flag is read and then
	 * cleared, so several raises of cfg.UI_Updata within one 2 s sleep collapse into a single
	 * redraw.
	 */
	class Det_exchange extends Thread
	{
		/**
		 * Host and port are copied from cfg when the thread object is built, as in every sender
		 * below.
		 */
		String Hostip = cfg.DEV_UDP_IPADDR;
		int port = cfg.DEV_UDP_SEND_PORT;
		int reSendTime = 1;

		public void run()
		{
			Message msg;
			while (!cfg.DNSiSEER && !isDestroyed())
			{
				if (cfg.ConLoginServiceOk)
				{
					if (cfg.UI_Updata)
					{
						cfg.UI_Updata = false;
						msg = new Message();
						msg.what = Updata_Slave;
						handler.sendMessage(msg);
					}
					try
					{
						sleep(2000);
					} catch (InterruptedException e)
					{
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Sends the removal request (code 174) for cfg.CrtSlavePos up to 3 times, 2 s apart, until
	 * cfg.Del_slave is set. It then posts delSlave_ok, or timeout after the third unanswered send.
	 */
	class Del_Slave extends Thread
	{
		String Hostip = cfg.DEV_UDP_IPADDR;
		int port = cfg.DEV_UDP_SEND_PORT;
		int reSendTime = 1;

		public void run()
		{
			Message msg;
			// Success is checked before each send, so an answer that arrives during a sleep ends
			// the loop on the next pass without another send. The retry count only advances while
			// the login flag is set.
			while (!cfg.DNSiSEER)
			{
				if (cfg.Del_slave)
				{

					msg = new Message();
					msg.what = delSlave_ok;
					handler.sendMessage(msg);
					break;
				} else if (cfg.ConLoginServiceOk)
				{
					if (reSendTime++ > 3)
					{
						msg = new Message();
						msg.what = timeout;
						handler.sendMessage(msg);
						break;
					} else
					{
						InetAddress address = null;
						try
						{
							address = InetAddress.getByName(Hostip);
						} catch (UnknownHostException e)
						{
							e.printStackTrace();
						}
						// The MSG fields below are the same in every request thread here; cfg.APP,
						// set before encoding, is what tells the requests apart.
						cfg.APP = 174;
						MSG sendmsg = new MSG();
						sendmsg.setCmdType(MSGCMDTYPE.CMDTYPE_AA);
						sendmsg.setState(MSGSTATE.MSG_SEND_00);
						sendmsg.setCmd(MSGCMD.CMD52);
						sendmsg.setId(cfg.TempuserId);
						sendmsg.setMAC(cfg.MacAddr);
						sendmsg.setpsw(cfg.userpsw);
						sendmsg.setappstatus(cfg.APPStatus);
						sendmsg.setmasterstatus(cfg.MasterStatus[cfg.Masterindex]);
						protocol.MessageEnCode(sendmsg);
						byte[] buf = sendmsg.getSendData();
						int len = sendmsg.getDataLen();
						DatagramPacket dg = new DatagramPacket(buf, len, address, port);
						try
						{
							cfg.UDP_Socket.send(dg);
						} catch (IOException e)
						{
							e.printStackTrace();
						}
						try
						{
							sleep(2000);
						} catch (InterruptedException e)
						{
							e.printStackTrace();
						}
					}
				}
			}

		}
	}

	/**
	 * Runs once rather than looping. If cfg.switchall is already set, it only posts switchallflag.
	 * Otherwise, when logged in, it sends the house on/off request (code 173) a single time and
	 * exits without waiting for an answer. reSendTime is 1 at that single check, so the timeout
	 * branch is not taken.
	 */
	class Switchall extends Thread
	{
		String Hostip = cfg.DEV_UDP_IPADDR;
		int port = cfg.DEV_UDP_SEND_PORT;
		int reSendTime = 1;

		public void run()
		{
			Message msg;
			if (!cfg.DNSiSEER)
			{
				if (cfg.switchall)
				{
					msg = new Message();
					msg.what = switchallflag;
					handler.sendMessage(msg);
				} else
				{
					if (cfg.ConLoginServiceOk)
					{
						if (reSendTime++ > 10)
						{
							msg = new Message();
							msg.what = timeout;
							handler.sendMessage(msg);
						} else
						{
							InetAddress address = null;
							try
							{
								address = InetAddress.getByName(Hostip);
							} catch (UnknownHostException e)
							{
								e.printStackTrace();
							}
							cfg.APP = 173;
							MSG sendmsg = new MSG();
							sendmsg.setCmdType(MSGCMDTYPE.CMDTYPE_AA);
							sendmsg.setState(MSGSTATE.MSG_SEND_00);
							sendmsg.setCmd(MSGCMD.CMD52);
							sendmsg.setId(cfg.TempuserId);
							sendmsg.setMAC(cfg.MacAddr);
							sendmsg.setpsw(cfg.userpsw);
							sendmsg.setappstatus(cfg.APPStatus);
							sendmsg.setmasterstatus(cfg.MasterStatus[cfg.Masterindex]);
							protocol.MessageEnCode(sendmsg);
							byte[] buf = sendmsg.getSendData();
							int len = sendmsg.getDataLen();
							DatagramPacket dg = new DatagramPacket(buf, len, address, port);
							try
							{
								cfg.UDP_Socket.send(dg);
							} catch (IOException e)
							{
								e.printStackTrace();
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Sends the whole-house rule request (code 172) after RuleChoice has filled the static rules
	 * fields, until cfg.Setall is set. Success posts Setallflag; running out of tries posts
	 * timeout.
	 */
	class SetAll extends Thread
	{
		String Hostip = cfg.DEV_UDP_IPADDR;
		int port = cfg.DEV_UDP_SEND_PORT;
		int reSendTime = 1;

		public void run()
		{
			Message msg;
			while (!cfg.DNSiSEER)
			{
				if (cfg.Setall)
				{
					msg = new Message();
					msg.what = Setallflag;
					handler.sendMessage(msg);
					break;
				} else if (cfg.ConLoginServiceOk)
				{
					// reSendTime starts at 1 and is compared before it grows, so sends happen at
					// counts 1 to 10 and the eleventh check posts timeout. With 10 s sleeps that
					// is about 100 s.
					if (reSendTime++ > 10)
					{
						msg = new Message();
						msg.what = timeout;
						handler.sendMessage(msg);
						break;
					} else
					{
						InetAddress address = null;
						try
						{
							address = InetAddress.getByName(Hostip);
						} catch (UnknownHostException e)
						{
							e.printStackTrace();
						}
						cfg.APP = 172;
						MSG sendmsg = new MSG();
						sendmsg.setCmdType(MSGCMDTYPE.CMDTYPE_AA);
						sendmsg.setState(MSGSTATE.MSG_SEND_00);
						sendmsg.setCmd(MSGCMD.CMD52);
						sendmsg.setId(cfg.TempuserId);
						sendmsg.setMAC(cfg.MacAddr);
						sendmsg.setpsw(cfg.userpsw);
						sendmsg.setappstatus(cfg.APPStatus);
						sendmsg.setmasterstatus(cfg.MasterStatus[cfg.Masterindex]);
						protocol.MessageEnCode(sendmsg);
						byte[] buf = sendmsg.getSendData();
						int len = sendmsg.getDataLen();
						DatagramPacket dg = new DatagramPacket(buf, len, address, port);
						try
						{
							cfg.UDP_Socket.send(dg);
						} catch (IOException e)
						{
							e.printStackTrace();
						}
						try
						{
							sleep(10000);
						} catch (InterruptedException e)
						{
							e.printStackTrace();
						}
					}
				}
			}
		}
	}

	/**
	 * Asks for the rules of cfg.CrtSlavePos (code 163) up to 10 times, 200 ms apart, so it gives
	 * up after about 2 s. The handler shows the details dialog either way: mode 3 on success, mode
	 * 4 on failure.
	 */
	class GetRuleinfo extends Thread
	{
		String Hostip = cfg.DEV_UDP_IPADDR;
		int port = cfg.DEV_UDP_SEND_PORT;
		int reSendTime = 1;

		public void run()
		{
			Message msg;
			while (!cfg.DNSiSEER)
			{
				if (cfg.GetRuleOK)
				{
					msg = new Message();
					msg.what = GetRuleOK;
					handler.sendMessage(msg);
					break;
				} else if (cfg.ConLoginServiceOk)
				{
					if (reSendTime++ > 10)
					{
						msg = new Message();
						msg.what = GetRulefailed;
						handler.sendMessage(msg);
						break;
					} else
					{
						InetAddress address = null;
						try
						{
							address = InetAddress.getByName(Hostip);
						} catch (UnknownHostException e)
						{
							e.printStackTrace();
						}
						cfg.APP = 163;
						MSG sendmsg = new MSG();
						sendmsg.setCmdType(MSGCMDTYPE.CMDTYPE_AA);
						sendmsg.setState(MSGSTATE.MSG_SEND_00);
						sendmsg.setCmd(MSGCMD.CMD52);
						sendmsg.setId(cfg.TempuserId);
						sendmsg.setMAC(cfg.MacAddr);
						sendmsg.setpsw(cfg.userpsw);
						sendmsg.setappstatus(cfg.APPStatus);
						sendmsg.setmasterstatus(cfg.MasterStatus[cfg.Masterindex]);
						protocol.MessageEnCode(sendmsg);
						byte[] buf = sendmsg.getSendData();
						int len = sendmsg.getDataLen();
						DatagramPacket dg = new DatagramPacket(buf, len, address, port);
						try
						{
							cfg.UDP_Socket.send(dg);
						} catch (IOException e)
						{
							e.printStackTrace();
						}
						try
						{
							sleep(200);
						} catch (InterruptedException e)
						{
							e.printStackTrace();
						}
					}
				}
			}
		}
	}

	/**
	 * Counts attempts without checking the login flag. Success needs cfg.APP still at 171, so
	 * another request changing cfg.APP keeps this waiting until retries run out. After 5 sends it
	 * posts timeout and finishes the screen. Success posts Updata_Slave.
	 */
	class setRules extends Thread
	{
		String Hostip = cfg.DEV_UDP_IPADDR;
		int port = cfg.DEV_UDP_SEND_PORT;
		int reSendTime = 1;

		public void run()
		{
			while (!cfg.DNSiSEER)
			{
				if (cfg.APP == 171 && rules.rulesSetIsok)
				{
					handler.sendEmptyMessage(Updata_Slave);

					break;
				} else
				{
					// Counts 1 to 5 send, so the sixth check fails after about 5 s of 1 s sleeps.
					if (reSendTime++ > 5)
					{
						handler.sendEmptyMessage(timeout);
						cfg.ControlIng = false;
						FrameDevMain.this.finish();
						break;
					} else
					{
						InetAddress address = null;
						try
						{
							address = InetAddress.getByName(Hostip);
						} catch (UnknownHostException e)
						{
							e.printStackTrace();
						}
						MSG sendmsg = new MSG();
						sendmsg.setCmdType(MSGCMDTYPE.CMDTYPE_AA);
						sendmsg.setState(MSGSTATE.MSG_SEND_00);
						sendmsg.setCmd(MSGCMD.CMD52);
						sendmsg.setId(cfg.TempuserId);
						sendmsg.setMAC(cfg.MacAddr);
						sendmsg.setpsw(cfg.userpsw);
						sendmsg.setappstatus(cfg.APPStatus);
						sendmsg.setmasterstatus(cfg.MasterStatus[cfg.Masterindex]);
						protocol.MessageEnCode(sendmsg);
						byte[] buf = sendmsg.getSendData();
						int len = sendmsg.getDataLen();
						DatagramPacket dg = new DatagramPacket(buf, len, address, port);
						try
						{
							cfg.UDP_Socket.send(dg);
						} catch (IOException e)
						{
							e.printStackTrace();
						}

						try
						{
							sleep(1000);
						} catch (InterruptedException e)
						{
							e.printStackTrace();
						}
					}

				}
			}
		}

	}

	/**
	 * Success needs cfg.APP still at 178. It posts GetRuleOK, which the handler
	 * answers by opening the details dialog again. 5 sends, 1 s apart.
	 */
	class setSlaveONTIME extends Thread
	{
		String Hostip = cfg.DEV_UDP_IPADDR;
		int port = cfg.DEV_UDP_SEND_PORT;
		int reSendTime = 1;

		public void run()
		{
			while (!cfg.DNSiSEER)
			{
				// The dialog is dismissed first, so the GetRuleOK handler builds a fresh one that
				// shows the new on-time.
				if (cfg.APP == 178 && cfg.modefineSlaveontimes)
				{
					if (mAlertDialog.isShowing())
						mAlertDialog.dismiss();
					handler.sendEmptyMessage(GetRuleOK);
					break;
				} else
				{
					if (reSendTime++ > 5)
					{
						handler.sendEmptyMessage(timeout);
						cfg.ControlIng = false;
						break;
					} else
					{
						InetAddress address = null;
						try
						{
							address = InetAddress.getByName(Hostip);
						} catch (UnknownHostException e)
						{
							e.printStackTrace();
						}
						MSG sendmsg = new MSG();
						sendmsg.setCmdType(MSGCMDTYPE.CMDTYPE_AA);
						sendmsg.setState(MSGSTATE.MSG_SEND_00);
						sendmsg.setCmd(MSGCMD.CMD52);
						sendmsg.setId(cfg.TempuserId);
						sendmsg.setMAC(cfg.MacAddr);
						sendmsg.setpsw(cfg.userpsw);
						sendmsg.setappstatus(cfg.APPStatus);
						sendmsg.setmasterstatus(cfg.MasterStatus[cfg.Masterindex]);
						protocol.MessageEnCode(sendmsg);
						byte[] buf = sendmsg.getSendData();
						int len = sendmsg.getDataLen();
						DatagramPacket dg = new DatagramPacket(buf, len, address, port);
						try
						{
							cfg.UDP_Socket.send(dg);
						} catch (IOException e)
						{
							e.printStackTrace();
						}

						try
						{
							sleep(1000);
						} catch (InterruptedException e)
						{
							e.printStackTrace();
						}
					}

				}
			}
		}

	}

	/**
	 * Success needs cfg.APP still at 177. It posts Updata_Slave to rebuild the grid. 5 sends,
	 * 1 s apart.
	 */
	class setSlaveName extends Thread
	{
		String Hostip = cfg.DEV_UDP_IPADDR;
		int port = cfg.DEV_UDP_SEND_PORT;
		int reSendTime = 1;

		public void run()
		{
			while (!cfg.DNSiSEER)
			{
				if (cfg.APP == 177 && cfg.modefineSlaveName)
				{
					handler.sendEmptyMessage(Updata_Slave);
					if (mAlertDialog.isShowing())
						mAlertDialog.dismiss();
					break;
				} else
				{
					// Counts 1 to 5 send. The sixth check posts timeout and clears cfg.ControlIng,
					// but the local name is left as typed.
					if (reSendTime++ > 5)
					{
						handler.sendEmptyMessage(timeout);
						cfg.ControlIng = false;
						break;
					} else
					{
						InetAddress address = null;
						try
						{
							address = InetAddress.getByName(Hostip);
						} catch (UnknownHostException e)
						{
							e.printStackTrace();
						}
						MSG sendmsg = new MSG();
						sendmsg.setCmdType(MSGCMDTYPE.CMDTYPE_AA);
						sendmsg.setState(MSGSTATE.MSG_SEND_00);
						sendmsg.setCmd(MSGCMD.CMD52);
						sendmsg.setId(cfg.TempuserId);
						sendmsg.setMAC(cfg.MacAddr);
						sendmsg.setpsw(cfg.userpsw);
						sendmsg.setappstatus(cfg.APPStatus);
						sendmsg.setmasterstatus(cfg.MasterStatus[cfg.Masterindex]);
						protocol.MessageEnCode(sendmsg);
						byte[] buf = sendmsg.getSendData();
						int len = sendmsg.getDataLen();
						DatagramPacket dg = new DatagramPacket(buf, len, address, port);
						try
						{
							cfg.UDP_Socket.send(dg);
						} catch (IOException e)
						{
							e.printStackTrace();
						}

						try
						{
							sleep(1000);
						} catch (InterruptedException e)
						{
							e.printStackTrace();
						}
					}

				}
			}
		}

	}

	/**
	 * Sends the on/off request (code 169) once, after itemClick has flipped the state in devicePar
	 * and set devicePar.index. If cfg.ConTurnonoff is already set, it is only cleared and nothing
	 * is sent; itemClick clears it before starting this thread. No answer is awaited and no
	 * message is posted.
	 */
	class Switchonoff extends Thread
	{
		String Hostip = cfg.DEV_UDP_IPADDR;
		int port = cfg.DEV_UDP_SEND_PORT;
		int reSendTime = 1;

		public void run()
		{
			Message msg;
			if (!cfg.DNSiSEER)
			{
				if (cfg.ConTurnonoff)
				{
					cfg.ConTurnonoff = false;
				} else
				{
					if (cfg.ConLoginServiceOk)
					{
						InetAddress address = null;
						try
						{
							address = InetAddress.getByName(Hostip);
						} catch (UnknownHostException e)
						{
							e.printStackTrace();
						}

						cfg.APP = 169;
						MSG sendmsg = new MSG();
						sendmsg.setCmdType(MSGCMDTYPE.CMDTYPE_AA);
						sendmsg.setState(MSGSTATE.MSG_SEND_00);
						sendmsg.setCmd(MSGCMD.CMD52);
						sendmsg.setId(cfg.TempuserId);
						sendmsg.setMAC(cfg.MacAddr);
						sendmsg.setpsw(cfg.userpsw);
						sendmsg.setappstatus(cfg.APPStatus);
						sendmsg.setmasterstatus(cfg.MasterStatus[cfg.Masterindex]);
						protocol.MessageEnCode(sendmsg);
						byte[] buf = sendmsg.getSendData();
						int len = sendmsg.getDataLen();
						DatagramPacket dg = new DatagramPacket(buf, len, address, port);
						try
						{
							cfg.UDP_Socket.send(dg);
						} catch (IOException e)
						{
							e.printStackTrace();
						}
					}
				}
			}
		}
	}

	/**
	 * Fetches the device list (code 161), 10 tries 1 s apart, until cfg.GetSlaveInfoOK is set,
	 * then posts GetSlaveinfoOK. Used both to open the add picker and to refresh after a delete.
	 */
	class Getslaveinfo extends Thread
	{
		String Hostip = cfg.DEV_UDP_IPADDR;
		int port = cfg.DEV_UDP_SEND_PORT;
		int reSendTime = 1;

		public void run()
		{
			Message msg;
			while (!cfg.DNSiSEER)
			{
				if (cfg.GetSlaveInfoOK)
				{
					msg = new Message();
					msg.what = GetSlaveinfoOK;
					handler.sendMessage(msg);
					break;
				} else if (cfg.ConLoginServiceOk)
				{
					if (reSendTime++ > 10)
					{
						msg = new Message();
						msg.what = timeout;
						handler.sendMessage(msg);
						break;
					} else
					{
						InetAddress address = null;
						try
						{
							address = InetAddress.getByName(Hostip);
						} catch (UnknownHostException e)
						{
							e.printStackTrace();
						}
						cfg.APP = 161;
						MSG sendmsg = new MSG();
						sendmsg.setCmdType(MSGCMDTYPE.CMDTYPE_AA);
						sendmsg.setState(MSGSTATE.MSG_SEND_00);
						sendmsg.setCmd(MSGCMD.CMD52);
						sendmsg.setId(cfg.TempuserId);
						sendmsg.setMAC(cfg.MacAddr);
						sendmsg.setpsw(cfg.userpsw);
						sendmsg.setappstatus(cfg.APPStatus);
						sendmsg.setmasterstatus(cfg.MasterStatus[cfg.Masterindex]);
						protocol.MessageEnCode(sendmsg);
						byte[] buf = sendmsg.getSendData();
						int len = sendmsg.getDataLen();
						DatagramPacket dg = new DatagramPacket(buf, len, address, port);
						try
						{
							cfg.UDP_Socket.send(dg);
						} catch (IOException e)
						{
							e.printStackTrace();
						}
						try
						{
							sleep(1000);
						} catch (InterruptedException e)
						{
							e.printStackTrace();
						}
					}
				}
			}
		}
	}

	/**
	 * Sends the rewritten cfg.Slave2House assignment (code 167) up to 10 times, 1 s apart. Success
	 * posts Updata_Slave so the grid shows the new set.
	 */
	class SetCrtHouseinfo extends Thread
	{
		String Hostip = cfg.DEV_UDP_IPADDR;
		int port = cfg.DEV_UDP_SEND_PORT;
		int reSendTime = 1;

		public void run()
		{
			Message msg;
			while (!cfg.DNSiSEER)
			{
				if (cfg.SetHouseInfoOK)
				{
					msg = new Message();
					msg.what = Updata_Slave;
					handler.sendMessage(msg);
					break;
				} else if (cfg.ConLoginServiceOk)
				{
					if (reSendTime++ > 10)
					{
						msg = new Message();
						msg.what = timeout;
						handler.sendMessage(msg);
						break;
					} else
					{
						InetAddress address = null;
						try
						{
							address = InetAddress.getByName(Hostip);
						} catch (UnknownHostException e)
						{
							e.printStackTrace();
						}
						cfg.APP = 167;
						MSG sendmsg = new MSG();
						sendmsg.setCmdType(MSGCMDTYPE.CMDTYPE_AA);
						sendmsg.setState(MSGSTATE.MSG_SEND_00);
						sendmsg.setCmd(MSGCMD.CMD52);
						sendmsg.setId(cfg.TempuserId);
						sendmsg.setMAC(cfg.MacAddr);
						sendmsg.setpsw(cfg.userpsw);
						sendmsg.setappstatus(cfg.APPStatus);
						sendmsg.setmasterstatus(cfg.MasterStatus[cfg.Masterindex]);
						protocol.MessageEnCode(sendmsg);
						byte[] buf = sendmsg.getSendData();
						int len = sendmsg.getDataLen();
						DatagramPacket dg = new DatagramPacket(buf, len, address, port);
						try
						{
							cfg.UDP_Socket.send(dg);
						} catch (IOException e)
						{
							e.printStackTrace();
						}
						try
						{
							sleep(1000);
						} catch (InterruptedException e)
						{
							e.printStackTrace();
						}
					}
				}
			}
		}
	}

	/**
	 * Fetches this house's device assignment (code 165) until cfg.GetSlave2houseOK is set.
	 * onResume and delSlave_ok start it, and its Updata_Slave reply fills the grid.
	 */
	class GetCrtHouseinfo extends Thread
	{
		String Hostip = cfg.DEV_UDP_IPADDR;
		int port = cfg.DEV_UDP_SEND_PORT;
		int reSendTime = 1;

		public void run()
		{
			Message msg;
			while (!cfg.DNSiSEER)
			{
				if (cfg.GetSlave2houseOK)
				{
					msg = new Message();
					msg.what = Updata_Slave;
					handler.sendMessage(msg);
					break;
				} else if (cfg.ConLoginServiceOk)
				{
					if (reSendTime++ > 10)
					{
						msg = new Message();
						msg.what = timeout;
						handler.sendMessage(msg);
						break;
					} else
					{
						InetAddress address = null;
						try
						{
							address = InetAddress.getByName(Hostip);
						} catch (UnknownHostException e)
						{
							e.printStackTrace();
						}
						cfg.APP = 165;
						MSG sendmsg = new MSG();
						sendmsg.setCmdType(MSGCMDTYPE.CMDTYPE_AA);
						sendmsg.setState(MSGSTATE.MSG_SEND_00);
						sendmsg.setCmd(MSGCMD.CMD52);
						sendmsg.setId(cfg.TempuserId);
						sendmsg.setMAC(cfg.MacAddr);
						sendmsg.setpsw(cfg.userpsw);
						sendmsg.setappstatus(cfg.APPStatus);
						sendmsg.setmasterstatus(cfg.MasterStatus[cfg.Masterindex]);
						protocol.MessageEnCode(sendmsg);
						byte[] buf = sendmsg.getSendData();
						int len = sendmsg.getDataLen();
						DatagramPacket dg = new DatagramPacket(buf, len, address, port);
						try
						{
							cfg.UDP_Socket.send(dg);
						} catch (IOException e)
						{
							e.printStackTrace();
						}
						try
						{
							sleep(1000);
						} catch (InterruptedException e)
						{
							e.printStackTrace();
						}
					}
				}
			}
		}
	}

	/**
	 * These codes must stay distinct.
	 */
	final int Updata_Slave = 1;
	final int GetSlaveinfoOK = 2;
	final int GetRuleOK = 3;
	final int GetRulefailed = 4;
	final int Setallflag = 5;
	final int switchallflag = 6;
	final int delSlave_ok = 7;
	final int delHouse_ok = 8;
	/**
	 * The senders post this code when their retries run out.
	 */
	final int timeout = 255;
	/**
	 * Created on the UI thread during construction, so the grid rebuilds and dialogs triggered by
	 * these codes run on that thread.
	 */
	Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
			// Rebuilds the grid and, if the details dialog is open, replaces it with a fresh
			// mode-3 dialog so it shows the new data.
			case Updata_Slave:
				initDatas();
				if (mAlertDialog != null && mAlertDialog.isShowing())
				{
					mAlertDialog.dismiss();
					Info_Display(3);
				}
				break;
			case GetSlaveinfoOK:
				// Only the add flow opens the picker; the refetch after a delete reaches this case
				// with the flag false and shows nothing.
				if (IsAddSlave)
				{
					IsAddSlave = false;
					showDialog();
				}
				break;
			case GetRuleOK:
				Info_Display(3);
				break;
			case GetRulefailed:
				Info_Display(4);
				break;
			case timeout:
				Toast.makeText(FrameDevMain.this, "与设备通信超时", Toast.LENGTH_SHORT).show();

				break;
			// switchallflag, delHouse_ok and Setallflag need no UI change here.
			case switchallflag:
				break;
			// After a delete, both the device list and the house assignment are fetched again, and
			// the house reply redraws the grid.
			case delSlave_ok:
				cfg.GetSlaveInfoOK = false;
				new Getslaveinfo().start();
				cfg.GetSlave2houseOK = false;
				new GetCrtHouseinfo().start();
				break;
			case delHouse_ok:

				break;
			case Setallflag:
				break;

			}
		};
	};
}
