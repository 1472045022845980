/*
 * Lifecycle observer with no state: each time the owner it is attached to reaches ON_RESUME, it
 * calls BackupContext.mergeLocalMedia, so merging repeats on every resume and not just the first.
 */
package com.jaldevel.drive.cloudimage.helper

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.torsavio.kotlin.extension.Tag
import rubik.generate.context.jaldevel_com_jaldevel_drive_backup.BackupContext

@Tag("LocalMediaMergeObserver")
class LocalMediaMergeObserver : LifecycleObserver {

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        BackupContext.mergeLocalMedia()
    }
}
