/*
 * Checks the main screen and the screens it leads to, using Robolectric and the test server from
 * WithServer. setUp logs user 1 into team 10, stores two teams for that user and grants storage
 * and contacts. Most tests build MainActivity through main() and read state back. Tab icons are
 * compared through the resource each drawable came from, web views through their last loaded url,
 * and settings through SPUtil. Broadcasts and link taps are followed by idling the main looper, or
 * by reading the started intent, before asserting. Tests that need another user call loggedIn
 * again before building the screen.
 */
package com.SolsaNia;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.SolsaNia.appcontext.SPUtil;
import com.SolsaNia.appcontext.URLS;
import com.SolsaNia.utils.DBHelper;
import com.example.test_webview_demo.utils.X5WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen, its three tabs, the notices and the work list. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends WithServer {

	/**
	 * The work page url. Stored teams append ?tid=, and the loaded page carries ?uid=&tid=.
	 */
	private static final String WORK = "http://v.portal.example/zhuoyue/myWork";

	@Before
	public void setUp() {
		Support.loggedIn(1, 10, "一队");
		// User 1 gets two teams, 10 and 11. With more than one team the title shows a trailing "^"
		// and tapping it opens the team list.
		teams(1, 10, 11);
		// granted on an earlier start, so the work tab asks for nothing
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
				android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_CONTACTS);
	}

	private static MainActivity main() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/**
	 * The resource id a drawable was created from, so icons and backgrounds can be compared by id.
	 */
	private static int res(Drawable drawable) {
		return shadowOf(drawable).getCreatedFromResId();
	}

	/**
	 * The last url the web view with that id loaded.
	 */
	private static String loaded(MainActivity main, int web) {
		return Support.web(Support.find(main, web)).getLastLoadedUrl();
	}

	/** The user's teams as the login leaves them in the local store. */
	private static void teams(int uid, int... tids) {
		DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
		for (int tid : tids) {
			// Team 10 is stored as 一队 and any other id as 二队, each with the work url and its tid.
			db.insertTeam(tid == 10 ? "一队" : "二队", WORK + "?tid=" + tid, tid, uid);
		}
	}

	/**
	 * Looks through the dialogs shown so far for an AlertDialog with exactly this message. It
	 * returns null if there is none, so a wait can poll on it.
	 */
	private static AlertDialog dialog(String message) {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof AlertDialog && message.equals(shadowOf((AlertDialog) dialog).getMessage().toString())) {
				return (AlertDialog) dialog;
			}
		}
		return null;
	}

	/** The tabs, their titles and icons; the notice mark and the notices on tap. */
	@Test
	public void tabsShowTheirTitlesAndIconsAndTheNoticeMarkOpensNotices() {
		MainActivity main = main();
		ViewPager pager = Support.find(main, R.id.viewpager);
		TextView title = Support.find(main, R.id.tv_title);
		TextView notice = Support.find(main, R.id.tv_gg);
		ImageView work = Support.find(main, R.id.iv_work);
		ImageView zhao = Support.find(main, R.id.iv_zhaoshang);
		ImageView me = Support.find(main, R.id.iv_me);
		// Three pages: work at 0, assistant at 1, me at 2.
		assertEquals(3, pager.getAdapter().getCount());

		// On the assistant tab the notice mark is hidden and only that tab's icon is in its
		// pressed form. The work and me tabs restore the other icons.
		Support.find(main, R.id.ll_zhaoshang).performClick();
		assertEquals(1, pager.getCurrentItem());
		assertEquals("小助手", title.getText().toString());
		assertEquals(View.GONE, notice.getVisibility());
		assertEquals(R.drawable.dahongxin, res(zhao.getDrawable()));
		assertEquals(R.drawable.work_normal, res(work.getDrawable()));
		Support.find(main, R.id.ll_me).performClick();
		assertEquals(2, pager.getCurrentItem());
		assertEquals("我的", title.getText().toString());
		assertEquals(R.drawable.me_pressed, res(me.getDrawable()));
		assertEquals(R.drawable.dahuixin, res(zhao.getDrawable()));
		Support.find(main, R.id.ll_work).performClick();
		assertEquals(0, pager.getCurrentItem());
		// Back on the work tab the title is the team name plus "^", because user 1 has two teams.
		assertEquals("一队^", title.getText().toString());
		assertEquals(View.VISIBLE, notice.getVisibility());
		assertEquals(R.drawable.work_pressed, res(work.getDrawable()));
		assertEquals(R.drawable.me_normal, res(me.getDrawable()));

		// team 10's latest notice (3) is newer than the one seen (0)
		Support.waitFor(() -> res(notice.getBackground()) == R.drawable.ying_isshow);
		// Tapping the mark stores the latest notice id 3 as seen, sets the mark back to not shown
		// and opens NoticeActivity.
		notice.performClick();
		assertEquals(3, SPUtil.instance.getGid(main));
		assertEquals(R.drawable.ying_noshow, res(notice.getBackground()));
		assertEquals(NoticeActivity.class.getName(), Support.waitStarted(main).getComponent().getClassName());
	}

	/** A newer version asks to update; a user without IM sig is asked to log in again. */
	@Test
	public void newVersionAndMissingImSigAskTheUser() {
		// The server now reports version 2, so the update dialog is expected. User 3 is the one
		// the server gives no IM sig.
		server.data.version = 2;
		Support.loggedIn(3, 10, "一队");
		MainActivity main = main();
		Support.waitFor(() -> dialog("监测到新版本，请立即更新") != null && dialog("您的通讯未能初始化成功，请重新登录以免影响使用") != null);

		// Confirming the IM dialog logs out, which makes the uid 0, starts WelcomActivity and
		// finishes the main screen.
		dialog("您的通讯未能初始化成功，请重新登录以免影响使用").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(getMainLooper()).idle();
		assertEquals(0, SPUtil.instance.getUid(main));
		assertEquals(WelcomActivity.class.getName(), Support.waitStarted(main).getComponent().getClassName());
		assertTrue(main.isFinishing());
	}

	/** A server answer with errcode other than 1 opens its web page. */
	@Test
	public void unknownUserGetsTheServersPage() {
		Support.loggedIn(99, 10, "一队");
		MainActivity main = main();
		Intent page = Support.waitStarted(main);
		assertEquals(WorksecActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("http://web.example/login", page.getStringExtra("url"));
	}

	/** The team switch, with the work, assistant and me tabs reloading: one team has no popup; two switch and reload all tabs. */
	@Test
	public void teamSwitchSetsTheTeamAndReloadsTheTabs() {
		// User 2 has only team 10, so the title has no "^" and tapping it shows no popup.
		Support.loggedIn(2, 10, "一队");
		teams(2, 10);
		MainActivity single = main();
		Support.find(single, R.id.tv_title).performClick();
		assertEquals("一队", ((TextView) Support.find(single, R.id.tv_title)).getText().toString());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());

		Support.loggedIn(1, 10, "一队");
		MainActivity main = main();
		TextView title = Support.find(main, R.id.tv_title);
		TextView notice = Support.find(main, R.id.tv_gg);
		assertEquals("一队^", title.getText().toString());
		// The mark is first waited on as shown for team 10, so its later change to not shown can
		// only come from the switch to team 11.
		Support.waitFor(() -> res(notice.getBackground()) == R.drawable.ying_isshow);
		title.performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView teams = popup.getContentView().findViewById(R.id.lv_team);
		assertEquals(2, teams.getAdapter().getCount());
		// The row for position 1 is built from the adapter and clicked with id 1. The looper is
		// then idled so posted work runs.
		View row = teams.getAdapter().getView(1, null, teams);
		assertEquals("二队", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
		teams.performItemClick(row, 1, 1);
		shadowOf(getMainLooper()).idle();

		// Picking team 11 saves its id and name, sets the title without "^" and closes the popup.
		// All three tabs reload with tid 11.
		assertEquals(11, SPUtil.instance.getTid(main));
		assertEquals("二队", SPUtil.instance.getTname(main));
		assertEquals("二队", title.getText().toString());
		assertFalse(popup.isShowing());
		assertEquals(WORK + "?uid=1&tid=11", loaded(main, R.id.web_work));
		assertEquals(URLS.WEB_ZHU + "?uid=1&tid=11", loaded(main, R.id.web_shang));
		assertEquals(URLS.WEB_ME + "?uid=1&tid=11", loaded(main, R.id.web_me));
		// team 11 has no notice
		Support.waitFor(() -> res(notice.getBackground()) == R.drawable.ying_noshow);
	}

	/** The channelId goes up on its broadcast; back twice exits. */
	@Test
	public void channelIdGoesUpOnBroadcastAndBackTwiceExits() {
		// The stored channel id reaches user 1 on the server only after the com.szdc.ying.senddata
		// broadcast.
		SPUtil.instance.setChannelId(RuntimeEnvironment.getApplication(), "chan-1");
		MainActivity main = main();
		main.sendBroadcast(new Intent("com.szdc.ying.senddata"));
		Support.waitFor(() -> "chan-1".equals(server.data.user(1).channelId));

		// The first back press only shows the exit toast. The second finishes the screen and sets
		// getapp to 1.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());
		assertEquals(1, SPUtil.instance.getapp(main));
	}

	/** On a first start the work tab asks for storage and contacts, and keeps each answer. */
	@Test
	public void workTabKeepsTheAnswersToItsPermissionRequest() {
		// Denied permissions make the work tab ask for them. The results pair by position with
		// what was asked: storage granted gives bendi 1 and contacts denied gives call 0.
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(
				android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_CONTACTS);
		MainActivity main = main();
		ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
		main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
				new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
		assertEquals(1, SPUtil.instance.getBendi(main));
		assertEquals(0, SPUtil.instance.getCall(main));
		// a request that is interrupted comes back with empty arrays: the answers kept stay
		for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments())
			if (f instanceof WorkFragment) f.onRequestPermissionsResult(101, new String[0], new int[0]);
		assertEquals(1, SPUtil.instance.getBendi(main));
	}

	/** The work page, its links routed to their screens, its reload broadcast. */
	@Test
	public void workLinksOpenTheirScreens() {
		MainActivity main = main();
		X5WebView work = Support.find(main, R.id.web_work);
		// The work view loads the work url with the user and the current team.
		assertEquals(WORK + "?uid=1&tid=10", loaded(main, R.id.web_work));

		// A zhuoyue/index link loads in the work view itself and starts no screen.
		assertTrue(Support.tapLink(work, "http://v.portal.example/zhuoyue/index?uid=1"));
		assertEquals("http://v.portal.example/zhuoyue/index?uid=1", loaded(main, R.id.web_work));
		assertNull(Support.started(main));
		// tool/products links open FriendActivity, while news/detail links open WorksecActivity
		// with the url as its "url" extra.
		Support.tapLink(work, "http://v.portal.example/tool/products?uid=1");
		assertEquals(FriendActivity.class.getName(), Support.started(main).getComponent().getClassName());
		Support.tapLink(work, "http://v.portal.example/news/detail?id=5");
		Intent sec = Support.started(main);
		assertEquals(WorksecActivity.class.getName(), sec.getComponent().getClassName());
		assertEquals("http://v.portal.example/news/detail?id=5", sec.getStringExtra("url"));

		// After tid 11 is stored, the com.szdc.ying.workdata broadcast reloads only the work view.
		// The me view keeps tid 10.
		SPUtil.instance.setTid(main, 11);
		main.sendBroadcast(new Intent("com.szdc.ying.workdata"));
		shadowOf(getMainLooper()).idle();
		assertEquals(WORK + "?uid=1&tid=11", loaded(main, R.id.web_work));
		assertEquals(URLS.WEB_ME + "?uid=1&tid=10", loaded(main, R.id.web_me));

		// An information/list link opens NameListActivity and finishes the main screen.
		Support.tapLink(work, "http://v.portal.example/information/list?uid=1");
		assertEquals(NameListActivity.class.getName(), Support.started(main).getComponent().getClassName());
		assertTrue(main.isFinishing());
		Support.tapLink(work, "http://v.portal.example/teammeet/index?uid=1");
		Intent meetings = Support.started(main);
		assertEquals(MeetingActivity.class.getName(), meetings.getComponent().getClassName());
		// The meetings screen must start as a new task that clears the old one: both flags and no
		// others.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, meetings.getFlags());
	}

	/** The assistant and me pages, each reloaded by its own broadcast, links in the web screen. */
	@Test
	public void assistantAndMePagesReloadOnTheirBroadcastsAndOpenLinks() {
		MainActivity main = main();
		assertEquals(URLS.WEB_ZHU + "?uid=1&tid=10", loaded(main, R.id.web_shang));
		assertEquals(URLS.WEB_ME + "?uid=1&tid=10", loaded(main, R.id.web_me));
		// An assistant link and a me link each open WorksecActivity, carrying the tapped url as
		// the "url" extra.
		Support.tapLink(Support.find(main, R.id.web_shang), "http://web.example/assistant/tip?id=2");
		assertEquals("http://web.example/assistant/tip?id=2", Support.started(main).getStringExtra("url"));
		Support.tapLink(Support.find(main, R.id.web_me), "http://web.example/myuserinfo/edit");
		Intent sec = Support.started(main);
		assertEquals(WorksecActivity.class.getName(), sec.getComponent().getClassName());
		assertEquals("http://web.example/myuserinfo/edit", sec.getStringExtra("url"));

		// com.szdc.ying.shangdata reloads only the assistant view and com.szdc.ying.medata only
		// the me view. Each picks up tid 11, and the work view keeps tid 10.
		SPUtil.instance.setTid(main, 11);
		main.sendBroadcast(new Intent("com.szdc.ying.shangdata"));
		shadowOf(getMainLooper()).idle();
		assertEquals(URLS.WEB_ZHU + "?uid=1&tid=11", loaded(main, R.id.web_shang));
		assertEquals(URLS.WEB_ME + "?uid=1&tid=10", loaded(main, R.id.web_me));
		main.sendBroadcast(new Intent("com.szdc.ying.medata"));
		shadowOf(getMainLooper()).idle();
		assertEquals(URLS.WEB_ME + "?uid=1&tid=11", loaded(main, R.id.web_me));
		assertEquals(WORK + "?uid=1&tid=10", loaded(main, R.id.web_work));
	}

	/** The team's notice page; a notice opens in the same page; back closes. */
	@Test
	public void noticePageShowsTheTeamsNotices() {
		NoticeActivity notices = Robolectric.buildActivity(NoticeActivity.class).setup().get();
		X5WebView page = Support.find(notices, R.id.web_gg);
		// The notice page is built from URLS.URL_WEB with the current user and team. A detail link
		// loads in the same view and starts nothing.
		assertEquals(URLS.URL_WEB + "notice/index?uid=1&tid=10", Support.web(page).getLastLoadedUrl());
		assertTrue(Support.tapLink(page, URLS.URL_WEB + "notice/detail?id=3"));
		assertEquals(URLS.URL_WEB + "notice/detail?id=3", Support.web(page).getLastLoadedUrl());
		assertNull(Support.started(notices));
		Support.find(notices, R.id.txt_back).performClick();
		assertTrue(notices.isFinishing());
	}

	/** The me tab's link opens the work list; a work chosen there becomes the current team. */
	@Test
	public void chosenWorkBecomesTheCurrentTeam() {
		MainActivity me = main();
		// A my_work_list link opens WorkselActivity. That screen is then built from the started
		// intent and loads the same url.
		Support.tapLink(Support.find(me, R.id.web_me), "http://v.portal.example/mymanage/my_work_list?uid=1");
		Intent open = Support.started(me);
		assertEquals(WorkselActivity.class.getName(), open.getComponent().getClassName());
		WorkselActivity list = Robolectric.buildActivity(WorkselActivity.class, open).setup().get();
		X5WebView page = Support.find(list, R.id.web_work_sel);
		assertEquals("http://v.portal.example/mymanage/my_work_list?uid=1", Support.web(page).getLastLoadedUrl());
		// Another list page, with &page=2, stays inside the list screen.
		Support.tapLink(page, "http://v.portal.example/mymanage/my_work_list?uid=1&page=2");
		assertNull(Support.started(list));

		// Tapping a work url with tid=11 stores 11 as the team, finishes the list and starts
		// MainActivity. That screen then shows 二队^ and loads team 11's work page.
		Support.tapLink(page, WORK + "?uid=1&tid=11");
		assertEquals(11, SPUtil.instance.getTid(list));
		assertTrue(list.isFinishing());
		Intent next = Support.started(list);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		assertEquals("二队^", ((TextView) Support.find(main, R.id.tv_title)).getText().toString());
		assertEquals(WORK + "?uid=1&tid=11", loaded(main, R.id.web_work));
	}
}
