/*
 * Fetches a Meta deferred app link at most once per process, stores its target URI, and hands it
 * to callbacks that wait until the route is ready. init sets up the SDK and a login listener.
 * onLogin starts the fetch when the persisted login flag is false on the first login in this
 * process; otherwise it marks the route ready and flushes pending callbacks on the main handler.
 * handleRoute registers one such callback, which opens the stored route with extra query flags on
 * the top activity at most once. State is kept in in-memory flags plus two persisted StorageValue
 * entries.
 */
package com.cyviren.compass.shareresource.meta.applinks

import android.app.Application
import android.net.Uri
import com.facebook.FacebookSdk
import com.facebook.applinks.AppLinkData
import com.torsavio.united.core.util.mainthread.MainThreadHelper
import com.cyviren.compass.ActivityLifecycleManager
import com.cyviren.compass.account.Account
import com.cyviren.compass.account.OnLoginCallBack
import com.cyviren.compass.network.request.StorageValue
import com.cyviren.compass.statistics.EventTraceReporter
import com.cyviren.compass.util.MainProcessChecker
import rubik.generate.context.jaldevel_com_synetor_drive.DriveContext

object MetaDeepLink {
    private var application: Application? = null
    private val pendingCallbacks =
        mutableListOf<(MetaDeepLinkParams) -> Unit>()

    /**
     * Persisted, so after a relaunch with this flag still true, a login skips the fetch and just
     * releases the queued callbacks.
     */
    private var isLogin by StorageValue("MetaDeepLink_is_login", false)
    var routePath: String by StorageValue("meta_deep_link_value", "")
        private set

    private var fetched = false
    private var routeReady = false
    private var routeHandled = false
    /**
     * In-memory count, so a logout then login in the same process takes the flush branch instead
     * of fetching again.
     */
    private var loginCount = 0

    fun init(application: Application) {
        // Guards against double setup; a non-main process leaves application null, which also
        // makes fetchDeferredLink return immediately.
        if (this.application != null) return
        if (!MainProcessChecker.isMainProcess(application)) return
        this.application = application
        // Clears any route stored by an earlier run, so only a link fetched in this process is
        // delivered.
        clearRoute()
        FacebookSdk.setAutoInitEnabled(true)
        FacebookSdk.fullyInitialize()
        Account.instance.addLoginCallBack(object : OnLoginCallBack {
            override fun onLogout() {
                clearRoute()
                isLogin = false
            }

            override fun onLogin() {
                if (!isLogin && loginCount == 0) {
                    fetchDeferredLink()
                } else {
                    postFlush()
                    routeReady = true
                }
                loginCount += 1
                isLogin = true
            }
        })
    }

    fun onRouteReady(callback: (MetaDeepLinkParams) -> Unit) {
        // Once ready, late registrants run at once with the current route instead of being queued.
        if (routeReady) {
            callback(buildParams())
            return
        }
        pendingCallbacks.add(callback)
    }

    fun fetchDeferredLink() {
        val app = application ?: return
        if (!MainProcessChecker.isMainProcess(app)) return
        if (fetched) return
        // Set before the SDK call, so a second call cannot start another fetch even if the first
        // one fails.
        fetched = true
        try {
            AppLinkData.fetchDeferredAppLinkData(app) { data ->
                val uri = data?.targetUri
                // The SDK answer can arrive off the main thread; state changes and callbacks are
                // moved to the main handler. A null answer still releases callbacks, with no
                // route.
                MainThreadHelper.getMainHandler().post {
                    if (uri != null) {
                        routePath = uri.toString()
                    }
                    routeReady = true
                    flushCallbacks()
                }
            }
        } catch (e: Throwable) {
            // A failed fetch gives no link: the queued callbacks run without one, as after an empty answer.
            postFlush()
            routeReady = true
        }
    }

    fun handleRoute(isFirstLaunch: Boolean) {
        onRouteReady { params ->
            if (routeHandled) return@onRouteReady
            // Only the first delivered route navigates; later handleRoute callbacks return here.
            routeHandled = true
            val uri = params.uri
            val routeWithFlag = try {
                // Example: a route with query a=1 and isFirstLaunch true becomes
                // ...?a=1&from_meta_deeplink=true&is_first_boot=true.
                uri?.buildUpon()?.also {
                    it.appendQueryParameter("from_meta_deeplink", "true")
                    if (isFirstLaunch) {
                        it.appendQueryParameter("is_first_boot", "true")
                    }
                }?.build()
            } catch (e: Throwable) {
                null
            }
            val path = routeWithFlag?.toString().orEmpty()
            // No stored link, or a build failure, leaves an empty path and no navigation.
            if (path.isBlank()) return@onRouteReady
            val activity = ActivityLifecycleManager.getTopActivity() ?: return@onRouteReady
            runCatching {
                MainThreadHelper.getMainHandler().post {
                    DriveContext.openRouter(activity, path)
                    EventTraceReporter.viewEventTrace(
                        "fb_deferred_dplink",
                        events = { to("deferred_dplink", path) }
                    )
                }
            }
        }
    }

    private fun postFlush() {
        MainThreadHelper.getMainHandler().post {
            flushCallbacks()
        }
    }

    private fun flushCallbacks() {
        // Each callback gets freshly built params, and the queue is emptied afterwards so none
        // runs twice from it.
        pendingCallbacks.forEach { it.invoke(buildParams()) }
        pendingCallbacks.clear()
    }

    private fun clearRoute() {
        routePath = ""
    }

    private fun buildParams(): MetaDeepLinkParams {
        // A blank stored path maps to a null uri, and a parse error also yields null.
        val uri = runCatching { if (routePath.isNotBlank()) Uri.parse(routePath) else null }.getOrNull()
        return MetaDeepLinkParams(uri = uri)
    }
}
