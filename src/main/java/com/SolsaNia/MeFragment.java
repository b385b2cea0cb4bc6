package com.SolsaNia;

import com.SolsaNia.appcontext.URLS;

/**
 * 我的页面
 */
public class MeFragment extends WebTabFragment {

	public MeFragment() {
		super(R.layout.activity_me, R.id.web_me, URLS.WEB_ME, "com.szdc.ying.medata");
	}
}
