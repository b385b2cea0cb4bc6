package com.tencent.qcloud.util;

import android.os.Environment;

import java.io.File;
import java.io.IOException;

/** Stand-in for the IM demo's FileUtil: the chat cache folder (external storage, else the app's temp folder). */
public class FileUtil {

	public enum FileType {
		AUDIO
	}

	public static boolean isExternalStorageWritable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** A new empty file in the cache folder, or null when none can be made. */
	public static File getTempFile(FileType type) {
		try {
			return File.createTempFile(type.name().toLowerCase(), null, cacheDir());
		} catch (IOException e) {
			return null;
		}
	}

	public static String getCacheFilePath(String fileName) {
		return new File(cacheDir(), fileName).getAbsolutePath();
	}

	private static File cacheDir() {
		File root = isExternalStorageWritable() ? Environment.getExternalStorageDirectory() : new File(System.getProperty("java.io.tmpdir"));
		File dir = new File(root, "imcache");
		dir.mkdirs();
		return dir;
	}
}
