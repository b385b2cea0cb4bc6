package com.tencent.imsdk;

/** Stand-in for the Tencent IM SDK's TIMConversationType (the app uses group conversations only). */
public enum TIMConversationType {
	Group
}
