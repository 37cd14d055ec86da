/*
 * Backs a two-level expandable list. Each group entry is a map holding a StoreBean under
 * "parentName", and each child entry is a map holding a GoodsBean under "childName". The two outer
 * lists are parallel: index i of the group list and index i of the child-list list describe the
 * same group. Group rows show the store name and its child count. Child rows show a device's name,
 * battery voltage, two timer rules and switch state. The bulk methods walk both lists, set the
 * checked or editing flags on the beans, and call notifyDataSetChanged so the list re-binds from
 * the updated beans.
 */
package nj.njiot.frame.adapter;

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

public class MyBaseExpandableListAdapter extends BaseExpandableListAdapter {
    private static final String TAG = "MyBaseEtAdapter";
    public static final String EDITING = "编辑";
    public static final String FINISH_EDITING = "完成";

    /**
     * Group rows; this list must stay the same length as childMapList_list because every method
     * indexes both with the same group position.
     */
    List<Map<String, Object>> parentMapList;
    /**
     * Per-group child rows. An entry may be null, which getChildrenCount, getChild and
     * getGroupView handle, but the bulk methods below iterate each entry without a null check.
     */
    List<List<Map<String, Object>>> childMapList_list;

    private LayoutInflater inflater;
    Context context;


    OnSwitchListener OnswitchListener;
    OnCheckHasGoodsListener onCheckHasGoodsListener;
    OnEditingTvChangeListener onEditingTvChangeListener;
    OnGoodsCheckedChangeListener onGoodsCheckedChangeListener;
    OnAllCheckedBoxNeedChangeListener onAllCheckedBoxNeedChangeListener;

    int totalCount = 0;
    double totalPrice = 0.0d;

    /**
     * Keeps the caller's lists by reference, so the removal methods here change the caller's
     * lists, and changes the caller makes appear after notifyDataSetChanged.
     */
    public MyBaseExpandableListAdapter(Context context, List<Map<String, Object>> parentMapList,
                                       List<List<Map<String, Object>>> childMapList_list) {
        this.parentMapList = parentMapList;
        this.childMapList_list = childMapList_list;
        this.context = context;
    }



    public interface OnSwitchListener {
        void onClickSwitch(boolean hasGoods);
    }

    public void setOnswitchListener(OnSwitchListener onSwitchListener) {
        this.OnswitchListener = onSwitchListener;
    }



    public interface OnCheckHasGoodsListener {
        void onClickSwitch(boolean hasGoods);
    }

    public void setOnCheckHasGoodsListener(OnCheckHasGoodsListener onSwitchListener) {
        this.onCheckHasGoodsListener = onSwitchListener;
    }



    public interface OnEditingTvChangeListener {
        void onEditingTvChange(boolean isAllChildEditing);
    }

    public void setOnEditingTvChangeListener(OnEditingTvChangeListener onEditingTvChangeListener) {
        this.onEditingTvChangeListener = onEditingTvChangeListener;
    }



    public interface OnGoodsCheckedChangeListener {
        void onGoodsCheckedChange(int totalCount, double totalPrice);
    }

    public void setOnGoodsCheckedChangeListener(OnGoodsCheckedChangeListener onGoodsCheckedChangeListener) {
        this.onGoodsCheckedChangeListener = onGoodsCheckedChangeListener;
    }



    public interface OnAllCheckedBoxNeedChangeListener {
        void onCheckedBoxNeedChange(boolean isAllChildChecked);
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
        // A null child list counts as an empty group, so the list view never asks getChildView for
        // children of that group.
        if (childMapList_list.get(groupPosition) == null) {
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
            // With no child list this returns the boxed Integer 0 rather than a map, so a caller
            // casting the result to Map must check the group first.
            return 0;
        }
        return childMapList_list.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions; child ids repeat across groups, e.g. the first child of every
        // group has id 0.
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
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder groupViewHolder;
        if (convertView == null) {
            //创建－>赋值－>显示
            //创建
            convertView = LayoutInflater.from(context).inflate(R.layout.parent_layout, null);
            groupViewHolder = new GroupViewHolder();
            //赋值
            groupViewHolder.tv_title_parent = convertView.findViewById(R.id.tv_title_parent);
            groupViewHolder.SlaveNum = convertView.findViewById(R.id.slaveNum);
            //显示
            convertView.setTag(groupViewHolder);
        } else {
            //复用－>赋值－>显示
            //复用
            groupViewHolder = (GroupViewHolder) convertView.getTag();
        }
        // Shows the number of children in this group, e.g. a group with three device maps shows
        // "3"; a null list shows "0".
        if (childMapList_list.get(groupPosition) == null) {//解决空指针
            groupViewHolder.SlaveNum.setText("0");
        } else {

            groupViewHolder.SlaveNum.setText("" + childMapList_list.get(groupPosition).size());
        }

