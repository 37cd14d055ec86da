/*
 * Static helper that keeps one PopupWindow and its PopupWindowAdapter in static fields.
 * showPopupWindow builds a ListView of the items, sizes the window from dp, shows it below the
 * anchor and replaces both fields each time. updatePopupWindow marks a row as selected on the
 * latest adapter, and popupWindowDismiss closes the latest window. A window from an earlier call
 * can no longer be reached through these fields.
 */
package nj.njiot.tempchart.utils;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.List;

import nj.njiot.tempchart.PopupWindowAdapter;

/**
 * The screens' drop-down menu: one PopupWindow at a time, listing the items under the anchor.
 */
public class ShowUtils {

    private static PopupWindow popupWindow;
    private static PopupWindowAdapter adapter;

    public static boolean isPopupWindowShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    public static void showPopupWindow(Context context, View anchor, int width, int height, List<String> items,
                                       AdapterView.OnItemClickListener listener) {
        ListView listView = new ListView(context);
        adapter = new PopupWindowAdapter(context, items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(listener);
        // The sizes are given in dp and converted here. The last argument makes the window
        // focusable, so it takes touches and the back key while it is shown.
        popupWindow = new PopupWindow(listView, DensityUtils.dp2px(context, width), DensityUtils.dp2px(context, height), true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAsDropDown(anchor);
    }

    /**
     * Does nothing before the first showPopupWindow.
     */
    public static void updatePopupWindow(int selected) {
        if (adapter != null) {
            adapter.setSelectedPosition(selected);
            adapter.notifyDataSetChanged();
        }
    }

    public static void popupWindowDismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }
}
