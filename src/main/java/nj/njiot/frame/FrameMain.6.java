package nj.njiot.frame;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import java.util.regex.Pattern;
import nj.njiot.R;
import nj.njiot.cfg;
import nj.njiot.frame.adapter.SlaveGridAdapter;
import nj.njiot.framewater_dev.DevicePar;
import nj.njiot.framewater_dev.rules;
import nj.njiot.tools.StrTools;

/**
 * This Activity's RuleChoice opens the timer-rule editor for the slave at cfg.CrtSlavePos.
 */
public class FrameMain extends Activity implements SlaveGridAdapter.InnerItemOnclickListener, AdapterView.OnItemClickListener, SlaveGridAdapter.InnerItemOnLongClickListener {

    /**
     * Holds the four rule tables that RuleChoice reads and writes, each indexed [slave][field].
     */
    DevicePar devicePar = new DevicePar();

    /**
     * The entry at index k is the label for repeat-mask bit k.
     */
    final String timebuff[] = {"每天", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期日", "关闭"};
    private AlertDialog mAlertDialog = null;    //定时窗口

    /*************************************定时函数***********************************************/
    private void RuleChoice(int Rules_pos) {

        // Builds the editor for rule index Rules_pos, fills it from the stored slot, and sends the
        // rule on confirm.
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);   //定时窗口
        View mView = getLayoutInflater().inflate(R.layout.ruleitem, null);    //创建主视图窗口组件
        mBuilder.setView(mView);             //将组件布局添加到窗口
        TextView starttime = (TextView) mView.findViewById(R.id.starttime);
        final TextView starttimetv = (TextView) mView.findViewById(R.id.starttimetv);
        EditText SlaveContinetime = (EditText) mView.findViewById(R.id.SlaveContinetime);
        Button rulesurebt = (Button) mView.findViewById(R.id.rulesurebt);
        Button rulecancle = (Button) mView.findViewById(R.id.rulecancle);
        // ck1 is bit 0 (timebuff[0]), and ck2 to ck8 are bits 1 to 7 (timebuff[1] to [7]). ck9
        // clears the mask to 0.
        CheckBox ck1 = (CheckBox) mView.findViewById(R.id.ck1);
        CheckBox ck2 = (CheckBox) mView.findViewById(R.id.ck2);
        CheckBox ck3 = (CheckBox) mView.findViewById(R.id.ck3);
        CheckBox ck4 = (CheckBox) mView.findViewById(R.id.ck4);
        CheckBox ck5 = (CheckBox) mView.findViewById(R.id.ck5);
        CheckBox ck6 = (CheckBox) mView.findViewById(R.id.ck6);
        CheckBox ck7 = (CheckBox) mView.findViewById(R.id.ck7);
        CheckBox ck8 = (CheckBox) mView.findViewById(R.id.ck8);
        CheckBox ck9 = (CheckBox) mView.findViewById(R.id.ck9);
        // The dialog is created once, and both buttons close this same instance.
        final AlertDialog dlg = mBuilder.create(); //窗口

        // setChecked fires these listeners only when the state really changes. They are attached
        // before the boxes are filled from the stored rule, so that prefill also writes
        // cfg.SlaveRepeatNum.
        ck1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked == true) {
                    // Order matters here. Unchecking ck9 fires its listener, which re-enables ck2
                    // to ck8, and unchecking each day box clears its bit. The disables below and
                    // the plain assignment at the end run after all of that, so they win.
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

                    // This is a plain assignment, not an OR, so daily leaves only bit 0 set and
                    // the mask is 1.
                    cfg.SlaveRepeatNum = 1;
                } else {
                    // Only bit 0 is cleared. The day bits were already cleared when ck1 was
                    // checked, so a check followed by an uncheck leaves 0.
                    cfg.SlaveRepeatNum &= ~1;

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
        ck2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked == true) {
                    // Picking a day unchecks ck9, so "off" and a day are never both checked.
                    ck9.setChecked(false);

                    // ck2 is bit 1 (value 2), up to ck8 at bit 7 (value 128). With ck2 and ck3
                    // checked the mask is 2|4 = 6.
                    cfg.SlaveRepeatNum |= (1 << 1);

                } else {
                    cfg.SlaveRepeatNum &= ~(1 << 1);
                }
            }
        });

        ck3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked == true) {
                    ck9.setChecked(false);

                    cfg.SlaveRepeatNum |= (1 << 2);

                } else {
                    cfg.SlaveRepeatNum &= ~(1 << 2);
                }
            }
        });

        ck4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked == true) {
                    ck9.setChecked(false);

                    cfg.SlaveRepeatNum |= (1 << 3);

                } else {
                    cfg.SlaveRepeatNum &= ~(1 << 3);
                }
            }
        });

        ck5.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked == true) {
                    ck9.setChecked(false);

                    cfg.SlaveRepeatNum |= (1 << 4);

                } else {
                    cfg.SlaveRepeatNum &= ~(1 << 4);
                }
            }
        });

        ck6.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked == true) {
                    ck9.setChecked(false);

                    cfg.SlaveRepeatNum |= (1 << 5);

                } else {
                    cfg.SlaveRepeatNum &= ~(1 << 5);
                }
            }
        });

        ck7.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked == true) {
                    ck9.setChecked(false);

                    cfg.SlaveRepeatNum |= (1 << 6);

                } else {
                    cfg.SlaveRepeatNum &= ~(1 << 6);
                }
            }
        });

        ck8.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked == true) {
                    ck9.setChecked(false);
                    cfg.SlaveRepeatNum |= (1 << 7);

                } else {
                    cfg.SlaveRepeatNum &= ~(1 << 7);
                }
            }
        });

        ck9.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked == true) {
                    // Unchecking the other boxes fires their listeners, and ck1's re-enables the
                    // day boxes. The mask is then set to 0 last, so no bit survives.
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
                } else {

                    // This also runs when ck1 or a day box unchecks ck9. ck1's handler disables
                    // the boxes again right after.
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


/******************************************策略1***************************************************************/

        if (Rules_pos == 0) {
            // Every rule array uses the same slot layout: [0] repeat mask, [1] start hour, [2]
            // start minute, [3] run time in minutes. Rows are chosen by cfg.CrtSlavePos. A minute
            // below 10 gets a leading zero, so 7 and 5 show as "7:05".
            if (devicePar.Slave_rules[cfg.CrtSlavePos][2] < 10) {
                // Reset values are written back into devicePar, so the time picker opens on them
                // as well. An hour above 24 becomes 0, and a minute above 60 becomes 0.
                if (devicePar.Slave_rules[cfg.CrtSlavePos][1] > 24) devicePar.Slave_rules[cfg.CrtSlavePos][1] = 0;
                if (devicePar.Slave_rules[cfg.CrtSlavePos][2] > 60) devicePar.Slave_rules[cfg.CrtSlavePos][2] = 0;
                starttimetv.setText(devicePar.Slave_rules[cfg.CrtSlavePos][1] + ":0" + devicePar.Slave_rules[cfg.CrtSlavePos][2]);
            } else {
                if (devicePar.Slave_rules[cfg.CrtSlavePos][1] > 24) devicePar.Slave_rules[cfg.CrtSlavePos][1] = 0;
                if (devicePar.Slave_rules[cfg.CrtSlavePos][2] > 60) devicePar.Slave_rules[cfg.CrtSlavePos][2] = 0;
                starttimetv.setText(devicePar.Slave_rules[cfg.CrtSlavePos][1] + ":" + devicePar.Slave_rules[cfg.CrtSlavePos][2]);
            }
            // A run time above 240 is shown and stored as 10. (byte) keeps only the low 8 bits, so
            // 200 becomes -56 before byteToUint.
            if (devicePar.Slave_rules[cfg.CrtSlavePos][3] > 240) devicePar.Slave_rules[cfg.CrtSlavePos][3] = 10;
            SlaveContinetime.setText("" + StrTools.byteToUint((byte) devicePar.Slave_rules[cfg.CrtSlavePos][3]));
            // cfg.SlaveRepeatNum is not reset when the dialog opens. The prefill only sets bits,
            // so bits it already held stay set unless a box change clears them.
            int rep = devicePar.Slave_rules[cfg.CrtSlavePos][0];
            if (rep != 0) {
                for (int k = 0; k < 8; k++) {
                    if (((rep >> k) & 1) == 1) {
                        // Bit 0 means daily. ck1 is checked and the loop stops, so day bits stored
                        // with it are not shown, and ck1's listener disables the day boxes. A rep
                        // of 0 checks no box at all.
                        if (k == 0) {
                            ck1.setChecked(true);
                            break;
                        } else if (k == 1) {
                            ck2.setChecked(true);
                        } else if (k == 2) {
                            ck3.setChecked(true);
                        } else if (k == 3) {
                            ck4.setChecked(true);
                        } else if (k == 4) {
                            ck5.setChecked(true);
                        } else if (k == 5) {
                            ck6.setChecked(true);
                        } else if (k == 6) {
                            ck7.setChecked(true);
                        } else if (k == 7) {
                            ck8.setChecked(true);
                        } else if (k == 8) {
                            ck9.setChecked(true);
                        }
                    }
                }
            }


            // cfg.CrtSlavePos is read when the callback runs, not when the dialog was built. The
            // same holds for every listener in this method.
            starttimetv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                            // The picked time is written to devicePar at once, before confirm, so
                            // Cancel keeps it.
                            devicePar.Slave_rules[cfg.CrtSlavePos][1] = hourOfDay;
                            devicePar.Slave_rules[cfg.CrtSlavePos][2] = minute;
                            if (minute < 10) {
                                starttimetv.setText(hourOfDay + ":0" + minute);
                            } else {
                                starttimetv.setText(hourOfDay + ":" + minute);
                            }

                        }
                    };
                    // This opens a 24-hour picker that starts at the stored hour and minute,
                    // already reset above.
                    TimePickerDialog timePickerDialog = new TimePickerDialog(FrameMain.this,
                            AlertDialog.THEME_HOLO_LIGHT, timeSetListener, devicePar.Slave_rules[cfg.CrtSlavePos][1],
                            devicePar.Slave_rules[cfg.CrtSlavePos][2], true);
                    timePickerDialog.show();
                }
            });

