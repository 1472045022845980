package com.cyviren.compass.network.search.generated.callback;

/**
 * Forwards a view click to one shared listener with the fixed source id of the view, so a binding
 * can tell its clickable views apart.
 */
public final class OnClickListener implements android.view.View.OnClickListener {
    final Listener mListener;
    final int mSourceId;

    public interface Listener {
        void onClick(int sourceId, android.view.View callbackArg_0);
    }

    public OnClickListener(Listener listener, int sourceId) {
        mListener = listener;
        mSourceId = sourceId;
    }

    @Override
    public void onClick(android.view.View v) {
        mListener.onClick(mSourceId, v);
    }
}
