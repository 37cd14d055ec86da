/*
 * Supplies the rows of a list of strings: each row is one TextView inflated from
 * adapter_popup_window and reused through a ViewHolder kept in the view's tag. getCount follows
 * the list size, while getItem and getItemId both return the position instead of the string.
 * setSelectedPosition stores an index that getView compares with each row's position when it picks
 * the text colour.
 */
package nj.njiot.tempchart;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import nj.njiot.R;
import nj.njiot.tempchart.utils.DensityUtils;

public class PopupWindowAdapter extends BaseAdapter {
    private Context context;
    /**
     * Holds 0 until setSelectedPosition is called, and nothing here checks it against the list
     * size.
     */
    private int selectedPosition;
    private List<String> stringList;

    public PopupWindowAdapter(Context context, List<String> stringList) {
        this.context = context;
        this.stringList = stringList;
    }

    @Override
    public int getCount() {
        return stringList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position, not the list entry, so a caller that wants the text must
        // look it up by index.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflates and tags a row only when no recycled view is passed in. Otherwise the holder in
        // the tag supplies the TextView without another findViewById.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_popup_window, parent, false);
            holder = new ViewHolder();
            holder.tv_item = (TextView) convertView.findViewById(R.id.tv_item);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Positions 0 to 7 all get 4 dp left padding, 10 dp top and bottom padding and none on the
        // right. Rows from 8 on keep whatever padding the inflated or recycled view already has.
        if (position==0){
            holder.tv_item.setPadding(DensityUtils.dp2px(context, 4), DensityUtils.dp2px(context, 10), 0, DensityUtils.dp2px(context, 10));
        }else if (position == 1){
            holder.tv_item.setPadding(DensityUtils.dp2px(context, 4), DensityUtils.dp2px(context, 10), 0, DensityUtils.dp2px(context, 10));
        }else if (position==2){
            holder.tv_item.setPadding(DensityUtils.dp2px(context, 4), DensityUtils.dp2px(context, 10), 0, DensityUtils.dp2px(context, 10));
        }else if (position==3){
            holder.tv_item.setPadding(DensityUtils.dp2px(context, 4), DensityUtils.dp2px(context, 10), 0, DensityUtils.dp2px(context, 10));
        }else if (position==4){
            holder.tv_item.setPadding(DensityUtils.dp2px(context, 4), DensityUtils.dp2px(context, 10), 0, DensityUtils.dp2px(context, 10));
        }else if (position==5){
            holder.tv_item.setPadding(DensityUtils.dp2px(context, 4), DensityUtils.dp2px(context, 10), 0, DensityUtils.dp2px(context, 10));
        }else if (position==6){
            holder.tv_item.setPadding(DensityUtils.dp2px(context, 4), DensityUtils.dp2px(context, 10), 0, DensityUtils.dp2px(context, 10));
        }else if (position==7){
            holder.tv_item.setPadding(DensityUtils.dp2px(context, 4), DensityUtils.dp2px(context, 10), 0, DensityUtils.dp2px(context, 10));
        }

        holder.tv_item.setText(stringList.get(position));
        // Both branches set the same colour, so the selected row looks the same as every other
        // row.
        if (selectedPosition == position) {
            holder.tv_item.setTextColor(Color.parseColor("#336666"));
        } else {
            holder.tv_item.setTextColor(Color.parseColor("#336666"));
        }
        return convertView;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public class ViewHolder {
        TextView tv_item;
    }
}
