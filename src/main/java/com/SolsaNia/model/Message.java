package com.SolsaNia.model;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.tencent.imsdk.TIMMessage;

/**
 * A chat message of the meeting room: the IM message, whether its time is shown, and the note under it.
 */
public abstract class Message {
	/**
	 * Set by each subclass constructor. isSelf and setHasTime need it to be non-null.
	 */
	protected TIMMessage message;
	private boolean hasTime;
	private String desc;

	public TIMMessage getMessage() {
		return message;
	}

	public boolean isSelf() {
		return message.isSelf();
	}

	/**
	 * The time is shown when there is no neighbouring message or it is more than five minutes away.
	 */
	public void setHasTime(TIMMessage message) {
		// Timestamps are in seconds, so 300 is five minutes. A gap of 350 shows the time, while
		// exactly 300 does not.
		hasTime = message == null || Math.abs(this.message.timestamp() - message.timestamp()) > 300;
	}

	public boolean hasTime() {
		return hasTime;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	/**
	 * What the chat bubble shows.
	 */
	public abstract View getContentView(Context context);

	protected TextView textView(Context context, CharSequence text) {
		TextView textView = new TextView(context);
		textView.setText(text);
		return textView;
	}
}
