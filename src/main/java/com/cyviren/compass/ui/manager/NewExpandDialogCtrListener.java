/*
 * Extends DialogCtrListener with a single callback for the new-expand button click.
 */
package com.cyviren.compass.ui.manager;

public interface NewExpandDialogCtrListener extends DialogCtrListener {
    void onNewExpandBtnClick();
}