        //赋值
        StoreBean bean = (StoreBean) parentMapList.get(groupPosition).get("parentName");
        String parentName = bean.getName();
        groupViewHolder.tv_title_parent.setText(parentName);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder childViewHolder;
        if (convertView == null) {
            //创建－>赋值－>显示
            //创建
            convertView = LayoutInflater.from(context).inflate(R.layout.child_layout, null);
            childViewHolder = new ChildViewHolder();
            //赋值
            childViewHolder.frameslavename=convertView.findViewById(R.id.frameslavename);
            childViewHolder.bvalue=convertView.findViewById(R.id.bvalue);
            childViewHolder.timesRule=convertView.findViewById(R.id.timesRule);
            childViewHolder.timesRule1=convertView.findViewById(R.id.timesRule1);
            childViewHolder.error=convertView.findViewById(R.id.error);
            childViewHolder.Frameonoff=convertView.findViewById(R.id.Frameonoff);

            //显示
            convertView.setTag(childViewHolder);
        } else {
            //复用－>赋值－>显示
            //复用
            childViewHolder = (ChildViewHolder) convertView.getTag();
        }
        //赋值
        GoodsBean bean = (GoodsBean) childMapList_list.get(groupPosition).get(childPosition).get("childName");

        childViewHolder.frameslavename.setText(bean.getName());
        DecimalFormat df = new DecimalFormat("0.00");
        // Battery level is kept in hundredths, e.g. getBatlev() of 372 becomes 3.72 and is shown
        // as "3.72V"; the "0.00" pattern always gives two decimals, so 300 shows "3.00V".
        String result=df.format(bean.getBatlev()/100.0f);
        childViewHolder.bvalue.setText(result+"V");
        String rule,rule1;
        // A first rule value of 0 shows the not-enabled label. A value of 0x7f gets the fixed
        // label 每天, and any other value is turned into text by FramewaterSet.parseRepeat.
        if(bean.getrules()[0]==0){
            childViewHolder.timesRule.setText("未开启");
        }else{
            if(bean.getrules()[0]==0x7f)
                rule="每天";
            else
                rule=FramewaterSet.parseRepeat(bean.getrules()[0],0);

            // Values 1, 2 and 3 are appended as plain decimal numbers with no zero padding, e.g.
            // rules {0x7f, 7, 5, 30} yields 每天7:5启动30分钟后关闭.
            rule+=bean.getrules()[1];
            rule+=":";
            rule+=bean.getrules()[2];
            rule+="启动";
            rule+=bean.getrules()[3];

            rule+="分钟后关闭";

            childViewHolder.timesRule.setText(rule);
        }

        // The second rule has the same four-value layout as the first and is rendered the same way
        // into timesRule1.
        if(bean.getrules1()[0]==0){
            childViewHolder.timesRule1.setText("未开启");
        }else{
            if(bean.getrules1()[0]==0x7f)
                rule1="每天";
            else
                rule1=FramewaterSet.parseRepeat(bean.getrules1()[0],0);

            rule1+=bean.getrules1()[1];
            rule1+=":";
            rule1+=bean.getrules1()[2];
            rule1+="启动";
            rule1+=bean.getrules1()[3];

            rule1+="分钟后关闭";

            childViewHolder.timesRule1.setText(rule1);
        }

        // Only the low two bits of the switch status are read. 1 shows the on icon, and 0 and 2
        // show the off icon with different labels. 3 matches no branch and leaves str empty, so
        // the error text is cleared.
        String str="";
        if((bean.getSwitchStatus()&0x3)==1) {
            childViewHolder.Frameonoff.setImageResource(R.drawable.frame_on);
            str="已开启";
        }
        else if((bean.getSwitchStatus()&0x3)==0) {
            childViewHolder.Frameonoff.setImageResource(R.drawable.frame_off);
            str="已关闭";
        }
        else if((bean.getSwitchStatus()&0x3)==2) {
            str="开关未到位";
            childViewHolder.Frameonoff.setImageResource(R.drawable.frame_off);
        }

