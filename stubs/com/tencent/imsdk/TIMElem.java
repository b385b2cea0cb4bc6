package com.tencent.imsdk;

/** Stand-in for the Tencent IM SDK's TIMElem: one element of a message, of a type. */
public abstract class TIMElem {
	private final TIMElemType type;

	TIMElem(TIMElemType type) {
		this.type = type;
	}

	public TIMElemType getType() {
		return type;
	}
}
