package com.cyviren.compass.ui.localfile.baseui;

import com.cyviren.compass.localfile.model.FileItem;

/** A list that hands out the file item at a position, for selections kept by position. */
public interface ISelectionInterface {
    FileItem getSelectedFile(int position);
}
