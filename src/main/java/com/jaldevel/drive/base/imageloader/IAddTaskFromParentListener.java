/*
 * Callback receiving a fragment's file list, a thumbnail size type and a flag, for adding tasks.
 */
package com.jaldevel.drive.base.imageloader;

import androidx.fragment.app.Fragment;

import java.util.List;

public interface IAddTaskFromParentListener {

    void onAddTasks(Fragment fragment, List<SimpleFileInfo> dataset, ThumbnailSizeType sizeType, boolean unluggedOnly);

}
