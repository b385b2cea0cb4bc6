/*
 * Feeds a grid of people, one cell per Person, each showing a round image loaded by Glide from
 * getPath and the person's name. updateView swaps in a whole new list and tells the grid to
 * redraw. Cells reuse a holder stored in the view's tag.
 */
package com.SolsaNia.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.SolsaNia.R;
import com.SolsaNia.utils.Person;
import com.SolsaNia.view.CricleImageView;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * 会议界面上面的九宫格
 */
public class GrideAdapter extends BaseAdapter{
    ArrayList<Person> arrayList;
    Context context;
    public GrideAdapter(ArrayList<Person>arrayList,Context context){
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
     * Keeps the passed list reference itself rather than a copy, so the caller's later changes to
     * nowList show up on the next redraw.
     */
    public void updateView(ArrayList<Person>nowList){
        this.arrayList=nowList;
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        GrideViewHolder viewHolder;
        if (convertView==null){
            convertView=View.inflate(context,R.layout.talkgride,null);
            viewHolder=new GrideViewHolder();
            viewHolder.image=(CricleImageView)convertView.findViewById(R.id.talkgride_image);
            viewHolder.tvname=(TextView)convertView.findViewById(R.id.talkgride_name);

            convertView.setTag(viewHolder);
        }else {
            viewHolder=(GrideViewHolder)convertView.getTag();
        }
        Person person = arrayList.get(position);
        // The image and name are set on every bind, so a recycled cell never shows the previous
        // person.
        Glide.with(context).load(person.getPath()).into(viewHolder.image);
        viewHolder.tvname.setText(person.getName());

        return convertView;
    }


    class GrideViewHolder{
        CricleImageView image;
        TextView tvname;
    }
}
