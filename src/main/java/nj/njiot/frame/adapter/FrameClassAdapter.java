/*
 * Backs a ListView of SlaveClass entries, where entries with a listag act as non-clickable section
 * headers and the rest act as device rows. isEnabled and getView both use the same listag null
 * check to tell the two apart.
 */
package nj.njiot.frame.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import nj.njiot.R;
import nj.njiot.frame.SlaveClass;

/**
 * 大棚 适配器
 */
public  class FrameClassAdapter extends ArrayAdapter<SlaveClass> {

    private Context context;
    private List<SlaveClass> datas;
    int textviewid;



    public FrameClassAdapter(Context context, int textviewid, List<SlaveClass> datas){
        super(context, textviewid, datas);
        this.context=context;
        this.textviewid=textviewid;
        this.datas=datas;

    }
    //禁用list 分栏
    public boolean isEnabled(int position) {

        // Header rows (non-null listag) report disabled; device rows stay selectable.
        if(getItem(position).getListag()!=null){
            return false;
        }else{
            return true;
        }
    }

    /**
     * Returning false makes the list query isEnabled for each position instead of assuming every
     * row is clickable.
     */
    @Override       //并非所有列表项都可用
    public boolean areAllItemsEnabled() {
        return false;
    }



    /**
     * convertView is ignored, so each call inflates a new layout; header rows get their listag
     * text, and device rows return the slaveitem layout as inflated.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        // 获取对应位置的数据实体类
        View view;
        if (getItem(position).getListag()!=null){
            view = LayoutInflater.from(getContext()).inflate(R.layout.slavelisttag, null); //加载分栏标题布局
            TextView tagTextView = (TextView) view.findViewById(R.id.group_list_item_text);
            tagTextView.setText(getItem(position).getListag());
        }else {
            view = LayoutInflater.from(getContext()).inflate(R.layout.slaveitem, null); //加载设备项布局
        }

        return view;
    }

}
