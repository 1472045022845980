// Stand-in for the listener of AndroidPdfViewer's PDFView (see PDFView): the 0-based current page changed.
package com.github.barteksc.pdfviewer.listener;

public interface OnPageChangeListener {
    void onPageChanged(int page, int pageCount);
}
