/*
 * Base for the web-page tabs. A subclass constructor supplies the layout, web view id, page URL
 * and a broadcast action. onCreateView inflates the layout, sets up the web view, loads the page
 * with the saved uid and tid, and registers a receiver for that action on the host activity that
 * loads the page again; onDestroy unregisters it. Every link the page follows is opened instead in
 * a new activity chosen by screenFor, with the URL passed as the "url" extra.
 */
package com.SolsaNia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.SolsaNia.appcontext.SPUtil;
import com.example.test_webview_demo.utils.X5WebView;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * 小助手、我的两个页面:网页随团队重新加载,页面里的链接在二级页面打开
 */
public abstract class WebTabFragment extends Fragment {

	private final int layout;
	private final int webId;
	private final String page;
	private final String action;
	private X5WebView wv_page;
	private UpdateDataReceiver receiver;

	protected WebTabFragment(int layout, int webId, String page, String action) {
		this.layout = layout;
		this.webId = webId;
		this.page = page;
		this.action = action;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(layout, container, false);
		initView(view);
		//初始化广播接收者
		initReceiver();
		return view;
	}

	private void initReceiver() {
		receiver = new UpdateDataReceiver();
		IntentFilter filter = new IntentFilter(action);
		// Registered on the host activity, so it must be paired with the unregister in onDestroy.
		getActivity().registerReceiver(receiver, filter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		//解注册
		getActivity().unregisterReceiver(receiver);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Guards a resume that happens before the web view has been found.
		if (wv_page != null) {
			wv_page.reload();
		}
	}

	private String pageUrl() {
		// Built on each call so a changed tid is picked up; page "…/me" with uid 7 and tid 3 gives
		// "…/me?uid=7&tid=3".
		return page + "?uid=" + SPUtil.instance.getUid(getActivity()) + "&tid=" + SPUtil.instance.getTid(getActivity());
	}

	/**
	 * 打开链接的页面
	 */
	protected Class<?> screenFor(String url) {
		// Subclasses override this to route particular URLs; by default every link opens in
		// WorksecActivity.
		return WorksecActivity.class;
	}

	private void initView(View view) {
		wv_page = (X5WebView) view.findViewById(webId);
		WebSettings webSetting = wv_page.getSettings();
		webSetting.setAllowFileAccess(true);
		webSetting.setSupportZoom(true);
		webSetting.setUseWideViewPort(true);
		webSetting.setDomStorageEnabled(true);
		webSetting.setJavaScriptEnabled(true);
		wv_page.requestFocusFromTouch();
		wv_page.loadUrl(pageUrl());
		wv_page.setWebViewClient(new WebViewClient() {

			/**
			 * 页面里的链接在二级页面(或 screenFor 给出的页面)打开
			 */
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Intent intent = new Intent(getActivity(), screenFor(url));
				intent.putExtra("url", url);
				startActivity(intent);
				// Returning true stops this web view from navigating, so the tab stays on its own
				// page.
				return true;
			}
		});
	}

	/**
	 * 广播接收者,切换团队后重新加载页面
	 */
	class UpdateDataReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Loads a freshly built URL rather than calling reload, so the new uid and tid are in
			// the query string.
			wv_page.loadUrl(pageUrl());
		}
	}
}
