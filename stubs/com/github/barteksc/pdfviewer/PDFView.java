// Stand-in for PDFView of AndroidPdfViewer (com.github.barteksc.pdfviewer; the build has only its
// pdfium-android part, the served com.github.mhiew:android-pdf-viewer is not in the pom): shows the
// pages of a PDF one under the other, or one page at a time with pageSnap, rendered by the platform's
// PdfRenderer. Only the members that the document viewer calls.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.util.LruCache;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnTapListener;
import com.shockwave.pdfium.util.SizeF;

import java.util.ArrayList;
import java.util.List;

public class PDFView extends RecyclerView {

    private PdfRenderer renderer;
    private ParcelFileDescriptor descriptor;
    private final List<SizeF> pageSizes = new ArrayList<>();
    private final LruCache<Integer, Bitmap> pages = new LruCache<>(6);
    private final PagerSnapHelper snapHelper = new PagerSnapHelper();
    private boolean snapAttached;
    private int currentPage = -1;
    private OnPageChangeListener pageChangeListener;
    private OnTapListener tapListener;

    public PDFView(Context context) {
        this(context, null);
    }

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context, VERTICAL, false));
        final GestureDetector detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return tapListener != null && tapListener.onTap(e);
            }
        });
        addOnItemTouchListener(new SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                detector.onTouchEvent(e);
                return false;
            }
        });
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                updateCurrentPage();
            }
        });
    }

    public Configurator fromUri(Uri uri) {
        return new Configurator(uri);
    }

    /** Shows the 0-based page. */
    public void jumpTo(int page) {
        if (page < 0 || page >= getPageCount()) {
            return;
        }
        ((LinearLayoutManager) getLayoutManager()).scrollToPositionWithOffset(page, 0);
        setCurrentPage(page);
    }

    public int getCurrentPage() {
        return Math.max(currentPage, 0);
    }

    public int getPageCount() {
        return pageSizes.size();
    }

    /** The size of the 0-based page in points; 0 x 0 for a page that doesn't exist. */
    public SizeF getPageSize(int index) {
        if (index < 0 || index >= pageSizes.size()) {
            return new SizeF(0, 0);
        }
        return pageSizes.get(index);
    }

    /** Closes the document. */
    public void recycle() {
        setAdapter(null);
        pages.evictAll();
        pageSizes.clear();
        try {
            if (renderer != null) {
                renderer.close();
            }
            if (descriptor != null) {
                descriptor.close();
            }
        } catch (Exception ignored) {
            // already closed
        }
        renderer = null;
        descriptor = null;
        currentPage = -1;
    }

    private void updateCurrentPage() {
        LinearLayoutManager manager = (LinearLayoutManager) getLayoutManager();
        int page = manager.findFirstCompletelyVisibleItemPosition();
        if (page == NO_POSITION) {
            page = manager.findFirstVisibleItemPosition();
        }
        if (page != NO_POSITION) {
            setCurrentPage(page);
        }
    }

    private void setCurrentPage(int page) {
        if (page != currentPage) {
            currentPage = page;
            if (pageChangeListener != null) {
                pageChangeListener.onPageChanged(page, getPageCount());
            }
        }
    }

    private Bitmap renderPage(int index, int width) {
        Bitmap bitmap = pages.get(index);
        if (bitmap != null || renderer == null) {
            return bitmap;
        }
        try (PdfRenderer.Page page = renderer.openPage(index)) {
            int height = Math.max(1, page.getHeight() * width / Math.max(1, page.getWidth()));
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.WHITE);
            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            pages.put(index, bitmap);
        } catch (RuntimeException e) {
            bitmap = null;
        }
        return bitmap;
    }

    private class PageAdapter extends Adapter<ViewHolder> {
        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            ImageView image = new ImageView(parent.getContext());
            image.setAdjustViewBounds(true);
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            image.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            return new ViewHolder(image) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
            ((ImageView) holder.itemView).setImageBitmap(renderPage(position, Math.max(1, width)));
        }

        @Override
        public int getItemCount() {
            return pageSizes.size();
        }
    }

    public class Configurator {
        private final Uri uri;
        private int defaultPage;
        private boolean pageSnap;
        private OnLoadCompleteListener loadListener;
        private OnErrorListener errorListener;
        private OnPageChangeListener pageListener;
        private OnTapListener tap;

        private Configurator(Uri uri) {
            this.uri = uri;
        }

        public Configurator defaultPage(int page) {
            defaultPage = page;
            return this;
        }

        public Configurator pageSnap(boolean snap) {
            pageSnap = snap;
            return this;
        }

        public Configurator onLoad(OnLoadCompleteListener listener) {
            loadListener = listener;
            return this;
        }

        public Configurator onError(OnErrorListener listener) {
            errorListener = listener;
            return this;
        }

        public Configurator onPageChange(OnPageChangeListener listener) {
            pageListener = listener;
            return this;
        }

        public Configurator onTap(OnTapListener listener) {
            tap = listener;
            return this;
        }

        /** Opens the document; the listeners hear of the result on the main thread. */
        public void load() {
            recycle();
            pageChangeListener = pageListener;
            tapListener = tap;
            if (pageSnap && !snapAttached) {
                snapHelper.attachToRecyclerView(PDFView.this);
                snapAttached = true;
            } else if (!pageSnap && snapAttached) {
                snapHelper.attachToRecyclerView(null);
                snapAttached = false;
            }
            try {
                descriptor = getContext().getContentResolver().openFileDescriptor(uri, "r");
                if (descriptor == null) {
                    throw new java.io.FileNotFoundException(String.valueOf(uri));
                }
                renderer = new PdfRenderer(descriptor);
                for (int i = 0; i < renderer.getPageCount(); i++) {
                    try (PdfRenderer.Page page = renderer.openPage(i)) {
                        pageSizes.add(new SizeF(page.getWidth(), page.getHeight()));
                    }
                }
            } catch (Exception | LinkageError e) {
                recycle();
                if (errorListener != null) {
                    post(() -> errorListener.onError(e));
                }
                return;
            }
            setAdapter(new PageAdapter());
            final int count = pageSizes.size();
            final int page = Math.min(Math.max(defaultPage, 0), Math.max(count - 1, 0));
            post(() -> {
                if (loadListener != null) {
                    loadListener.loadComplete(count);
                }
                jumpTo(page);
            });
        }
    }
}
