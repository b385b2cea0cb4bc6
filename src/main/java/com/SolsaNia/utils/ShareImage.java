/*
 * Checks that the package WX_PACKAGE is installed, downloads the given image URLs on a background
 * thread, then starts that package's share screen with the saved files and the text. setShareImage
 * starts the work; the inner task shows a progress dialog before the downloads and dismisses it
 * once they end.
 */
package com.SolsaNia.utils;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * 下载图片后连同文字交给微信的分享界面(0:好友,1:朋友圈)
 */
public class ShareImage {

	private static final String WX_PACKAGE = "com.tencent.mm";

	private Context context;
	/**
	 * Shared with DownImages, so the task that shows the dialog also dismisses it.
	 */
	private ProgressDialog dialog;

	public ShareImage(Context context) {
		this.context = context;
	}

	public void setShareImage(int to, List<String> imageUrls, String text) {
		try {
			// getPackageInfo throws NameNotFoundException when the package is absent, which ends
			// the share with a toast.
			context.getPackageManager().getPackageInfo(WX_PACKAGE, 0);
		} catch (PackageManager.NameNotFoundException e) {
			Toast.makeText(context, "您还没有安装微信", Toast.LENGTH_SHORT).show();
			return;
		}
		new DownImages(to, text).execute(imageUrls.toArray(new String[imageUrls.size()]));
	}

	/**
	 * onPreExecute and onPostExecute run on the UI thread, and doInBackground runs on a worker
	 * thread.
	 */
	class DownImages extends AsyncTask<String, Void, ArrayList<Uri>> {

		private int to;
		private String text;

		DownImages(int to, String text) {
			this.to = to;
			this.text = text;
		}

		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(context);
			dialog.setMessage("正在准备图片...");
			dialog.show();
		}

		@Override
		protected ArrayList<Uri> doInBackground(String... urls) {
			ArrayList<Uri> uris = new ArrayList<Uri>();
			// Files are named by their list index (share0.jpg, share1.jpg, and so on), so a later
			// share overwrites the files of an earlier one.
			File dir = new File(Environment.getExternalStorageDirectory(), "shareimg");
			dir.mkdirs();
			for (int i = 0; i < urls.length; i++) {
				File file = new File(dir, "share" + i + ".jpg");
				try {
					InputStream is = new URL(urls[i]).openStream();
					OutputStream os = new FileOutputStream(file);
					byte[] buf = new byte[8192];
					int len;
					while ((len = is.read(buf)) != -1) {
						os.write(buf, 0, len);
					}
					os.close();
					is.close();
					uris.add(Uri.fromFile(file));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return uris;
		}

		@Override
		protected void onPostExecute(ArrayList<Uri> uris) {
			dialog.dismiss();
			// With no image saved, nothing is shared.
			if (uris.isEmpty()) {
				Toast.makeText(context, "图片下载失败", Toast.LENGTH_SHORT).show();
				return;
			}
			Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
			// A value of 1 picks the timeline screen and also sets the Kdescription extra; any
			// other value picks the image-share screen.
			if (to == 1) {
				intent.setComponent(new ComponentName(WX_PACKAGE, "com.tencent.mm.ui.tools.ShareToTimeLineUI"));
				intent.putExtra("Kdescription", text);
			} else {
				intent.setComponent(new ComponentName(WX_PACKAGE, "com.tencent.mm.ui.tools.ShareImgUI"));
			}
			intent.setType("image/*");
			intent.putExtra(Intent.EXTRA_TEXT, text);
			intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
			// NEW_TASK lets startActivity work when the context is not an Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}
}
