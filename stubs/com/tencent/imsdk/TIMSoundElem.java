package com.tencent.imsdk;

/** Stand-in for the Tencent IM SDK's TIMSoundElem: a sound file and its length in seconds. */
public class TIMSoundElem extends TIMElem {
	private String path;
	private long duration;

	public TIMSoundElem() {
		super(TIMElemType.Sound);
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public long getDuration() {
		return duration;
	}

	/** Copies the sound to path, then cb on the main thread. */
	public void getSoundToFile(String path, TIMCallBack cb) {
		IMCloud.download(this.path, path, cb);
	}
}
