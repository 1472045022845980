/*
 * Shows a document's pages as a four-column grid of thumbnails, highlights the current page and
 * passes taps to a listener. setDocumentFragment should be called before the view is built:
 * initViews only refreshes and scrolls when a fragment is set, and the adapter takes its page
 * count and thumbnail renderer from that fragment. Each thumbnail is looked up in a small cache by
 * position. On a miss, the fragment's PDFThumb is asked to render it, and its callback stores the
 * bitmap and rebinds that item. Recycled holders cancel their pending render.
 */
package com.jaldevel.drive.document.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.biometric.R;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jaldevel.drive.document.ui.view.IRecyViewThumbListener;
import com.jaldevel.drive.kernel.architecture.debug.DebugLog;
import com.jaldevel.drive.ui.widget.BaseFragment;
import com.github.barteksc.pdfviewer.PDFThumb;

public class BookMarkThumbNailFragment extends BaseFragment {
    private static final String TAG = "BookMarkThumbNailFragment";
    private RecyclerView mRecyclerView;
    private ThumbAdapter mBookmarkThumbAdapter;
    DocumentFragment mCurrentFragment;
    private IRecyViewThumbListener mListener;
    /**
     * This is compared against 0-based adapter positions. setDocumentFragment replaces it with the
     * fragment's current page, so this default only matters while no fragment is set.
     */
    private int mCurrentPage = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(2131951784, null, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    private void initViews(View view) {
        mRecyclerView = view.findViewById(2131691001);
        mBookmarkThumbAdapter = new ThumbAdapter();
        mRecyclerView.setAdapter(mBookmarkThumbAdapter);
        mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));
        // Let the parent intercept touches only while the list is scrolled to the top
        mRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // canScrollVertically(-1) is false when there is no content above, so the parent
                // may take the gesture; otherwise the list keeps it for its own scrolling.
                if (!mRecyclerView.canScrollVertically(-1)) {
                    mRecyclerView.requestDisallowInterceptTouchEvent(false);
                    DebugLog.d(TAG, "已经滚动到顶部");
                } else {
                    DebugLog.d(TAG, "未滚动到顶部");
                    mRecyclerView.requestDisallowInterceptTouchEvent(true);
                }
                // Returning false leaves the RecyclerView's normal touch handling and scrolling in
                // place.
                return false;
            }
        });
        // With no fragment the adapter reports zero items, so there is nothing to refresh or
        // scroll to.
        if (mCurrentFragment == null) {
            return;
        }
        DebugLog.d(TAG, "BookMarkThumbNailFragment mBookmarkAdapter.notifyDataSetChanged()");
        mBookmarkThumbAdapter.notifyDataSetChanged();
        if (mCurrentFragment.getPageCount() > 0) {
            // The check avoids scrolling an empty grid; otherwise the fragment's current page is
            // brought into view.
            mRecyclerView.scrollToPosition(mCurrentFragment.getCurrentPage());
        }
    }

    public void setDocumentFragment(DocumentFragment fragment) {
        mCurrentFragment = fragment;
        // The current page is read once here for highlighting and is not read again later in this
        // class.
        if (mCurrentFragment != null) {
            mCurrentPage = mCurrentFragment.getCurrentPage();
        }
    }

    public void setListener(IRecyViewThumbListener listener) {
        this.mListener = listener;
    }

    private static class ThumbViewHolder extends RecyclerView.ViewHolder {
        private ImageView thumbnailView;
        private TextView pageNumberText;
        private ImageView borderView;

        ThumbViewHolder(View itemView) {
            super(itemView);
            thumbnailView = itemView.findViewById(R.id.image);
            pageNumberText = itemView.findViewById(2131691491);
            borderView = itemView.findViewById(2131690779);
        }
    }

    private class ThumbAdapter extends RecyclerView.Adapter {
        /**
         * With the default sizeOf every entry counts as one, so up to 30 bitmaps are kept whatever
         * their size, and the least recently used is evicted first.
         */
        private LruCache<Integer, Bitmap> bitmapCache = new LruCache<>(30);
        private PDFThumb.IThumbCallback thumbCallback = new PDFThumb.IThumbCallback() {
            @Override
            public void onBitmapRendered(int userPage, Bitmap bmp) {
                bitmapCache.put(userPage, bmp);
                // userPage is used directly as the adapter position, so a bitmap rendered for page
                // 4 rebinds item 4, which is labelled "5".
                notifyItemChanged(userPage);
                DebugLog.d(TAG, "获得缓存的图，刷新页面 userPage  = " + userPage);
            }

            @Override
            public void onPageError(int userPage) {
                DebugLog.i(TAG, "onPageError userPage = " + userPage);
            }
        };

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            bindThumb((ThumbViewHolder) viewHolder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createThumbHolder(parent, viewType);
        }

        @Override
        public void onViewRecycled(RecyclerView.ViewHolder holder) {
            cancelThumbRequest(((ThumbViewHolder) holder));
        }

        public ThumbViewHolder createThumbHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(2131952099, parent, false);
            return new ThumbViewHolder(view);
        }

        public void bindThumb(ThumbViewHolder viewHolder, int position) {
            Bitmap bmp = bitmapCache.get(position);
            if (bmp == null) {
                // The image is cleared so a reused holder does not keep showing another page's
                // bitmap while this one renders.
                viewHolder.thumbnailView.setImageBitmap(null);
                if (mCurrentFragment != null && mCurrentFragment.getPDFThumb() != null) {
                    // The callback is set again before each request so results from the fragment's
                    // renderer come back to this adapter's cache.
                    mCurrentFragment.getPDFThumb().setThumbCallback(thumbCallback);
                    mCurrentFragment.getPDFThumb().requestThumb(position);
                }
            } else {
                viewHolder.thumbnailView.setImageBitmap(bmp);
            }

            viewHolder.pageNumberText.setText(String.valueOf(position + 1));
            // Positions are 0-based, so when mCurrentPage is 3, item 3 (labelled "4") gets the
            // selected border and text colour.
            if (mCurrentPage == position) {
                DebugLog.d(TAG, "被选中，设置边框 " + position);
                viewHolder.borderView.setBackgroundResource(2131560581);
                viewHolder.pageNumberText.setTextColor(getResources().getColor(2131361943));
            } else {
                viewHolder.borderView.setBackgroundResource(2131560582);
                viewHolder.pageNumberText.setTextColor(getResources().getColor(2131362491));
            }
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        // The position is the one captured when this holder was bound and is
                        // passed to the listener unchanged.
                        mListener.onPageSelected(position);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // This follows the fragment's page count on each call, so notifyDataSetChanged picks
            // up a new count.
            return mCurrentFragment == null ? 0 : mCurrentFragment.getPageCount();
        }

        public void cancelThumbRequest(ThumbViewHolder holder) {
            // The base onViewRecycled is called here because onViewRecycled delegates to this
            // method instead of calling it itself.
            super.onViewRecycled(holder);
            if (mCurrentFragment != null && mCurrentFragment.getPDFThumb() != null) {
                // The page index is recovered from the 1-based page number shown in the holder
                int position = Integer.parseInt((String) holder.pageNumberText.getText());
                position = (position - 1);
                // This clamps a label of "0" or below to index 0. For example, a label of "1"
                // gives index 0 and a label of "7" gives index 6.
                if (position < 0) {
                    position = 0;
                }
                DebugLog.d(TAG, "回收请求 " + position);
                mCurrentFragment.getPDFThumb().cancelThumb(position);
            }
        }
    }
}
