/*
 * Measures how long an ad view stays visible and reports each visible stretch, with its placement,
 * to the statistics listener. startMonitor keeps the view weakly and hooks two sources: activity
 * lifecycle events, and the draw and scroll callbacks of the view tree once the view's window
 * attaches. Each source asks isViewShow for the current state and passes it to
 * onAdViewShowStateChanged. That method starts a timer on the hidden-to-shown edge and reports the
 * elapsed time on the shown-to-hidden edge.
 */
package com.torsavio.united.international.ads.statistics

import android.graphics.Rect
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.torsavio.united.international.ads.init.AdSdkInitializer
import java.lang.ref.WeakReference

/**
 * 监控广告显示的时长
 */
class AdVisibleMonitor(private val placement: String) : ViewTreeObserver.OnDrawListener,
    ViewTreeObserver.OnScrollChangedListener {
    var view: WeakReference<ViewGroup>? = null
    private var adVisibleStartTime = 0L
    private val TAG = AdVisibleMonitor::class.java.simpleName
    private var lastStatusIsShown = false
    private fun addViewTreeObserverListener() {
        view?.get()?.let {
            val viewTreeObserver = it.viewTreeObserver
            val lis = object : ViewTreeObserver.OnWindowAttachListener {
                override fun onWindowAttached() {
                    try {
                        viewTreeObserver.addOnDrawListener(this@AdVisibleMonitor)
                        viewTreeObserver.addOnScrollChangedListener(this@AdVisibleMonitor)
                        // Draw and scroll listeners exist only while attached. Detach closes any
                        // open stretch and then removes every listener, including this one.
                        onAdViewShowStateChanged(isViewShow(view?.get()))
                    } catch (e: Throwable) {
                    }
                }

                override fun onWindowDetached() {
                    try {
                        onAdViewShowStateChanged(false)
                        viewTreeObserver.removeOnDrawListener(this@AdVisibleMonitor)
                        viewTreeObserver.removeOnScrollChangedListener(this@AdVisibleMonitor)
                        viewTreeObserver.removeOnWindowAttachListener(this)
                    } catch (e: Throwable) {
                    }
                }
            }
            viewTreeObserver.addOnWindowAttachListener(lis)
        }
    }

    /**
     * Visible means a non-null view with at least one child and nonzero size, shown along with its
     * ancestors, with some part inside its local visible rect.
     */
    internal fun isViewShow(view: ViewGroup?): Boolean {
        if (view == null) {
            return false
        }
        if (view.childCount == 0) return false
        val width: Int = view.width
        val height: Int = view.height
        if (width == 0 || height == 0) {
            return false
        }
        val rect = Rect()
        if (view.isShown && view.getLocalVisibleRect(rect)) {
            return true
        }
        return false
    }

    internal fun onAdViewShowStateChanged(isShow: Boolean) {
        // Repeated states are ignored, so the many draw callbacks count only edges. For example, a
        // view shown at 1000 ms and hidden at 4500 ms reports 3500.
        if (lastStatusIsShown == isShow) return
        lastStatusIsShown = isShow
        val curTime = System.currentTimeMillis()
        if (isShow) {
            adVisibleStartTime = curTime
        } else {
            val durationMillis = curTime - adVisibleStartTime
            AdSdkInitializer.params?.onStatisticsListener?.reportDuration(placement, durationMillis)
        }
    }

    private fun registerListener(activity: FragmentActivity) {
        val lifecycle = activity.lifecycle
        lifecycle.addObserver(LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_RESUME -> {
                    onAdViewShowStateChanged(isViewShow(view?.get()))
                }
                // Pause and destroy close the stretch, and resume rechecks the view.
                Lifecycle.Event.ON_PAUSE, Lifecycle.Event.ON_DESTROY -> {
                    onAdViewShowStateChanged(false)
                }
                else -> {}
            }
        })
    }

    override fun onDraw() {
        onAdViewShowStateChanged(isViewShow(view?.get()))
    }

    override fun onScrollChanged() {
        onAdViewShowStateChanged(isViewShow(view?.get()))
    }

    fun startMonitor(adView: ViewGroup, activity: FragmentActivity) {
        // The first call binds the view, and later calls do nothing while a reference is held.
        if (view != null) return
        view = WeakReference(adView)
        registerListener(activity)
        addViewTreeObserverListener()
    }
}
