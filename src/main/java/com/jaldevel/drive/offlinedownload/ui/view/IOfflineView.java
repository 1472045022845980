package com.jaldevel.drive.offlinedownload.ui.view;

import android.app.Activity;

/**
 * 用于定义可刷新数据的View
 */
public interface IOfflineView<T> extends IRefreshDataView<T> {

    /** 获取Activity */
    Activity getActivity();
}
