/*
 * Binds a list of Slave objects to grid cells. Each cell shows status icons, a voltage text, a
 * back name and a battery bar whose width and colour follow the slave's battery value. The adapter
 * itself is the click and long-click listener for the views inside each cell. It tags each of
 * those views with its position on every bind and forwards the view to the listener set through
 * setOnInnerItemOnClickListener or setOnInnerItemOnLongClickListener, which can read the tag to
 * find the item. setIsShowDelete switches the delete marker on all cells by re-binding them.
 */
package nj.njiot.frame.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import nj.njiot.R;
import nj.njiot.frame.Slave;

public class SlaveGridAdapter extends BaseAdapter implements View.OnClickListener, View.OnLongClickListener {

    final int position=0;

    private Context context;
    private List<Slave>datas;
    private boolean isShowDelete;
    private InnerItemOnclickListener mListener;
    private InnerItemOnLongClickListener mLongClickListener;


    public SlaveGridAdapter(Context context,List<Slave>datas){
        this.context=context;
        this.datas=datas;
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            // Inflated with a null parent; the holder is kept as the view's tag so recycled cells
            // skip the lookups.
            convertView = LayoutInflater.from(this.context).inflate(R.layout.slaveitem,null);
            holder = new ViewHolder();
            holder.animalImage = (ImageView) convertView.findViewById(R.id.iv);
            //图标：switch single
            holder.signalImage=(ImageView)convertView.findViewById(R.id.single);
            //电池电压值：
            holder.voltage_text = (TextView)convertView.findViewById(R.id.voltage_text);
            //电池图标：battery_level ，宽度根据电压的值改变。
            holder.animalName = convertView.findViewById(R.id.battery_level);
            holder.animalbackName = (TextView)convertView.findViewById(R.id.backnameTV);
            holder.switchImage = (ImageView)convertView.findViewById(R.id.btonoff);
            holder.deleteImage = (ImageView) convertView.findViewById(R.id.delete_markView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }
        // A position past the end of the list gets a placeholder cell with every icon hidden; with
        // an empty list that cell shows a loading message.
        if (position< datas.size()) {
            final Slave animal = (Slave) getItem(position);
            holder.voltage_text.setText(animal.getSlave());

            // A slave counts as offline when its slave text contains the marker 不在线.
            boolean offLine=animal.getSlave().contains("不在线");
            holder.animalbackName.setText(animal.getbackname());
            holder.animalImage.setImageResource(animal.getImgId());
            holder.switchImage.setImageResource(animal.getImg1Id());
            holder.signalImage.setImageResource(animal.getImg2Id());
            holder.animalName = convertView.findViewById(R.id.battery_level);

            // Visibility is set on every bind because a recycled cell may come from the
            // placeholder branch with its views hidden.
            holder.deleteImage.setVisibility(isShowDelete?View.VISIBLE:View.GONE);

            holder.switchImage.setVisibility(View.VISIBLE);
            holder.animalImage.setVisibility(View.VISIBLE);
            holder.animalbackName.setVisibility(View.VISIBLE);
            holder.signalImage.setVisibility(View.VISIBLE);
            holder.animalName.setSelected(true);

            display_bat_value(convertView.findViewById(R.id.battery_level),animal.getBatvalue());

            if(offLine) {
                holder.animalbackName.setTextColor(context.getResources().getColor(R.color.tran_gray));
                // View.setForeground exists only from API 23, so older devices show no offline
                // overlay.
                if (Build.VERSION.SDK_INT >= 23) {
                    convertView.setForeground(ContextCompat.getDrawable(context, R.drawable.bgcard_offline));
                }

            }
            else {
                holder.animalbackName.setTextColor(context.getResources().getColor(R.color.navy));

                // Clearing the foreground matters because the cell may be a recycled offline cell
                // that still carries the overlay.
                convertView.setBackgroundResource(R.drawable.bg_card_style);
                if (Build.VERSION.SDK_INT >= 23) {
                    convertView.setForeground(null);
                }

            }

            // Tags are rewritten on each bind so a recycled view reports its current position to
            // the listener.
            holder.animalImage.setTag(Integer.valueOf(position));
            holder.switchImage.setTag(Integer.valueOf(position));
            holder.deleteImage.setTag(Integer.valueOf(position));
            holder.animalName.setTag(Integer.valueOf(position));
            holder.signalImage.setTag(Integer.valueOf(position));
            holder.animalbackName.setTag(Integer.valueOf(position));

            holder.deleteImage.setOnClickListener(this);
            holder.animalImage.setOnClickListener(this);
            holder.switchImage.setOnClickListener(this);
            // Only the switch icon gets a long-click handler.
            holder.switchImage.setOnLongClickListener(this);
            holder.animalName.setOnClickListener(this);
            holder.animalbackName.setOnClickListener(this);
            holder.signalImage.setOnClickListener(this);
        }
        else {
            holder.animalImage.setTag(Integer.valueOf(position));
            holder.switchImage.setTag(Integer.valueOf(position));
            holder.deleteImage.setTag(Integer.valueOf(position));
            holder.animalName.setTag(Integer.valueOf(position));
            holder.animalbackName.setTag(Integer.valueOf(position));
            holder.signalImage.setTag(Integer.valueOf(position));

            holder.voltage_text.setTextColor(context.getResources().getColor(R.color.blue));
            holder.animalImage.setImageResource(R.drawable.modefine);
            holder.animalImage.setVisibility(View.GONE);
            holder.animalbackName.setVisibility(View.GONE);
            holder.deleteImage.setVisibility(View.GONE);
            holder.switchImage.setVisibility(View.GONE);
            holder.signalImage.setVisibility(View.GONE);
            if (datas.size()==0) {
                holder.voltage_text.setText("正在加载数据...");
            } else {
                holder.voltage_text.setText("");
            }
        }
        return convertView;
    }


