/*
 * Drives the screen that downloads a PDF named in a share string, shows it and shares its link,
 * using Robolectric against the test server from WithServer. Each test builds ShowfileActivity
 * from an intent whose "url" extra holds that string. It then checks the title, the copy kept
 * under yingjiapdf on external storage, the share request reached from the more button, or the
 * toast shown on failure. setUp logs a user in and makes the package com.tencent.mm appear
 * installed before any screen is built. The last test only checks that three other screens open
 * and load what they should.
 */
package com.SolsaNia;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.SolsaNia.view.HomeActivity;
import com.joanzapata.pdfview.PDFView;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.smtt.sdk.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FileScreensTest extends WithServer {

	/**
	 * The share string is made of title, share url, image url and context pieces, each after the
	 * separator lukun. The first test expects the title 月报, the pdf url and the description 本月 to
	 * come back out of it in the share request.
	 */
	private static final String FILE = "title=月报lukunshareurl=http://api.example/files/a.pdf"
			+ "lukunimgurl=http://api.example/files/a.pnglukuncontext=本月";

	@Before
	public void setUp() {
		Support.loggedIn(1, 10, "一队");
		// Registers a package named com.tencent.mm with the shadow package manager, so the app
		// sees it as installed before any screen is built.
		PackageInfo wechat = new PackageInfo();
		wechat.packageName = "com.tencent.mm";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
	}

	@Test
	public void pdfIsDownloadedOnceShownAndSharedToWeChat() {
		ShowfileActivity activity = open(FILE);
		View more = Support.find(activity, R.id.iv_more);
		// The more button is the sign of a finished download: the failure test expects it to stay
		// INVISIBLE when the download does not succeed.
		Support.waitFor(() -> more.getVisibility() == View.VISIBLE);
		assertEquals("月报", ((TextView) Support.find(activity, R.id.tv_title)).getText().toString());
		// The stored copy takes the last path part of the share url, a.pdf, inside the yingjiapdf
		// folder.
		File pdf = new File(Environment.getExternalStorageDirectory(), "yingjiapdf/a.pdf");
		// A one-element array lets the lambda record the page count. Loading the stored file
		// through the PDF view proves it is a readable PDF with 3 pages.
		final int[] pages = new int[1];
		((PDFView) Support.find(activity, R.id.pdfView)).fromFile(pdf).onPageChange((page, count) -> pages[0] = count).load();
		assertEquals(3, pages[0]);

		more.performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.ll_pyq).performClick();
		// The extras of the intent the screen started are rebuilt into a share request. Tapping
		// ll_pyq must give the timeline scene, with the title and description from the share
		// string and a thumbnail from the image url.
		SendMessageToWX.Req req = new SendMessageToWX.Req(Support.waitStarted(activity).getExtras());
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
		assertEquals("http://api.example/files/a.pdf", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
		assertEquals("月报", req.message.title);
		assertEquals("本月", req.message.description);
		assertNotNull(req.message.thumbData);

		// opened again, the copy on the phone is shown though the server no longer has the file
		server.data.pdfs.clear();
		long saved = pdf.lastModified();
		ShowfileActivity again = open(FILE);
		View moreAgain = Support.find(again, R.id.iv_more);
		Support.waitFor(() -> moreAgain.getVisibility() == View.VISIBLE);
		assertNull(ShadowToast.getTextOfLatestToast());
		// An unchanged modification time shows the file was not written again.
		assertEquals(saved, pdf.lastModified());
	}

	@Test
	public void aShareUrlWithAQueryIsDownloadedAndSharedWhole() {
		// The title x=1 itself contains '=', and the share url carries the query ?v=1. Both must
		// reach the share request unchanged.
		ShowfileActivity activity = open("title=x=1lukunshareurl=http://api.example/files/a.pdf?v=1"
				+ "lukunimgurl=http://api.example/files/a.png");
		View more = Support.find(activity, R.id.iv_more);
		Support.waitFor(() -> more.getVisibility() == View.VISIBLE);
		more.performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.ll_py).performClick();
		SendMessageToWX.Req req = new SendMessageToWX.Req(Support.waitStarted(activity).getExtras());
		assertEquals("http://api.example/files/a.pdf?v=1", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
		assertEquals("x=1", req.message.title);
	}

	@Test
	public void aDownloadThatCannotReachTheServerIsReportedAsFailed() {
		// With the server stopped before the screen opens, the download cannot connect and must
		// end in the failure toast.
		server.stop();
		open(FILE);
		Support.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("文件下载失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aFileNameThatLeavesThePdfFolderIsNeitherShownNorWritten() {
		// Everything after the last '/' of this share url is "..", a name that points above the
		// yingjiapdf folder rather than into it.
		ShowfileActivity activity = open("title=Tlukunshareurl=http://api.example/files/a.pdf?/.."
				+ "lukunimgurl=http://api.example/files/a.png");
		Support.waitFor(() -> "文件下载失败".equals(ShadowToast.getTextOfLatestToast()));
		// Lets any pending work finish before checking that the button stayed hidden and the
		// folder holds no entries.
		Support.settle();
		assertEquals(View.INVISIBLE, Support.find(activity, R.id.iv_more).getVisibility());
		assertEquals(0, new File(Environment.getExternalStorageDirectory(), "yingjiapdf").list().length);
	}

	@Test
	public void videoPdfTestAndHomeScreensOpen() {
		VideoActivity video = Robolectric.buildActivity(VideoActivity.class).setup().get();
		WebView web = Support.find(video, R.id.web_work_sec);
		// The video screen loads exactly this url, with the logged-in user's ids in its query.
		assertEquals("http://video.example/files/content?id=574&tp=1&uid=11&tid=20039",
				shadowOf((android.webkit.WebView) web.getView()).getLastLoadedUrl());

		// no such file yet on the phone: the page names the file it looked for
		PdfTest pdfTest = Robolectric.buildActivity(PdfTest.class).setup().get();
		String html = shadowOf((android.webkit.WebView) Support.find(pdfTest, R.id.webview))
				.getLastLoadDataWithBaseURL().data;
		assertTrue(html.contains("/yingjiapdf/" + ShowfileActivity.TEST_FILE));

		// The home screen must still be open after setup, so it has not finished itself while
		// starting.
		assertFalse(Robolectric.buildActivity(HomeActivity.class).setup().get().isFinishing());
	}

	/**
	 * Builds ShowfileActivity through setup, so it is created, started and resumed with the given
	 * string as its "url" extra.
	 */
	private static ShowfileActivity open(String url) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowfileActivity.class).putExtra("url", url);
		return Robolectric.buildActivity(ShowfileActivity.class, intent).setup().get();
	}
}
