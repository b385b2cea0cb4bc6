/*
 * Binds a list of Friends records to rows of the namelist layout, showing each entry's number,
 * name, time and a Glide-loaded image. Rows are recycled through a view holder kept as the row's
 * tag, so child views are looked up only when a new row is inflated. Taps on the phone icon go to
 * the Spview passed in, and taps on the image go to the OnClick callback, each given the row's
 * position. updateView swaps the whole backing list and redraws.
 */
package com.SolsaNia.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.SolsaNia.R;
import com.SolsaNia.common.OnClick;
import com.SolsaNia.utils.Friends;
import com.SolsaNia.view.Spview;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class NameAdapter extends BaseAdapter {
	private ArrayList<Friends> arrayList;
	private Context context;
	private Spview spview;
	private OnClick onClick;
	
	public NameAdapter(ArrayList<Friends> arrayList, Context context,
			Spview spview,OnClick onclick) {
		super();
		this.arrayList = arrayList;
		this.context = context;
		this.spview = spview;
		this.onClick=onclick;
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
	 * Replaces the list reference rather than copying into it, so later changes the caller makes
	 * to nowList appear after the next redraw.
	 */
	public void updateView(ArrayList<Friends> nowList) {
		arrayList = nowList;
		notifyDataSetChanged();
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		NameViewHolder viewholder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.namelist, null);
			viewholder = new NameViewHolder();
			viewholder.numberTv = (TextView) convertView
					.findViewById(R.id.namelist_fenshu);
			viewholder.nameTv = (TextView) convertView
					.findViewById(R.id.namelist_name);
			viewholder.timeTv = (TextView) convertView
					.findViewById(R.id.namelist_time);
			viewholder.image = (ImageView) convertView
					.findViewById(R.id.namelist_goutong);
			viewholder.phone = (ImageView) convertView
					.findViewById(R.id.namelist_phone);
			convertView.setTag(viewholder);
		} else {
			viewholder = (NameViewHolder) convertView.getTag();
		}
		Friends bean = arrayList.get(position);
		viewholder.numberTv.setText(String.valueOf(bean.getNumber()));
		viewholder.nameTv.setText(bean.getName());
		viewholder.timeTv.setText(bean.getTime());
		Glide.with(context).load(bean.getPath()).into(viewholder.image);
		// Both listeners are set again on every bind, so a recycled row reports the position it
		// now shows rather than the one it was first created for.
		viewholder.phone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				spview.click(position);

			}
		});
		viewholder.image.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				onClick.check(position);
				
			}
		});
		return convertView;
	}

	/**
	 * Holds the five child views found once at inflation, letting reused rows skip findViewById.
	 */
	class NameViewHolder {
		TextView nameTv, numberTv, timeTv;
		ImageView image, phone;
	}

}
