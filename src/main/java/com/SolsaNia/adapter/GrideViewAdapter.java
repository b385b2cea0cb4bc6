/*
 * Supplies the cells of an image grid from a list of ListBean items, each cell showing only the
 * bean's icon, loaded by Glide. The list is set once in the constructor, and getCount treats a
 * null list as empty.
 */
package com.SolsaNia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.SolsaNia.R;
import com.SolsaNia.utils.Data2Bean;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class GrideViewAdapter extends BaseAdapter {
    private ArrayList<Data2Bean.ObjBean.ListBean> list;
    private LayoutInflater mLayoutInflater;
    Context context;
    public GrideViewAdapter(ArrayList<Data2Bean.ObjBean.ListBean> list, Context context) {
        this.list = list;
        this.context = context;
        this.mLayoutInflater=LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list gives zero cells, so the grid never calls getView or getItem for a position.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GrideViewHolder viewHolder;
        if(convertView==null){
            viewHolder=new GrideViewHolder();
            // Inflating against the parent with attachToRoot set to false keeps the item layout's
            // own size parameters and leaves attaching the view to the grid.
            convertView=mLayoutInflater.inflate(R.layout.mygeideview_item,parent,false);
            viewHolder.imageview=(ImageView) convertView.findViewById(R.id.album_image);
            convertView.setTag(viewHolder);
        }
        else{
            viewHolder=(GrideViewHolder) convertView.getTag();
        }
        Data2Bean.ObjBean.ListBean listBean = list.get(position);
        String url=listBean.getIcon();
        // The icon is loaded on every bind, so a reused cell shows the image for its new position.
        Glide.with(context).load(url).into(viewHolder.imageview);
        return convertView;
    }
    class GrideViewHolder{
        ImageView imageview;
    }
}
