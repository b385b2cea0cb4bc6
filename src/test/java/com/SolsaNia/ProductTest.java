/*
 * Robolectric tests for the product catalogue: its kind tabs, the categories and paged product
 * list inside each tab's FriendFragment, and the product details screen with its image pager and
 * share popup. Tests change the test server's kinds, products and users before or while screens
 * load, then drive the lists with setSelection, idle scroll callbacks sent by hand, item clicks
 * and a reflective pull-to-refresh, moving the main looper clock with later(). A page holds ten
 * product rows, counted through rows(), which leaves the footer out. Failures are checked through
 * said(), which counts alert dialogs with a given message and gives -1 while a progress spinner
 * shows.
 */
package com.SolsaNia;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.SolsaNia.view.FriendFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;

import appserver.State;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProductTest extends WithServer {

	@Before
	public void setUp() {
		Support.loggedIn(1, 10, "一队");
	}

	@Test
	public void catalogueShowsTabsCategoriesAndProductsAndOpensDetails() {
		FriendActivity activity = Robolectric.buildActivity(FriendActivity.class).setup().get();
		TextView tab1 = Support.find(activity, R.id.friend_radio1), tab2 = Support.find(activity, R.id.friend_radio2);
		// Tab texts come from the server, so the second tab reads 工具 only once the answer is
		// shown; with two kinds the third tab stays GONE.
		Support.waitFor(() -> "工具".equals(tab2.getText().toString()));
		assertEquals("产品", tab1.getText().toString());
		assertEquals(View.VISIBLE, tab2.getVisibility());
		assertEquals(View.GONE, Support.find(activity, R.id.friend_radio3).getVisibility());
		assertEquals("共有15款产品，点击查看详情", ((TextView) Support.find(activity, R.id.friend_toast)).getText().toString());

		// tab() is null until the pager has created the first page's fragment, and its view may
		// come later still, hence the wait.
		Support.waitFor(() -> tab(activity, 0).getView() != null);
		View page = tab(activity, 0).getView();
		ListView categories = page.findViewById(R.id.friend1_list1), products = page.findViewById(R.id.friend1_list);
		// First page: ten product rows of the category's twelve; the category list holds two
		// entries.
		Support.waitFor(() -> rows(products) == 10);
		assertEquals(2, categories.getAdapter().getCount());
		assertEquals("清爽保湿的爽肤水", name(products, 0));
		// Row 0 is product 1, so the details open with sid 1.
		products.performItemClick(null, 0, 0);
		Intent details = Support.waitStarted(activity);
		assertEquals(FriendDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals(1, details.getIntExtra("sid", 0));

		// The second radio moves the pager to item 1; that page is found by its id argument and
		// shows one tool.
		tab2.performClick();
		assertEquals(1, ((android.support.v4.view.ViewPager) Support.find(activity, R.id.friend_viewpager)).getCurrentItem());
		ListView tools = tab(activity, 1).getView().findViewById(R.id.friend1_list);
		Support.waitFor(() -> rows(tools) == 1);
		assertEquals("新品上市海报", name(tools, 0));
	}

	@Test
	public void loadMoreAppendsPagesUntilTheLastAndPullToRefreshStartsOver() throws Exception {
		FriendFragment fragment = firstTab();
		ListView products = fragment.getView().findViewById(R.id.friend1_list);
		// The footer is the fragment's loadmoreView; its match_tv carries the loading and end
		// texts.
		TextView footer = fragment.loadmoreView.findViewById(R.id.match_tv);
		Support.waitFor(() -> rows(products) == 10);

		scrollToBottom(fragment, products);
		// The loading text appears during the scroll callback, before the page's answer runs on
		// the main looper.
		assertEquals("正在加载...", footer.getText().toString());
		products.performItemClick(null, 10, 10); // the footer row opens nothing
		assertNull(Support.started(fragment.getActivity()));
		later(500);
		// Second page: the category's last two products, 香氛身体乳 at row 11.
		Support.waitFor(() -> rows(products) == 12);
		assertEquals("香氛身体乳", name(products, 11));

		scrollToBottom(fragment, products);
		// At the end the footer shows the no-more text at once and stays visible until the 500 ms
		// have passed, then it is hidden.
		assertEquals("没有更多数据了...", footer.getText().toString());
		assertEquals(View.VISIBLE, fragment.loadmoreView.getVisibility());
		later(500);
		assertEquals(View.GONE, fragment.loadmoreView.getVisibility());
		assertEquals(12, rows(products));

		products.setSelection(0);
		pullToRefresh(fragment.getView().findViewById(R.id.swipeRefreshLayout));
		// The refresh leaves only the first page, 10 rows, and the end shows the loading text
		// again, so paging restarts instead of staying at its last page.
		later(500);
		Support.waitFor(() -> rows(products) == 10);
		scrollToBottom(fragment, products);
		assertEquals("正在加载...", footer.getText().toString());
	}

	@Test
	public void scrollStopsWhileAPageIsOnItsWayLoadItOnce() {
		// Ten more products, ids 16 to 25, in category 101 with the first tab's products: 22 in
		// all, so pages of 10, 10 and 2.
		for (int id = 16; id <= 25; id++) {
			State.Product p = new State.Product();
			p.id = id;
			p.ptid = 101;
			p.profiles = "产品" + id;
			p.icon = "";
			server.data.products.add(p);
		}
		FriendFragment fragment = firstTab();
		ListView products = fragment.getView().findViewById(R.id.friend1_list);
		Support.waitFor(() -> rows(products) == 10);
		scrollToBottom(fragment, products);
		// at rest again before the answer (the main looper has not run since): still one page
		fragment.onScrollStateChanged(products, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		later(500);
		// The wait accepts more than 20 so a second page sent by the repeated callback would show;
		// settle lets any late answer land before the exact check.
		Support.waitFor(() -> rows(products) >= 20);
		Support.settle();
		assertEquals(20, rows(products));
		// Rows 10 and 11 are the original last two, so 产品16 is at row 12 and 产品23 at 12 + 7 = 19.
		assertEquals("产品23", name(products, 19));
		scrollToBottom(fragment, products);
		later(500);
		Support.waitFor(() -> rows(products) == 22);
		// Third page: 产品24 and 产品25 at rows 20 and 21.
		assertEquals("产品25", name(products, 21));
	}

	@Test
	public void aTappedCategoryShowsItsFirstPageAndPagesOnFromThere() {
		FriendFragment fragment = firstTab();
		ListView categories = fragment.getView().findViewById(R.id.friend1_list1);
		ListView products = fragment.getView().findViewById(R.id.friend1_list);
		Support.waitFor(() -> rows(products) == 10);
		scrollToBottom(fragment, products);
		later(500);
		Support.waitFor(() -> rows(products) == 12);

		categories.performItemClick(null, 1, 1);
		// Category 1 holds two products, so its one page shows them all and reaches its end.
		Support.waitFor(() -> rows(products) == 2);
		assertEquals("丝绒口红", name(products, 0));

		// back to a category with more pages than the last one: paging starts again
		categories.performItemClick(null, 0, 0);
		Support.waitFor(() -> rows(products) == 10);
		scrollToBottom(fragment, products);
		later(500);
		// Twelve again: the end reached in category 1 did not stop paging in category 0.
		Support.waitFor(() -> rows(products) == 12);
	}

	@Test
	public void sevenKindsShowSevenTabsAndTheSeventhOpensItsPage() {
		// Five kinds added, 类3 to 类7, for seven tabs.
		kinds(7);
		FriendActivity activity = Robolectric.buildActivity(FriendActivity.class).setup().get();
		RadioButton tab7 = Support.find(activity, R.id.friend_radio7);
		Support.waitFor(() -> "类7".equals(tab7.getText().toString()));
		assertEquals(View.VISIBLE, tab7.getVisibility());
		tab7.performClick();
		// The seventh tab maps to pager item 6; the chosen tab's text and its line7 underline turn
		// red.
		assertEquals(6, ((ViewPager) Support.find(activity, R.id.friend_viewpager)).getCurrentItem());
		assertEquals(Color.RED, tab7.getCurrentTextColor());
		assertEquals(Color.RED, ((ColorDrawable) Support.find(activity, R.id.line7).getBackground()).getColor());
	}

	/** The account gone from the server: a tab opened now and the details close their spinners and say why. */
	@Test
	public void aRefusedLoadClosesTheSpinnerAndShowsTheServersWord() {
		// catalogue() waits only for the first two pages, so the third kind's page is first loaded
		// by the click below, after the user is gone.
		kinds(3);
		FriendActivity activity = catalogue();
		// With user 1 removed, the later loads are answered with 请先登录, which each screen shows as
		// an alert.
		server.data.users.remove(server.data.user(1));
		Support.find(activity, R.id.friend_radio3).performClick();
		Support.waitFor(() -> said("请先登录") == 1);
		// said() counts every alert shown, so the details screen adds the second.
		details(1);
		Support.waitFor(() -> said("请先登录") == 2);
	}

	@Test
	public void anUnreachableServerClosesTheSpinnersAndSaysSo() {
		kinds(3);
		FriendActivity activity = catalogue();
		server.stop();
		Support.find(activity, R.id.friend_radio3).performClick();
		Support.waitFor(() -> said("连接服务器失败") == 1);
		// A fresh catalogue with the server down: its own failed load adds the second alert.
		Robolectric.buildActivity(FriendActivity.class).setup();
		Support.waitFor(() -> said("连接服务器失败") == 2);
		details(1);
		Support.waitFor(() -> said("连接服务器失败") == 3);
	}

	@Test
	public void detailsShowTheProductAndForwardItsImagesAndText() {
		PackageInfo wechat = new PackageInfo();
		wechat.packageName = "com.tencent.mm";
		// The share target package is installed in the shadow package manager so it is present on
		// the device when the share entries are used.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
		FriendDetailsActivity activity = details(1);
		TextView name = Support.find(activity, R.id.friendDetails_name);
		// Waiting on the name shows the details have loaded before the fields are checked.
		Support.waitFor(() -> "张三".equals(name.getText().toString()));
		assertEquals("清爽保湿的爽肤水", ((TextView) Support.find(activity, R.id.friendDetails_abstance)).getText().toString());
		GridView grid = Support.find(activity, R.id.friendDetails_grideview);
		// Three images in the grid, the same three URLs the pager receives.
		assertEquals(3, grid.getAdapter().getCount());
		String[] images = {"http://api.example/files/p1a.png", "http://api.example/files/p1b.png",
				"http://api.example/files/p1c.png"};

		// Tapping image 2 passes all three URLs and index 2, so the pager opens on the third
		// image.
		grid.performItemClick(null, 2, 2);
		Intent pager = Support.waitStarted(activity);
		assertEquals(ImagePagerActivity.class.getName(), pager.getComponent().getClassName());
		assertArrayEquals(images, pager.getStringArrayExtra("image_urls"));
		assertEquals(2, pager.getIntExtra("image_index", 0));

		Support.find(activity, R.id.friendDetails_relay).performClick();
		// The share popup is the latest popup window; its first entry starts the image-share
		// screen with three streams and puts the product text on the clipboard.
		popup().findViewById(R.id.wx_friendlayout).performClick();
		Intent friend = Support.waitStarted(activity);
		assertEquals("com.tencent.mm.ui.tools.ShareImgUI", friend.getComponent().getClassName());
		assertEquals(3, friend.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("清爽保湿的爽肤水", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

		// The popup is opened again for the second entry, whose intent carries the text in
		// Kdescription besides the three images.
		Support.find(activity, R.id.friendDetails_relay).performClick();
		popup().findViewById(R.id.wx_friendslayout).performClick();
		Intent timeline = Support.waitStarted(activity);
		assertEquals("com.tencent.mm.ui.tools.ShareToTimeLineUI", timeline.getComponent().getClassName());
		assertEquals("清爽保湿的爽肤水", timeline.getStringExtra("Kdescription"));
		assertEquals(3, timeline.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
	}

	private static FriendDetailsActivity details(int sid) {
		// An explicit intent with sid as an int extra, the form the catalogue sends, as the first
		// test checks.
		Intent start = new Intent(RuntimeEnvironment.getApplication(), FriendDetailsActivity.class).putExtra("sid", sid);
		return Robolectric.buildActivity(FriendDetailsActivity.class, start).setup().get();
	}

	/** Kinds (tabs) on the server up to the given count, the added ones named 类3, 类4... */
	private void kinds(int count) {
		// Numbering starts after the kinds the server already has, so they are kept: with two
		// present, kinds(7) adds five, kinds(3) one, and a count at or below the size adds none.
		for (int i = server.data.ftype.size() + 1; i <= count; i++) {
			State.Ftype kind = new State.Ftype();
			kind.tname = "类" + i;
			server.data.ftype.add(kind);
		}
	}

	/** The catalogue opened, its first two tabs loaded: categories and products. */
	private static FriendActivity catalogue() {
		FriendActivity activity = (FriendActivity) firstTab().getActivity();
		// said() gives -1 while any spinner shows, so this also waits for every spinner to close,
		// and both first pages must have product rows.
		Support.waitFor(() -> said("") == 0 && loaded(tab(activity, 0)) && loaded(tab(activity, 1)));
		return activity;
	}

	private static boolean loaded(FriendFragment page) {
		// False while the fragment, its view or its rows are not there yet, so it can be polled
		// from the start.
		return page != null && page.getView() != null && rows(page.getView().findViewById(R.id.friend1_list)) > 0;
	}

	/** Dialogs shown with the message; -1 while a loading spinner is up. */
	private static int said(String message) {
		int said = 0;
		// Every dialog shown so far is scanned, dismissed or not, so alerts accumulate across a
		// test; only progress dialogs are checked for still showing.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof ProgressDialog) {
				if (dialog.isShowing()) {
					return -1;
				}
			} else if (dialog instanceof AlertDialog
					&& message.equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()))) {
				said++;
			}
		}
		return said;
	}

	/** The catalogue page of a tab (its "id" argument). */
	private static FriendFragment tab(FriendActivity activity, int id) {
		for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
			// Matched by the "id" argument, so the right page is found whatever order the manager
			// lists fragments in.
			if (f instanceof FriendFragment && f.getArguments().getInt("id") == id) {
				return (FriendFragment) f;
			}
		}
		return null;
	}

	/** The product catalogue opened, its first tab's page once it has its views. */
	private static FriendFragment firstTab() {
		FriendActivity activity = Robolectric.buildActivity(FriendActivity.class).setup().get();
		Support.waitFor(() -> tab(activity, 0) != null && tab(activity, 0).getView() != null);
		return tab(activity, 0);
	}

	/** Product rows shown (the footer aside). */
	private static int rows(ListView list) {
		// getCount includes footer views; 0 while no adapter has been set.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getFooterViewsCount();
	}

	private static String name(ListView list, int row) {
		// The row is built from the adapter with no recycled view, so rows off screen, such as 19
		// and 21, can be read too.
		View view = list.getAdapter().getView(row, null, list);
		return ((TextView) view.findViewById(R.id.friend3_tv)).getText().toString();
	}

	/** The list scrolled to its end and come to rest there. */
	private static void scrollToBottom(FriendFragment fragment, ListView list) {
		// Selecting the last index and idling runs layout; the idle state is then reported by
		// hand, since no real fling happens.
		list.setSelection(list.getCount() - 1);
		shadowOf(getMainLooper()).idle();
		fragment.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** A pull let go past the threshold: the layout calls its refresh listener (its spinner doesn't animate here). */
	private static void pullToRefresh(SwipeRefreshLayout layout) throws Exception {
		// Reads the private mListener field of the support SwipeRefreshLayout, the listener the
		// fragment registered, and calls onRefresh on it; this depends on that library's field
		// name.
		Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
	}

	private static void later(long ms) {
		// Moves the paused main looper's clock forward by ms and runs everything that falls due.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private static View popup() {
		// The latest popup window the application shadow has seen, the share popup opened just
		// before.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}
}
