package com.SolsaNia.model;

import android.content.Context;
import android.view.View;

import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMSoundElem;

/**
 * A voice message: a recording (or a piece of music) and its length in seconds.
 */
public class VoiceMessage extends Message {

	public VoiceMessage(TIMMessage message) {
		this.message = message;
	}

	/**
	 * Builds a new message holding a single sound element for the file at filePath.
	 */
	public VoiceMessage(long duration, String filePath) {
		message = new TIMMessage();
		TIMSoundElem elem = new TIMSoundElem();
		elem.setPath(filePath);
		elem.setDuration(duration);
		message.addElement(elem);
	}

	@Override
	public View getContentView(Context context) {
		// Expects the first element to be a sound element, and shows its duration followed by a
		// double quote: 12 shows as 12".
		return textView(context, ((TIMSoundElem) message.getElement(0)).getDuration() + "\"");
	}
}
