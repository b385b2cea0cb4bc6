package com.tencent.imsdk;

import android.os.Handler;
import android.os.Looper;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Tencent IM cloud: the in-process IM service behind the TIM* stand-ins.
 * Each group keeps every message sent or posted into it; this device also keeps a local copy per
 * conversation (cleared or switched off through TIMConversationExt / TIMManagerExt). A message sent
 * from here goes to the sender's callback; a message posted by another member goes to every
 * TIMMessageListener. Callbacks and deliveries run on the main thread.
 * Test hooks: postAsMember, setProfile, getGroupMessages, getLocalMessages, getSelf, reset.
 */
public final class IMCloud {
	static final int ERR_NOT_LOGGED_IN = 6014;
	static final int ERR_INVALID_PARAMETERS = 6017;
	static final int ERR_FILE = 6004;

	private static String self;
	private static long lastId;
	private static final Map<String, TIMUserProfile> profiles = new HashMap<>();
	private static final Map<String, List<TIMMessage>> groups = new HashMap<>();
	private static final Map<String, TIMConversation> conversations = new HashMap<>();
	static final List<TIMMessageListener> listeners = new ArrayList<>();

	private IMCloud() {
	}

	/** Another member (sender) sends msg into the group groupPeer: stored, then handed to every listener. */
	public static void postAsMember(String sender, String groupPeer, TIMMessage msg) {
		store(sender, conversation(TIMConversationType.Group, groupPeer), msg);
		final List<TIMMessage> msgs = new ArrayList<>();
		msgs.add(msg);
		onMain(() -> {
			for (TIMMessageListener listener : new ArrayList<>(listeners)) {
				if (listener.onNewMessages(msgs)) {
					break;
				}
			}
		});
	}

	public static void setProfile(String identifier, String nickName, String faceUrl) {
		profiles.put(identifier, new TIMUserProfile(identifier, nickName, faceUrl));
	}

	/** Every message of the group, in order (what the cloud holds, whatever this device deleted). */
	public static List<TIMMessage> getGroupMessages(String groupPeer) {
		List<TIMMessage> msgs = groups.get(groupPeer);
		return msgs == null ? new ArrayList<TIMMessage>() : new ArrayList<>(msgs);
	}

	/** The messages this device stores for the conversation. */
	public static List<TIMMessage> getLocalMessages(TIMConversationType type, String peer) {
		TIMConversation conversation = conversations.get(type + "/" + peer);
		return conversation == null ? new ArrayList<TIMMessage>() : new ArrayList<>(conversation.local);
	}

	/** The identifier logged in with, or null. */
	public static String getSelf() {
		return self;
	}

	public static void reset() {
		self = null;
		profiles.clear();
		groups.clear();
		conversations.clear();
		listeners.clear();
	}

	public static void deleteLocalMessages(TIMConversation conversation, TIMCallBack cb) {
		conversation.local.clear();
		onMain(cb::onSuccess);
	}

	public static void disableStorage(TIMConversation conversation) {
		conversation.storageDisabled = true;
	}

	public static boolean deleteConversation(TIMConversationType type, String peer) {
		TIMConversation conversation = conversations.remove(type + "/" + peer);
		if (conversation != null) {
			conversation.local.clear();
		}
		return conversation != null;
	}

	static void login(String identifier, TIMCallBack cb) {
		if (identifier == null || identifier.isEmpty()) {
			onMain(() -> cb.onError(ERR_INVALID_PARAMETERS, "identifier is empty"));
			return;
		}
		self = identifier;
		onMain(cb::onSuccess);
	}

	static TIMUserProfile profile(String identifier) {
		TIMUserProfile profile = profiles.get(identifier);
		return profile != null ? profile : new TIMUserProfile(identifier, "", "");
	}

	static void selfProfile(TIMValueCallBack<TIMUserProfile> cb) {
		if (self == null) {
			onMain(() -> cb.onError(ERR_NOT_LOGGED_IN, "not logged in"));
		} else {
			TIMUserProfile profile = profile(self);
			onMain(() -> cb.onSuccess(profile));
		}
	}

	static TIMConversation conversation(TIMConversationType type, String peer) {
		String key = type + "/" + peer;
		TIMConversation conversation = conversations.get(key);
		if (conversation == null) {
			conversation = new TIMConversation(peer);
			conversations.put(key, conversation);
		}
		return conversation;
	}

	static void send(TIMConversation conversation, TIMMessage msg, TIMValueCallBack<TIMMessage> cb) {
		if (self == null) {
			msg.status = TIMMessageStatus.SendFail;
			onMain(() -> cb.onError(ERR_NOT_LOGGED_IN, "not logged in"));
			return;
		}
		store(self, conversation, msg);
		onMain(() -> cb.onSuccess(msg));
	}

	private static void store(String sender, TIMConversation conversation, TIMMessage msg) {
		msg.sender = sender;
		msg.uniqueId = ++lastId;
		msg.timestamp = System.currentTimeMillis() / 1000;
		msg.status = TIMMessageStatus.SendSucc;
		msg.conversation = conversation;
		List<TIMMessage> msgs = groups.get(conversation.getPeer());
		if (msgs == null) {
			msgs = new ArrayList<>();
			groups.put(conversation.getPeer(), msgs);
		}
		msgs.add(msg);
		if (!conversation.storageDisabled) {
			conversation.local.add(msg);
		}
	}

	/** Copies a file the cloud holds (a sound or an image) to path. */
	static void download(String from, String path, TIMCallBack cb) {
		try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(path)) {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
		} catch (Exception e) {
			onMain(() -> cb.onError(ERR_FILE, String.valueOf(e)));
			return;
		}
		onMain(cb::onSuccess);
	}

	static void onMain(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}
}
