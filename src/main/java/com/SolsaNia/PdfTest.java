/*
 * Test screen that loads one fixed PDF file, located under the external storage root, into a
 * PdfWebView by calling its loadFilePath method.
 */
package com.SolsaNia;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;

import com.SolsaNia.widget.PdfWebView;

public class PdfTest extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pdftest);
		PdfWebView webview = (PdfWebView) findViewById(R.id.webview);

		String name = Environment.getExternalStorageDirectory()
				+ "/yingjiapdf/383473b4-b5e0-4bdf-861f-d61534ea7eb3.pdf";
		webview.loadFilePath(name);
	}
}
