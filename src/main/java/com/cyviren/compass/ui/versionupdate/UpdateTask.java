/*
 * Declares the cancel method that VersionUpdateHelper calls on its stored update task.
 */
package com.cyviren.compass.ui.versionupdate;

public final class UpdateTask {
    public final void cancel() {
        throw null;
    }
}