/******************************************策略2***************************************************************/
        } else if (Rules_pos == 1) {
            // This is the same prefill and picker as rule 0, on Slave_rules1.
            if (devicePar.Slave_rules1[cfg.CrtSlavePos][2] < 10) {
                if (devicePar.Slave_rules1[cfg.CrtSlavePos][1] > 24) devicePar.Slave_rules1[cfg.CrtSlavePos][1] = 0;
                if (devicePar.Slave_rules1[cfg.CrtSlavePos][2] > 60) devicePar.Slave_rules1[cfg.CrtSlavePos][2] = 0;
                starttimetv.setText(devicePar.Slave_rules1[cfg.CrtSlavePos][1] + ":0" + devicePar.Slave_rules1[cfg.CrtSlavePos][2]);
            } else {
                if (devicePar.Slave_rules1[cfg.CrtSlavePos][1] > 24) devicePar.Slave_rules1[cfg.CrtSlavePos][1] = 0;
                if (devicePar.Slave_rules1[cfg.CrtSlavePos][2] > 60) devicePar.Slave_rules1[cfg.CrtSlavePos][2] = 0;
                starttimetv.setText(devicePar.Slave_rules1[cfg.CrtSlavePos][1] + ":" + devicePar.Slave_rules1[cfg.CrtSlavePos][2]);
            }
            if (devicePar.Slave_rules1[cfg.CrtSlavePos][3] > 240) devicePar.Slave_rules1[cfg.CrtSlavePos][3] = 10;
            SlaveContinetime.setText("" + StrTools.byteToUint((byte) devicePar.Slave_rules1[cfg.CrtSlavePos][3]));
            int rep = devicePar.Slave_rules1[cfg.CrtSlavePos][0];
            if (rep != 0) {
                for (int k = 0; k < 8; k++) {
                    if (((rep >> k) & 1) == 1) {
                        if (k == 0) {
                            ck1.setChecked(true);
                            break;
                        } else if (k == 1) {
                            ck2.setChecked(true);
                        } else if (k == 2) {
                            ck3.setChecked(true);
                        } else if (k == 3) {
                            ck4.setChecked(true);
                        } else if (k == 4) {
                            ck5.setChecked(true);
                        } else if (k == 5) {
                            ck6.setChecked(true);
                        } else if (k == 6) {
                            ck7.setChecked(true);
                        } else if (k == 7) {
                            ck8.setChecked(true);
                        } else if (k == 8) {
                            ck9.setChecked(true);
                        }
                    }
                }
            }


            starttimetv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                            devicePar.Slave_rules1[cfg.CrtSlavePos][1] = hourOfDay;
                            devicePar.Slave_rules1[cfg.CrtSlavePos][2] = minute;
                            if (minute < 10) {
                                starttimetv.setText(hourOfDay + ":0" + minute);
                            } else {
                                starttimetv.setText(hourOfDay + ":" + minute);
                            }

                        }
                    };
                    TimePickerDialog timePickerDialog = new TimePickerDialog(FrameMain.this,
                            AlertDialog.THEME_HOLO_LIGHT, timeSetListener, devicePar.Slave_rules1[cfg.CrtSlavePos][1],
                            devicePar.Slave_rules1[cfg.CrtSlavePos][2], true);
                    timePickerDialog.show();
                }
            });
