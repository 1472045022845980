/*
 * Callbacks the copy-by-user presenter calls to show the target folder and saved paths, and to
 * reach the hosting activity.
 */
package com.cyviren.compass.offlinedownload.ui.view;

import android.app.Activity;

import com.jaldevel.drive.cloudfile.io.model.CloudFile;
import com.cyviren.compass.ui.view.IView;

import java.util.ArrayList;

public interface ICopyByUserView extends IView {
    public void showCurrentTargetPath(CloudFile targetPath);

    void showSuccess(ArrayList<String> serverPaths, boolean showSureDialog);

    Activity getActivity();
}
