/*
 * Shows a list of Metting records in rows of the plot layout, each with its target and plan text.
 * A StartViewHolder kept as the row tag saves the two child views, so recycled rows are only
 * refilled. The list is fixed at construction, with no method here to swap it.
 */
package com.SolsaNia.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.SolsaNia.R;
import com.SolsaNia.utils.Metting;

import java.util.ArrayList;

public class StartMettAdapter extends BaseAdapter {
	private ArrayList<Metting> arrayList;
	private Context context;

	public StartMettAdapter(ArrayList<Metting> arrayList, Context context) {
		super();
		this.arrayList = arrayList;
		this.context = context;
	}

	@Override
	public int getCount() {
		return arrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return arrayList.get(position);
	}

	/**
	 * The position doubles as the id, so ids are not stable if the list is reordered.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		StartViewHolder viewholder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.plot, null);
			viewholder = new StartViewHolder();
			viewholder.targettv = (TextView) convertView
					.findViewById(R.id.plot_targettv);
			viewholder.plantv = (TextView) convertView
					.findViewById(R.id.plot_plantv);
			convertView.setTag(viewholder);
		} else {
			viewholder = (StartViewHolder) convertView.getTag();
		}
		Metting mett = arrayList.get(position);
		viewholder.targettv.setText(mett.getMettTarget());
		viewholder.plantv.setText(mett.getMettPlan());
		return convertView;
	}

	class StartViewHolder {
		TextView targettv, plantv;
	}
}
