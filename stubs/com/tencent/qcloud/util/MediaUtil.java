package com.tencent.qcloud.util;

import android.media.MediaPlayer;
import android.util.Log;

import java.io.FileInputStream;

/** Stand-in for the IM demo's MediaUtil: plays one sound at a time on a MediaPlayer; the listener hears when it ends. */
public class MediaUtil {
	private static final MediaUtil instance = new MediaUtil();
	private MediaPlayer player;
	private EventListener eventListener;

	public interface EventListener {
		void onStop();
	}

	public static MediaUtil getInstance() {
		return instance;
	}

	public void setEventListener(EventListener eventListener) {
		this.eventListener = eventListener;
	}

	public void play(FileInputStream inputStream) {
		stop();
		try {
			player = new MediaPlayer();
			player.setDataSource(inputStream.getFD());
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					if (eventListener != null) {
						eventListener.onStop();
					}
				}
			});
			player.prepare();
			player.start();
		} catch (Exception e) {
			Log.e("MediaUtil", "play failed", e);
		}
	}

	public void stop() {
		if (player != null) {
			player.release();
			player = null;
		}
	}
}
