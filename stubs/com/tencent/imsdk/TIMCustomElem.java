package com.tencent.imsdk;

/** Stand-in for the Tencent IM SDK's TIMCustomElem: app-defined bytes (ext) and a description. */
public class TIMCustomElem extends TIMElem {
	private byte[] ext;
	private String desc;

	public TIMCustomElem() {
		super(TIMElemType.Custom);
	}

	public void setExt(byte[] ext) {
		this.ext = ext;
	}

	public byte[] getExt() {
		return ext;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getDesc() {
		return desc;
	}
}
