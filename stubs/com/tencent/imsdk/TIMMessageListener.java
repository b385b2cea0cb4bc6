package com.tencent.imsdk;

import java.util.List;

/** Stand-in for the Tencent IM SDK's TIMMessageListener: returning true stops the hand-over to later listeners. */
public interface TIMMessageListener {
	boolean onNewMessages(List<TIMMessage> msgs);
}
