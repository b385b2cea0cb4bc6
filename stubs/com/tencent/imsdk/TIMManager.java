package com.tencent.imsdk;

/**
 * Stand-in for the Tencent IM SDK's TIMManager: entry to the in-process IM service (IMCloud):
 * login sets who "self" is, conversations by type and peer, listeners for new messages.
 */
public class TIMManager {
	private static final TIMManager instance = new TIMManager();

	public static TIMManager getInstance() {
		return instance;
	}

	/**
	 * userSig is ignored in this stub, unlike the SDK, which checks it.
	 */
	public void login(String identifier, String userSig, TIMCallBack cb) {
		IMCloud.login(identifier, cb);
	}

	public TIMConversation getConversation(TIMConversationType type, String peer) {
		return IMCloud.conversation(type, peer);
	}

	public void addMessageListener(TIMMessageListener listener) {
		IMCloud.listeners.add(listener);
	}

	public void removeMessageListener(TIMMessageListener listener) {
		IMCloud.listeners.remove(listener);
	}
}
