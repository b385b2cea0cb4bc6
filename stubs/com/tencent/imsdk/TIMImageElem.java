package com.tencent.imsdk;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** Stand-in for the Tencent IM SDK's TIMImageElem: an image file, held as one TIMImage. */
public class TIMImageElem extends TIMElem {
	private String path;
	private final List<TIMImage> images = new ArrayList<>();

	public TIMImageElem() {
		super(TIMElemType.Image);
	}

	public void setPath(String path) {
		this.path = path;
		images.clear();
		// The SDK lists several sizes of a sent image; this stub lists one.
		images.add(new TIMImage(UUID.randomUUID().toString(), path));
	}

	public String getPath() {
		return path;
	}

	public List<TIMImage> getImageList() {
		return images;
	}
}
