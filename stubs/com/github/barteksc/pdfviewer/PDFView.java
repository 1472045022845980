// Stand-in for PDFView of AndroidPdfViewer (com.github.barteksc.pdfviewer; the build has only its
// pdfium-android part, the served com.github.mhiew:android-pdf-viewer is not in the pom): shows the
// pages of a PDF one under the other, or one page at a time with pageSnap. Apache PDFBox (the served
// org.apache.pdfbox:pdfbox) opens the file, counts the pages and renders each page into its bitmap. Only
// the members that the document viewer calls.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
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

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.io.RandomAccessReadBuffer;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.PDFRenderer;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class PDFView extends RecyclerView {

    private PDDocument document;
    private PDFRenderer renderer;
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
            if (document != null) {
                document.close();
            }
        } catch (Exception ignored) {
            // already closed
        }
        renderer = null;
        document = null;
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
        try {
            // the page at the view's width, on white
            BufferedImage image = renderer.renderImage(index, width / Math.max(1f, pageSizes.get(index).getWidth()));
            int w = image.getWidth();
            int h = image.getHeight();
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(image.getRGB(0, 0, w, h, null, 0, w), 0, w, 0, 0, w, h);
            pages.put(index, bitmap);
        } catch (IOException | RuntimeException e) {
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
            try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
                if (in == null) {
                    throw new java.io.FileNotFoundException(String.valueOf(uri));
                }
                document = Loader.loadPDF(new RandomAccessReadBuffer(in));
                renderer = new PDFRenderer(document);
                // each page's size in points, as shown (turned by its rotation)
                for (PDPage page : document.getPages()) {
                    PDRectangle box = page.getCropBox();
                    boolean turned = page.getRotation() % 180 != 0;
                    pageSizes.add(turned ? new SizeF(box.getHeight(), box.getWidth()) : new SizeF(box.getWidth(), box.getHeight()));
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
