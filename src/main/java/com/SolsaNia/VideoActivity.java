/*
 * Opens a fixed address in the SDK WebView with JavaScript, DOM storage and file access turned on,
 * and keeps every followed link inside the same view.
 */
package com.SolsaNia;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.WindowManager;

import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class VideoActivity extends Activity {

	/**
	 * Fixed address with its query values built in; nothing in this class changes it.
	 */
	private String url="http://video.example/files/content?id=574&tp=1&uid=11&tid=20039";
	private WebView tencent_webview;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_work_vedio);
		// Translucent window format; the soft keyboard starts hidden and resizes the layout when
		// it is shown.
		getWindow().setFormat(PixelFormat.TRANSLUCENT); 
		getWindow().setSoftInputMode(   
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE|   
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);  
		init();
	}
	private void init() {
		tencent_webview=(WebView)findViewById(R.id.web_work_sec);
		// The load is started before the settings and the client below are applied.
		tencent_webview.loadUrl(url);
		WebSettings webSettings = tencent_webview.getSettings();
		webSettings.setJavaScriptEnabled(true); //设置使用够执行JS脚本
		webSettings.setUseWideViewPort(true);//设置webview加载的页面的模式
		webSettings.setDomStorageEnabled(true);
		webSettings.setAllowFileAccess(true);
		
        tencent_webview.setWebViewClient(new WebViewClient(){
      	  @Override
      	  public boolean shouldOverrideUrlLoading(WebView view,
      	  String url) {
      	  view.loadUrl(url);//在跳转链接时强制在当前webview中加载
          return true;//返回true,使WebView不处理url重定向请求
      	  }
        });
	}
	
	
}
