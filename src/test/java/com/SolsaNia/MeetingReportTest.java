/*
 * Robolectric tests for the meeting summary screen, the meeting report screen and the member lists
 * the report opens, run against the test server in the inherited server field with a login set by
 * Support before each test. Each test builds a screen from an intent carrying a meeting id, waits
 * for its rows to appear, then compares the shown text with the server's data for meetings 1001
 * and 1002. The paging test also stops and restarts the server to drive a failed and then a
 * retried page load, and counts request-queue threads to check that one queue serves all pages and
 * ends with the screen.
 */
package com.SolsaNia;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.SolsaNia.utils.Person;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import appserver.AppServer;
import appserver.State;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MeetingReportTest extends WithServer {

	@Before
	public void setUp() {
		Support.loggedIn(1, 10, "一队");
	}

	@Test
	public void summaryShowsTimeTitleTargetAndPlan() {
		SummaryedActivity activity = Robolectric.buildActivity(SummaryedActivity.class,
				new Intent().putExtra("tid", "1001")).setup().get();
		ListView list = Support.find(activity, R.id.summaryed_list);
		// ListView getChildCount counts only rows laid out on screen, so one child means the
		// single plan row has been bound.
		Support.waitFor(() -> list.getChildCount() == 1);
		// The expected start time is derived from the server's own stime through time(), not
		// written as a fixed string.
		assertEquals(time(server.data.meeting(1001).stime), text(activity, R.id.summaryed_show1));
		assertEquals("七月总结会", text(activity, R.id.summaryed_show2));
		assertEquals("完成七月目标", text(list.getChildAt(0), R.id.plot_targettv));
		assertEquals("八月计划", text(list.getChildAt(0), R.id.plot_plantv));
	}

	@Test
	@Config(qualifiers = "h1000dp")
	public void reportShowsCountsAndPeopleThenOpensEachMemberList() {
		TalkActivity talk = Robolectric.buildActivity(TalkActivity.class, new Intent().putExtra("tid", "1001"))
				.setup().get();
		GridView grid = Support.find(talk, R.id.talk_gridview);
		ListView list = Support.find(talk, R.id.talk_list);
		Support.waitFor(() -> grid.getChildCount() == 1 && list.getChildCount() == 2);
		assertEquals(time(server.data.meeting(1001).stime), text(talk, R.id.talk_starttime));
		assertEquals("60分钟", text(talk, R.id.talk_timelong));
		// 3人 equals the one grid entry plus the two list rows waited for above.
		assertEquals("3人", text(talk, R.id.talk_joinmatchpeople));
		assertEquals("1人", text(talk, R.id.talk_matchpeople));
		assertEquals("2人", text(talk, R.id.talk_partpeople));
		assertEquals("张三", text(grid.getChildAt(0), R.id.talkgride_name));
		// Per flags(), 李四 shows only the first mark and 王五 only the second and third.
		assertEquals("李四 100", flags(list.getChildAt(0)));
		assertEquals("王五 011", flags(list.getChildAt(1)));

		Support.find(talk, R.id.talk_matchpeopletv).performClick();
		// member() checks the started intent before building the screen from it, so MemberActivity
		// reads exactly the extras the report sent, here ismatch 1.
		MemberActivity full = member(Support.started(talk), 1);
		GridView fullGrid = Support.find(full, R.id.member_grid);
		Support.waitFor(() -> fullGrid.getChildCount() == 1);
		// With ismatch 1 only the grid is used and the list stays GONE; with 2 it is the reverse,
		// as checked for the part list below.
		assertEquals(View.GONE, Support.find(full, R.id.member_list).getVisibility());
		assertEquals("张三", text(fullGrid.getChildAt(0), R.id.talkgride_name));

		Support.find(talk, R.id.talk_partpeopletv).performClick();
		MemberActivity part = member(Support.started(talk), 2);
		ListView partList = Support.find(part, R.id.member_list);
		// getCount includes the footer entry, so 3 is the two people plus one, as ten members give
		// 11 in the paging test.
		Support.waitFor(() -> partList.getCount() == 3);
		assertEquals(View.GONE, Support.find(part, R.id.member_grid).getVisibility());
		assertEquals("李四 100", flags(partList.getChildAt(0)));
	}

	@Test
	public void memberListPagesToTheLastPage() {
		// Request-queue threads before the screen exists; after destroy the count must fall back
		// to this baseline.
		int threads = Support.volleyThreads().size();
		// Eleven members, uids 100 to 110: a full first page of ten and a second page of one.
		addMembers();
		ActivityController<MemberActivity> controller = Robolectric.buildActivity(MemberActivity.class,
				new Intent().putExtra("ismatch", 2).putExtra("tis", "1002")).setup();
		MemberActivity activity = controller.get();
		ListView list = Support.find(activity, R.id.member_list);
		// 11 is ten member rows plus the footer entry; position 10 gets a member only once the
		// second page arrives.
		Support.waitFor(() -> list.getCount() == 11);
		int oneQueue = Support.volleyThreads().size();

		// the second page fails: the user is told, and the same page comes once the server is back
		server.stop();
		// With the server down, reaching the end makes the second-page request fail.
		scrollToBottom(activity, list);
		// Half a second of main-looper time lets delayed work from the scroll run before the
		// failure toast is awaited.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
		Support.waitFor(() -> "连接服务器失败".equals(ShadowToast.getTextOfLatestToast()));
		// The new server instance is given the same eleven members again, so the retried page has
		// a member for position 10.
		server = AppServer.start();
		server.useAsProxy();
		addMembers();

		scrollToBottom(activity, list);
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
		// 12 with 成员110 at position 10 shows the failed page was asked for again, once, rather
		// than skipped.
		Support.waitFor(() -> list.getCount() == 12);
		assertEquals("成员110", ((Person) list.getItemAtPosition(10)).getName());
		// A first visible position above 0 shows the appended page did not send the list back to
		// the top.
		assertTrue(list.getFirstVisiblePosition() > 0);

		scrollToBottom(activity, list);
		// At the last page the footer text changes during the scroll callback itself, before the
		// looper runs.
		assertEquals("没有更多数据了...", text(activity, R.id.match_tv));
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
		Support.settle();
		// Still 12 after the delay and settle: reaching the end again sends no further page.
		assertEquals(12, list.getCount());
		// one request queue for all the pages, stopped with the screen
		assertEquals(oneQueue, Support.volleyThreads().size());
		// Pausing, stopping and destroying the screen must let its queue threads end, which the
		// wait below checks against the baseline.
		controller.pause().stop().destroy();
		Support.waitFor(() -> Support.volleyThreads().size() == threads);
	}

	private void addMembers() {
		// Each member is logged in meeting 1002 with 2 in the second slot and a time 600000 ms,
		// ten minutes, after the meeting start.
		State.Meeting meeting = server.data.meeting(1002);
		for (int uid = 100; uid < 111; uid++) {
			State.User user = new State.User();
			user.uid = uid;
			user.uname = "成员" + uid;
			user.face = "http://api.example/files/u" + uid + ".png";
			server.data.users.add(user);
			meeting.log.add(new long[] {uid, 2, meeting.stime + 600000L});
		}
	}

	private static void scrollToBottom(MemberActivity activity, ListView list) {
		// The last index is selected and layout run by idling; the idle scroll state is then
		// reported by hand, since no real fling happens, and the test relies on that callback to
		// request the next page.
		list.setSelection(list.getCount() - 1);
		shadowOf(getMainLooper()).idle();
		activity.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	private static MemberActivity member(Intent intent, int ismatch) {
		// The intent must name MemberActivity and carry the expected ismatch and meeting 1001
		// under "tis"; the screen is then launched from that same intent.
		assertEquals(MemberActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(ismatch, intent.getIntExtra("ismatch", 0));
		assertEquals("1001", intent.getStringExtra("tis"));
		return Robolectric.buildActivity(MemberActivity.class, intent).setup().get();
	}

	/** A report row: the name, then whether late, left early and stepped out show (1) or not (0). */
	private static String flags(View row) {
		return text(row, R.id.part_name) + " " + shown(row, R.id.part_btn1) + shown(row, R.id.part_btn2)
				+ shown(row, R.id.part_btn3);
	}

	private static int shown(View row, int id) {
		// 1 only for VISIBLE; INVISIBLE and GONE both count as 0.
		return row.findViewById(id).getVisibility() == View.VISIBLE ? 1 : 0;
	}

	private static String time(long ms) {
		// SimpleDateFormat here uses the JVM's default time zone and locale.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(ms));
	}

	private static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}
}
