/*
 * Generic view interface for type T that adds nothing beyond IView.
 */
package com.cyviren.compass.offlinedownload.ui.view;

import com.cyviren.compass.ui.view.IView;

public interface IRefreshDataView<T> extends IView {
}
