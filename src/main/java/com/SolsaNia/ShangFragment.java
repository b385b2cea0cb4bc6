/*
 * The assistant web tab: WebTabFragment configured with its layout, web view id, page URL and
 * refresh broadcast action.
 */
package com.SolsaNia;

import com.SolsaNia.appcontext.URLS;

/**
 * 小助手页面
 */
public class ShangFragment extends WebTabFragment {

	public ShangFragment() {
		super(R.layout.activity_zhao, R.id.web_shang, URLS.WEB_ZHU, "com.szdc.ying.shangdata");
	}
}
