/*
 * Reads the installed app's version through the PackageManager of the context passed in.
 */
package com.SolsaNia.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class PhoneInfoUtil {

	private Context context;

	public PhoneInfoUtil(Context context) {
		this.context = context;
	}

	/**
	 * The installed app's versionCode, as a string.
	 */
	public String getVersioncode() {
		try {
			return String.valueOf(context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0).versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}
}
