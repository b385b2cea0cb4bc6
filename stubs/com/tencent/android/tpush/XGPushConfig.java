// Stand-in for XG push's (Tencent push SDK) configuration: only the members this app calls.
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushConfig {

	private static boolean debug;

	public static void enableDebug(Context context, boolean enable) {
		debug = enable;
	}

	static boolean isDebug() {
		return debug;
	}
}
