/*
 * Adapts View.OnClickListener to a Listener that also receives an integer source id fixed at
 * construction, so one Listener can tell its click sources apart.
 */
package com.jaldevel.drive.lib_business_share_resource.generated.callback;

public final class OnClickListener implements android.view.View.OnClickListener {
    final Listener mListener;
    final int mSourceId;

    public OnClickListener(Listener listener, int sourceId) {
        mListener  = listener;
        mSourceId = sourceId;
    }

    @Override
    public void onClick(android.view.View view) {
        // Passes the stored id along with the clicked view.
        mListener.onClick(mSourceId, view);
    }
    public static interface Listener {
        public void onClick(int sourceId, android.view.View view);
    }
}
