/*
 * Backs a list of category titles with icons, one row per BlistBean, and draws the row at the
 * selected position in red and every other row in black. setDefSelect moves that position and
 * redraws the list. Rows reuse a ViewHolder stored in the view's tag, and icons load through Glide
 * from the bean's icon value.
 */
package com.SolsaNia.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.SolsaNia.R;
import com.SolsaNia.utils.DataBean;
import com.bumptech.glide.Glide;

import java.util.List;

@SuppressLint("ResourceAsColor")
public class FriendTitleAdapter extends BaseAdapter {


    List<DataBean.ObjBean.FtypeBean.BlistBean> blistBeens;
    private Context context;
    /**
     * The selected position defaults to 0 as an int field, so the first row is highlighted until
     * setDefSelect is called.
     */
    private int defItem;

    public FriendTitleAdapter(Context context, List<DataBean.ObjBean.FtypeBean.BlistBean> blistBeens) {
        this.context = context;
        this.blistBeens = blistBeens;
    }
    /**
     * A position outside the list is accepted; no row then matches, and every row is drawn black.
     */
    public void setDefSelect(int position){
        this.defItem = position;
        this.notifyDataSetChanged();
    }



    @Override
    public int getCount() {
        return blistBeens.size();
    }

    @Override
    public Object getItem(int position) {
        return blistBeens.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(context, R.layout.friend2, null);
            viewHolder.tvLeft = convertView.findViewById(R.id.friend2_text);
            viewHolder.image = convertView.findViewById(R.id.friend2_image);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The color is set on every bind, not only for new rows, because a recycled row may still
        // carry the red from an earlier position.
        if (defItem == position) {
           viewHolder.tvLeft.setTextColor(0xffff0000);

        } else {

            viewHolder.tvLeft.setTextColor(0xff000000);
        }
        DataBean.ObjBean.FtypeBean.BlistBean dataBean = blistBeens.get(position);
        viewHolder.tvLeft.setText(dataBean.getTname());
      // The icon is loaded on every bind, so a reused row shows the image for its current item.
      Glide.with(context).load(dataBean.getIcon()).into(viewHolder.image);


        return convertView;
    }

    class ViewHolder {
        TextView tvLeft;
        ImageView image;
    }


}
