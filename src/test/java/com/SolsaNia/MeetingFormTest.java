/*
 * Fills the meeting form and the summary screen it leads to, using Robolectric and the test server
 * from WithServer. Each test builds StartMettingActivity with an intent action ("null", "amend" or
 * "back") and, except for "null", a "tid" extra. The summary helper goes to SummaryActivity, fills
 * target and plan, and builds the form again from the intent that screen starts. The server's
 * meeting records are then checked for what was saved or sent, and the meeting count for what was
 * not. setUp logs user 1 into team 10 before every test.
 */
package com.SolsaNia;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Locale;

import appserver.State;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MeetingFormTest extends WithServer {

	@Before
	public void setUp() {
		Support.loggedIn(1, 10, "一队");
	}

	@Test
	public void newMeetingWithTypeTimeTargetAndPlanIsSavedAndShowsItsInvitation() throws Exception {
		// The action "null" gives an empty form for a new meeting.
		StartMettingActivity form = open(new Intent().setAction("null"));
		// the type popup: its list shows the types from getMeetTempList, then it is closed and opened again
		Support.find(form, R.id.startmetting_xiala).performClick();
		// After 100 ms of looper time the popup list must fill with three types from the server.
		// Two more taps close the popup and open it again, and the list must still work.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
		Support.waitFor(() -> popupList().getChildCount() == 3);
		Support.find(form, R.id.startmetting_xiala).performClick();
		Support.find(form, R.id.startmetting_xiala).performClick();
		ListView types = popupList();
		// Position 1 is the type shown as 周会, which the server must later save as tempid 2.
		types.performItemClick(null, 1, 1);
		assertEquals("周会", ((TextView) Support.find(form, R.id.startmetting_mettingsyle)).getText().toString());
		((EditText) Support.find(form, R.id.startmetting_themeedit)).setText("八月例会");

		// the picker opens at the time shown, now, and takes it as it is
		TextView time = Support.find(form, R.id.startmetting_showtime);
		String now = time.getText().toString();
		// The picker is opened once and confirmed unchanged. It is then opened again, so the same
		// dialog's wheels are turned to 2019-01-01 09:30.
		Support.find(form, R.id.startmetting_installtimebtn).performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		picker.findViewById(R.id.tv_select).performClick();
		assertEquals(now, time.getText().toString());
		Support.find(form, R.id.startmetting_installtimebtn).performClick();
		turn(picker.findViewById(R.id.year_pv), 2019);
		turn(picker.findViewById(R.id.month_pv), 1);
		turn(picker.findViewById(R.id.day_pv), 1);
		turn(picker.findViewById(R.id.hour_pv), 9);
		turn(picker.findViewById(R.id.minute_pv), 30);
		picker.findViewById(R.id.tv_select).performClick();
		assertEquals("2019-01-01 09:30", ((TextView) Support.find(form, R.id.startmetting_showtime)).getText().toString());

		// The time set before the summary round trip must still be on the form that comes back.
		Support.find(form, R.id.startmetting_addimg).performClick();
		form = summary(Support.started(form), "完成八月目标", "九月计划");
		assertEquals("2019-01-01 09:30", ((TextView) Support.find(form, R.id.startmetting_showtime)).getText().toString());
		Support.find(form, R.id.startmetting_putin).performClick();

		// Saving starts WorksecActivity with the invitation image of new meeting 1102 and
		// "metting" set to 1. The saved record holds the title, type, target, plan, team, user and
		// time.
		Intent invitation = Support.waitStarted(form);
		assertEquals(WorksecActivity.class.getName(), invitation.getComponent().getClassName());
		assertEquals("http://api.example/files/invite1102.png", invitation.getStringExtra("url"));
		assertEquals(1, invitation.getIntExtra("metting", 0));
		State.Meeting made = server.data.meeting(1102);
		assertEquals("八月例会", made.title);
		assertEquals(2, made.tempid);
		assertEquals("完成八月目标", made.mb);
		assertEquals("九月计划", made.jh);
		assertEquals(10, made.tid);
		assertEquals(1, made.uid);
		// The start time must equal 2019-01-01 09:30 read in the default time zone and locale.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).parse("2019-01-01 09:30").getTime(),
				made.stime);
	}

	@Test
	public void amendSendsTheSummaryWithTheNewTargetAndPlan() {
		// The count taken before the amend is compared after it, proving that amending adds no
		// meeting.
		int meetings = server.data.meetings.size();
		StartMettingActivity form = open(new Intent().setAction("amend").putExtra("tid", "1007"));
		Support.waitFor(() -> "周例会".equals(((TextView) Support.find(form, R.id.startmetting_themeedit)).getText()
				.toString()));
		// Meeting 1007 loads with its title and type. Its save button is hidden, and the
		// send-summary button appears after the summary round trip.
		assertEquals("周会", ((TextView) Support.find(form, R.id.startmetting_mettingsyle)).getText().toString());
		assertEquals(View.GONE, Support.find(form, R.id.startmetting_putin).getVisibility());

		Support.find(form, R.id.startmetting_addimg).performClick();
		StartMettingActivity back = summary(Support.started(form), "七月目标已完成", "八月继续");
		assertEquals(View.VISIBLE, Support.find(back, R.id.startmetting_putinjiyao).getVisibility());
		Support.find(back, R.id.startmetting_putinjiyao).performClick();

		assertEquals(MeetingActivity.class.getName(), Support.waitStarted(back).getComponent().getClassName());
		assertEquals("发送纪要成功", ShadowToast.getTextOfLatestToast());
		State.Meeting sent = server.data.meeting(1007);
		// Sending marks meeting 1007 as sent with the new target and plan, shows the success toast
		// and opens MeetingActivity.
		assertTrue(sent.sent);
		assertEquals("七月目标已完成", sent.mb);
		assertEquals("八月继续", sent.jh);
		assertEquals(meetings, server.data.meetings.size());
	}

	@Test
	public void aMeetingReloadedOnTheFormIsSavedAgainWithItsTypeAfterTheSummaryScreen() {
		// With the action "back", meeting 1007 is reloaded. After the summary round trip it is
		// saved as new meeting 1102 and keeps type 2.
		StartMettingActivity form = open(new Intent().setAction("back").putExtra("tid", "1007"));
		Support.waitFor(() -> "周会".equals(((TextView) Support.find(form, R.id.startmetting_mettingsyle)).getText()
				.toString()));
		Support.find(form, R.id.startmetting_addimg).performClick();
		StartMettingActivity back = summary(Support.started(form), "目标", "计划");
		Support.find(back, R.id.startmetting_putin).performClick();
		assertEquals(WorksecActivity.class.getName(), Support.waitStarted(back).getComponent().getClassName());
		assertEquals(2, server.data.meeting(1102).tempid);
	}

	@Test
	public void missingFieldsShowAToastAndSendNothing() {
		int meetings = server.data.meetings.size();
		StartMettingActivity form = open(new Intent().setAction("null"));
		((EditText) Support.find(form, R.id.startmetting_themeedit)).setText("八月例会");
		// A theme without type and time is refused with a toast, and no screen starts.
		Support.find(form, R.id.startmetting_putin).performClick();
		assertEquals("请检查，您输入不完整", ShadowToast.getTextOfLatestToast());
		assertNull(Support.started(form));

		Support.find(form, R.id.startmetting_addimg).performClick();
		SummaryActivity summary = Robolectric.buildActivity(SummaryActivity.class, Support.started(form)).setup().get();
		((EditText) Support.find(summary, R.id.summary_targetedit)).setText("目标");
		Support.find(summary, R.id.summary_btn).performClick();
		assertEquals("请填写目标或计划", ShadowToast.getTextOfLatestToast());
		assertNull(Support.started(summary));

		// Lets any pending work finish so the count check would catch a late save.
		Support.settle();
		assertEquals(meetings, server.data.meetings.size());
	}

	private static StartMettingActivity open(Intent intent) {
		// The class is set on the given intent, so callers pass only the action and extras.
		intent.setClass(RuntimeEnvironment.getApplication(), StartMettingActivity.class);
		return Robolectric.buildActivity(StartMettingActivity.class, intent).setup().get();
	}

	/** Fills target and plan on the summary screen it opened; returns the form it goes back to. */
	private static StartMettingActivity summary(Intent opened, String target, String plan) {
		// The opened intent must lead to SummaryActivity. The summary button's started intent is
		// then used to build the form again.
		assertEquals(SummaryActivity.class.getName(), opened.getComponent().getClassName());
		SummaryActivity summary = Robolectric.buildActivity(SummaryActivity.class, opened).setup().get();
		((EditText) Support.find(summary, R.id.summary_targetedit)).setText(target);
		((EditText) Support.find(summary, R.id.summary_edit2)).setText(plan);
		Support.find(summary, R.id.summary_btn).performClick();
		return open(Support.started(summary));
	}

	private static ListView popupList() {
		// The type list inside the most recent popup.
		View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		return content.findViewById(R.id.listview_list);
	}

	/** Turns a wheel of the date picker to a value, as a finger would. */
	private static void turn(View view, int value) {
		NumberPicker wheel = (NumberPicker) view;
		int old = wheel.getValue();
		// setValue does not call the change listener, so it is called by hand with the old and new
		// values, as a turn of the wheel would.
		wheel.setValue(value);
		shadowOf(wheel).getOnValueChangeListener().onValueChange(wheel, old, value);
	}
}
