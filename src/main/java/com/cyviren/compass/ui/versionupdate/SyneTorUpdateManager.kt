/*
 * Ties a version-update helper to an activity's lifecycle. It registers itself as an observer on
 * creation and builds the helper lazily on first use. Each resume runs an update check, progress
 * reports are forwarded to the helper, and destroy releases it.
 */
package com.cyviren.compass.ui.versionupdate

import android.content.Context
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.cyviren.compass.versionupdate.IUpdate
import java.lang.ref.WeakReference

class SyneTorUpdateManager(
    private val applicationContext: Context,
    private val activity: WeakReference<FragmentActivity>
) : LifecycleObserver {

    private val lazyUpdate by lazy { createUpdate(applicationContext, activity) }

    init {
        // If the activity has already been collected, nothing is registered, so resume and destroy
        // callbacks never arrive.
        activity.get()?.lifecycle?.addObserver(this)
    }

    private fun createUpdate(
        applicationContext: Context,
        activityRef: WeakReference<FragmentActivity>,
    ): IUpdate {
        return VersionUpdateHelper(activityRef)
    }

    fun onProgressChanged(progress: Int, status: Int) {
        lazyUpdate.updateProgress(progress, status)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        lazyUpdate.release()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        lazyUpdate.checkUpdate(false, false, false)
    }
}
