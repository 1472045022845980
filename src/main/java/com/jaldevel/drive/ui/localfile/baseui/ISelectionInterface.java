/*
 * Looks up the FileItem shown at a given list position.
 */
package com.jaldevel.drive.ui.localfile.baseui;

import com.jaldevel.drive.localfile.model.FileItem;

public interface ISelectionInterface {
    FileItem getFileItem(int position);
}
