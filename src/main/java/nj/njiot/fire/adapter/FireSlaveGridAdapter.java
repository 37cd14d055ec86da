/*
 * Fills a grid with one cell per Slave plus one trailing cell that shows a fixed blue prompt in
 * place of device icons. Each data cell shows the slave's text, two images and an optional delete
 * marker. All four views carry their position as a tag and share this adapter as their click
 * handler, so onClick can pass the tapped view to the registered InnerItemOnclickListener, which
 * reads the tag to find the item. setIsShowDelete shows or hides the delete markers on all data
 * cells at once.
 */
package nj.njiot.fire.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import nj.njiot.R;
import nj.njiot.frame.Slave;

public class FireSlaveGridAdapter extends BaseAdapter implements View.OnClickListener {

        private Context context;
        private List<Slave> datas;    //集合类
        final int position = 0;
        private boolean isShowDelete1;
        private InnerItemOnclickListener mListener;
        public FireSlaveGridAdapter(Context context, List<Slave> datas) {

            this.context = context;
            this.datas = datas;
        }


        public int getCount() {


            // Adds one to the data size for the trailing cell, so an empty list still shows that
            // one cell.
            return datas.size() + 1 ;
        }


        /**
         * Valid only for positions below datas.size(). getView never calls it for the trailing
         * cell.
         */
        public Object getItem(int position) {

            return datas.get(position);

        }

        public long getItemId(int position) {

            return position;

        }


    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {

            convertView = LayoutInflater.from(context).inflate(R.layout.slaveitem,null);// 将视图xml文件转换成视图对象

            holder = new ViewHolder();

            holder.animalImage = (ImageView) convertView.findViewById(R.id.iv);


            holder.animalName = (TextView) convertView.findViewById(R.id.tv);
            holder.switchImage = (ImageView) convertView.findViewById(R.id.btonoff);

            holder.deleteImage = (ImageView)convertView.findViewById(R.id.delete_markView);
            convertView.setTag(holder);

        } else {

            holder = (ViewHolder) convertView.getTag();

        }





        // Positions below the data size are real slaves, and the last position is the prompt cell.
        if (position < datas.size()) {
            Slave animal = (Slave) getItem(position);
            holder.animalName.setText(animal.getSlave());

            holder.animalImage.setImageResource(animal.getImgId());
            holder.switchImage.setImageResource(animal.getImg1Id());
            // Visibility is set on every bind because a recycled cell may come from the prompt
            // cell, which hides all images.
            holder.deleteImage.setVisibility(isShowDelete1 ? View.VISIBLE : View.GONE);
            holder.switchImage.setVisibility(View.VISIBLE);
            holder.animalImage.setVisibility(View.VISIBLE);

            holder.animalName.setTextColor(context.getResources().getColor(R.color.share_text));

            // The tags let the click handler recover the item index from whichever of the four
            // views was tapped.
            holder.animalImage.setTag(position);
            holder.switchImage.setTag(position);
            holder.deleteImage.setTag(position);
            holder.animalName.setTag(position);
            holder.deleteImage.setOnClickListener(this);
            holder.animalImage.setOnClickListener(this);
            holder.switchImage.setOnClickListener(this);
            holder.animalName.setOnClickListener(this);


        } else {
            // The prompt cell is tagged with datas.size(), so a listener can tell it apart from
            // data cells by its index.
            holder.animalImage.setTag(position);
            holder.switchImage.setTag(position);
            holder.deleteImage.setTag(position);
            holder.animalName.setTag(position);
            holder.animalName.setText("点击修改当前棚设备");
            holder.animalName.setTextColor(context.getResources().getColor(R.color.blue));
            holder.animalImage.setImageResource(R.drawable.modefine);
            holder.animalImage.setVisibility(View.GONE);
            holder.deleteImage.setVisibility(View.GONE);
            holder.switchImage.setVisibility(View.GONE);



        }

        return convertView;

    }



    public static final class ViewHolder {   //ViewHolder用来缓存GridView展示的图片以及动物名称


        ImageView animalImage;

        TextView animalName;

        ImageView switchImage;
        ImageView deleteImage;

    }
    /**
     * Stores the flag and redraws so every visible data cell shows or hides its delete marker.
     */
    public void setIsShowDelete( boolean isShowDelete){
        isShowDelete1= isShowDelete;
        this.notifyDataSetChanged();
    }

    //自定义监听接口,暴露给使用者
    public interface InnerItemOnclickListener{
            void itemClick(View v);
    }
    //将点击事件通过接口暴露给使用者处理
    public void onClick(View v) {
            // Forwards each tap from the tagged views to the listener, which must be set before
            // the first click.
            mListener.itemClick(v);
    }

    //设置mListener的点击事件
    public void setOnInnerItemOnClickListener(InnerItemOnclickListener listener){
        this.mListener=listener;
    }




}
