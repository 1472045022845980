/*
 * Ties a version update helper to an activity's lifecycle: registering in init makes each resume
 * ask the helper to show its update dialog, and destruction releases it. onResult forwards
 * progress counts to the same helper, which is built lazily on first use and holds the activity
 * only through a weak reference.
 */
package com.jaldevel.drive.ui.versionupdate

import android.content.Context
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.jaldevel.drive.versionupdate.IUpdate
import java.lang.ref.WeakReference

/**
 * Runs the version update checks along the lifecycle of the given activity.
 */
class SyneTorUpdateManager(
        private val applicationContext: Context,
        private val activity: WeakReference<FragmentActivity>
) : LifecycleObserver {
    private val update: IUpdate by lazy {
        createVersionUpdateHelper(applicationContext, activity)
    }

    init {
        // If the activity is already gone, no observer is added and the lifecycle callbacks never
        // fire.
        activity.get()?.lifecycle?.addObserver(this)
    }

    private fun createVersionUpdateHelper(
            context: Context,
            activityRef: WeakReference<FragmentActivity>
    ): IUpdate = VersionUpdateHelper(activityRef)

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        update.showUpdateDialog(false, false, false)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        update.release()
    }

    fun onResult(current: Int, total: Int) {
        update.updateProgress(current, total)
    }
}
