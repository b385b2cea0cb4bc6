package com.tencent.imsdk;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Tencent IM SDK's TIMMessage: its elements, and what the in-process IM service
 * (IMCloud) sets on sending: sender, unique id, time stamp (seconds), status, conversation.
 */
public class TIMMessage {
	private final List<TIMElem> elems = new ArrayList<>();
	String sender;
	long uniqueId;
	long timestamp;
	TIMMessageStatus status = TIMMessageStatus.Sending;
	TIMConversation conversation;

	/** 0 when added. */
	public int addElement(TIMElem elem) {
		if (elem == null) {
			return 1;
		}
		elems.add(elem);
		return 0;
	}

	public TIMElem getElement(int i) {
		return elems.get(i);
	}

	public int getElementCount() {
		return elems.size();
	}

	public TIMConversation getConversation() {
		return conversation;
	}

	/** A message made here and not yet sent is the user's own too. */
	public boolean isSelf() {
		return sender == null || sender.equals(IMCloud.getSelf());
	}

	public TIMUserProfile getSenderProfile() {
		return IMCloud.profile(sender == null ? IMCloud.getSelf() : sender);
	}

	public TIMMessageStatus status() {
		return status;
	}

	public long getMsgUniqueId() {
		return uniqueId;
	}

	public long timestamp() {
		return timestamp;
	}
}