/**********************************************************策略3**************************************************************/
        } else if (Rules_pos == 2) {
            // This is the same prefill and picker as rule 0, on Slave_rules2.
            if (devicePar.Slave_rules2[cfg.CrtSlavePos][2] < 10) {
                if (devicePar.Slave_rules2[cfg.CrtSlavePos][1] > 24) devicePar.Slave_rules2[cfg.CrtSlavePos][1] = 0;
                if (devicePar.Slave_rules2[cfg.CrtSlavePos][2] > 60) devicePar.Slave_rules2[cfg.CrtSlavePos][2] = 0;
                starttimetv.setText(devicePar.Slave_rules2[cfg.CrtSlavePos][1] + ":0" + devicePar.Slave_rules2[cfg.CrtSlavePos][2]);
            } else {
                if (devicePar.Slave_rules2[cfg.CrtSlavePos][1] > 24) devicePar.Slave_rules2[cfg.CrtSlavePos][1] = 0;
                if (devicePar.Slave_rules2[cfg.CrtSlavePos][2] > 60) devicePar.Slave_rules2[cfg.CrtSlavePos][2] = 0;
                starttimetv.setText(devicePar.Slave_rules2[cfg.CrtSlavePos][1] + ":" + devicePar.Slave_rules2[cfg.CrtSlavePos][2]);
            }
            if (devicePar.Slave_rules2[cfg.CrtSlavePos][3] > 240) devicePar.Slave_rules2[cfg.CrtSlavePos][3] = 10;
            SlaveContinetime.setText("" + StrTools.byteToUint((byte) devicePar.Slave_rules2[cfg.CrtSlavePos][3]));
            int rep = devicePar.Slave_rules2[cfg.CrtSlavePos][0];
            if (rep != 0) {
                for (int k = 0; k < 8; k++) {
                    if (((rep >> k) & 1) == 1) {
                        if (k == 0) {
                            ck1.setChecked(true);
                            break;
                        } else if (k == 1) {
                            ck2.setChecked(true);
                        } else if (k == 2) {
                            ck3.setChecked(true);
                        } else if (k == 3) {
                            ck4.setChecked(true);
                        } else if (k == 4) {
                            ck5.setChecked(true);
                        } else if (k == 5) {
                            ck6.setChecked(true);
                        } else if (k == 6) {
                            ck7.setChecked(true);
                        } else if (k == 7) {
                            ck8.setChecked(true);
                        } else if (k == 8) {
                            ck9.setChecked(true);
                        }
                    }
                }
            }


            starttimetv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                            devicePar.Slave_rules2[cfg.CrtSlavePos][1] = hourOfDay;
                            devicePar.Slave_rules2[cfg.CrtSlavePos][2] = minute;
                            if (minute < 10) {
                                starttimetv.setText(hourOfDay + ":0" + minute);
                            } else {
                                starttimetv.setText(hourOfDay + ":" + minute);
                            }

                        }
                    };
                    TimePickerDialog timePickerDialog = new TimePickerDialog(FrameMain.this,
                            AlertDialog.THEME_HOLO_LIGHT, timeSetListener, devicePar.Slave_rules2[cfg.CrtSlavePos][1],
                            devicePar.Slave_rules2[cfg.CrtSlavePos][2], true);
                    timePickerDialog.show();
                }
            });
