// Stand-in for PDFThumb of a customized AndroidPdfViewer fork that no registry serves (the public
// android-pdf-viewer has no such class): renders page thumbnails of a PDF file with the platform's
// PdfRenderer on one background thread and hands them to the callback on the main thread.
package com.github.barteksc.pdfviewer;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class PDFThumb {

    /** onBitmapRendered: the thumbnail of a page is ready; onPageError: the page could not be rendered. */
    public interface IThumbCallback {
        void onBitmapRendered(int userPage, Bitmap bitmap);

        void onPageError(int userPage);
    }

    private final File file;
    private final int thumbWidth;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<Integer, Future<?>> pending = new HashMap<>();
    private volatile IThumbCallback callback;

    public PDFThumb(File file, int thumbWidth) {
        this.file = file;
        this.thumbWidth = thumbWidth;
    }

    /** Sets the callback that receives the rendered thumbnails. */
    public void setThumbCallback(IThumbCallback callback) {
        this.callback = callback;
    }

    /** Renders the thumbnail of the 0-based page, unless that page is already pending. */
    public synchronized void requestThumb(final int page) {
        if (pending.containsKey(page)) {
            return;
        }
        pending.put(page, executor.submit(() -> render(page)));
    }

    /** Cancels the pending render of the page. */
    public synchronized void cancelThumb(int page) {
        Future<?> future = pending.remove(page);
        if (future != null) {
            future.cancel(false);
        }
    }

    private void render(int page) {
        Bitmap bitmap = null;
        try (ParcelFileDescriptor fd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
             PdfRenderer renderer = new PdfRenderer(fd)) {
            if (page >= 0 && page < renderer.getPageCount()) {
                try (PdfRenderer.Page pdfPage = renderer.openPage(page)) {
                    int height = Math.max(1, pdfPage.getHeight() * thumbWidth / Math.max(1, pdfPage.getWidth()));
                    bitmap = Bitmap.createBitmap(thumbWidth, height, Bitmap.Config.ARGB_8888);
                    bitmap.eraseColor(Color.WHITE);
                    pdfPage.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                }
            }
        } catch (IOException | RuntimeException e) {
            bitmap = null;
        }
        final Bitmap result = bitmap;
        mainHandler.post(() -> {
            synchronized (PDFThumb.this) {
                pending.remove(page);
            }
            IThumbCallback target = callback;
            if (target == null) {
                return;
            }
            if (result != null) {
                target.onBitmapRendered(page, result);
            } else {
                target.onPageError(page);
            }
        });
    }
}
