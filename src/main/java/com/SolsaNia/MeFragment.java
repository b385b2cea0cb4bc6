/*
 * The "me" web tab: gives WebTabFragment its layout, web view id, page URL and refresh broadcast
 * action, and sends my_work_list links to WorkselActivity instead of the default screen.
 */
package com.SolsaNia;

import com.SolsaNia.appcontext.URLS;

/**
 * 我的页面
 */
public class MeFragment extends WebTabFragment {

	public MeFragment() {
		super(R.layout.activity_me, R.id.web_me, URLS.WEB_ME, "com.szdc.ying.medata");
	}

	/**
	 * 我的工作列表在工作选择页打开
	 */
	@Override
	protected Class<?> screenFor(String url) {
		return url.contains("/mymanage/my_work_list") ? WorkselActivity.class : super.screenFor(url);
	}
}
