/*
 * Callbacks the presenter uses to drive the copy screen: loading, success with records, current
 * target path, and the host activity.
 */
package com.jaldevel.drive.offlinedownload.ui.view;

import android.app.Activity;

import com.jaldevel.drive.cloudfile.io.model.CloudFile;
import com.jaldevel.drive.ui.view.IView;

import java.util.ArrayList;

public interface ICopyByUserView extends IView {

    void showLoading();

    void showSuccess(ArrayList<String> records, boolean isAddShare);

    void showCurrentTargetPath(CloudFile pathSelectFile);

    Activity getActivity();
}
