package com.cyviren.compass.ui.localfile.baseui;

import android.view.View;

/** Hears a click on a folder of the path bar, with the full path of that folder. */
public interface FolderItemClickListener {

    void onFolderItemClicked(View view, String fullPath);
}
