package com.SolsaNia.model;

import android.content.Context;
import android.view.View;

import com.SolsaNia.R;
import com.tencent.imsdk.TIMMessage;

/**
 * A video message; the meeting room leaves these out of its list.
 */
public class VideoMessage extends Message {

	public VideoMessage(TIMMessage message) {
		this.message = message;
	}

	@Override
	public View getContentView(Context context) {
		// Shows only the fixed chat_video string and reads nothing from the message.
		return textView(context, context.getString(R.string.chat_video));
	}
}
