/*
 * Adapts a View click into a call on the shared Listener, passing the fixed source id given at
 * construction so one listener can tell several views apart.
 */
package com.cyviren.compass.home.generated.callback;

public final class OnClickListener implements android.view.View.OnClickListener {
    final Listener mListener;
    final int mSourceId;
    public interface Listener {
        void onSourceClick(int sourceId, android.view.View callbackArg_0);
    }
    public OnClickListener(Listener listener, int sourceId) {
        mListener = listener;
        mSourceId = sourceId;
    }
    @Override
    public void onClick(android.view.View v) {
        mListener.onSourceClick(mSourceId, v);
    }
}
