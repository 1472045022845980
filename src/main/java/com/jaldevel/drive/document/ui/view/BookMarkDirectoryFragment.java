/*
 * Shows a list of bookmarks, or an empty-state layout when the list is null or empty. setBookmarks
 * must be called before the view is created, because initViews checks the list only once to choose
 * between the empty view and the list. The adapter, however, reads mBookmarks on every bind and
 * count. Tapping a row marks that bookmark selected and reports its zero-based page to the
 * listener from setListener.
 */
package com.jaldevel.drive.document.ui.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jaldevel.drive.R;
import com.jaldevel.drive.business.widget.customrecyclerview.PullWidgetRecyclerView;
import com.jaldevel.drive.document.ui.model.Bookmark;
import com.jaldevel.drive.ui.widget.BaseFragment;

import java.util.List;

public class BookMarkDirectoryFragment extends BaseFragment {

    private LinearLayout mEmptyView;

    private List<Bookmark> mBookmarks;

    private PullWidgetRecyclerView mRecyclerView;

    private BookmarkAdapter mBookmarkAdapter;

    private IRecyViewThumbListener mListener;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflating with a null parent means layout_ attributes on the layout's root are not
        // applied against the container.
        return inflater.inflate(R.layout.layout_bookmarks_directory, null, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    private void initViews(@NonNull View view) {
        mEmptyView = view.findViewById(R.id.layout_no_data);
        // Hidden by default and made visible below only when there is nothing to show.
        mEmptyView.setVisibility(View.GONE);
        mRecyclerView = view.findViewById(R.id.recyclerview);
        mBookmarkAdapter = new BookmarkAdapter();
        mRecyclerView.setAdapter(mBookmarkAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // At the top of the list (no upward scroll left), the parent may intercept the gesture;
        // otherwise the list keeps it. Returning false lets the recycler still handle the event.
        mRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!mRecyclerView.canScrollVertically(-1)) {
                    mRecyclerView.requestDisallowInterceptTouchEvent(false);
                } else {
                    mRecyclerView.requestDisallowInterceptTouchEvent(true);
                }
                return false;
            }
        });
        if (mBookmarks == null || (mBookmarks.size() == 0 && mEmptyView != null)) {
            mEmptyView.setVisibility(View.VISIBLE);
        } else {
            // With data present, the list refreshes and jumps to the first row.
            mBookmarkAdapter.notifyDataSetChanged();
            if (mBookmarks.size() > 0) {
                mRecyclerView.scrollToPosition(0);
            }
        }
    }

    /**
     * Only the reference is stored and no refresh is triggered. Later changes appear only when the
     * adapter next binds or is notified.
     */
    public void setBookmarks(List<Bookmark> bookmarks) {
        mBookmarks = bookmarks;
    }


    public void setListener(IRecyViewThumbListener listener) {
        mListener = listener;
    }

    private static class BookmarkViewHolder extends RecyclerView.ViewHolder {
        private TextView mLabel;
        private TextView pageView;

        BookmarkViewHolder(@NonNull View itemView) {
            super(itemView);
            mLabel = itemView.findViewById(R.id.tv_bookmark_content);
            pageView = itemView.findViewById(R.id.tv_bookmark_page);
        }
    }

    /**
     * A raw adapter: onBindViewHolder casts to BookmarkViewHolder, which works because
     * onCreateViewHolder returns only that type.
     */
    private class BookmarkAdapter extends RecyclerView.Adapter {

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            bindViewHolder((BookmarkViewHolder) holder, position);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return createBookmarkViewHolder(parent, viewType);
        }

        public BookmarkViewHolder createBookmarkViewHolder(@NonNull ViewGroup parent, int viewType) {
            View layoutView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.item_bookmark, parent, false);
            return new BookmarkViewHolder(layoutView);
        }

        public void bindViewHolder(BookmarkViewHolder viewHolder, int position) {
            Bookmark selectedBookmark = null;
            // A null list or an out-of-range position leaves the row unbound, keeping whatever it
            // last showed.
            if (mBookmarks != null && mBookmarks.size() > position) {
                final Bookmark bookmark = mBookmarks.get(position);
                selectedBookmark = bookmark;
            }
            if (selectedBookmark == null) {
                return;
            }
            viewHolder.mLabel.setText(selectedBookmark.getTitle());
            // Pages are stored zero-based and displayed one-based, so page 0 shows "1".
            viewHolder.pageView.setText(String.valueOf(selectedBookmark.getPage() + 1));
            if (selectedBookmark.isSelected()) {
                viewHolder.mLabel.setTextColor(getResources().getColor(R.color.tab_text_select_color));
            } else {
                viewHolder.mLabel.setTextColor(getResources().getColor(R.color.tab_text_default_color));
            }
            // An effectively final copy so the anonymous click listener can capture it.
            Bookmark finalSelectedBookmark = selectedBookmark;
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no listener set, a tap does nothing, not even marking the bookmark
                    // selected.
                    if (mListener != null) {
                        finalSelectedBookmark.setSelected(true);
                        // Reports the stored zero-based page, not the one-based label.
                        mListener.onPageSelected(finalSelectedBookmark.getPage());
                    }
                }
            });

        }

        @Override
        public int getItemCount() {
            return mBookmarks == null ? 0 : mBookmarks.size();
        }
    }
}
