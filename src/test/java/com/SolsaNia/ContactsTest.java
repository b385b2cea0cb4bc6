/*
 * Robolectric tests drive NameListActivity, a paged contact list, against the test server's
 * contacts for team 10. They cover dialing, the situation, add and edit pages, phone-book import
 * through AddressListActivity, loading more on scroll, sort toggles, search, delete and the
 * lifetime of the request queue's threads. open() waits for the first page of ten, and rows()
 * reads the Friends items from the list, skipping the footer. Expected orders are rebuilt from
 * server.data.contacts(10) with matching comparators, cut to ten, and compared to the names shown.
 */
package com.SolsaNia;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.SolsaNia.appcontext.SPUtil;
import com.SolsaNia.swipemenuListView.SwipeMenuListView;
import com.SolsaNia.utils.Friends;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.Collator;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.stream.Collectors;

import appserver.State;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ContactsTest extends WithServer {

	@Before
	public void setUp() {
		// Each test acts as user 1 in team 10, which is why URLs below carry tid=10&uid=1.
		Support.loggedIn(1, 10, "一队");
	}

	@Test
	public void listCallSituationEditAddAndPhoneBookImport() {
		NameListActivity activity = open();
		SwipeMenuListView list = Support.find(activity, R.id.name_list);
		// The total counts all 12 server contacts although the first page shows 10.
		assertEquals("共有12位联系人", text(activity, R.id.name_toast));
		assertEquals("周舟", rows(list).get(0).getName());

		// The phone button starts ACTION_DIAL with the row's number as a tel URI.
		row(list, 0).findViewById(R.id.namelist_phone).performClick();
		Intent dial = Support.started(activity);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13900000012", dial.getDataString());
		row(list, 0).findViewById(R.id.namelist_goutong).performClick();
		// The situation page for the first row's contact, id 12, opened with status 0.
		assertEquals("http://v.sample.example/information/Situation?id=12&status=0&tid=10&uid=1",
				Support.started(activity).getStringExtra("url"));
		Support.find(activity, R.id.name_add).performClick();
		assertEquals("http://v.sample.example/information/index?tid=10&uid=1", Support.started(activity).getStringExtra("url"));
		// Swipe-menu item 0 on row 1 edits contact 11 and finishes the list.
		swipeMenu(list, 1, 0);
		Intent edit = Support.started(activity);
		assertEquals(WorksecActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals("http://v.sample.example/information/index?tid=10&uid=1&id=11", edit.getStringExtra("url"));
		assertTrue(activity.isFinishing());

		// the phone book: allowed once the work page saved the contacts permission
		SPUtil.instance.setCall(activity, 1);
		Support.find(activity, R.id.name_friends).performClick();
		assertEquals(AddressListActivity.class.getName(), Support.started(activity).getComponent().getClassName());
		RoboCursor phoneBook = new RoboCursor();
		phoneBook.setColumnNames(Arrays.asList(Phone.DISPLAY_NAME, Phone.NUMBER));
		// The second number holds a dash and a space, to test how it is stored.
		phoneBook.setResults(new Object[][] {{"安娜", "13900000001"}, {"吴新", "139-0000 0099"}});
		shadowOf(activity.getContentResolver()).setCursor(Phone.CONTENT_URI, phoneBook);
		AddressListActivity book = Robolectric.buildActivity(AddressListActivity.class).setup().get();
		ListView contacts = Support.find(book, R.id.lv_contacts);
		assertEquals(2, contacts.getCount());
		Support.find(book, R.id.addresslist_done).performClick();
		// Done with nothing selected shows this toast and imports nothing.
		assertEquals("请选择联系人", ShadowToast.getTextOfLatestToast());
		// Selects the second phone-book entry.
		contacts.performItemClick(contacts.getChildAt(1), 1, 1);
		assertEquals("已选择1人", text(book, R.id.addresslist_checknum));
		Support.find(book, R.id.addresslist_done).performClick();
		Intent back = Support.waitStarted(book);
		assertEquals(NameListActivity.class.getName(), back.getComponent().getClassName());
		assertEquals("导入成功1条", ShadowToast.getTextOfLatestToast());
		// The import appends a 13th contact; its number is stored as digits only, 139-0000 0099
		// becoming 13900000099.
		State.Contact added = server.data.contacts(10).get(12);
		assertEquals("吴新", added.name);
		assertEquals("13900000099", added.phone);
	}

	@Test
	public void scrollingToTheEndLoadsTheNextPageUntilTheLast() {
		NameListActivity activity = open();
		SwipeMenuListView list = Support.find(activity, R.id.name_list);
		View footer = activity.loadmoreView;
		scrollToEnd(list);
		// More pages load after a 1500 ms delay from the end-of-list scroll; the second page
		// brings the total to 12.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1500));
		Support.waitFor(() -> rows(list).size() == 12);
		assertEquals("安娜", rows(list).get(11).getName());

		scrollToEnd(list);
		// A further scroll shows the footer's no-more-data text, then after the delay it hides and
		// no rows are added.
		assertEquals(View.VISIBLE, footer.getVisibility());
		assertEquals("没有更多数据了...", ((TextView) footer.findViewById(R.id.match_tv)).getText().toString());
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1500));
		Support.settle();
		assertEquals(View.GONE, footer.getVisibility());
		assertEquals(12, rows(list).size());

		// a sort after paging starts again from the first page
		Support.find(activity, R.id.name_paixu1).performClick();
		List<String> expected = server.data.contacts(10).stream().sorted(Comparator.comparingInt(c -> c.sumscore))
				.limit(10).map(c -> c.name).collect(Collectors.toList());
		Support.waitFor(() -> expected.equals(names(list)));
	}

	@Test
	public void leavingWithinTheLoadDelayLoadsNoFurtherPage() {
		NameListActivity activity = open();
		SwipeMenuListView list = Support.find(activity, R.id.name_list);
		scrollToEnd(list);
		// Leaving within the delay means the pending page never arrives; the list keeps 10 rows.
		Support.find(activity, R.id.name_back).performClick();
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1500));
		Support.settle();
		assertEquals(10, rows(list).size());
	}

	@Test
	public void oneRequestQueueServesTheScreenAndStopsWithIt() {
		// Threads are compared before and after, so threads from other tests are not counted.
		Set<Thread> before = Support.volleyThreads();
		ActivityController<NameListActivity> screen = Robolectric.buildActivity(NameListActivity.class).setup();
		// Two more requests must reuse the screen's queue: a new queue per request would add
		// threads.
		Support.find(screen.get(), R.id.name_paixu1).performClick();
		Support.find(screen.get(), R.id.name_paixu2).performClick();
		Support.settle();
		Set<Thread> mine = Support.volleyThreads();
		mine.removeAll(before);
		assertEquals(4, mine.size()); // Volley's one pool of network threads
		screen.destroy();
		// Destroying the screen stops its queue, and all its threads end.
		Support.waitFor(() -> mine.stream().noneMatch(Thread::isAlive));
	}

	@Test
	public void eachSortTogglesBetweenAscendingAndDescending() {
		NameListActivity activity = open();
		SwipeMenuListView list = Support.find(activity, R.id.name_list);
		// Name order uses the Chinese collator, as the server is expected to sort names.
		Collator chinese = Collator.getInstance(Locale.CHINA);
		// score, name, time and changenum (沟通)
		List<Comparator<State.Contact>> orders = Arrays.asList(Comparator.comparingInt(c -> c.sumscore),
				(a, b) -> chinese.compare(a.name, b.name), Comparator.comparing(c -> c.ctime), Comparator.comparingInt(c -> c.changenum));
		int[] sorts = {R.id.name_paixu1, R.id.name_paixu2, R.id.name_paixu3, R.id.name_paixu4};
		for (int s = 0; s < sorts.length; s++) {
			// Each button is pressed twice: first ascending, then the reversed order.
			for (Comparator<State.Contact> order : Arrays.asList(orders.get(s), orders.get(s).reversed())) {
				Support.find(activity, sorts[s]).performClick();
				// The order is applied to the whole server list before taking 10, matching a
				// reload of the first page.
				List<String> expected = server.data.contacts(10).stream().sorted(order).limit(10).map(c -> c.name)
						.collect(Collectors.toList());
				Support.waitFor(() -> expected.equals(names(list)));
			}
		}
	}

	@Test
	public void searchByNameOrPhoneAndAnEmptySearchShowsAll() {
		NameListActivity activity = open();
		SwipeMenuListView list = Support.find(activity, R.id.name_list);
		Support.find(activity, R.id.name_sousuo).performClick();
		EditText edit = Support.find(activity, R.id.name_edit);
		assertEquals(View.VISIBLE, edit.getVisibility());

		// A name search gives one match, and that row's phone is checked.
		search(edit, "李雷");
		Support.waitFor(() -> rows(list).size() == 1);
		assertEquals("13900000009", rows(list).get(0).getPhone());
		// A phone-number prefix matches several contacts; here three.
		search(edit, "1390000001");
		Support.waitFor(() -> rows(list).size() == 3);
		search(edit, "无此人");
		Support.waitFor(() -> rows(list).isEmpty());
		// An empty search restores the first page of 10 and the full total.
		search(edit, "");
		Support.waitFor(() -> rows(list).size() == 10);
		assertEquals("共有12位联系人", text(activity, R.id.name_toast));
	}

	@Test
	public void deleteAsksThenRemovesTheContactAndReloadsTheFirstPage() {
		NameListActivity activity = open();
		SwipeMenuListView list = Support.find(activity, R.id.name_list);
		// Swipe-menu item 1 on row 2 deletes; cancelling leaves all 12 contacts on the server.
		swipeMenu(list, 2, 1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Support.settle();
		assertEquals(12, server.data.contacts(10).size());

		swipeMenu(list, 2, 1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Confirming removes contact 10, updates the total to 11 and reloads the first page.
		Support.waitFor(() -> "共有11位联系人".equals(text(activity, R.id.name_toast)));
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		Support.waitFor(() -> rows(list).size() == 10);
		assertTrue(server.data.contacts(10).stream().noneMatch(c -> c.id == 10));
		assertFalse(names(list).contains("马明"));
	}

	private static NameListActivity open() {
		// Waits for the first page, 10 rows, before any test acts.
		NameListActivity activity = Robolectric.buildActivity(NameListActivity.class).setup().get();
		SwipeMenuListView list = Support.find(activity, R.id.name_list);
		Support.waitFor(() -> rows(list).size() == 10);
		return activity;
	}

	/** The contacts the list shows, in order (the footer left out). */
	private static List<Friends> rows(ListView list) {
		List<Friends> rows = new ArrayList<>();
		for (int i = 0; i < list.getCount(); i++) {
			// The footer and any other non-contact items are skipped, so indexes are contact
			// order.
			if (list.getItemAtPosition(i) instanceof Friends) {
				rows.add((Friends) list.getItemAtPosition(i));
			}
		}
		return rows;
	}

	private static List<String> names(ListView list) {
		return rows(list).stream().map(Friends::getName).collect(Collectors.toList());
	}

	private static String text(Activity activity, int id) {
		return ((TextView) Support.find(activity, id)).getText().toString();
	}

	/** The swipe row at the given position, scrolled into view. */
	private static ViewGroup shown(ListView list, int position) {
		// setSelection brings the row on screen; 100 ms of idle lets layout place it.
		list.setSelection(position);
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
		return (ViewGroup) list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** The adapter's own row at the given position (child 0 of the swipe row). */
	private static View row(ListView list, int position) {
		return shown(list, position).getChildAt(0);
	}

	/** A left swipe on the row at the given position, then a tap on menu item index. */
	private static void swipeMenu(ListView list, int position, int index) {
		// swipeOpen returns the opened menu; index picks its item before the tap.
		Support.swipeOpen(list, shown(list, position)).getChildAt(index).performClick();
		shadowOf(getMainLooper()).idle();
	}

	/** The list scrolled to its end and come to rest there. */
	private static void scrollToEnd(ListView list) {
		// setSelection delivers no scroll-state change, so the listener is handed
		// SCROLL_STATE_IDLE directly, as at the end of a scroll.
		list.setSelection(list.getCount() - 1);
		shadowOf(getMainLooper()).idle();
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	private static void search(EditText edit, String text) {
		// The text alone does not search; the IME done action submits it.
		edit.setText(text);
		edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
	}
}
