/*
 * Starts AppServer, launches the manifest's launcher activity under Robolectric with native
 * graphics, lets the main looper run, then prints the visible text of the view tree and draws the
 * screen at 480×800 into a PNG. main runs the same test through JUnitCore.
 */
package com.SolsaNia;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import appserver.AppServer;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start: the server stand-in behind the proxy setting, then the manifest's launcher
 * activity under Robolectric; prints what its screen shows and saves it as target/start.png.
 * Run: mvn -q test-compile exec:exec
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	public static void main(String[] args) {
		// The exit code is 0 when the test passes and 1 when it fails.
		System.exit(JUnitCore.runClasses(AppStart.class).wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		AppServer server = AppServer.start();
		// Called before the activity is built, so the launch already sees this setting.
		server.useAsProxy();
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// The activity class is loaded by the name in the launch intent's component, and setup
		// drives it through create, start and resume.
		Activity activity = (Activity) Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		// Fifty rounds of idling the main looper with a 20 ms sleep give roughly one second for
		// posted and background work to reach the screen.
		for (int i = 0; i < 50; i++) {
			shadowOf(getMainLooper()).idle();
			Thread.sleep(20);
		}
		View root = activity.getWindow().getDecorView();
		System.out.println("Screen: " + activity.getClass().getSimpleName());
		print(root);
		// Exact 480×800 specs give the decor view a fixed size before it is laid out and drawn
		// into the bitmap.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream("target/start.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Picture: target/start.png");
		server.stop();
	}

	private static void print(View view) {
		// A view that is not VISIBLE is skipped together with all its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			// Prints a view's text, or its hint in brackets when the text is empty.
			if (text.getText().length() > 0) {
				System.out.println("  " + text.getText());
			} else if (text.getHint() != null) {
				System.out.println("  [" + text.getHint() + "]");
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
