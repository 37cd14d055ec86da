/*
 * Bottom popup for repeat days, built on SelectRemindWayPopup. initViews inflates the layout and
 * wires three buttons, and onClick turns the pressed button into a flag and a string value for the
 * listener. The confirm button reads the seven day check boxes from the popup's content view and
 * packs them into a bit mask. The other two buttons send fixed values. A listener must be set
 * before any button is pressed.
 */
package nj.njiot.framewater_dev;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import nj.njiot.R;

/**
 * Bottom popup that picks the repeat days (bit 0 Monday .. bit 6 Sunday, as FramewaterSet.parseRepeat reads them)
 * and hands the choice to the listener: 7 with the chosen mask, 8 every day, 9 off.
 */
public class SelectRemindCyclePopup extends SelectRemindWayPopup {

    /**
     * Index i of this array is bit i of the mask, so the order of the ids decides which day each
     * check box stands for.
     */
    private static final int[] days = {R.id.cycle1, R.id.cycle2, R.id.cycle3, R.id.cycle4, R.id.cycle5, R.id.cycle6, R.id.cycle7};
    private SelectRemindCyclePopupOnClickListener selectRemindCyclePopupListener;

    public SelectRemindCyclePopup(Context context) {
        super(context);
    }

    @Override
    public View initViews() {
        View appMenuView = LayoutInflater.from(mContext).inflate(R.layout.selectremindcycle_pop_window, null);
        appMenuView.findViewById(R.id.cycle_sure).setOnClickListener(this);
        appMenuView.findViewById(R.id.cycle_everyday).setOnClickListener(this);
        appMenuView.findViewById(R.id.cycle_close).setOnClickListener(this);
        return appMenuView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cycle_sure:
                // Example: cycle1 and cycle3 checked gives 1 | 4 = 5, sent as "5". All seven
                // checked gives 127, the same value the every-day button sends.
                int repeat = 0;
                for (int i = 0; i < days.length; i++) {
                    if (((CheckBox) mPopupWindow.getContentView().findViewById(days[i])).isChecked()) {
                        repeat |= 1 << i;
                    }
                }
                selectRemindCyclePopupListener.obtainMessage(7, String.valueOf(repeat));
                break;
            case R.id.cycle_everyday:
                selectRemindCyclePopupListener.obtainMessage(8, "127");
                break;
            case R.id.cycle_close:
                // Off sends 0, the same mask as confirming with no box checked, but with flag 9
                // instead of 7.
                selectRemindCyclePopupListener.obtainMessage(9, "0");
                break;
        }
    }

    public interface SelectRemindCyclePopupOnClickListener {
        public void obtainMessage(int flag, String value);
    }

    public void setOnSelectRemindCyclePopupListener(SelectRemindCyclePopupOnClickListener selectRemindCyclePopupListener) {
        this.selectRemindCyclePopupListener = selectRemindCyclePopupListener;
    }
}