/**********************************************************策略4**************************************************************/
        } else if (Rules_pos == 3) {
            // This is the same prefill and picker as rule 0, on Slave_rules3.
            if (devicePar.Slave_rules3[cfg.CrtSlavePos][2] < 10) {
                if (devicePar.Slave_rules3[cfg.CrtSlavePos][1] > 24) devicePar.Slave_rules3[cfg.CrtSlavePos][1] = 0;
                if (devicePar.Slave_rules3[cfg.CrtSlavePos][2] > 60) devicePar.Slave_rules3[cfg.CrtSlavePos][2] = 0;
                starttimetv.setText(devicePar.Slave_rules3[cfg.CrtSlavePos][1] + ":0" + devicePar.Slave_rules3[cfg.CrtSlavePos][2]);
            } else {
                if (devicePar.Slave_rules3[cfg.CrtSlavePos][1] > 24) devicePar.Slave_rules3[cfg.CrtSlavePos][1] = 0;
                if (devicePar.Slave_rules3[cfg.CrtSlavePos][2] > 60) devicePar.Slave_rules3[cfg.CrtSlavePos][2] = 0;
                starttimetv.setText(devicePar.Slave_rules3[cfg.CrtSlavePos][1] + ":" + devicePar.Slave_rules3[cfg.CrtSlavePos][2]);
            }
            if (devicePar.Slave_rules3[cfg.CrtSlavePos][3] > 240) devicePar.Slave_rules3[cfg.CrtSlavePos][3] = 10;
            SlaveContinetime.setText("" + StrTools.byteToUint((byte) devicePar.Slave_rules3[cfg.CrtSlavePos][3]));
            int rep = devicePar.Slave_rules3[cfg.CrtSlavePos][0];
            if (rep != 0) {
                for (int k = 0; k < 8; k++) {
                    if (((rep >> k) & 1) == 1) {
                        if (k == 0) {
                            ck1.setChecked(true);
                            break;
                        } else if (k == 1) {
                            ck2.setChecked(true);
                        } else if (k == 2) {
                            ck3.setChecked(true);
                        } else if (k == 3) {
                            ck4.setChecked(true);
                        } else if (k == 4) {
                            ck5.setChecked(true);
                        } else if (k == 5) {
                            ck6.setChecked(true);
                        } else if (k == 6) {
                            ck7.setChecked(true);
                        } else if (k == 7) {
                            ck8.setChecked(true);
                        } else if (k == 8) {
                            ck9.setChecked(true);
                        }
                    }
                }
            }


            starttimetv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                            devicePar.Slave_rules3[cfg.CrtSlavePos][1] = hourOfDay;
                            devicePar.Slave_rules3[cfg.CrtSlavePos][2] = minute;
                            if (minute < 10) {
                                starttimetv.setText(hourOfDay + ":0" + minute);
                            } else {
                                starttimetv.setText(hourOfDay + ":" + minute);
                            }

                        }
                    };
                    TimePickerDialog timePickerDialog = new TimePickerDialog(FrameMain.this,
                            AlertDialog.THEME_HOLO_LIGHT, timeSetListener, devicePar.Slave_rules3[cfg.CrtSlavePos][1],
                            devicePar.Slave_rules3[cfg.CrtSlavePos][2], true);
                    timePickerDialog.show();
                }
            });
        }
