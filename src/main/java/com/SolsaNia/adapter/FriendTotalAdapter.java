/*
 * List adapter for product rows, each showing an icon that Glide loads and a product name from a
 * Data2Bean list entry. Rows are inflated from friend3 and reuse a ViewHolder kept in the view
 * tag. updateView swaps in a whole new list and redraws.
 */
package com.SolsaNia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.SolsaNia.R;
import com.SolsaNia.utils.Data2Bean;
import com.bumptech.glide.Glide;

import java.util.List;

/**
 * The product rows of one category: icon and name (layout friend3).
 */
public class FriendTotalAdapter extends BaseAdapter {

	private Context context;
	private List<Data2Bean.ObjBean.ListBean> list;

	public FriendTotalAdapter(Context context, List<Data2Bean.ObjBean.ListBean> list) {
		this.context = context;
		this.list = list;
	}

	/**
	 * Keeps the given list by reference rather than copying it; notifyDataSetChanged has to be
	 * called on the UI thread.
	 */
	public void updateView(List<Data2Bean.ObjBean.ListBean> nowList) {
		this.list = nowList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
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
		ViewHolder holder;
		// Inflated only when no recycled row is offered; the holder in the tag saves the lookups
		// on later binds.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.friend3, parent, false);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.friend3_iv);
			holder.name = (TextView) convertView.findViewById(R.id.friend3_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Data2Bean.ObjBean.ListBean bean = list.get(position);
		// Loaded on every bind so a recycled row's icon is replaced with this row's.
		Glide.with(context).load(bean.getIcon()).into(holder.image);
		holder.name.setText(bean.getPname());
		return convertView;
	}

	class ViewHolder {
		ImageView image;
		TextView name;
	}
}
