/*
 * Declares the callbacks an open-file dialog view receives for opening a file, download steps, and
 * broadcast cleanup.
 */
package com.cyviren.compass.ui.preview;

import com.jaldevel.drive.kernel.util.RFile;
import com.cyviren.compass.ui.view.IBaseView;

public interface IOpenFileDialogView extends IBaseView {
    void onOpenFile(RFile rFile, int fileType);

    void onUnRegisterCancelPreviewFinishBroadcast();

    void onDownloadProcess();

    void onDownloadFile();
}
