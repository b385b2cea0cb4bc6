package com.tencent.imsdk.ext.message;

import com.tencent.imsdk.IMCloud;
import com.tencent.imsdk.TIMConversationType;

/** Stand-in for the Tencent IM SDK's TIMManagerExt: drops a conversation and its stored messages. */
public class TIMManagerExt {
	private static final TIMManagerExt instance = new TIMManagerExt();

	public static TIMManagerExt getInstance() {
		return instance;
	}

	public boolean deleteConversationAndLocalMsgs(TIMConversationType type, String peer) {
		return IMCloud.deleteConversation(type, peer);
	}
}
