/*
 * Backs a two-level expandable list. Each group row shows a StoreBean's name and its child count,
 * and each child row shows a GoodsBean's name, a battery voltage, two timer rules and a switch
 * state. Data lives in two parallel lists: entry i of parentMapList holds the group bean under
 * "parentName", and entry i of childMapList_list holds that group's child maps, each with a bean
 * under "childName". Bulk setters walk both lists to copy checked or editing flags from a group to
 * its children, query methods read those flags back, and removal methods delete entries from both
 * lists together. Each mutating public method ends with notifyDataSetChanged so the list redraws.
 */
package nj.njiot.fire.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;

import nj.njiot.FramewaterSet;
import nj.njiot.R;
import nj.njiot.frame.bean.GoodsBean;
import nj.njiot.frame.bean.StoreBean;

public class FireMyBaseExpandableListAdapter extends BaseExpandableListAdapter {
    /**
     * Group rows. Every method pairs them with childMapList_list by position, so index i here must
     * match index i of the same group's children there.
     */
    List<Map<String, Object>> parentMapList;
    /**
     * Children per group, kept parallel to parentMapList. An entry may be null, which
     * getChildrenCount and getGroupView show as zero children.
     */
    List<List<Map<String, Object>>> childMapList_list;
    private LayoutInflater inflater;
    Context context;
    OnSwitchListener OnswitchListener;
    int totalCount = 0;
    double totalPrice = 0;
    OnCheckHasGoodsListener onCheckHasGoodsListener;
    OnEditingTvChangeListener onEditingTvChangeListener;
    OnGoodsCheckedChangeListener onGoodsCheckedChangeListener;
    OnAllCheckedBoxNeedChangeListener onAllCheckedBoxNeedChangeListener;
    private static final String TAG = "MyBaseEtAdapter";
    public static final String EDITING = "编辑";
    public static final String FINISH_EDITING = "完成";

    public void setOnswitchListener(OnSwitchListener OnswitchListener) {
        this.OnswitchListener = OnswitchListener;
    }

    /**
     * Keeps the given lists by reference, so removals made here change the caller's lists. Changes
     * the caller makes appear after notifyDataSetChanged.
     */
    public FireMyBaseExpandableListAdapter(Context context, List<Map<String, Object>> parentMapList, List<List<Map<String, Object>>> childMapList_list) {
        this.parentMapList = parentMapList;
        this.childMapList_list = childMapList_list;
        this.context = context;
    }


    public void setOnCheckHasGoodsListener(OnCheckHasGoodsListener onCheckHasGoodsListener) {
        this.onCheckHasGoodsListener = onCheckHasGoodsListener;
    }

    public void setOnEditingTvChangeListener(OnEditingTvChangeListener onEditingTvChangeListener) {
        this.onEditingTvChangeListener = onEditingTvChangeListener;
    }

    public void setOnGoodsCheckedChangeListener(OnGoodsCheckedChangeListener onGoodsCheckedChangeListener) {
        this.onGoodsCheckedChangeListener = onGoodsCheckedChangeListener;
    }

    public void setOnAllCheckedBoxNeedChangeListener(OnAllCheckedBoxNeedChangeListener onAllCheckedBoxNeedChangeListener) {
        this.onAllCheckedBoxNeedChangeListener = onAllCheckedBoxNeedChangeListener;
    }

    @Override
    public int getGroupCount() {
        return parentMapList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A null child list counts as zero children instead of being dereferenced.
        if (childMapList_list.get(groupPosition)==null){
            return 0;
        }
        return childMapList_list.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return parentMapList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        if (childMapList_list.get(groupPosition) == null) {
            return 0;
        }
        return childMapList_list.get(groupPosition).get(childPosition);
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder holder = null;
        // Inflates a row only when the list offers no recycled view. A recycled row carries its
        // GroupViewHolder in the tag, so findViewById runs once per row view.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.parent_layout, null);

            holder = new GroupViewHolder();
            //父布局内容
            holder.tv_title_parent = (TextView) convertView.findViewById(R.id.tv_title_parent);
            holder.SlaveNum =(TextView)convertView.findViewById(R.id.slaveNum);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }
        // The count label shows the number of child maps, so a group with three children shows "3"
        // and a null list shows "0".
        if (childMapList_list.get(groupPosition) ==null){
            holder.SlaveNum.setText("0");
        } else {
            holder.SlaveNum.setText(""+childMapList_list.get(groupPosition).size());
        }


        //一个parentMap
        Map<String, Object> parentMap = parentMapList.get(groupPosition);
        // The cast throws ClassCastException if the map holds anything other than a StoreBean
        // under this key.
        StoreBean parentBean = (StoreBean) parentMap.get("parentName");
        String name = parentBean.getName();

