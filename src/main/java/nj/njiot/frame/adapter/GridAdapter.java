/*
 * Feeds a grid with one tile per House plus a trailing add tile. Delete icons are shown or hidden
 * for all house tiles at once through setIsShowDelete. A tap on one is passed to the registered
 * InnerItemOnclickListener, with the house's position stored as the icon's tag.
 */
package nj.njiot.frame.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import nj.njiot.R;
import nj.njiot.frame.House;

public class GridAdapter extends BaseAdapter implements View.OnClickListener {
    private Context context;
    final int position=0;
    private List<House> datas;
    private boolean isShowDelete;//用于判断删除按钮是否展示的标识变量，初始默认不展示

    public GridAdapter(Context context, List<House> datas){
        this.context=context;
        this.datas=datas;
    }

    @Override
    public int getCount() {
        // One extra cell for the add tile: with 3 houses the count is 4, and position 3 is the add
        // tile.
        return datas.size()+1;//多返回一条数据
    }

    @Override
    public Object getItem(int i) {
        // Valid only for positions below datas.size(); getView never calls it for the add tile.
        return datas.get(i);//返回的是实体类
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {//对GridView中的每一个字个项进行处理

        ViewHolder viewHolder;
        // Views are recycled, so every branch below must set each widget it uses rather than rely
        // on an earlier state.
        if(convertView==null){
            convertView= LayoutInflater.from(context).inflate(R.layout.houseitem,null);//加载每一条数据需要显示的布局
            viewHolder=new ViewHolder();//创建一个holder 保存convertView
            viewHolder.animalImage=(ImageView)convertView.findViewById(R.id.iv);//大棚图标
            viewHolder.animalName=(TextView) convertView.findViewById(R.id.tv);//大棚名称
            viewHolder.deleteImage=(ImageView)convertView.findViewById(R.id.delete_markView);//大棚删除图标
            convertView.setTag(viewHolder);//每个viewHolder作为一个tag
        }else{
            viewHolder=(ViewHolder)convertView.getTag();//如果之前已经保存过了则直接返回convertView 就是已经保存过的视图
        }
        // 填充 GridView的每个item布局
        if(i<datas.size()){//如果是item的长度
            House house=(House)getItem(i);//House为实体类，那就是数据的每一个字段值
            viewHolder.animalName.setText(house.getHouse());//将每个字段值对应地放置到相应的控件
            viewHolder.animalImage.setImageResource(house.getImgId());

            //删除按钮
              viewHolder.deleteImage.setVisibility(isShowDelete ? View.VISIBLE : View.GONE);//如果isShowDelete为true的话，那么就显示删除图标，否则不显示
            //将i赋给它们设置Tag，再为删除图片设置监听事件
            viewHolder.animalImage.setTag(Integer.valueOf(i));
            // The Integer tag lets the listener recover which house was tapped through v.getTag().
            viewHolder.deleteImage.setTag(Integer.valueOf(i));
            viewHolder.animalName.setTag(Integer.valueOf(i));
            viewHolder.deleteImage.setOnClickListener(this);//为删除图标设置监听事件
        }else{//如果是最后一项
            viewHolder.animalName.setText("点击添加大棚");
            viewHolder.animalImage.setImageResource(R.drawable.add);

            // Hidden explicitly because a recycled view may come from a house tile whose delete
            // icon was visible.
            viewHolder.deleteImage.setVisibility(View.GONE);//不显示删除图标
        }
        return convertView;
    }

    class ViewHolder{
        ImageView animalImage;//大棚图标，实物对象对应
        TextView animalName;//大棚名称，实物对象对应
        ImageView deleteImage;//大棚的删除图标，实物对象对应
    }
    public void setIsShowDelete(boolean isShowDelete){//设置删除图标的显示
        this.isShowDelete=isShowDelete;
        notifyDataSetChanged();//这句只要出现，立即就会刷新页面并重新加载控件。
    }

    @Override
    public void onClick(View v) {
        // Calls mListener directly, so setOnInnerItemOnClickListener must run before any delete
        // icon can be tapped.
        mListener.itemClick(v);//删除操作
    }
    public interface InnerItemOnclickListener{
        public void itemClick(View v);
    }
    private InnerItemOnclickListener mListener;

    /**
     * Only one listener is kept; a later call replaces the earlier one.
     */
    public void setOnInnerItemOnClickListener(InnerItemOnclickListener listener){
        this.mListener = listener;
    }

}
