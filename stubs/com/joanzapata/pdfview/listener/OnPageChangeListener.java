// Stand-in for the PDF view library's (com.joanzapata.pdfview) page change listener.
package com.joanzapata.pdfview.listener;

public interface OnPageChangeListener {

	void onPageChanged(int page, int pageCount);
}
