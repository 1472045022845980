/*
 * Adapts the smart-refresh OnLoadMoreListener to a Listener that also receives an integer source
 * id fixed at construction, so each load-more event carries that id.
 */
package com.jaldevel.drive.lib_business_share_resource.generated.callback;

public final class OnLoadMoreListener implements com.torsavio.united.widget.smartrefresh.listener.OnLoadMoreListener {
    final Listener listener;
    final int mSourceId;

    public OnLoadMoreListener(Listener listener, int sourceId) {
        this.listener  = listener;
        mSourceId = sourceId;
    }

    @Override
    public void onLoadMore(com.torsavio.united.widget.smartrefresh.api.RefreshLayout refreshLayout) {
        // The refresh layout is passed through unchanged alongside mSourceId.
        listener.onLoadMore(mSourceId, refreshLayout);
    }
    public static interface Listener {
        public void onLoadMore(int sourceId, com.torsavio.united.widget.smartrefresh.api.RefreshLayout refreshLayout);
    }
}
