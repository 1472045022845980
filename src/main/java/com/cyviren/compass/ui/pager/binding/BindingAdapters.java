package com.cyviren.compass.ui.pager.binding;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.cyviren.compass.ui.widget.EmptyView;
import com.torsavio.united.widget.smartrefresh.SmartRefreshLayout;
import com.torsavio.united.widget.smartrefresh.api.RefreshFooter;
import com.torsavio.united.widget.smartrefresh.api.RefreshHeader;
import com.torsavio.united.widget.smartrefresh.listener.OnLoadMoreListener;
import com.torsavio.united.widget.smartrefresh.listener.OnRefreshListener;

/**
 * Binding adapters of the share-resource pages: visibility, empty views and pull-to-refresh.
 */
public final class BindingAdapters {

    private BindingAdapters() {
    }

    /**
     * Shows the view when visible is true; otherwise hides it, GONE when gone is true, else
     * INVISIBLE. A null visible hides.
     */
    public static void setVisible(View view, @Nullable Boolean visible, @Nullable Boolean gone) {
        com.cyviren.compass.ui.binding.adapter.BindingAdapters.setVisible(view, visible, gone);
    }

    /**
     * Enables the view or disables and greys it out (as ui.pager.BindingAdapters.setEnableStatus);
     * with recursive true its children follow, so no tag of a disabled flow can be tapped.
     */
    public static void setFlowEnabled(View view, @Nullable Boolean enabled, @Nullable Boolean recursive) {
        boolean on = Boolean.TRUE.equals(enabled);
        view.setAlpha(on ? 1f : 0.4f);
        setEnabled(view, on, Boolean.TRUE.equals(recursive));
    }

    private static void setEnabled(View view, boolean enabled, boolean recursive) {
        view.setEnabled(enabled);
        if (recursive && view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setEnabled(group.getChildAt(i), enabled, true);
            }
        }
    }

    public static void setEmptyText(EmptyView view, @Nullable String text) {
        view.setEmptyText(text);
    }

    /** Whether the empty view shows its picture (only where there is room for it). */
    public static void setShowEmpty(EmptyView view, @Nullable Boolean show) {
        view.setEmptyImageVisibility(Boolean.TRUE.equals(show) ? View.VISIBLE : View.GONE);
    }

    /** Shows or hides the whole empty view; null hides. */
    public static void setEmptyVisible(EmptyView view, @Nullable Boolean visible) {
        if (Boolean.TRUE.equals(visible)) {
            view.show();
        } else {
            view.hide();
        }
    }

    public static void setRefreshEnabled(SmartRefreshLayout layout, @Nullable Boolean enabled) {
        layout.setEnableRefresh(Boolean.TRUE.equals(enabled));
    }

    public static void setRefreshListeners(SmartRefreshLayout layout, @Nullable OnRefreshListener refreshListener,
            @Nullable OnLoadMoreListener loadMoreListener) {
        layout.setOnRefreshListener(refreshListener);
        layout.setOnLoadMoreListener(loadMoreListener);
    }

    /** Sets whichever of header and footer is given; a null one keeps the layout's current one. */
    public static void setRefreshHeaderFooter(SmartRefreshLayout layout, @Nullable RefreshHeader header,
            @Nullable RefreshFooter footer) {
        if (header != null) {
            layout.setRefreshHeader(header);
        }
        if (footer != null) {
            layout.setRefreshFooter(footer);
        }
    }
}