/********************************************取消按钮*************************************************************/
        rulecancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only closes the dialog. cfg.SlaveRepeatNum and any time already picked
                // stay as they are.
                dlg.dismiss();

            }
        });
/********************************************确认按钮*************************************************************/
        rulesurebt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rules_pos 0 to 3 map to Slave_rules, Slave_rules1, Slave_rules2 and
                // Slave_rules3. Any other value makes confirm do nothing and leaves the dialog
                // open.
                if (Rules_pos == 0) {
                    int temp = 0;
                    // "[0-9]*" takes digits only. A sign or any other text skips parsing and
                    // stores a run time of 0 without a toast.
                    Pattern pattern = Pattern.compile("[0-9]*");
                    if (pattern.matcher(SlaveContinetime.getText().toString()).matches() == true) {
                        // The number is stored before the range check, so a rejected value stays
                        // in the slot. The return keeps the dialog open and sends nothing.
                        devicePar.Slave_rules[cfg.CrtSlavePos][3] = Integer.parseInt(SlaveContinetime.getText().toString());

                        // An accepted run time is 1 to 240 minutes, the same bound the prefill
                        // applies.
                        if (devicePar.Slave_rules[cfg.CrtSlavePos][3] > 240) {
                            Toast.makeText(FrameMain.this, "时间在1-240之间", Toast.LENGTH_LONG).show();
                            return;
                        } else if (devicePar.Slave_rules[cfg.CrtSlavePos][3] <= 0) {
                            Toast.makeText(FrameMain.this, "时间在1-240之间", Toast.LENGTH_LONG).show();
                            return;
                        }
                    } else {
                        devicePar.Slave_rules[cfg.CrtSlavePos][3] = 0;
                    }

                    // The mask comes straight from the check boxes. A value of -2 is ~1, every bit
                    // except bit 0, and is stored as 1.
                    devicePar.Slave_rules[cfg.CrtSlavePos][0] = cfg.SlaveRepeatNum;
                    if (devicePar.Slave_rules[cfg.CrtSlavePos][0] == -2) {
                        temp = 1;
                        devicePar.Slave_rules[cfg.CrtSlavePos][0] = temp;
                    }
                    // The summary line is refreshed only when bit 0 and bit 1 of cfg.stoptimerflag
                    // for this slave are both clear. Rule index n tests bit n+1, so rule 0 needs
                    // mask 0b11 clear and rule 3 needs 0b10001 clear. Either way the rule is still
                    // sent below.
                    if (((cfg.stoptimerflag[cfg.CrtSlavePos] & 1) == 0) && (cfg.stoptimerflag[cfg.CrtSlavePos] & (1 << 1)) == 0) {

                        // mAlertDialog starts as null and this method never sets it, so the window
                        // holding slaverule1 to slaverule4 must already be assigned to it before
                        // confirm is pressed.
                        TextView slaverule = (TextView) mAlertDialog.findViewById(R.id.slaverule1);
                        StringBuilder stringBuilder = new StringBuilder("");
                        String ruletemp;
                        // Each set bit k adds timebuff[k] and a comma. Mask 6 with start 7:30 and
                        // run time 15 gives "星期一,星期二,7:30启动,15分钟后关闭". A mask of 0 shows the closed
                        // text instead.
                        int rep = devicePar.Slave_rules[cfg.CrtSlavePos][0];  //选择重复时间
                        if (rep != 0) {
                            for (int k = 0; k < 8; k++) {
                                if (((rep >> k) & 1) == 1) {
                                    stringBuilder.append(timebuff[k] + ",");
                                }
                            }
                            ruletemp = stringBuilder.toString();
                            slaverule.setText(ruletemp + devicePar.Slave_rules[cfg.CrtSlavePos][1] + ":" + devicePar.Slave_rules[cfg.CrtSlavePos][2] + "启动,"
                                    + devicePar.Slave_rules[cfg.CrtSlavePos][3] + "分钟后关闭");

                        } else {
                            slaverule.setText(stringBuilder.append("策略1暂时关闭").toString());
                        }
                    }
                    // Every rules field is written before start(), and Thread.start makes these
                    // writes visible to the new thread. rulesSetIsok is set false for each
                    // request.
                    rules.SlaveDev_index = cfg.CrtSlavePos;
                    rules.Repet_Cnt = devicePar.Slave_rules[cfg.CrtSlavePos][0];
                    rules.StartHours = devicePar.Slave_rules[cfg.CrtSlavePos][1];
                    rules.StartMinutes = devicePar.Slave_rules[cfg.CrtSlavePos][2];
                    rules.ContinueTimes = devicePar.Slave_rules[cfg.CrtSlavePos][3];
                    rules.Rules_pos = Rules_pos;
                    rules.rulesSetIsok = false;
                    cfg.APP = 171;
                    new setRules().start();

                    // The rule is sent before the dialog closes, and dismiss is called only while
                    // the dialog is still showing.
                    if (dlg.isShowing()) {
                        dlg.dismiss();
                    }
                } else if (Rules_pos == 1) {   //策略2
                    int temp = 0;
                    int SlaveContinetime2;
                    SlaveContinetime2 = Integer.parseInt(SlaveContinetime.getText().toString());
                    Pattern pattern = Pattern.compile("[0-9]*");
                    String temp2 = SlaveContinetime.getText().toString();
                    if (pattern.matcher(SlaveContinetime.getText().toString()).matches() == true) {
                        devicePar.Slave_rules1[cfg.CrtSlavePos][3] = Integer.parseInt(SlaveContinetime.getText().toString());
                        if (devicePar.Slave_rules1[cfg.CrtSlavePos][3] > 240) {
                            Toast.makeText(FrameMain.this, "时间在1-240之间", Toast.LENGTH_LONG).show();
                            return;
                        } else if (devicePar.Slave_rules1[cfg.CrtSlavePos][3] <= 0) {
                            Toast.makeText(FrameMain.this, "时间在1-240之间", Toast.LENGTH_LONG).show();
                            return;
                        }
                    } else {
                        devicePar.Slave_rules1[cfg.CrtSlavePos][3] = 0;
                    }

                    devicePar.Slave_rules1[cfg.CrtSlavePos][0] = cfg.SlaveRepeatNum;
                    if (devicePar.Slave_rules1[cfg.CrtSlavePos][0] == -2) {
                        temp = 1;
                        devicePar.Slave_rules1[cfg.CrtSlavePos][0] = temp;
                    }
                    // These are the same steps as rule 0, using Slave_rules1, slaverule2 and
                    // stoptimerflag bit 2.
                    if (((cfg.stoptimerflag[cfg.CrtSlavePos] & 1) == 0) && (cfg.stoptimerflag[cfg.CrtSlavePos] & (1 << 2)) == 0) {

                        TextView slaverule = (TextView) mAlertDialog.findViewById(R.id.slaverule2);
                        StringBuilder stringBuilder = new StringBuilder("");
                        String ruletemp;
                        int rep = devicePar.Slave_rules1[cfg.CrtSlavePos][0];  //选择重复时间
                        if (rep != 0) {
                            for (int k = 0; k < 8; k++) {
                                if (((rep >> k) & 1) == 1) {
                                    stringBuilder.append(timebuff[k] + ",");
                                }
                            }
                            ruletemp = stringBuilder.toString();
                            slaverule.setText(ruletemp + devicePar.Slave_rules1[cfg.CrtSlavePos][1] + ":" + devicePar.Slave_rules1[cfg.CrtSlavePos][2] + "启动,"
                                    + devicePar.Slave_rules1[cfg.CrtSlavePos][3] + "分钟后关闭");

                        } else {
                            slaverule.setText(stringBuilder.append("策略2暂时关闭").toString());
                        }
                    }
                    rules.SlaveDev_index = cfg.CrtSlavePos;
                    rules.Repet_Cnt = devicePar.Slave_rules1[cfg.CrtSlavePos][0];
                    rules.StartHours = devicePar.Slave_rules1[cfg.CrtSlavePos][1];
                    rules.StartMinutes = devicePar.Slave_rules1[cfg.CrtSlavePos][2];
                    rules.ContinueTimes = devicePar.Slave_rules1[cfg.CrtSlavePos][3];
                    rules.Rules_pos = Rules_pos;
                    rules.rulesSetIsok = false;
                    cfg.APP = 171;
                    new setRules().start();

                    if (dlg.isShowing()) {
                        dlg.dismiss();
                    }
                } else if (Rules_pos == 2) {   //策略3
                    int temp = 0;
                    int SlaveContinetime2;
                    SlaveContinetime2 = Integer.parseInt(SlaveContinetime.getText().toString());
                    Pattern pattern = Pattern.compile("[0-9]*");
                    String temp2 = SlaveContinetime.getText().toString();
                    if (pattern.matcher(SlaveContinetime.getText().toString()).matches() == true) {
                        devicePar.Slave_rules2[cfg.CrtSlavePos][3] = Integer.parseInt(SlaveContinetime.getText().toString());
                        if (devicePar.Slave_rules2[cfg.CrtSlavePos][3] > 240) {
                            Toast.makeText(FrameMain.this, "时间在1-240之间", Toast.LENGTH_LONG).show();
                            return;
                        } else if (devicePar.Slave_rules2[cfg.CrtSlavePos][3] <= 0) {
                            Toast.makeText(FrameMain.this, "时间在1-240之间", Toast.LENGTH_LONG).show();
                            return;
                        }
                    } else {
                        devicePar.Slave_rules2[cfg.CrtSlavePos][3] = 0;
                    }
                    devicePar.Slave_rules2[cfg.CrtSlavePos][0] = cfg.SlaveRepeatNum;
                    if (devicePar.Slave_rules2[cfg.CrtSlavePos][0] == -2) {
                        temp = 1;
                        devicePar.Slave_rules2[cfg.CrtSlavePos][0] = temp;
                    }

                    // These are the same steps as rule 0, using Slave_rules2, slaverule3 and
                    // stoptimerflag bit 3.
                    if (((cfg.stoptimerflag[cfg.CrtSlavePos] & 1) == 0) && (cfg.stoptimerflag[cfg.CrtSlavePos] & (1 << 3)) == 0) {
                        TextView slaverule = (TextView) mAlertDialog.findViewById(R.id.slaverule3);
                        StringBuilder stringBuilder = new StringBuilder("");
                        String ruletemp;
                        int rep = devicePar.Slave_rules2[cfg.CrtSlavePos][0];  //选择重复时间
                        if (rep != 0) {
                            for (int k = 0; k < 8; k++) {
                                if (((rep >> k) & 1) == 1) {
                                    stringBuilder.append(timebuff[k] + ",");
                                }
                            }
                            ruletemp = stringBuilder.toString();
                            slaverule.setText(ruletemp + devicePar.Slave_rules2[cfg.CrtSlavePos][1] + ":" + devicePar.Slave_rules2[cfg.CrtSlavePos][2] + "启动,"
                                    + devicePar.Slave_rules2[cfg.CrtSlavePos][3] + "分钟后关闭");

                        } else {
                            slaverule.setText(stringBuilder.append("策略3暂时关闭").toString());
                        }
                    }
                    rules.SlaveDev_index = cfg.CrtSlavePos;
                    rules.Repet_Cnt = devicePar.Slave_rules2[cfg.CrtSlavePos][0];
                    rules.StartHours = devicePar.Slave_rules2[cfg.CrtSlavePos][1];
                    rules.StartMinutes = devicePar.Slave_rules2[cfg.CrtSlavePos][2];
                    rules.ContinueTimes = devicePar.Slave_rules2[cfg.CrtSlavePos][3];
                    rules.Rules_pos = Rules_pos;
                    rules.rulesSetIsok = false;
                    cfg.APP = 171;
                    new setRules().start();

                    if (dlg.isShowing()) {
                        dlg.dismiss();
                    }
                } else if (Rules_pos == 3) {   //策略4
                    int temp = 0;
                    int SlaveContinetime2;
                    SlaveContinetime2 = Integer.parseInt(SlaveContinetime.getText().toString());
                    Pattern pattern = Pattern.compile("[0-9]*");
                    String temp2 = SlaveContinetime.getText().toString();
                    if (pattern.matcher(SlaveContinetime.getText().toString()).matches() == true) {
                        devicePar.Slave_rules3[cfg.CrtSlavePos][3] = Integer.parseInt(SlaveContinetime.getText().toString());
                        if (devicePar.Slave_rules3[cfg.CrtSlavePos][3] > 240) {
                            Toast.makeText(FrameMain.this, "时间在1-240之间", Toast.LENGTH_LONG).show();
                            return;
                        } else if (devicePar.Slave_rules3[cfg.CrtSlavePos][3] <= 0) {
                            Toast.makeText(FrameMain.this, "时间在1-240之间", Toast.LENGTH_LONG).show();
                            return;
                        }
                    } else {
                        devicePar.Slave_rules3[cfg.CrtSlavePos][3] = 0;
                    }
                    devicePar.Slave_rules3[cfg.CrtSlavePos][0] = cfg.SlaveRepeatNum;
                    if (devicePar.Slave_rules3[cfg.CrtSlavePos][0] == -2) {
                        temp = 1;
                        devicePar.Slave_rules3[cfg.CrtSlavePos][0] = temp;
                    }

                    // These are the same steps as rule 0, using Slave_rules3, slaverule4 and
                    // stoptimerflag bit 4.
                    if (((cfg.stoptimerflag[cfg.CrtSlavePos] & 1) == 0) && (cfg.stoptimerflag[cfg.CrtSlavePos] & (1 << 4)) == 0) {
                        TextView slaverule = (TextView) mAlertDialog.findViewById(R.id.slaverule4);
                        StringBuilder stringBuilder = new StringBuilder("");
                        String ruletemp;
                        int rep = devicePar.Slave_rules3[cfg.CrtSlavePos][0];  //选择重复时间
                        if (rep != 0) {
                            for (int k = 0; k < 8; k++) {
                                if (((rep >> k) & 1) == 1) {
                                    stringBuilder.append(timebuff[k] + ",");
                                }
                            }

                            ruletemp = stringBuilder.toString();
                            slaverule.setText(ruletemp + devicePar.Slave_rules3[cfg.CrtSlavePos][1] + ":" + devicePar.Slave_rules3[cfg.CrtSlavePos][2] + "启动,"
                                    + devicePar.Slave_rules3[cfg.CrtSlavePos][3] + "分钟后关闭");

                        } else {
                            slaverule.setText(stringBuilder.append("策略4暂时关闭").toString());
                        }
                    }

                    rules.SlaveDev_index = cfg.CrtSlavePos;
                    rules.Repet_Cnt = devicePar.Slave_rules3[cfg.CrtSlavePos][0];
                    rules.StartHours = devicePar.Slave_rules3[cfg.CrtSlavePos][1];
                    rules.StartMinutes = devicePar.Slave_rules3[cfg.CrtSlavePos][2];
                    rules.ContinueTimes = devicePar.Slave_rules3[cfg.CrtSlavePos][3];
                    rules.Rules_pos = Rules_pos;
                    rules.rulesSetIsok = false;
                    cfg.APP = 171;
                    new setRules().start();

                    if (dlg.isShowing()) {
                        dlg.dismiss();
                    }
                }

            }
        });

        // All listeners and the prefill are in place before the dialog shows.
        dlg.show();

    }

}
