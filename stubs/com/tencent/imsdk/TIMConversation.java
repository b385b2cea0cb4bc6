package com.tencent.imsdk;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Tencent IM SDK's TIMConversation: a group conversation of the in-process
 * IM service (IMCloud), with this device's local copy of its messages.
 */
public class TIMConversation {
	private final String peer;
	final List<TIMMessage> local = new ArrayList<>();
	boolean storageDisabled;

	TIMConversation(String peer) {
		this.peer = peer;
	}

	public String getPeer() {
		return peer;
	}

	public void sendMessage(TIMMessage msg, TIMValueCallBack<TIMMessage> cb) {
		IMCloud.send(this, msg, cb);
	}
}
