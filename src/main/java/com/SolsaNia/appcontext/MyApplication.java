package com.SolsaNia.appcontext;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's Application: keeps the activities that register themselves so they can all be
 * finished at once, and sets up the shared ImageLoader that LoadBitmap uses.
 */
public class MyApplication extends Application {

	/**
	 * Null until this Application's onCreate has run.
	 */
	private static Context context;
	/**
	 * Holds only the activities that called addActivity, and keeps them until stopActivity.
	 */
	private List<Activity> activities = new ArrayList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
		// Must run before any ImageLoader use, which is why it sits in the Application's onCreate.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	public static Context getContext() {
		return context;
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	/**
	 * Finishes every activity added so far.
	 */
	public void stopActivity() {
		for (Activity activity : activities) {
			activity.finish();
		}
		// Cleared so finished activities are not kept and a second call does nothing.
		activities.clear();
	}

	public boolean isNetworkConnected() {
		ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// No active network gives null, which counts as not connected.
		return info != null && info.isConnected();
	}
}
