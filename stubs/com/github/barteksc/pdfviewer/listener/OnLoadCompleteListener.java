// Stand-in for the listener of AndroidPdfViewer's PDFView (see PDFView): the document has loaded.
package com.github.barteksc.pdfviewer.listener;

public interface OnLoadCompleteListener {
    void loadComplete(int nbPages);
}
