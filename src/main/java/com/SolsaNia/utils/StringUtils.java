package com.SolsaNia.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;

import java.io.ByteArrayOutputStream;

public class StringUtils {

	/**
	 * Shows the message in a dialog with an OK button.
	 */
	public static void showDialog(String message, Context context) {
		new AlertDialog.Builder(context).setMessage(message).setPositiveButton("确定", null).show();
	}

	public static byte[] bmpToByteArray(Bitmap bmp) {
		// Never recycles, so the caller can go on using bmp.
		return bmpToByteArray(bmp, false);
	}

	/**
	 * Compresses the bitmap (JPEG) for a share's thumbData; recycles it when asked.
	 */
	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// JPEG at quality 85.
		bmp.compress(Bitmap.CompressFormat.JPEG, 85, output);
		if (needRecycle) {
			// The bitmap is recycled after compressing and cannot be drawn afterwards.
			bmp.recycle();
		}
		return output.toByteArray();
	}

	/**
	 * Adds a saved video file to the media store so galleries list it.
	 */
	public static void saveVideo(Context context, String path) {
		// Passes no MIME type and no completion callback, so the scan finishes in the background
		// unobserved.
		MediaScannerConnection.scanFile(context, new String[] { path }, null, null);
	}
}
