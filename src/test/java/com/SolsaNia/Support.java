package com.SolsaNia;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.SolsaNia.appcontext.SPUtil;
import com.android.volley.NetworkDispatcher;
import com.example.test_webview_demo.utils.X5WebView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Test helpers: the logged-in state, waiting for answers, web page taps. */
final class Support {

	private Support() {
	}

	/** The state a logged-in user leaves behind: uid, team and team name. */
	static void loggedIn(int uid, int tid, String tname) {
		SPUtil.instance.setUid(RuntimeEnvironment.getApplication(), uid);
		SPUtil.instance.setTid(RuntimeEnvironment.getApplication(), tid);
		SPUtil.instance.setTname(RuntimeEnvironment.getApplication(), tname);
	}

	/** Runs the main looper until the condition holds (answers of the server come in on other threads). */
	static void waitFor(BooleanSupplier condition) {
		// The deadline is ten seconds. The condition is checked after each looper pass and before
		// the deadline test, so a condition that comes true on the last pass still counts.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			// Twenty milliseconds between passes lets the network threads post their answers to
			// the main looper.
			sleep();
		}
	}

	/** Runs the main looper for a while, for answers that are expected to change nothing. */
	static void settle() {
		// 25 passes of about 20 ms each give stray answers about half a second to arrive.
		for (int i = 0; i < 25; i++) {
			shadowOf(getMainLooper()).idle();
			sleep();
		}
	}

	private static void sleep() {
		try {
			Thread.sleep(20);
		} catch (InterruptedException e) {
			// An interrupt fails the test instead of being swallowed.
			throw new AssertionError(e);
		}
	}

	/** Volley's network threads now running. */
	static Set<Thread> volleyThreads() {
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).collect(Collectors.toSet());
	}

	/** A left swipe across a swipe-menu row of the list: its menu (the row's child 1) shows. */
	static ViewGroup swipeOpen(ListView list, ViewGroup row) {
		// Touch at the row's vertical middle, in list coordinates, and move x from 300 to 200: a
		// 100-pixel left swipe.
		float y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 200, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 200, y, 0));
		// Runs what the swipe queued on the main looper before the menu's visibility is checked.
		shadowOf(getMainLooper()).idle();
		ViewGroup menu = (ViewGroup) row.getChildAt(1);
		assertEquals(View.VISIBLE, menu.getVisibility());
		return menu;
	}

	/** The next activity that the given one started (null: none). */
	static Intent started(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Waits for the next activity that the given one starts. */
	static Intent waitStarted(Activity activity) {
		final Intent[] found = new Intent[1];
		// Robolectric removes an intent from its queue when getNextStartedActivity returns it, so
		// the one found is kept in the array. A lambda cannot assign a local variable.
		waitFor(() -> (found[0] = started(activity)) != null);
		return found[0];
	}

	/** The system web view under an X5 web view. */
	static ShadowWebView web(X5WebView view) {
		// The cast holds only while the X5 view is backed by the system WebView.
		return shadowOf((android.webkit.WebView) view.getView());
	}

	/** A tap on a link in the page: the page's web view client decides where it goes. */
	static boolean tapLink(X5WebView view, String url) {
		android.webkit.WebView inner = (android.webkit.WebView) view.getView();
		return shadowOf(inner).getWebViewClient().shouldOverrideUrlLoading(inner, url);
	}

	static <T extends View> T find(Activity activity, int id) {
		return activity.findViewById(id);
	}
}
