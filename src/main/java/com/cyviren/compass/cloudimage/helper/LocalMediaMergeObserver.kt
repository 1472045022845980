/*
 * Lifecycle observer that asks BackupContext to merge local media on every ON_RESUME event of the
 * owner it is added to.
 */
package com.cyviren.compass.cloudimage.helper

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
