package com.tencent.imsdk;

/** Stand-in for the Tencent IM SDK's TIMUserProfile (IMCloud.setProfile fills them). */
public class TIMUserProfile {
	private final String identifier;
	private final String nickName;
	private final String faceUrl;

	TIMUserProfile(String identifier, String nickName, String faceUrl) {
		this.identifier = identifier;
		this.nickName = nickName;
		this.faceUrl = faceUrl;
	}

	public String getIdentifier() {
		return identifier;
	}

	public String getNickName() {
		return nickName;
	}

	public String getFaceUrl() {
		return faceUrl;
	}
}
