package com.SolsaNia.model;

import com.tencent.imsdk.TIMMessage;

/**
 * The chat message for an IM message, by the type of its first element.
 */
public class MessageFactory {

	/**
	 * Returns null when the message has no elements or when its first element is none of text,
	 * image, sound or custom.
	 */
	public static Message getMessage(TIMMessage message) {
		if (message.getElementCount() == 0) {
			return null;
		}
		switch (message.getElement(0).getType()) {
		case Text:
			return new TextMessage(message);
		case Image:
			return new ImageMessage(message);
		case Sound:
			return new VoiceMessage(message);
		case Custom:
			return new CustomMessage(message);
		default:
			return null;
		}
	}
}
