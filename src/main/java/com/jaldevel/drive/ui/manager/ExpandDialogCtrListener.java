/*
 * Extends DialogCtrListener with one callback for the expand action.
 */
package com.jaldevel.drive.ui.manager;

import com.cyviren.compass.ui.manager.DialogCtrListener;

public interface ExpandDialogCtrListener extends DialogCtrListener {
    void onExpandAction();
}
