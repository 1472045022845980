// Stand-in for the listener of AndroidPdfViewer's PDFView (see PDFView): a single tap on the pages.
package com.github.barteksc.pdfviewer.listener;

import android.view.MotionEvent;

public interface OnTapListener {
    boolean onTap(MotionEvent e);
}
