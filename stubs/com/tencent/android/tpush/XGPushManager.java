// Stand-in for XG push's (Tencent push SDK) push manager: there is no push server here, so a
// registration always answers, on the main thread, through the callback's onFail.
package com.tencent.android.tpush;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class XGPushManager {

	public static final int ERROR_NO_SERVER = -1;

	public static void registerPush(Context context, final XGIOperateCallback callback) {
		if (XGPushConfig.isDebug()) {
			Log.d("XGPush", "registerPush: no push server");
		}
		if (callback == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onFail(null, ERROR_NO_SERVER, "no push server");
			}
		});
	}
}
