package com.tencent.qcloud.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.SolsaNia.R;
import com.SolsaNia.model.Message;
import com.tencent.imsdk.TIMUserProfile;

import java.util.List;

/**
 * Stand-in for the IM demo's ChatAdapter: one row (the given layout, item_message) per message,
 * the user's own on the right with its note (desc), the others' on the left under the sender's name;
 * the time above when the message has it.
 */
public class ChatAdapter extends ArrayAdapter<Message> {
	private final int resourceId;

	public ChatAdapter(Context context, int resource, List<Message> objects) {
		super(context, resource, objects);
		resourceId = resource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(resourceId, parent, false);
		Message data = getItem(position);
		boolean self = data.isSelf();
		TextView time = (TextView) view.findViewById(R.id.systemMessage);
		time.setVisibility(data.hasTime() ? View.VISIBLE : View.GONE);
		time.setText(DateFormat.format("MM-dd HH:mm", data.getMessage().timestamp() * 1000));
		view.findViewById(R.id.leftPanel).setVisibility(self ? View.GONE : View.VISIBLE);
		view.findViewById(R.id.rightPanel).setVisibility(self ? View.VISIBLE : View.GONE);
		TIMUserProfile sender = data.getMessage().getSenderProfile();
		((TextView) view.findViewById(R.id.sender)).setText(TextUtils.isEmpty(sender.getNickName()) ? sender.getIdentifier() : sender.getNickName());
		TextView desc = (TextView) view.findViewById(R.id.rightDesc);
		desc.setText(data.getDesc());
		desc.setVisibility(TextUtils.isEmpty(data.getDesc()) ? View.GONE : View.VISIBLE);
		ViewGroup bubble = (ViewGroup) view.findViewById(self ? R.id.rightMessage : R.id.leftMessage);
		bubble.removeAllViews();
		bubble.addView(data.getContentView(getContext()));
		return view;
	}
}
