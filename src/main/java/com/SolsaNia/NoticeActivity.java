/*
 * Shows the team notice page in an X5 web view, with the saved uid and tid in the query string;
 * the back label closes the activity and followed links stay in the same view.
 */
package com.SolsaNia;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.SolsaNia.appcontext.SPUtil;
import com.SolsaNia.appcontext.URLS;
import com.example.test_webview_demo.utils.X5WebView;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * 团队公告页面
 */
public class NoticeActivity extends Activity {

	private X5WebView wv_gg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gg);
		TextView tv_back = (TextView) findViewById(R.id.txt_back);
		tv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		wv_gg = (X5WebView) findViewById(R.id.web_gg);
		WebSettings webSetting = wv_gg.getSettings();
		// DOM storage and JavaScript are set before loadUrl so the first load already runs with
		// them.
		webSetting.setDomStorageEnabled(true);
		webSetting.setJavaScriptEnabled(true);
		wv_gg.loadUrl(URLS.URL_WEB + "notice/index?uid=" + SPUtil.instance.getUid(this)
				+ "&tid=" + SPUtil.instance.getTid(this));
		wv_gg.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				//公告详情在当前webview打开
				view.loadUrl(url);
				// Loading the URL here and returning true keeps each followed link inside this web
				// view instead of leaving it to the system.
				return true;
			}
		});
	}
}
