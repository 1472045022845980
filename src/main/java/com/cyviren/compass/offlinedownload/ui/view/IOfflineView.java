package com.cyviren.compass.offlinedownload.ui.view;

import android.app.Activity;

/**
 * Refresh view that also exposes its host activity.
 */
public interface IOfflineView<T> extends IRefreshDataView<T> {
    public Activity getActivity();

    /** Shows the progress of request {@code what}; a view without a progress display ignores it. */
    default void startProgress(int what) {
    }

    /** Ends the progress of request {@code what}. */
    default void stopProgress(int what) {
    }
}
