/*
 * Lets a selection helper ask its owning adapter for the file at a list position.
 */
package com.cyviren.compass.files.ui.localfile.baseui;

import com.cyviren.compass.localfile.model.FileItem;

public interface ISingleSelectionInterface {
    FileItem getFileAtPosition(int position);
}
