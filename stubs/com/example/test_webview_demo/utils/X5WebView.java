// Stand-in for the TBS (X5) demo's X5WebView: the served TBS WebView with the constructors that
// layout inflation and the app's code use.
package com.example.test_webview_demo.utils;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.smtt.sdk.WebView;

public class X5WebView extends WebView {

	public X5WebView(Context context) {
		super(context);
	}

	public X5WebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
