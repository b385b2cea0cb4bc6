package com.tencent.imsdk;

/** Stand-in for the Tencent IM SDK's TIMElemType (the element types the app sends). */
public enum TIMElemType {
	Text, Image, Sound, Custom
}
