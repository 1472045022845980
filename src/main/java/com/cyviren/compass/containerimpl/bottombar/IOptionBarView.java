/*
 * Callbacks for the host activity, for rename results given by names and path or by a state, and
 * for move completion.
 */
package com.cyviren.compass.containerimpl.bottombar;

import android.app.Activity;

public interface IOptionBarView {
    Activity getViewActivity();

    void onRenameSuccess(String oldName, String newName, String path);

    void onRenameSuccess(int newState);

    void onMoveFinished(int state);
}
