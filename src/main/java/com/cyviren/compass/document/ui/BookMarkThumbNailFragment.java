/*
 * Shows the attached DocumentFragment's pages as a four-column grid of thumbnails, highlights one
 * page, and reports taps to a listener. The page count, the current page and the thumbnail
 * renderer all come from that fragment, so setDocumentFragment has to be called first; if it is
 * missing, the grid is empty. Binding a cell looks its bitmap up in a 30-entry cache keyed by
 * zero-based page index. On a miss the cell asks the fragment's PDFThumb to render, and the render
 * callback fills the cache and refreshes that cell. Recycling a cell cancels its pending render.
 */
package com.cyviren.compass.document.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valnetec.drive.R;
import com.github.barteksc.pdfviewer.PDFThumb;
import com.cyviren.compass.document.ui.view.IRecyViewThumbListener;
import com.cyviren.compass.ui.widget.BaseFragment;

import org.jetbrains.annotations.NotNull;

public class BookMarkThumbNailFragment extends BaseFragment {
    private static final String TAG = "BookMarkThumbNailFragment";
    private BookmarkThumbAdapter mBookmarkThumbAdapter;
    private IRecyViewThumbListener mListener;
    /**
     * Supplies the page count, the current page and the PDFThumb renderer. It is set through
     * setDocumentFragment, and every use checks it for null.
     */
    DocumentFragment mCurrentFragment;
    private RecyclerView mRecyclerView;
    /**
     * Zero-based position of the highlighted cell, copied from the fragment in
     * setDocumentFragment. Nothing else in this class changes it.
     */
    private int mCurrentPage = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // With a null parent and attachToRoot false, the root view comes back detached, and the
        // fragment framework attaches the returned view itself.
        View rootView = inflater.inflate(R.layout.bookmark_thumb_fragment, null, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NotNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    private void initViews(View view) {
        mRecyclerView = view.findViewById(R.id.list);
        mBookmarkThumbAdapter = new BookmarkThumbAdapter();
        mRecyclerView.setAdapter(mBookmarkThumbAdapter);
        // Each grid position is a zero-based page index, so position 0 is the first page.
        mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));
        // The touch listener returns false, so the RecyclerView still scrolls normally. It only
        // decides whether ancestors may intercept: they may when the list cannot scroll further
        // up, and they may not otherwise.
        mRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Let the parent intercept touches only when the list is scrolled to the top
                if (!mRecyclerView.canScrollVertically(-1)) {
                    mRecyclerView.requestDisallowInterceptTouchEvent(false);
                } else {
                    mRecyclerView.requestDisallowInterceptTouchEvent(true);
                }
                return false;
            }
        });
        // Without a document fragment getItemCount is 0, so there is nothing to refresh or scroll
        // to.
        if (mCurrentFragment == null) {
            return;
        }
        mBookmarkThumbAdapter.notifyDataSetChanged();
        // The scroll only happens when there are pages, which keeps it from targeting a position
        // in an empty list.
        if (mCurrentFragment.getPageCount() > 0) {
            mRecyclerView.scrollToPosition(mCurrentFragment.getCurrentPage());
        }
    }

    private class BookmarkThumbAdapter extends RecyclerView.Adapter<BookmarkThumbViewHolder> {
        /**
         * The default LruCache sizeOf counts each entry as 1, so at most 30 bitmaps are held. An
         * evicted page is requested again the next time its cell is bound.
         */
        private LruCache<Integer, Bitmap> bitmapCache = new LruCache<>(30);
        private PDFThumb.IThumbCallback thumbCallback = new PDFThumb.IThumbCallback() {
            @Override
            public void onBitmapRendered(int userPage, Bitmap bitmap) {
                // userPage serves both as the cache key and as the adapter position. The fifth
                // page, for example, is index 4, cell 4, labelled "5".
                bitmapCache.put(userPage, bitmap);
                notifyItemChanged(userPage);
                String message = "获得缓存的图，刷新页面 userPage  = " + userPage;
            }

            @Override
            public void onPageError(int userPage) {
                String message = "onPageError userPage = " + userPage;
            }
        };

        @NonNull
        @Override
        public BookmarkThumbViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pdf_directory_thumb, parent, false);
            BookmarkThumbViewHolder holder = new BookmarkThumbViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull BookmarkThumbViewHolder holder, int position) {
            Bitmap bitmap = bitmapCache.get(position);
            // On a miss the image is cleared so a recycled holder does not keep showing another
            // page. The callback is registered again before each request.
            if (null == bitmap) {
                holder.thumbImage.setImageBitmap(null);
                if (mCurrentFragment != null && mCurrentFragment.getPDFThumb() != null) {
                    mCurrentFragment.getPDFThumb().setThumbCallback(thumbCallback);
                    mCurrentFragment.getPDFThumb().requestThumb(position);
                }
            } else {
                holder.thumbImage.setImageBitmap(bitmap);
            }
            // The label is one-based, and onViewRecycled parses it back into the page index.
            holder.pageNumber.setText(String.valueOf(position + 1));
            // Compares the cell position with mCurrentPage, so both must use the same zero-based
            // numbering for the highlight to land on the right cell.
            if (mCurrentPage == position) {
                String message = "被选中，设置边框 " + position;
                holder.background.setBackgroundResource(R.drawable.thumbnail_selector_zero);
                holder.pageNumber.setTextColor(getResources().getColor(R.color.blue));
            } else {
                holder.background.setBackgroundResource(R.drawable.thumbnail_selector_zero_trans);
                holder.pageNumber.setTextColor(getResources().getColor(R.color.gray_33));
            }

            // The click hands over the zero-based position captured when this cell was bound.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onPageSelected(position);
                    }
                }
            });
        }

        @Override
        public void onViewRecycled(@NonNull BookmarkThumbViewHolder holder) {
            super.onViewRecycled(holder);
            if (mCurrentFragment == null || mCurrentFragment.getPDFThumb() == null) {
                return;
            }
            // Recovers the page from the label, e.g. "5" becomes 4, and clamps the result at 0
            // before cancelling that page's render.
            int page = Integer.parseInt((String) holder.pageNumber.getText()) - 1;
            if (page < 0) {
                page = 0;
            }
            String message = "回收请求 " + page;
            mCurrentFragment.getPDFThumb().cancelThumb(page);
        }

        @Override
        public int getItemCount() {
            return mCurrentFragment == null ? 0 : mCurrentFragment.getPageCount();
        }
    }

    private static class BookmarkThumbViewHolder extends RecyclerView.ViewHolder {
        private ImageView thumbImage;
        private TextView pageNumber;
        private ImageView background;

        BookmarkThumbViewHolder(@NonNull View itemView) {
            super(itemView);
            thumbImage = (ImageView) itemView.findViewById(R.id.image);
            pageNumber = (TextView) itemView.findViewById(R.id.page);
            background = (ImageView) itemView.findViewById(R.id.item_thumb_bg);
        }
    }

    /**
     * Stores the fragment and copies its current page for the highlight. It does not notify the
     * adapter; initViews does that refresh when the fragment is already set by the time the view
     * is created.
     */
    public void setDocumentFragment(DocumentFragment fragment) {
        mCurrentFragment = fragment;
        if (fragment != null) {
            mCurrentPage = fragment.getCurrentPage();
        }
    }

    /**
     * The listener receives zero-based page indices from cell taps.
     */
    public void setListener(IRecyViewThumbListener listener) {
        this.mListener = listener;
    }
}
