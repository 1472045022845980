/*
 * A view that shows restore progress and receives result codes for restores and deletions.
 */
package com.cyviren.compass.ui.cloudfile.view;

import com.cyviren.compass.ui.view.IBaseView;

public interface ISimpleRecycleBinFileView extends IBaseView {
    void showRestoringDialog();

    void onRestoreFinished(int code);

    void onDeleteFilesFinished(int code);
}
