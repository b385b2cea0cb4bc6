package com.tencent.qcloud.presenter;

import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMMessageListener;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.qcloud.viefeatures.ChatView;

import java.util.List;

/**
 * Stand-in for the IM demo's ChatPresenter: once started, each new message of its conversation goes
 * to view.showMessage(TIMMessage); sendMessage sends into the conversation and reports to the view.
 */
public class ChatPresenter implements TIMMessageListener {
	private final ChatView view;
	private final TIMConversation conversation;

	public ChatPresenter(ChatView view, String identify, TIMConversationType type) {
		this.view = view;
		this.conversation = TIMManager.getInstance().getConversation(type, identify);
	}

	public void start() {
		TIMManager.getInstance().addMessageListener(this);
	}

	public void stop() {
		TIMManager.getInstance().removeMessageListener(this);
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

	@Override
	public boolean onNewMessages(List<TIMMessage> msgs) {
		for (TIMMessage msg : msgs) {
			if (msg.getConversation().getPeer().equals(conversation.getPeer())) {
				view.showMessage(msg);
			}
		}
		return false;
	}
}
