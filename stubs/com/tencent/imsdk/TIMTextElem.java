package com.tencent.imsdk;

/** Stand-in for the Tencent IM SDK's TIMTextElem: a text. */
public class TIMTextElem extends TIMElem {
	private String text;

	public TIMTextElem() {
		super(TIMElemType.Text);
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}
}
