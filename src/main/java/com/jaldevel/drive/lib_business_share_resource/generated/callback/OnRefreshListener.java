/*
 * Adapts the smart-refresh OnRefreshListener to a Listener that also receives an integer source id
 * fixed at construction, so each refresh event carries that id.
 */
package com.jaldevel.drive.lib_business_share_resource.generated.callback;

public final class OnRefreshListener implements com.torsavio.united.widget.smartrefresh.listener.OnRefreshListener {
    final Listener listener;
    final int mSourceId;

    public OnRefreshListener(Listener listener, int sourceId) {
        this.listener  = listener;
        mSourceId = sourceId;
    }

    @Override
    public void onRefresh(com.torsavio.united.widget.smartrefresh.api.RefreshLayout refreshLayout) {
        // The refresh layout is passed through unchanged alongside mSourceId.
        listener.onRefresh(mSourceId, refreshLayout);
    }
    public static interface Listener {
        public void onRefresh(int sourceId, com.torsavio.united.widget.smartrefresh.api.RefreshLayout refreshLayout);
    }
}
