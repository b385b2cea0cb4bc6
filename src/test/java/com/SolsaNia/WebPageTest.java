/*
 * Drives WorksecActivity, the in-app web page screen, under Robolectric. Each test opens it with a
 * url extra through open(), then taps links by handing them to the web view client's
 * shouldOverrideUrlLoading. It then checks the activity the screen starts, the dialog or popup it
 * shows, the stored user settings, or the page it loads next. WithServer gives every test a fresh
 * local AppServer used as the HTTP proxy, and setUp stores a logged-in user before any activity
 * opens. WeChat counts as installed only after installWeChat runs, so one share link can be
 * checked both without and with it.
 */
package com.SolsaNia;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.SolsaNia.appcontext.SPUtil;
import com.SolsaNia.common.Constant;
import com.example.test_webview_demo.utils.X5WebView;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebPageTest extends WithServer {

	/**
	 * Passed as the url extra in most tests; the first test checks that the screen loads exactly
	 * this address when it is created.
	 */
	private static final String PAGE = "http://v.portal.example/zhuoyue/detail?id=3";

	@Before
	public void setUp() {
		// The logout test relies on this uid 1 being kept when the dialog is dismissed and reset
		// to 0 when logout goes through.
		Support.loggedIn(1, 10, "一队");
	}

	@Test
	public void loadsItsUrlAndRoutesLinks() {
		WorksecActivity activity = open(new Intent().putExtra("url", PAGE)).get();
		X5WebView web = Support.find(activity, R.id.web_work_sec);
		// Support.web casts the X5 view's inner view to the platform WebView and returns its
		// shadow, whose last loaded URL records every loadUrl call.
		assertEquals(PAGE, Support.web(web).getLastLoadedUrl());

		// An ordinary http link returns true, so the client handles it itself, and the view then
		// loads that link in place.
		assertTrue(Support.tapLink(web, "http://v.portal.example/zhuoyue/next"));
		assertEquals("http://v.portal.example/zhuoyue/next", Support.web(web).getLastLoadedUrl());

		// The two query parts have no & between them; the expected extra below is the whole tapped
		// link percent-decoded, not a value split out of the query.
		Support.tapLink(web, "http://web.example/pseudo/file?lukuntitle=%E6%9C%88%E6%8A%A5"
				+ "lukunshareurl=http%3A%2F%2Fapi.example%2Ffiles%2Fa.pdf");
		// waitStarted idles the main looper for up to ten seconds until the shadow activity
		// records a started intent, so starts made from posted work are also seen.
		Intent file = Support.waitStarted(activity);
		assertEquals(ShowfileActivity.class.getName(), file.getComponent().getClassName());
		assertEquals("http://web.example/pseudo/file?lukuntitle=月报lukunshareurl=http://api.example/files/a.pdf",
				file.getStringExtra("url"));
	}

	@Test
	public void aCancelledFileChooserAnswersThePagesOldStyleRequest() {
		WorksecActivity activity = open(new Intent().putExtra("url", PAGE)).get();
		X5WebView web = Support.find(activity, R.id.web_work_sec);
		// Uri.EMPTY is a marker value: if the callback were never called it would stay, so
		// assertNull proves the callback was given null.
		Uri[] answer = {Uri.EMPTY};
		// The three-argument form (callback, accept type, capture) is the older file chooser entry
		// point, here asking for images with an empty capture value.
		web.getWebChromeClient().openFileChooser(value -> answer[0] = value, "image/*", "");
		// The chooser intent the activity started is fed back to it as cancelled with no data.
		shadowOf(activity).receiveResult(Support.waitStarted(activity), Activity.RESULT_CANCELED, null);
		assertNull(answer[0]);
	}

	@Test
	public void imageDialAndIndexLinks() {
		WorksecActivity activity = open(new Intent().putExtra("url", PAGE)).get();
		X5WebView web = Support.find(activity, R.id.web_work_sec);

		// The image address is whatever follows the tool/img path and its extra slashes, as the
		// expected extra shows.
		Support.tapLink(web, "http://web.example/tool/img///http://api.example/files/big.png");
		Intent img = Support.waitStarted(activity);
		assertEquals(ShowImgActivity.class.getName(), img.getComponent().getClassName());
		assertEquals("http://api.example/files/big.png", img.getStringExtra("url"));

		// A tel link shows a confirmation dialog whose message is the full link; on this dialog
		// the negative button is the one that dials.
		Support.tapLink(web, "tel:13800000009");
		Dialog dial = ShadowDialog.getLatestDialog();
		assertEquals("tel:13800000009", ((TextView) dial.findViewById(R.id.message)).getText().toString());
		dial.findViewById(R.id.negativeButton).performClick();
		Intent call = Support.waitStarted(activity);
		assertEquals(Intent.ACTION_DIAL, call.getAction());
		assertEquals(Uri.parse("tel:13800000009"), call.getData());

		// Checked first so that the index link below is shown to be what finishes the screen.
		assertFalse(activity.isFinishing());
		Support.tapLink(web, "http://web.example/pseudo/index");
		assertTrue(activity.isFinishing());
	}

	@Test
	public void logoutAsksThenResetsTheUserAndOpensWelcome() {
		// A stored phone number lets the test see that a completed logout clears it to the empty
		// string.
		SPUtil.instance.setPhone(RuntimeEnvironment.getApplication(), "13800000001");
		WorksecActivity activity = open(new Intent().putExtra("url", PAGE)).get();
		X5WebView web = Support.find(activity, R.id.web_work_sec);

		Support.tapLink(web, "http://web.example/pseudo/loginout");
		// The positive button here dismisses: the uid stays 1 and no activity is started.
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		assertEquals(1, SPUtil.instance.getUid(activity));
		assertNull(Support.started(activity));

		Support.tapLink(web, "http://web.example/pseudo/loginout");
		// The negative button confirms logout: uid and tid go to 0, the phone is cleared, Welcome
		// starts and the screen finishes.
		ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton).performClick();
		assertEquals(WelcomActivity.class.getName(), Support.waitStarted(activity).getComponent().getClassName());
		assertEquals(0, SPUtil.instance.getUid(activity));
		assertEquals(0, SPUtil.instance.getTid(activity));
		assertEquals("", SPUtil.instance.getPhone(activity));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void settingsAndPayLinks() {
		// Installed before the pay link is tapped, because the pay request is handed to WeChat as
		// a started activity whose extras PayReq.fromBundle reads back.
		installWeChat();
		ActivityController<WorksecActivity> controller = open(new Intent().putExtra("url", PAGE));
		WorksecActivity activity = controller.get();
		X5WebView web = Support.find(activity, R.id.web_work_sec);

		// Each settings link writes only its own value: voice becomes 1 while shock stays 0 until
		// its own link is tapped.
		Support.tapLink(web, "http://web.example/pseudo/voice?voice=1");
		assertEquals(1, SPUtil.instance.getVoice(activity));
		assertEquals(0, SPUtil.instance.getSock(activity));
		Support.tapLink(web, "http://web.example/pseudo/shock?shock=1");
		assertEquals(1, SPUtil.instance.getSock(activity));

		Support.tapLink(web, "http://web.example/pseudo/paystudio?prepayid=wx201&sign=AB12&partnerid=1900"
				+ "&noncestr=n0nce&timestamp=1700000000&pack=Sign=WXPay"
				+ "&successpayurl=http://web.example/pay/ok&failpayurl=http://web.example/pay/fail");
		PayReq pay = new PayReq();
		pay.fromBundle(Support.waitStarted(activity).getExtras());
		// The app id comes from Constant, not from the link; the link's pack parameter arrives as
		// packageValue.
		assertEquals(Constant.WXAPPID, pay.appId);
		assertEquals("wx201", pay.prepayId);
		assertEquals("AB12", pay.sign);
		assertEquals("1900", pay.partnerId);
		assertEquals("n0nce", pay.nonceStr);
		assertEquals("1700000000", pay.timeStamp);
		assertEquals("Sign=WXPay", pay.packageValue);

		// errCode is a static field read when the screen resumes: 0 loads the successpayurl, -1
		// the failpayurl.
		WorksecActivity.errCode = 0;
		controller.pause().resume();
		assertEquals("http://web.example/pay/ok", Support.web(web).getLastLoadedUrl());
		WorksecActivity.errCode = -1;
		controller.pause().resume();
		assertEquals("http://web.example/pay/fail", Support.web(web).getLastLoadedUrl());
		// After destroy the test expects the static errCode to be 2.
		controller.pause().stop().destroy();
		assertEquals(2, WorksecActivity.errCode);
	}

	@Test
	public void saveImageLinkSharesTheImageThroughWeChat() {
		WorksecActivity activity = open(new Intent().putExtra("url", PAGE)).get();
		X5WebView web = Support.find(activity, R.id.web_work_sec);
		String link = "http://web.example/pseudo/saveimg?url=http://api.example/files/poster.png";

		Support.tapLink(web, link);
		// Without WeChat the friend button only shows the not-installed toast and starts nothing.
		popup().findViewById(R.id.wx_friendlayout).performClick();
		assertEquals("您还没有安装微信", ShadowToast.getTextOfLatestToast());
		assertNull(Support.started(activity));

		installWeChat();
		Support.tapLink(web, link);
		popup().findViewById(R.id.wx_friendlayout).performClick();
		Intent share = Support.waitStarted(activity);
		// The poster is fetched through the proxy from AppServer, which answers any .png path with
		// a generated PNG, so the one shared file has a non-zero length.
		assertEquals("com.tencent.mm.ui.tools.ShareImgUI", share.getComponent().getClassName());
		ArrayList<Uri> images = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		assertEquals(1, images.size());
		assertTrue(new java.io.File(images.get(0).getPath()).length() > 0);
	}

	@Test
	public void shareMenuSharesThePageLinkFromGetTopid() {
		installWeChat();
		WorksecActivity activity = open(new Intent().putExtra("url", PAGE)).get();
		X5WebView web = Support.find(activity, R.id.web_work_sec);
		View more = Support.find(activity, R.id.iv_more);

		// A share link makes the more button visible and keeps its title, shareurl, imgurl and
		// context for the share popup.
		Support.tapLink(web, "http://web.example/pseudo/share?title=%E5%91%A8%E6%8A%A5"
				+ "&shareurl=http://web.example/page/7&imgurl=http://api.example/files/s.png&context=%E6%9C%AC%E5%91%A8");
		assertEquals(View.VISIBLE, more.getVisibility());
		more.performClick();
		// ll_py sends to a WeChat chat (WXSceneSession); ll_pyq, used further down, sends to the
		// timeline.
		popup().findViewById(R.id.ll_py).performClick();
		SendMessageToWX.Req req = new SendMessageToWX.Req(Support.waitStarted(activity).getExtras());
		// The server numbers each new title it is asked about as size+1; the page link is the key
		// here, so this first share gets topid 1.
		assertEquals(Integer.valueOf(1), server.data.topids.get("http://web.example/page/7"));
		assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
		assertEquals("http://web.example/share?topid=1", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
		assertEquals("周报", req.message.title);
		assertEquals("本周", req.message.description);

		// an eqxiu page loads in place; shared from it, even an image title goes as a web page
		String h5 = "http://h5.eqxiu.com/s/x?title=图片预览&shareurl=http://h5.eqxiu.com/s/x"
				+ "&imgurl=http://api.example/files/h.png&context=H5";
		// An eqxiu link is not routed elsewhere; the view loads it in place.
		Support.tapLink(web, h5);
		assertEquals(h5, Support.web(web).getLastLoadedUrl());
		more.performClick();
		popup().findViewById(R.id.ll_pyq).performClick();
		req = new SendMessageToWX.Req(Support.waitStarted(activity).getExtras());
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
		// A second distinct key on the same fresh server gets topid 2.
		assertEquals("http://web.example/share?topid=2", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
	}

	@Test
	public void invitationShowsTheImageAndBackOrCloseFollowTheExtras() {
		installWeChat();
		String invite = "http://api.example/files/invite1005.png";
		// The metting extra of 1 puts the screen in invitation mode: fixed title, the image shown
		// and the web view gone.
		WorksecActivity activity = open(new Intent().putExtra("url", invite).putExtra("metting", 1)).get();
		assertEquals("邀请函", ((TextView) Support.find(activity, R.id.tv_title)).getText().toString());
		assertEquals(View.VISIBLE, Support.find(activity, R.id.worksec_image1).getVisibility());
		assertEquals(View.GONE, Support.find(activity, R.id.web_work_sec).getVisibility());

		Support.find(activity, R.id.iv_more).performClick();
		popup().findViewById(R.id.ll_pyq).performClick();
		Intent share = Support.waitStarted(activity);
		// In invitation mode the timeline share goes to WeChat's ShareToTimeLineUI with one image
		// stream.
		assertEquals("com.tencent.mm.ui.tools.ShareToTimeLineUI", share.getComponent().getClassName());
		assertEquals(1, share.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());

		Support.find(activity, R.id.workseciv_back).performClick();
		// With the metting extra, back starts MeetingActivity and finishes the screen.
		assertEquals(MeetingActivity.class.getName(), Support.started(activity).getComponent().getClassName());
		assertTrue(activity.isFinishing());

		activity = open(new Intent().putExtra("url", PAGE).putExtra("action", 1)).get();
		Support.find(activity, R.id.tv_close).performClick();
		// With the action extra of 1, close starts NameListActivity.
		assertEquals(NameListActivity.class.getName(), Support.started(activity).getComponent().getClassName());

		activity = open(new Intent().putExtra("url", PAGE)).get();
		Support.find(activity, R.id.tv_close).performClick();
		// With neither extra, close starts nothing and only finishes the screen.
		assertNull(Support.started(activity));
		assertTrue(activity.isFinishing());
	}

	private static ActivityController<WorksecActivity> open(Intent intent) {
		// setClass fixes the target component, so callers pass only extras; setup() takes the
		// activity through create, start and resume before the test touches it.
		return Robolectric.buildActivity(WorksecActivity.class,
				intent.setClass(RuntimeEnvironment.getApplication(), WorksecActivity.class)).setup();
	}

	private static View popup() {
		// The most recent popup window the application's shadow has recorded; its content view
		// holds the share buttons.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/** WeChat on the phone, with the pay entry its SDK looks up. */
	private static void installWeChat() {
		// A package record for com.tencent.mm whose metadata names the pay entry class; installing
		// it in the shadow package manager makes WeChat queries find it.
		PackageInfo wechat = new PackageInfo();
		wechat.packageName = "com.tencent.mm";
		wechat.applicationInfo = new ApplicationInfo();
		wechat.applicationInfo.packageName = "com.tencent.mm";
		wechat.applicationInfo.metaData = new Bundle();
		wechat.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME",
				"com.tencent.mm.plugin.base.stub.WXPayEntryActivity");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
	}
}
