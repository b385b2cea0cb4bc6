/*
 * Lists meetings, each row showing an icon chosen by target style and the meeting theme as text.
 * It reports four view types built from two checks, meeting state "3" or not and target style "1"
 * or not, although every type inflates the same row layout. updateView swaps in a new list and
 * redraws.
 */
package com.SolsaNia.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.SolsaNia.R;
import com.SolsaNia.utils.Metting;

import java.util.ArrayList;

public class MettingAdapter extends BaseAdapter {

    private ArrayList<Metting>arrayList;
    private Context context;

    public MettingAdapter(ArrayList<Metting>arrayList,Context context){
        this.arrayList=arrayList;
        this.context=context;
    }
    @Override
    public int getCount() {
        return arrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return arrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    /**
     * This must stay equal to the number of values getItemViewType can return, 0 to 3, because the
     * list view sizes its recycling pools from it.
     */
    public int getViewTypeCount() {
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        // For example, state "3" with style "1" gives 0, state "3" with any other style gives 1,
        // any other state with style "1" gives 2, and everything else gives 3.
        Metting mett = arrayList.get(position);
       if (mett.getMettingState().equals("3")){
           if (mett.getTargetStyle().equals("1")){
               return 0;
           } else{
               return 1;
           }
       } else{
           if (mett.getTargetStyle().equals("1")){
               return 2;
           } else {
               return 3;
           }
       }
    }
    /**
     * Replaces the list reference and asks the list view to redraw with the new contents.
     */
    public void updateView(ArrayList<Metting>newList){
        this.arrayList=newList;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MettingViewHolder viewHolder;
        if (convertView==null){
           convertView=View.inflate(context, R.layout.listviewitem,null);
            viewHolder=new MettingViewHolder();
            viewHolder.image=(ImageView)convertView.findViewById(R.id.listviewitem_image);
            viewHolder.txtView=(TextView)convertView.findViewById(R.id.listviewitem_tv);
            convertView.setTag(viewHolder);
        } else{
            viewHolder=(MettingViewHolder)convertView.getTag();
        }
        Metting mett = arrayList.get(position);
        // Style "1" shows one icon and every other style shows the other. The icon is set on every
        // bind because a recycled row keeps its old image.
        if (mett.getTargetStyle().equals("1")){
            viewHolder.image.setImageResource(R.drawable.lanuchxiao);
        } else {
            viewHolder.image.setImageResource(R.drawable.yaoqing);
        }
        viewHolder.txtView.setText(mett.getMettingTheme());
        return convertView;
    }


    class MettingViewHolder{
        ImageView image;
        TextView txtView;
    }

}