    /**
     * Maps battery values between 2.9 and 3.3 linearly onto a bar at most 24 dp wide. For example,
     * 3.1 gives (3.1 - 2.9) / 0.4 = 0.5, and at density 2.0 the maximum is 48 px, so the bar is 24
     * px wide. Values at or below 2.9 give width 0, and values at or above 3.3 give the full
     * width.
     */
    public void display_bat_value(View view,double batvalue) {
        double battery_weight;
        //宽度改变
        if(batvalue<=2.9){
            battery_weight=0;
        }else if(batvalue>=3.3){
            battery_weight=1;
        }else{
            battery_weight= (batvalue - 2.9) / ( 3.3 - 2.9);
        }

        int maxweight =
                (int) (24 * context.getResources().getDisplayMetrics().density);

        // The view's parent must be a FrameLayout, or this cast fails.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
        layoutParams.width = (int) (maxweight * battery_weight);
        view.setLayoutParams(layoutParams);

        //颜色改变
        if(batvalue< 2.9) {
            view.setBackgroundColor(Color.RED );
        }
        else{
            view.setBackgroundColor(Color.parseColor("#FF6D00"));
        }
    }



    public void setIsShowDelete(boolean isShow) {
        this.isShowDelete = isShow;
        // Re-binds every visible cell so each one applies the new delete-marker visibility.
        notifyDataSetChanged();
    }



    public void setOnInnerItemOnClickListener(InnerItemOnclickListener listener){
        this.mListener = listener;
    }
    public void setOnInnerItemOnLongClickListener(InnerItemOnLongClickListener listener){
        this.mLongClickListener = listener;
    }
    @Override
    public boolean onLongClick(View view) {
        // The listener must be set before any long click arrives. Returning true consumes the
        // event, so the same press does not also trigger onClick.
        mLongClickListener.ItemLongClick(view);
        return true;
    }

    @Override
    public void onClick(View view) {
        // Forwards the tapped inner view; the receiver reads its Integer tag to find the position.
        // The listener must be set before any click arrives.
        mListener.itemClick(view);

    }

    public static final class ViewHolder
    {
        TextView voltage_text;
        ImageView animalImage;
        TextView animalbackName;
        ImageView deleteImage;

        ImageView switchImage;
        /**
         * Holds the battery bar view, which display_bat_value resizes and recolours.
         */
        View animalName;
        ImageView signalImage;


    }

    public interface InnerItemOnclickListener {
        void itemClick(View v);
    }
    public interface InnerItemOnLongClickListener{
        void ItemLongClick(View v);
    }
}