        holder.tv_title_parent.setText(name);
        return convertView;
    }

    /**
     * Sets one checked flag on every group and every child, then redraws. It reads each group's
     * child list, so every group needs a non-null list when this runs.
     */
    public void setupAllChecked(boolean isChecked) {
        Log.d(TAG, "setupAllChecked: ============");
        Log.d(TAG, "setupAllChecked: isChecked：" + isChecked);
        //遍历父
        for (int i = 0; i < parentMapList.size(); i++) {
            Map<String, Object> map = parentMapList.get(i);
            StoreBean parentsBean = (StoreBean) map.get("parentName");
            parentsBean.setIsChecked(isChecked);

            List<Map<String, Object>> list = childMapList_list.get(i);
            //           遍历子
            for (int j = 0; j < list.size(); j++) {
                Map<String, Object> child_Map = list.get(j);
                GoodsBean goodsBean = (GoodsBean) child_Map.get("childName");
                goodsBean.setIsChecked(isChecked);
            }
        }
        notifyDataSetChanged();
    }


    /**
     * Applies the flag to one group and all of its children, leaving other groups unchanged.
     */
    private void setupOneParentAllChildChecked(boolean isChecked, int groupPosition) {
        Log.d(TAG, "setupOneParentAllChildChecked: ============");
        Log.d(TAG, "setupOneParentAllChildChecked: groupPosition:" + groupPosition);
        Log.d(TAG, "setupOneParentAllChildChecked: isChecked：" + isChecked);
        Map<String, Object> parentMap = parentMapList.get(groupPosition);
        StoreBean parentsBean = (StoreBean) parentMap.get("parentName");
        parentsBean.setIsChecked(isChecked);

        List<Map<String, Object>> list = childMapList_list.get(groupPosition);
        //           遍历当前父的子
        for (int j = 0; j < list.size(); j++) {
            Map<String, Object> child_Map = list.get(j);
            GoodsBean goodsBean = (GoodsBean) child_Map.get("childName");
            goodsBean.setIsChecked(isChecked);
        }
        notifyDataSetChanged();
    }

    /**
     * Returns false at the first unchecked child and true otherwise, so a group with no children
     * counts as fully checked.
     */
    public boolean dealOneParentAllChildIsChecked(int groupPosition) {
        Log.d(TAG, "dealOneParentAllChildIsChecked: ============");
        Log.d(TAG, "dealOneParentAllChildIsChecked: groupPosition：" + groupPosition);
        List<Map<String, Object>> list = childMapList_list.get(groupPosition);
        for (int j = 0; j < list.size(); j++) {
            Map<String, Object> child_Map = list.get(j);
            GoodsBean goodsBean = (GoodsBean) child_Map.get("childName");
            if (!goodsBean.isChecked()) {
                return false;
            }
        }

        return true;
    }

    /**
     * Reads only the group flags, not the children. It returns true when every group is checked,
     * including when there are no groups.
     */
    public boolean dealAllParentIsChecked() {
        Log.d(TAG, "dealAllParentIsChecked: ============");
        for (int i = 0; i < parentMapList.size(); i++) {
            Map<String, Object> map = parentMapList.get(i);
            StoreBean parentsBean = (StoreBean) map.get("parentName");
            if (!parentsBean.isChecked()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Copies one editing flag onto every group and child. It is the all-groups counterpart of
     * setupEditing.
     */
    public void setupEditingAll(boolean isEditing) {
        //遍历父
        for (int i = 0; i < parentMapList.size(); i++) {
            Map<String, Object> map = parentMapList.get(i);
            StoreBean parentsBean = (StoreBean) map.get("parentName");
            parentsBean.setIsEditing(isEditing);

            List<Map<String, Object>> list = childMapList_list.get(i);
            //           遍历子
            for (int j = 0; j < list.size(); j++) {
                Map<String, Object> child_Map = list.get(j);
                GoodsBean goodsBean = (GoodsBean) child_Map.get("childName");
                goodsBean.setIsEditing(isEditing);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Returns true as soon as any group is editing and false when there are no groups. Child flags
     * are not consulted.
     */
    public boolean dealAllEditingIsEditing() {

        //遍历父
        for (int i = 0; i < parentMapList.size(); i++) {
            Map<String, Object> map = parentMapList.get(i);
            StoreBean parentsBean = (StoreBean) map.get("parentName");
            if (parentsBean.isEditing()) {
                return true;
            }
        }
        return false;
    }

    public void setupEditing(int groupPosition) {
        Map<String, Object> parentMap = parentMapList.get(groupPosition);
        StoreBean parentsBean = (StoreBean) parentMap.get("parentName");
        // Toggles the group's own flag and pushes the new value to all its children, overwriting
        // any child that differed. For example, a group at false with one child at true ends with
        // the group and all children at true.
        boolean isEditing = !parentsBean.isEditing();
        parentsBean.setIsEditing(isEditing);

        List<Map<String, Object>> list = childMapList_list.get(groupPosition);

        //           遍历当前父的子
        for (int j = 0; j < list.size(); j++) {
            Map<String, Object> child_Map = list.get(j);
            GoodsBean goodsBean = (GoodsBean) child_Map.get("childName");
            goodsBean.setIsEditing(isEditing);
        }

        notifyDataSetChanged();
    }

    //=====================删除部分==============
    public void removeOneGood(int groupPosition, int childPosition){
        List<Map<String, Object>> list = childMapList_list.get(groupPosition);
        // Removing the last child also removes the group at the same index from both lists. This
        // keeps the lists parallel and leaves no empty group row.
        list.remove(childPosition);
        if (list==null||list.size()<=0){
            parentMapList.remove(groupPosition);
            childMapList_list.remove(groupPosition);
        }
        notifyDataSetChanged();
    }
    public void removeGoods() {
        //遍历父
        for (int i = parentMapList.size() - 1; i >= 0; i--) {
            Map<String, Object> parentMap = parentMapList.get(i);
            StoreBean parentsBean = (StoreBean) parentMap.get("parentName");
            // A checked group is dropped whole with all its children, whether or not each child is
            // checked.
            if (parentsBean.isChecked()) {
                //移除parentsBean
                parentMapList.remove(i);
                childMapList_list.remove(i);
            } else {//pa ok,child not ok
                // In an unchecked group only the checked children are removed. The group stays
                // even if this leaves it with no children.
                List<Map<String, Object>> list = childMapList_list.get(i);
                //           遍历子
                for (int j = list.size() - 1; j >= 0; j--) {
                    Map<String, Object> child_Map = list.get(j);
                    GoodsBean goodsBean = (GoodsBean) child_Map.get("childName");

                    if (goodsBean.isChecked()) {
                        //删除 j
                        list.remove(j);
                    }
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Clears both flags on every group and child without calling notifyDataSetChanged, so the
     * caller must redraw for the change to show.
     */
    private void resetViewAfterDelete() {
        //遍历父
        for (int i = 0; i < parentMapList.size(); i++) {
            Map<String, Object> map = parentMapList.get(i);
            StoreBean parentsBean = (StoreBean) map.get("parentName");
            //归位
            parentsBean.setIsChecked(false);
            parentsBean.setIsEditing(false);

            List<Map<String, Object>> list = childMapList_list.get(i);
            //           遍历子
            for (int j = 0; j < list.size(); j++) {
                Map<String, Object> child_Map = list.get(j);
                GoodsBean goodsBean = (GoodsBean) child_Map.get("childName");
                //归位
                goodsBean.setIsChecked(false);
                goodsBean.setIsEditing(false);
            }
        }
    }

    /**
     * Logs each group and child name with its checked flag, so the current state can be read from
     * the log.
     */
    void showList(String msg) {
        Log.d(TAG, "showList:" + msg);
        for (int i = 0; i < parentMapList.size(); i++) {
            Map<String, Object> map = parentMapList.get(i);
            StoreBean parentsBean = (StoreBean) map.get("parentName");
            Log.d(TAG, "showList:  parentName:【" + parentsBean.getName() + "】isChecked:" + parentsBean.isChecked());

            List<Map<String, Object>> list = childMapList_list.get(i);
            //           遍历子
            for (int j = 0; j < list.size(); j++) {
                Map<String, Object> child_Map = list.get(j);
                GoodsBean goodsBean = (GoodsBean) child_Map.get("childName");
                Log.d(TAG, "showList:  childName:" + goodsBean.getName() + "isChecked:" + goodsBean.isChecked());
            }
        }
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.child_layout, null);

            holder = new ChildViewHolder();
            //孩子布局
            holder.frameslavename = (TextView) convertView.findViewById(R.id.frameslavename);
            holder.bvalue = (TextView) convertView.findViewById(R.id.bvalue);
            holder.timesRule = (TextView) convertView.findViewById(R.id.timesRule);
            holder.timesRule1 = (TextView) convertView.findViewById(R.id.timesRule1);
            holder.error = (TextView) convertView.findViewById(R.id.error);
            holder.Frameonoff = (ImageView) convertView.findViewById(R.id.Frameonoff);

            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }



        // The child is read from the raw lists by position, so the group's child list must be
        // non-null and contain this index when the row is drawn.
        GoodsBean fireBean = (GoodsBean) childMapList_list.get(groupPosition).get(childPosition).get("childName");
        holder.frameslavename.setText(fireBean.getName());


        DecimalFormat decimalFormat=new DecimalFormat("0.00");
        // The battery level is divided by 100 and shown with two decimals. For example, 365
        // becomes "3.65" and is displayed as "3.65V".
        String bvalue2 =  decimalFormat.format(fireBean.getBatlev() / 100.0f);

        holder.bvalue.setText(bvalue2+"V");
        String date,date1;
        // Index 0 of a rule array picks the day text: 0 gives the not-enabled label, 127 gives the
        // every-day label, and any other value goes to FramewaterSet.parseRepeat. Indexes 1 and 2
        // follow, joined by a colon, and index 3 is placed inside the start and close wording. For
        // example, {127, 8, 5, 30} gives the every-day label, then "8:5", then the wording around
        // 30, with no zero padding on the number after the colon.
        if (fireBean.getrules()[0]==0){
            date ="未开启";
        } else {
            if (fireBean.getrules()[0] == 127) {
                date = "每天";
            } else {
                date = FramewaterSet.parseRepeat(fireBean.getrules()[0], 0);
            }
            date =date+ fireBean.getrules()[1] + ":" + fireBean.getrules()[2] + "启动" + fireBean.getrules()[3] + "分钟后关闭";
        }
        // The second rule array is formatted the same way into the second timer line.
        if (fireBean.getrules1()[0]==0){
            date1 ="未开启";
        } else {
            if (fireBean.getrules1()[0] == 127) {
                date1 = "每天";
            } else {
                date1 = FramewaterSet.parseRepeat(fireBean.getrules1()[0], 0);
            }
            date1 =date1+ fireBean.getrules1()[1] + ":" + fireBean.getrules1()[2] + "启动" + fireBean.getrules1()[3] + "分钟后关闭";
        }

        holder.timesRule.setText(date);
        holder.timesRule1.setText(date1);

        String status ="";

        // Only the low two bits of the status pick the label and icon: 1 means on, 0 means off,
        // and 2 gives the not-in-position text with the off icon. For a value of 3 no branch
        // matches, so the label is empty and no icon is set for this row.
        if ((fireBean.getSwitchStatus() & 0X03) == 1) {
            status = "已开启";
            holder.Frameonoff.setImageResource(R.drawable.frame_on);
        } else if ((fireBean.getSwitchStatus() & 0X03) == 0) {
            status = "已关闭";
            holder.Frameonoff.setImageResource(R.drawable.frame_off);
        } else if ((fireBean.getSwitchStatus() & 0X03) == 2) {
            status = "开关未到位";
            holder.Frameonoff.setImageResource(R.drawable.frame_off);
        }
        // The color is set on every bind, so a recycled row always gets the same voltage color.
        holder.bvalue.setTextColor(Color.parseColor("#ff0099cc"));

        holder.error.setText(status);




        return convertView;
    }



    @Override
    public long getGroupId(int groupPosition) {
        // Group ids are the positions themselves. getChildId returns only the child index, so
        // children at the same index in different groups share an id.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Caches a child row's views, so getChildView looks them up once per inflated row.
     */
    class ChildViewHolder {

        TextView frameslavename;
        TextView bvalue;
        TextView timesRule;
        TextView timesRule1;
        TextView error;
        ImageView Frameonoff;



        CheckBox id_cb_select_child;
        TextView tv_items_child_desc;
        TextView id_tv_des_now;
        TextView id_tv_price;
        TextView id_tv_discount_price;
        TextView id_tv_price_now;
        TextView id_tv_count;
        TextView id_tv_count_now;
        ImageView id_iv_add;
        ImageView id_iv_reduce;
        TextView id_tv_goods_delete;
        TextView id_tv_goods_star;
        LinearLayout id_ll_normal;
        LinearLayout id_ll_edtoring;

    }


    /**
     * Caches a group row's title view and child-count view.
     */
    class GroupViewHolder {
        TextView tv_title_parent;
        TextView SlaveNum;
    }

    public interface OnSwitchListener {
        void onClickSwitch(boolean isOn);
    }


    public interface OnAllCheckedBoxNeedChangeListener {
        void onCheckedBoxNeedChange(boolean isChecked);
    }

    public interface OnGoodsCheckedChangeListener {
        void onGoodsCheckedChange(int totalCount, double totalPrice);
    }

    public interface OnEditingTvChangeListener {
        void onEditingTvChange(boolean isEditingAll1);
    }

    //接口回调
    public interface OnCheckHasGoodsListener {
        void onClickSwitch(boolean hasGoods);
    }


    public void dealAdd(GoodsBean goodsBean) {
    }

    public void dealReduce(GoodsBean goodsBean) {
    }
}
