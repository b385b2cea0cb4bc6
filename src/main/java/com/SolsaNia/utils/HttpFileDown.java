/*
 * Creates files and directories under a base path on external storage, chiefly to copy an input
 * stream into a new file. Only the one-argument constructor sets the base path, to the external
 * storage root, and its argument is not used.
 */
package com.SolsaNia.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class HttpFileDown {
	private String SDPATH;

	public HttpFileDown() {
	}

	public String getSDPATH() {
		return SDPATH;
	}

	public HttpFileDown(String SDPATH) {
		// 得到当前外部存储设备的目录( /SDCARD )
		this.SDPATH = Environment.getExternalStorageDirectory() + "/";
	}

	/**
	 * 在SD卡上创建文件
	 * 
	 * @throws IOException
	 */
	public File createSDFile(String fileName) throws IOException {
		File file = new File(SDPATH + fileName);
		// The boolean result is ignored, so an existing file is returned unchanged.
		file.createNewFile();
		return file;
	}

	/**
	 * 在SD卡上创建目录
	 * 
	 * @param dirName
	 */
	public File createDir(String dirName) {
		File dir = new File(SDPATH + dirName);

		// mkdir creates only the last level; if a parent is missing, the directory is not made.
		dir.mkdir();

		return dir;
	}

	/**
	 * 判断SD卡上的文件是否存在
	 * 
	 * @param fileName
	 */
	public boolean isFileExist(String fileName) {
		File file = new File(SDPATH + fileName);
		return file.exists();
	}

	/**
	 * 将一个InputStream里面的数据写入到SD卡中
	 */
	public File write2SDFromInput(String path, String fileName,
			InputStream input) {
		File file = null;
		OutputStream output = null;
		try {
			createDir(path);
			// fileName is appended straight to path, so path should end with a separator.
			file = createSDFile(path + fileName);
			output = new FileOutputStream(file);
			// Copies in 4 KB chunks until read returns -1 at end of stream.
			byte buffer[] = new byte[4 * 1024];
			int len;
			while ((len = input.read(buffer)) != -1) {
				output.write(buffer, 0, len);
				output.flush();
			}
		} catch (IOException e) {
			// A failed download gives null and leaves no partly written file.
			e.printStackTrace();
			if (file != null) {
				file.delete();
			}
			file = null;
		} finally {
			// The output stream is closed on every path; the input stream stays open for its
			// caller to close.
			try {
				if (output != null) {
					output.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return file;
	}
}
