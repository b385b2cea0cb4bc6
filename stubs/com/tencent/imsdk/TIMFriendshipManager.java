package com.tencent.imsdk;

/** Stand-in for the Tencent IM SDK's TIMFriendshipManager: the logged-in user's profile. */
public class TIMFriendshipManager {
	private static final TIMFriendshipManager instance = new TIMFriendshipManager();

	public static TIMFriendshipManager getInstance() {
		return instance;
	}

	public void getSelfProfile(TIMValueCallBack<TIMUserProfile> cb) {
		IMCloud.selfProfile(cb);
	}
}
