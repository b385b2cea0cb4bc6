/*
 * Fills rows of the part layout from a list of Person records: a circular image loaded with Glide,
 * the name, a second text from getNamefrist, and three buttons. Each button is shown only when its
 * flag from getLate, getLeave or getGoout equals 1. Recycled rows keep their child views in a
 * PartViewHolder tag, and updateView replaces the list and redraws.
 */
package com.SolsaNia.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.SolsaNia.R;
import com.SolsaNia.utils.Person;
import com.SolsaNia.view.CricleImageView;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class PartAdapter extends BaseAdapter {
	ArrayList<Person> arrayList;
	Context context;

	public PartAdapter(ArrayList<Person> arrayList, Context context) {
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

	@Override
	public long getItemId(int position) {
		return position;
	}
	/**
	 * The new list replaces the old reference without a copy, and notifyDataSetChanged makes the
	 * widget call getView again for the visible rows.
	 */
	public void updateView(ArrayList<Person> nowList) {
		arrayList = nowList;
		notifyDataSetChanged();
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PartViewHolder viewholer;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.part, null);
			viewholer = new PartViewHolder();
			viewholer.image = (CricleImageView) convertView
					.findViewById(R.id.part_cricle);
			viewholer.name = (TextView) convertView.findViewById(R.id.part_name);
			viewholer.timelong = (TextView) convertView
					.findViewById(R.id.part_time);
			viewholer.btn1 = (Button) convertView.findViewById(R.id.part_btn1);
			viewholer.btn2 = (Button) convertView.findViewById(R.id.part_btn2);
			viewholer.btn3 = (Button) convertView.findViewById(R.id.part_btn3);
			convertView.setTag(viewholer);
		} else {
			viewholer = (PartViewHolder) convertView.getTag();
		}
		Person person = arrayList.get(position);
		int late=person.getLate();
		int leave=person.getLeave();
		int goout=person.getGoout();
		Glide.with(context).load(person.getPath()).into(viewholer.image);
		viewholer.name.setText(person.getName());
		viewholer.timelong.setText(person.getNamefrist());
		// Each flag sets visibility in both branches because a recycled row still carries the
		// previous person's state. Any value other than 1 hides the button, so late=1, leave=0,
		// goout=2 shows only btn1.
		if (late==1) {
			viewholer.btn1.setVisibility(View.VISIBLE);
		} else {
			viewholer.btn1.setVisibility(View.GONE);
		}
		if (leave==1) {
			viewholer.btn2.setVisibility(View.VISIBLE);
		} else {
			viewholer.btn2.setVisibility(View.GONE);
		}
		if (goout==1) {
			viewholer.btn3.setVisibility(View.VISIBLE);
		} else {
			viewholer.btn3.setVisibility(View.GONE);
		}
		return convertView;
	}

	class PartViewHolder {
		CricleImageView image;
		TextView name, timelong;
		Button btn1, btn2, btn3;

	}
}