        // The voltage colour is set on every bind, so a recycled row always ends with this colour.
        int color=Color.parseColor("#ff0099cc");
        childViewHolder.bvalue.setTextColor(color);
        childViewHolder.error.setText(str);

        return convertView;
    }

    /**
     * Cached views of a group row, stored as the row's tag.
     */
    class GroupViewHolder {
        TextView tv_title_parent;
        TextView SlaveNum;
    }

    class ChildViewHolder {
        TextView frameslavename;
        TextView bvalue;
        TextView timesRule;
        TextView timesRule1;
        TextView error;
        ImageView Frameonoff;
        TextView tv_items_child_desc;
        CheckBox id_cb_select_child;
        LinearLayout id_ll_normal;
        LinearLayout id_ll_edtoring;
        TextView id_tv_goods_delete;
        TextView id_tv_count;
        TextView id_tv_price;
        TextView id_tv_discount_price;
        TextView id_tv_price_now;
        ImageView id_iv_reduce;
        ImageView id_iv_add;
        TextView id_tv_count_now;
        TextView id_tv_des_now;
        TextView id_tv_goods_star;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets child rows receive click events from the expandable list.
        return true;
    }

    /**
     * Sets the checked flag of every store and every device to one value, then re-binds; every
     * group's child list must be non-null here.
     */
    public void setupAllChecked(boolean isCheckedAll) {


        Log.d(TAG, "setupAllChecked: ============");
        Log.d(TAG, "setupAllChecked: isChecked：" + isCheckedAll);
        for (int i = 0; i < parentMapList.size(); i++) {
            StoreBean storeBean = (StoreBean) parentMapList.get(i).get("parentName");
            storeBean.setIsChecked(isCheckedAll);
            List<Map<String, Object>> childMapList = childMapList_list.get(i);
            for (int j = 0; j < childMapList.size(); j++) {
                GoodsBean goodsBean = (GoodsBean) childMapList.get(j).get("childName");
                goodsBean.setIsChecked(isCheckedAll);
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Applies one checked value to the store at pPosition and to all of its devices, leaving other
     * groups untouched, then re-binds.
     */
    private void setupOneParentAllChildChecked(boolean isChecked, int pPosition) {
        Log.d(TAG, "setupOneParentAllChildChecked: ============");
        Log.d(TAG, "setupOneParentAllChildChecked: groupPosition:" + pPosition);
        Log.d(TAG, "setupOneParentAllChildChecked: isChecked：" + isChecked);

        StoreBean storeBean = (StoreBean) parentMapList.get(pPosition).get("parentName");
        storeBean.setIsChecked(isChecked);
        List<Map<String, Object>> childMapList = childMapList_list.get(pPosition);
        for (int j = 0; j < childMapList.size(); j++) {
            GoodsBean goodsBean = (GoodsBean) childMapList.get(j).get("childName");
            goodsBean.setIsChecked(isChecked);
        }
        notifyDataSetChanged();
    }

    /**
     * Stops at the first unchecked device and returns false; a group with no devices returns true
     * because the loop never runs.
     */
    public boolean dealOneParentAllChildIsChecked(int groupPosition) {
        Log.d(TAG, "dealOneParentAllChildIsChecked: ============");
        Log.d(TAG, "dealOneParentAllChildIsChecked: groupPosition：" + groupPosition);
        List<Map<String, Object>> childList = childMapList_list.get(groupPosition);
        for (int i = 0; i < childList.size(); i++) {
            GoodsBean goodsBean = (GoodsBean) childList.get(i).get("childName");
            if (!goodsBean.isChecked()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Reads only the store flags, not the devices; an empty group list returns true.
     */
    public boolean dealAllParentIsChecked() {
        Log.d(TAG, "dealAllParentIsChecked: ============");
        for (int i = 0; i < parentMapList.size(); i++) {
            StoreBean storeBean = (StoreBean) parentMapList.get(i).get("parentName");
            if (!storeBean.isChecked()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Same walk as setupAllChecked, but for the editing flag.
     */
    public void setupEditingAll(boolean isEditingAll) {

        for (int i = 0; i < parentMapList.size(); i++) {
            StoreBean storeBean = (StoreBean) parentMapList.get(i).get("parentName");
            storeBean.setIsEditing(isEditingAll);
            List<Map<String, Object>> childMapList = childMapList_list.get(i);
            for (int j = 0; j < childMapList.size(); j++) {
                GoodsBean goodsBean = (GoodsBean) childMapList.get(j).get("childName");
                goodsBean.setIsEditing(isEditingAll);
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Returns true as soon as any one store is editing, and false when none are or the list is
     * empty; device flags are not read.
     */
    public boolean dealAllEditingIsEditing() {
        for (int i = 0; i < parentMapList.size(); i++) {
            StoreBean storeBean = (StoreBean) parentMapList.get(i).get("parentName");
            if (storeBean.isEditing()) {
                return true;
            }
        }
        return false;
    }


    public void dealAdd(GoodsBean bean) {

    }

    public void dealReduce(GoodsBean bean) {

    }


    /**
     * Toggles the store's editing flag and copies the new value to each of its devices, so mixed
     * device flags end up uniform; e.g. a store at false becomes true along with all its devices.
     */
    public void setupEditing(int groupPosition) {

        StoreBean storeBean = (StoreBean) parentMapList.get(groupPosition).get("parentName");
        boolean isEditingParent = !storeBean.isEditing();
        storeBean.setIsEditing(isEditingParent);

        List<Map<String, Object>> childMapList = childMapList_list.get(groupPosition);
        for (int j = 0; j < childMapList.size(); j++) {
            GoodsBean goodsBean = (GoodsBean) childMapList.get(j).get("childName");
            goodsBean.setIsEditing(isEditingParent);
        }

        notifyDataSetChanged();
    }

    public void removeOneGood(int groupPosition, int childPosition) {
        List<Map<String, Object>> childList = childMapList_list.get(groupPosition);

        // Removes the device first; if that empties the group, the store entry and its child list
        // are removed at the same index so the two lists stay aligned.
        childList.remove(childPosition);

        if (childList == null || childList.size() <= 0) {

            parentMapList.remove(groupPosition);
            childMapList_list.remove(groupPosition);
        }

        notifyDataSetChanged();
    }

    public void removeGoods() {
        // Walks groups and children from the end so a removal only shifts entries already visited;
        // e.g. removing index 2 of four leaves indices 0 and 1, still to be visited, in place.
        for (int p = parentMapList.size() - 1; p >= 0; p--) {
            StoreBean storeBean = (StoreBean) parentMapList.get(p).get("parentName");
            // A checked store drops its whole group, devices included. Otherwise only its checked
            // devices go, and a group emptied this way is kept with an empty list.
            if (storeBean.isChecked()) {
                parentMapList.remove(p);
                childMapList_list.remove(p);
            } else {
                List<Map<String, Object>> childList = childMapList_list.get(p);
                for (int c = childList.size() - 1; c >= 0; c--) {
                    GoodsBean goodsBean = (GoodsBean) childList.get(c).get("childName");
                    if (goodsBean.isChecked()) {
                        childList.remove(c);
                    }
                }
            }
        }
        notifyDataSetChanged();
    }


    /**
     * Clears both flags on every store and device without calling notifyDataSetChanged, so the
     * caller must re-bind afterwards to show the change.
     */
    private void resetViewAfterDelete() {
        for (int p = 0; p < parentMapList.size(); p++) {
            StoreBean parent = (StoreBean) parentMapList.get(p).get("parentName");
            parent.setIsChecked(false);
            parent.setIsEditing(false);

            List<Map<String, Object>> childList = childMapList_list.get(p);
            for (int c = 0; c < childList.size(); c++) {
                GoodsBean goods = (GoodsBean) childList.get(c).get("childName");
                goods.setIsChecked(false);
                goods.setIsEditing(false);
            }
        }
    }


    /**
     * Logs each store and device name with its checked flag, for tracing selection state.
     */
    void showList(String tag) {
        Log.d(TAG, "showList:" + tag);
        for (int p = 0; p < parentMapList.size(); p++) {
            StoreBean parent = (StoreBean) parentMapList.get(p).get("parentName");
            Log.d(TAG, "showList:  parentName:【" + parent.getName() + "】" + "isChecked:" + parent.isChecked());

            List<Map<String, Object>> childList = childMapList_list.get(p);

            for (int c = 0; c < childList.size(); c++) {
                GoodsBean goods = (GoodsBean) childList.get(c).get("childName");
                Log.d(TAG, "showList:  childName:" + goods.getName() + "isChecked:" + goods.isChecked());
            }
        }

    }


}
