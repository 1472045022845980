package com.jaldevel.drive.ui.manager;

public interface ExpandDialogCtrListener extends DialogCtrListener {
    /**
     * Adds an expand action callback to the DialogCtrListener callbacks.
     */
    void onExpandAction();
}
