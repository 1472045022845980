/*
 * Callback that receives the list position a user selects in a single-selection list.
 */
package com.cyviren.compass.files.ui.localfile.baseui;

public interface ICurrentPositionSelectedListener {
    void onCurrentPositionSelectedListener(int currentPosition);
}
