package com.tencent.qcloud.presenter;

import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.qcloud.viefeatures.ChatView;

/**
 * Stand-in for the IM demo's ChatPresenter: sendMessage sends into the conversation and reports to the view.
 * New messages are not handed to the view: the screen's own message listener shows each of them once.
 */
public class ChatPresenter {
	private final ChatView view;
	private final TIMConversation conversation;

	public ChatPresenter(ChatView view, String identify, TIMConversationType type) {
		this.view = view;
		this.conversation = TIMManager.getInstance().getConversation(type, identify);
	}

	/**
	 * No-op here; the demo's start loads history and registers for messages.
	 */
	public void start() {
	}

	public void stop() {
	}

	public void sendMessage(final TIMMessage message) {
		conversation.sendMessage(message, new TIMValueCallBack<TIMMessage>() {
			@Override
			public void onError(int code, String desc) {
				view.onSendMessageFail(code, desc, message);
			}

			@Override
			public void onSuccess(TIMMessage msg) {
				view.onSendMessageSuccess(msg);
			}
		});
	}
}
