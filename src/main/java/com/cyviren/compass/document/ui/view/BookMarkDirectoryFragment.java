/*
 * Shows a list of bookmarks in a pull-widget RecyclerView, or an empty-state view when there are
 * none. The list must be passed to setBookmarks before the view is created, because initViews
 * checks it once. The adapter reads the same field on every bind. Tapping a row marks that
 * bookmark selected and passes its page to the listener given to setListener. The touch handler
 * lets a parent view take over drags only while the list is scrolled to its top.
 */
package com.cyviren.compass.document.ui.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valnetec.drive.R;
import com.cyviren.compass.business.widget.customrecyclerview.PullWidgetRecyclerView;
import com.cyviren.compass.document.ui.bookmark.Bookmark;
import com.cyviren.compass.ui.widget.BaseFragment;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class BookMarkDirectoryFragment extends BaseFragment {

    private PullWidgetRecyclerView mRecyclerView;
    private LinearLayout mEmptyView;
    private BookmarkAdapter mBookmarkAdapter;

    private List<Bookmark> mBookmarks;
    private IRecyViewThumbListener mListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // With a null root, layout params from the XML root are not applied, and the view returned
        // by super is discarded.
        View view = inflater.inflate(R.layout.bookmark_fragment, null, false);
        return view;
    }

    @Override
    public void onViewCreated(@NotNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    private void initViews(View view) {
        // The empty view starts hidden and is shown only when the list is null or empty.
        mEmptyView = (LinearLayout) view.findViewById(R.id.bookmark_empty);
        mEmptyView.setVisibility(View.GONE);
        mRecyclerView = (PullWidgetRecyclerView) view.findViewById(R.id.list);
        mBookmarkAdapter = new BookmarkAdapter();
        mRecyclerView.setAdapter(mBookmarkAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // canScrollVertically(-1) is false at the top, so the parent may intercept there,
                // which lets an outer pull gesture take over. Returning false leaves normal
                // RecyclerView handling intact.
                if (!mRecyclerView.canScrollVertically(-1)) {
                    mRecyclerView.requestDisallowInterceptTouchEvent(false);
                } else {
                    mRecyclerView.requestDisallowInterceptTouchEvent(true);
                }
                return false;
            }
        });
        // A null or empty list shows the empty view and returns early, skipping both the refresh
        // and the scroll.
        if (mBookmarks == null || (mBookmarks.size() == 0 && mEmptyView != null)) {
            mEmptyView.setVisibility(View.VISIBLE);
            return;
        } else {
            mBookmarkAdapter.notifyDataSetChanged();
        }

        //滚动到第一个
        if (mBookmarks.size() > 0) {
            mRecyclerView.scrollToPosition(0);
        }
    }

    /**
     * Only the reference is stored and no refresh is triggered, so a list passed after initViews
     * appears only when rows are next bound.
     */
    public void setBookmarks(List<Bookmark> mBookmarks) {
        this.mBookmarks = mBookmarks;
    }

    /**
     * While this is null, taps neither select a bookmark nor report a page.
     */
    public void setListener(IRecyViewThumbListener listener) {
        this.mListener = listener;
    }

    private class BookmarkAdapter extends RecyclerView.Adapter<BookmarkViewHolder> {

        @Override
        public void onBindViewHolder(@NonNull BookmarkViewHolder holder, int position) {
            Bookmark bookmark = null;
            // A position past the end leaves the row unbound, so a recycled row keeps its old
            // text.
            if (mBookmarks != null && mBookmarks.size() > position) {
                bookmark = mBookmarks.get(position);
            }
            if (bookmark == null) {
                return;
            }
            holder.label.setText(bookmark.getTitle());
            // The page is shown one-based, for example page 4 is displayed as 5.
            holder.pageNumber.setText(String.valueOf(bookmark.getPage() + 1));
            if (bookmark.isSelected()) {
                holder.label.setTextColor(getResources().getColor(R.color.first_share_notice_dialog_button_text));
            } else {
                holder.label.setTextColor(getResources().getColor(R.color.gray_33));
            }
            // The anonymous listener needs an effectively final copy to capture.
            Bookmark finalBookmark = bookmark;
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        // Only this bookmark's flag changes and no rebind happens here, so the
                        // highlight color shows when the row is next bound.
                        finalBookmark.setSelected(true);
                        mListener.onPageSelected(finalBookmark.getPage());
                    }
                }
            });
        }

        @NonNull
        @Override
        public BookmarkViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Passing parent with false supplies layout params without attaching the view yet.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_document_bookmark, parent, false);
            BookmarkViewHolder holder = new BookmarkViewHolder(view);
            return holder;
        }

        @Override
        public int getItemCount() {
            // A null list counts as zero rows.
            return mBookmarks == null ? 0 : mBookmarks.size();
        }
    }

    /**
     * Caches the label and page views so each bind skips the view lookups.
     */
    private static class BookmarkViewHolder extends RecyclerView.ViewHolder {
        private TextView label;
        private TextView pageNumber;

        BookmarkViewHolder(View itemView) {
            super(itemView);
            label = (TextView) itemView.findViewById(R.id.bookmark_label);
            pageNumber = (TextView) itemView.findViewById(R.id.bookmark_page);
        }
    }
}
