/*
 * Shows a list of WarringList items, putting each item's message into the TextView R.id.warringtv
 * of the layout given to the constructor. Recycled rows are reused through a holder kept in the
 * view tag.
 */
package nj.njiot.frame.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import nj.njiot.R;

public class WarringListAdapt extends ArrayAdapter<WarringList> {
    private int resourceid;

    public WarringListAdapt(Context context, int textviewResourceid, List<WarringList> objects){
        super(context,textviewResourceid,objects);
        // The layout id given to the superclass is also kept here for getView's own inflation.
        resourceid=textviewResourceid;
    }

    class ViewHolder{
        TextView tv;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertview, @NonNull ViewGroup parent){
        final WarringList warrilist=getItem(position);
        View view;
        ViewHolder viewHolder;
        if(convertview==null){

            // Inflating with the parent but attachToRoot false applies the parent's layout
            // parameters without adding the row, which the list view does itself.
            view= LayoutInflater.from(getContext()).inflate(resourceid,parent,false);
            viewHolder=new ViewHolder();
            viewHolder.tv=view.findViewById(R.id.warringtv);
            view.setTag(viewHolder);
        }else{
            view=convertview;
            viewHolder=(ViewHolder)view.getTag();
        }
        viewHolder.tv.setText(warrilist.getWarringIfno());


        return view;

    }
}
