package com.tencent.qcloud.viefeatures;

import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.ext.message.TIMMessageDraft;
import com.tencent.imsdk.ext.message.TIMMessageLocator;

import java.util.List;

/** Stand-in for the IM demo's ChatView: what a chat screen shows and does, for ChatPresenter. */
public interface ChatView {
	void showMessage(TIMMessage message);

	void showMessage(List<TIMMessage> messages);

	void showRevokeMessage(TIMMessageLocator timMessageLocator);

	void clearAllMessage();

	void onSendMessageSuccess(TIMMessage message);

	void onSendMessageFail(int code, String desc, TIMMessage message);

	void sendImage();

	void sendPhoto();

	void sendText();

	void sendFile();

	void startSendVoice();

	void endSendVoice();

	void cancelSendVoice();

	void sendVideo(String fileName);

	void showDraft(TIMMessageDraft draft);

	void showToast(String msg);

	void sending();

	void videoAction();
}
