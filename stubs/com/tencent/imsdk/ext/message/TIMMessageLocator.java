package com.tencent.imsdk.ext.message;

/** Stand-in for the Tencent IM SDK's TIMMessageLocator: names one message (by its unique id). */
public class TIMMessageLocator {
	final long msgUniqueId;

	TIMMessageLocator(long msgUniqueId) {
		this.msgUniqueId = msgUniqueId;
	}
}
