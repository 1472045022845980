package com.cyviren.compass.ui.manager;

/**
 * The listener of a dialog's two buttons. Many dialogs only act on OK, so cancel does nothing
 * unless the listener says otherwise.
 */
public interface DialogCtrListener {

    void onOkBtnClick();

    default void onCancelBtnClick() {
    }
}
