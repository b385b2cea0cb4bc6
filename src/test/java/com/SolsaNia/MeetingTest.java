/*
 * Robolectric tests for the meeting list, the all-meetings list and the invite-code dialog,
 * against the test server with a login set before each test. Each test waits for list rows, swipes
 * rows open to read or tap their menu items, and checks the intent each tap starts, or the toast
 * and the absence of any start when the server refuses. Positions follow the server's order: on
 * the first page rows 0 to 4 are meetings 1006, 1005, 1003, 1004 and 1001. The row helpers share
 * one pattern: set the selection, idle the main looper so layout runs, then act on the laid-out
 * child.
 */
package com.SolsaNia;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.SolsaNia.utils.Metting;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MeetingTest extends WithServer {

	/**
	 * Titles of rows 0 to 4, meetings 1006, 1005, 1003, 1004 and 1001 in that order, as the
	 * intents in the first test show.
	 */
	private static final List<String> FIRST_PAGE = Arrays.asList("新人培训", "年度大会", "晨会", "早间分享", "七月总结会");

	@Before
	public void setUp() {
		Support.loggedIn(1, 10, "一队");
	}

	@Test
	public void firstPageMenusRoomAndInviteCodeOpenTheirScreens() {
		// Makes 1005, row 1, show only the 纪要 item, which opens the summary screen rather than the
		// form.
		endedByOther(1005);
		MeetingActivity activity = Robolectric.buildActivity(MeetingActivity.class).setup().get();
		ListView list = Support.find(activity, R.id.metting_list);
		Support.waitFor(() -> list.getChildCount() == 5);
		assertEquals(FIRST_PAGE, titles(list));
		assertEquals(View.VISIBLE, Support.find(activity, R.id.demo_seematch).getVisibility());

		// Row 4 is 1001, the logged-in user's own ended meeting; its 报告 item opens TalkActivity
		// for it.
		menuItem(list, 4, "报告").performClick();
		assertStarted(TalkActivity.class, "1001", Support.started(activity));
		// the host's own ended meeting: its summary button opens the form that sends the summary
		menuItem(list, 4, "纪要").performClick();
		Intent send = Support.started(activity);
		assertStarted(StartMettingActivity.class, "1001", send);
		assertEquals("amend", send.getAction());
		// Row 1 is 1005, ended by another user: its 纪要 opens SummaryedActivity for reading.
		menuItem(list, 1, "纪要").performClick();
		assertStarted(SummaryedActivity.class, "1005", Support.waitStarted(activity));
		// Row 2, meeting 1003, offers 修改, which opens the same form as the host's summary button,
		// also with the amend action.
		menuItem(list, 2, "修改").performClick();
		Intent amend = Support.started(activity);
		assertStarted(StartMettingActivity.class, "1003", amend);
		assertEquals("amend", amend.getAction());
		// Row 0, meeting 1006, forwards its invite image: WorksecActivity gets the image URL and
		// metting 1.
		menuItem(list, 0, "转发").performClick();
		Intent forward = Support.started(activity);
		assertEquals(WorksecActivity.class.getName(), forward.getComponent().getClassName());
		assertEquals("http://api.example/files/invite1006.png", forward.getStringExtra("url"));
		assertEquals(1, forward.getIntExtra("metting", 0));

		// A tap on row 3, meeting 1004, joins it: the room opens with isme 2 and the server then
		// lists user 1 among its members.
		list.performItemClick(null, 3, 3);
		Intent room = Support.waitStarted(activity);
		assertEquals(BoardRoomActivity.class.getName(), room.getComponent().getClassName());
		assertEquals("room1004", room.getStringExtra("room"));
		assertEquals("1004", room.getStringExtra("id"));
		assertEquals(2, room.getIntExtra("isme", 0));
		assertTrue(server.data.meeting(1004).members.contains(1));

		// The code 100301 leads to meeting 1003, which this user may amend, and its room opens
		// with isme 1.
		enterCode(activity, "100301");
		room = Support.waitStarted(activity);
		assertEquals("room1003", room.getStringExtra("room"));
		assertEquals(1, room.getIntExtra("isme", 0));

		Support.find(activity, R.id.metting_launch).performClick();
		assertEquals("null", Support.started(activity).getAction());
		Support.find(activity, R.id.demo_seematch).performClick();
		assertEquals(MatchMettingActivity.class.getName(), Support.started(activity).getComponent().getClassName());
	}

	@Test
	public void menusFollowTheViewTypeAndAMissingReportOrRefusedCodeOpensNothing() {
		endedByOther(1005);
		// ispro 0 on 1001 leaves its report unavailable, checked by the toast and the absence of
		// any start below.
		server.data.meeting(1001).ispro = 0;
		MeetingActivity activity = Robolectric.buildActivity(MeetingActivity.class).setup().get();
		ListView list = Support.find(activity, R.id.metting_list);
		Support.waitFor(() -> list.getChildCount() == 5);
		List<List<String>> menus = new ArrayList<>();
		for (int i = 0; i < 5; i++) {
			menus.add(menuTitles(list, i));
		}
		// Per row: 1006 and 1004 forward only, 1005 summary only, 1003 amend and forward, 1001
		// report and summary.
		assertEquals(Arrays.asList(Arrays.asList("转发"), Arrays.asList("纪要"), Arrays.asList("修改", "转发"),
				Arrays.asList("转发"), Arrays.asList("报告", "纪要")), menus);

		menuItem(list, 4, "报告").performClick();
		assertEquals("报告暂未生成，请稍候", ShadowToast.getTextOfLatestToast());
		assertNull(Support.started(activity));

		// Row 0, meeting 1006, has not started, so a tap only raises a toast.
		list.performItemClick(null, 0, 0);
		assertEquals("会议未开始，请确认会议时间", ShadowToast.getTextOfLatestToast());
		assertNull(Support.started(activity));

		// Kept to show the list was reloaded after the refused code: the adapter is replaced, yet
		// the titles are the same first page.
		ListAdapter before = list.getAdapter();
		enterCode(activity, "999999");
		Support.waitFor(() -> "邀请码无效".equals(ShadowToast.getTextOfLatestToast()));
		Support.waitFor(() -> list.getAdapter() != before && list.getChildCount() > 0);
		assertNull(Support.started(activity));
		assertEquals(FIRST_PAGE, titles(list));
	}

	@Test
	public void allMeetingsPageToTheLastAndKeepTheMenus() {
		MatchMettingActivity activity = Robolectric.buildActivity(MatchMettingActivity.class).setup().get();
		ListView list = Support.find(activity, R.id.matchmetting_list);
		// 16 is fifteen meetings plus the footer row, which the later 16 ids within 17 entries
		// confirm.
		Support.waitFor(() -> list.getCount() == 16);
		// Row 5 is meeting 1002, whose 纪要 opens its summary.
		menuItem(list, 5, "纪要").performClick();
		assertStarted(SummaryedActivity.class, "1002", Support.waitStarted(activity));

		TextView footer = Support.find(activity, R.id.match_tv);
		scrollToBottom(activity, list);
		// a tap on the loading notice is no tap on a meeting; the next page keeps the place in the list
		tap(list, (View) footer.getParent());
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
		// The second page adds one meeting, 1016, giving 17 entries.
		Support.waitFor(() -> list.getCount() == 17);
		assertTrue(list.getFirstVisiblePosition() > 0);
		List<String> ids = new ArrayList<>();
		for (int i = 0; i < 16; i++) {
			ids.add(((Metting) list.getItemAtPosition(i)).getMettingId());
		}
		// Rows 0 to 4 keep the first-page order, then 1002 and 1007 to 1016 follow; only 1016 came
		// from the second page.
		assertEquals(Arrays.asList("1006", "1005", "1003", "1004", "1001", "1002", "1007", "1008", "1009", "1010",
				"1011", "1012", "1013", "1014", "1015", "1016"), ids);

		scrollToBottom(activity, list);
		assertEquals("没有更多数据了...", footer.getText().toString());
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
		Support.settle();
		assertEquals(17, list.getCount());
		// After the delay the footer row is hidden, not removed: the count stays 17.
		assertEquals(View.GONE, ((View) footer.getParent()).getVisibility());
	}

	/** Makes the meeting ended and owned by another user: view type 1 (summary only). */
	private void endedByOther(int id) {
		// An ended meeting whose owner uid is 2, not the logged-in user 1.
		server.data.meeting(id).ended = true;
		server.data.meeting(id).uid = 2;
	}

	private static void scrollToBottom(MatchMettingActivity activity, ListView list) {
		// Same end-of-list move as in the other tests: select the last index, run layout, then
		// report the idle state by hand.
		list.setSelection(list.getCount() - 1);
		shadowOf(getMainLooper()).idle();
		activity.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	private static void tap(ListView list, View row) {
		// Idling first makes the row's top and height come from a finished layout; the events go
		// through dispatchTouchEvent so the list's own click handling decides what was hit, unlike
		// performItemClick.
		shadowOf(getMainLooper()).idle();
		// y is the row's vertical middle in list coordinates; x 100 lies inside the row.
		float y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
		// The up event 50 ms after the down keeps it a short tap.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, y, 0));
	}

	private static void enterCode(MeetingActivity activity, String code) {
		// Opens the join dialog, types into its custom view, taken to be the EditText itself, and
		// presses the positive button.
		Support.find(activity, R.id.metting_join).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(code);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	private static void assertStarted(Class<?> screen, String tid, Intent intent) {
		// Checks both the target screen and the meeting id under "tid".
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		assertEquals(tid, intent.getStringExtra("tid"));
	}

	private static List<String> titles(ListView list) {
		List<String> titles = new ArrayList<>();
		// Only children holding listviewitem_tv are counted, so the footer and any other row
		// without a title is skipped.
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView title = list.getChildAt(i).findViewById(R.id.listviewitem_tv);
			if (title != null) {
				titles.add(title.getText().toString());
			}
		}
		return titles;
	}

	/** Swipes the row left, as a finger would, and returns the titles of the menu it shows. */
	private static List<String> menuTitles(ListView list, int position) {
		ViewGroup menu = openMenu(list, position);
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < menu.getChildCount(); i++) {
			titles.add(((TextView) menu.getChildAt(i)).getText().toString());
		}
		return titles;
	}

	private static TextView menuItem(ListView list, int position, String title) {
		// The menu is swiped open afresh for each lookup; when no item has the text, the failure
		// names the row and the title.
		ViewGroup menu = openMenu(list, position);
		for (int i = 0; i < menu.getChildCount(); i++) {
			TextView item = (TextView) menu.getChildAt(i);
			if (title.equals(item.getText().toString())) {
				return item;
			}
		}
		throw new AssertionError("no menu item " + title + " on row " + position);
	}

	private static ViewGroup openMenu(ListView list, int position) {
		// setSelection brings the row on screen; its child index is position minus the first
		// visible position, because ListView keeps children only for rows on screen.
		list.setSelection(position);
		shadowOf(getMainLooper()).idle();
		return Support.swipeOpen(list, (ViewGroup) list.getChildAt(position - list.getFirstVisiblePosition()));
	}
}
