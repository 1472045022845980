// Stand-in for the listener of AndroidPdfViewer's PDFView (see PDFView): the document could not be opened.
package com.github.barteksc.pdfviewer.listener;

public interface OnErrorListener {
    void onError(Throwable t);
}
