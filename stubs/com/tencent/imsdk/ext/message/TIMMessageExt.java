package com.tencent.imsdk.ext.message;

import com.tencent.imsdk.TIMMessage;

/** Stand-in for the Tencent IM SDK's TIMMessageExt: whether a message is the one a locator names. */
public class TIMMessageExt {
	private final TIMMessage message;

	public TIMMessageExt(TIMMessage message) {
		this.message = message;
	}

	public boolean checkEquals(TIMMessageLocator locator) {
		return locator != null && locator.msgUniqueId == message.getMsgUniqueId();
	}
}
