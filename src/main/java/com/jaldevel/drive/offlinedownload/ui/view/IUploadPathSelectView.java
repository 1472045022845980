/*
 * Adds no methods of its own to IView.
 */
package com.jaldevel.drive.offlinedownload.ui.view;

import com.jaldevel.drive.ui.view.IView;

public interface IUploadPathSelectView extends IView {
}
