package com.cyviren.compass.offlinedownload.ui.view;

import android.app.Activity;

/**
 * Refresh view that also exposes its host activity.
 */
public interface IOfflineView<T> extends IRefreshDataView<T> {
    public Activity getActivity();
}
