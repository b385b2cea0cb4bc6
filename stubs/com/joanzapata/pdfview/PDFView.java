// Stand-in for the PDF view library's (com.joanzapata.pdfview) PDFView, a renderer: a plain view
// that draws no pages; load() reads the file and reports the shown page and the file's real page
// count to the page change listener.
package com.joanzapata.pdfview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.joanzapata.pdfview.listener.OnPageChangeListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PDFView extends View {

	private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");
	private static final Pattern COUNT = Pattern.compile("/Count\\s+(\\d+)");

	public PDFView(Context context) {
		super(context);
	}

	public PDFView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Configurator fromFile(File file) {
		return new Configurator(file);
	}

	/** Counts the page objects; when they sit in compressed streams, the page tree's /Count. */
	static int countPages(File file) throws IOException {
		InputStream in = new FileInputStream(file);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
		} finally {
			in.close();
		}
		String text = new String(out.toByteArray(), "ISO-8859-1");
		int pages = 0;
		Matcher m = PAGE.matcher(text);
		while (m.find()) {
			pages++;
		}
		if (pages == 0) {
			m = COUNT.matcher(text);
			while (m.find()) {
				pages = Math.max(pages, Integer.parseInt(m.group(1)));
			}
		}
		return pages;
	}

	public class Configurator {

		private final File file;
		private int defaultPage = 1;
		private OnPageChangeListener onPageChangeListener;

		private Configurator(File file) {
			this.file = file;
		}

		public Configurator defaultPage(int defaultPage) {
			this.defaultPage = defaultPage;
			return this;
		}

		public Configurator onPageChange(OnPageChangeListener onPageChangeListener) {
			this.onPageChangeListener = onPageChangeListener;
			return this;
		}

		/**
		 * This stub calls the listener before load() returns; the library decodes on a background
		 * task and reports the page later.
		 */
		public void load() {
			int pageCount;
			try {
				pageCount = countPages(file);
			} catch (IOException e) {
				e.printStackTrace();
				return;
			}
			int page = Math.max(1, Math.min(defaultPage, pageCount));
			if (onPageChangeListener != null) {
				onPageChangeListener.onPageChanged(page, pageCount);
			}
		}
	}
}
