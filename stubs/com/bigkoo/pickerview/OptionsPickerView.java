// Stand-in for Android-PickerView's OptionsPickerView (3.x API): a plain dialog of the caller's layout over a list of choices.
package com.bigkoo.pickerview;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.model.IPickerViewData;

import java.util.ArrayList;
import java.util.List;

public class OptionsPickerView<T> {
    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int options2, int options3, View v);
    }

    public static class Builder {
        private final Context context;
        private final OnOptionsSelectListener listener;
        private int layoutRes;
        private CustomListener customListener;
        private boolean outSideCancelable = true;

        public Builder(Context context, OnOptionsSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder setLayoutRes(int layoutRes, CustomListener customListener) {
            this.layoutRes = layoutRes;
            this.customListener = customListener;
            return this;
        }

        public Builder setOutSideCancelable(boolean cancelable) {
            outSideCancelable = cancelable;
            return this;
        }

        // Always a dialog here.
        public Builder isDialog(boolean dialog) {
            return this;
        }

        public OptionsPickerView build() {
            return new OptionsPickerView(this);
        }
    }

    private final OnOptionsSelectListener listener;
    private final Dialog dialog;
    private final ListView list;
    private View customView;
    private int selected;

    private OptionsPickerView(Builder b) {
        listener = b.listener;
        LinearLayout root = new LinearLayout(b.context);
        root.setOrientation(LinearLayout.VERTICAL);
        if (b.layoutRes != 0) {
            customView = LayoutInflater.from(b.context).inflate(b.layoutRes, root, false);
            root.addView(customView);
            if (b.customListener != null) b.customListener.customLayout(customView);
        }
        list = new ListView(b.context);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selected = position;
            }
        });
        root.addView(list);
        dialog = new Dialog(b.context);
        dialog.setContentView(root);
        dialog.setCanceledOnTouchOutside(b.outSideCancelable);
    }

    public void setPicker(List<T> items) {
        List<String> labels = new ArrayList<>();
        for (T item : items)
            labels.add(item instanceof IPickerViewData ? ((IPickerViewData) item).getPickerViewText() : String.valueOf(item));
        list.setAdapter(new ArrayAdapter<>(list.getContext(), android.R.layout.simple_list_item_single_choice, labels));
        list.setItemChecked(selected, true);
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    // Hands the chosen row to the listener (the second and third levels are not offered: always 0).
    public void returnData() {
        // The view passed here is always the inflated custom layout (null without one), whereas
        // the library passes the view given to its show(View), an overload this stub lacks.
        listener.onOptionsSelect(selected, 0, 0, customView);
    }
}
