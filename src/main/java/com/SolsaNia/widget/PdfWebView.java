/*
 * Renders each page of a PDF to a PNG, embeds the pages as base64 data URIs in one HTML page and
 * loads that page into the WebView.
 */
package com.SolsaNia.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.util.Base64;
import android.webkit.WebView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

/**
 * A WebView that shows a local PDF file: each page is drawn by the system's PdfRenderer and the
 * pages are shown one below the other.
 */
public class PdfWebView extends WebView {

	public PdfWebView(Context context) {
		super(context);
	}

	public PdfWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadFilePath(String path) {
		StringBuilder html = new StringBuilder("<html><body style=\"margin:0\">");
		try {
			PdfRenderer renderer = new PdfRenderer(ParcelFileDescriptor.open(new File(path),
					ParcelFileDescriptor.MODE_READ_ONLY));
			for (int i = 0; i < renderer.getPageCount(); i++) {
				PdfRenderer.Page page = renderer.openPage(i);
				// Renders at twice the page size for sharper text; a 612×792 page becomes a
				// 1224×1584 bitmap.
				Bitmap bitmap = Bitmap.createBitmap(page.getWidth() * 2, page.getHeight() * 2,
						Bitmap.Config.ARGB_8888);
				// The new bitmap starts transparent, so it is filled white before the page is
				// drawn onto it.
				bitmap.eraseColor(Color.WHITE);
				page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
				// PdfRenderer allows one open page at a time, so each page is closed before the
				// next one is opened.
				page.close();
				ByteArrayOutputStream png = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
				bitmap.recycle();
				// width:100% scales each page to the view's width, and NO_WRAP keeps line breaks
				// out of the src attribute.
				html.append("<img style=\"width:100%\" src=\"data:image/png;base64,")
						.append(Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP)).append("\"/>");
			}
			renderer.close();
		} catch (IOException e) {
			e.printStackTrace();
			// On an IOException the path is shown as text after any pages already added.
			html.append("<p>").append(path).append("</p>");
		}
		html.append("</body></html>");
		loadDataWithBaseURL(null, html.toString(), "text/html", "utf-8", null);
	}
}
