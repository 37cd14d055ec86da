// Stand-in for Android-PickerView's TimePickerView (3.x API): a plain 24-hour time picker dialog that hands the chosen time on.
package com.bigkoo.pickerview;

import android.app.TimePickerDialog;
import android.content.Context;
import android.view.View;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;

public class TimePickerView {
    public interface OnTimeSelectListener {
        void onTimeSelect(Date date, View v);
    }

    public static class Builder {
        private final Context context;
        private final OnTimeSelectListener listener;
        private Calendar date = Calendar.getInstance();
        private boolean outSideCancelable = true;

        public Builder(Context context, OnTimeSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        // The callers show only hour and minute, which is all this stand-in offers.
        public Builder setType(boolean[] type) {
            return this;
        }

        public Builder isCyclic(boolean cyclic) {
            return this;
        }

        public Builder isCenterLabel(boolean centerLabel) {
            return this;
        }

        public Builder setDate(Calendar date) {
            this.date = date;
            return this;
        }

        public Builder setOutSideCancelable(boolean cancelable) {
            outSideCancelable = cancelable;
            return this;
        }

        public TimePickerView build() {
            return new TimePickerView(this);
        }
    }

    private final Builder b;

    private TimePickerView(Builder b) {
        this.b = b;
    }

    public void show() {
        // The platform TimePickerDialog in 24-hour mode is used here, unlike the library's wheel
        // picker; the chosen hour and minute go onto a copy of the set date, so its day and
        // seconds stay.
        TimePickerDialog dialog = new TimePickerDialog(b.context, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                Calendar chosen = (Calendar) b.date.clone();
                chosen.set(Calendar.HOUR_OF_DAY, hourOfDay);
                chosen.set(Calendar.MINUTE, minute);
                b.date = chosen;
                b.listener.onTimeSelect(chosen.getTime(), view);
            }
        }, b.date.get(Calendar.HOUR_OF_DAY), b.date.get(Calendar.MINUTE), true);
        dialog.setCanceledOnTouchOutside(b.outSideCancelable);
        dialog.show();
    }
}
