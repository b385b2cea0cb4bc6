package com.tencent.imsdk.ext.message;

import com.tencent.imsdk.IMCloud;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMConversation;

/** Stand-in for the Tencent IM SDK's TIMConversationExt: this device's stored messages of a conversation. */
public class TIMConversationExt {
	private final TIMConversation conversation;

	public TIMConversationExt(TIMConversation conversation) {
		this.conversation = conversation;
	}

	public void deleteLocalMessage(TIMCallBack cb) {
		IMCloud.deleteLocalMessages(conversation, cb);
	}

	/** From now on the conversation's messages are not stored on this device. */
	public void disableStorage() {
		IMCloud.disableStorage(conversation);
	}
}
