package com.jaldevel.drive.offlinedownload.ui.view;

import com.jaldevel.drive.ui.view.IView;

/**
 * 用于定义可刷新数据的View
 */
public interface IRefreshDataView<T> extends IView {

}
