/*
 * Shows an IM message as one text view built from its text elements.
 */
package com.SolsaNia.model;

import android.content.Context;
import android.view.View;

import com.tencent.imsdk.TIMElemType;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMTextElem;

/**
 * A text message (the reactions: smile, applause, thumbs up, flower).
 */
public class TextMessage extends Message {

	public TextMessage(TIMMessage message) {
		this.message = message;
	}

	@Override
	public View getContentView(Context context) {
		StringBuilder text = new StringBuilder();
		// Concatenates the text of every Text element in element order and skips other element
		// types, so a message with no text element yields an empty string.
		for (int i = 0; i < message.getElementCount(); i++) {
			if (message.getElement(i).getType() == TIMElemType.Text) {
				text.append(((TIMTextElem) message.getElement(i)).getText());
			}
		}
		return textView(context, text);
	}
}
