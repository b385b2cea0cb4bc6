package com.tencent.qcloud.ui;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.SolsaNia.R;

/** Stand-in for the IM demo's VoiceSendingView: the voice_sending panel, its microphone animated while recording. */
public class VoiceSendingView extends RelativeLayout {
	private final AnimationDrawable frameAnimation;

	public VoiceSendingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.voice_sending, this);
		frameAnimation = (AnimationDrawable) ((ImageView) findViewById(R.id.microphone)).getDrawable();
	}

	public void showRecording() {
		frameAnimation.start();
	}

	public void release() {
		frameAnimation.stop();
	}
}
