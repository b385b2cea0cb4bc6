package com.tencent.imsdk;

/** Stand-in for the Tencent IM SDK's TIMImage: an image held by the IM service, under a uuid. */
public class TIMImage {
	private final String uuid;
	private final String path;

	TIMImage(String uuid, String path) {
		this.uuid = uuid;
		this.path = path;
	}

	public String getUuid() {
		return uuid;
	}

	/** Copies the image to path, then cb on the main thread. */
	public void getImage(String path, TIMCallBack cb) {
		IMCloud.download(this.path, path, cb);
	}
}
