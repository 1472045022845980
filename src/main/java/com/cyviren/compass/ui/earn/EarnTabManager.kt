package com.cyviren.compass.ui.earn

import android.app.Activity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import java.lang.ref.WeakReference

/**
 * The earn tab of the main screen: the page it shows (from the tab config) and the activity that
 * hosts the tab, held weakly and dropped when that activity is destroyed.
 */
class EarnTabManager private constructor() {

    @Volatile
    private var pageUrl: String? = null

    private var host: WeakReference<Activity>? = null

    fun setPageUrl(url: String?) {
        pageUrl = url
    }

    fun getPageUrl(): String? = pageUrl

    fun attach(activity: Activity) {
        host = WeakReference(activity)
        (activity as? LifecycleOwner)?.lifecycle?.addObserver(object : DefaultLifecycleObserver {
            override fun onDestroy(owner: LifecycleOwner) {
                if (host?.get() === activity) {
                    host = null
                }
            }
        })
    }

    /** The activity that shows the earn tab, or null. */
    fun getHost(): Activity? = host?.get()

    companion object {
        private val INSTANCE = EarnTabManager()

        @JvmStatic
        fun getInstance(): EarnTabManager = INSTANCE
    }
}
