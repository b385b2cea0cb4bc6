package com.tencent.qcloud.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.SolsaNia.view.CricleImageView;

/** Stand-in for the IM demo's CircleImageView: the app's own circle image view under the demo's name. */
public class CircleImageView extends CricleImageView {

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
