/*
 * Picks a deep link at guide time and turns it into an Activity launch, falling back to in-app
 * routing or a web view when no parser yields an intent. dispatchGuide prefers a cached link over
 * one consumed from DeepLinkManager, and in that second case sets usingGuideDeeplink, which makes
 * launchUri and the fallback paths call DeepLinkManager.onFirstOpen. Before launching, the
 * clipboard is cleared when its share token appears in the link. createIntent takes a similar path
 * through UriParsableFactory but returns the intent for the caller to start.
 */
package com.cyviren.compass.launch

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import com.jaldevel.drive.kernel.system.ClipboardUtils
import com.jaldevel.drive.kernel.system.util.DeeplinkCache
import com.cyviren.compass.account.Account
import com.cyviren.compass.attribution.DeepLinkManager
import com.cyviren.compass.business.widget.webview.CommonWebViewActivity
import com.cyviren.compass.deeplink.DeepLinkRouter
import com.cyviren.compass.deeplink.QueryParser
import com.cyviren.compass.statistics.StatisticsReporter
import com.cyviren.compass.ui.webview.hybrid.action.WrapLinkRouter
import com.cyviren.compass.util.sharechain.ShareChainGuide
import com.cyviren.compass.wap.launch.factory.UriParsableFactory
import com.cyviren.compass.wap.launch.parse.ShareDetailParser
import com.cyviren.compass.wap.launch.parse.SharePreviewParser
import com.cyviren.compass.wap.launch.parse.WapParsableBase
import java.util.regex.Pattern

class DeeplinkLauncher {

    /**
     * Only ever set to true, so once dispatchGuide finds the cache empty it stays true for this
     * instance.
     */
    private var usingGuideDeeplink = false

    fun dispatchGuide(activity: Activity) {
        ClipboardUtils.refreshClipboard(activity)
        val deeplink: String
        val dpCache = DeeplinkCache.get()
        if (dpCache.isEmpty()) {
            deeplink = DeepLinkManager.consumeDeepLink()
            usingGuideDeeplink = true
        } else {
            deeplink = dpCache
        }
        if (!TextUtils.isEmpty(deeplink)) {
            // The cache is emptied before launching, so a later dispatch does not pick up the same
            // link.
            DeeplinkCache.set("")
            closeIfTokenMatches(activity, deeplink)
            launchUri(Uri.parse(deeplink), activity)
        } else {
            ShareChainGuide(null).checkAndHandleClipboard()
        }
    }

    /**
     * Clears the clipboard only when the first sharePattern match in its text occurs inside the
     * link; null or empty clipboard text clears nothing.
     */
    private fun closeIfTokenMatches(activity: Activity, uri: String) {
        val matchedPattern = findPatternMatch(activity)
        if (matchedPattern != null && uri.contains(matchedPattern)) {
            ClipboardUtils.clearClipboard(activity)
        }
    }

    private fun findPatternMatch(activity: Activity): String? {
        ClipboardUtils.refreshClipboard(activity)
        val text = ClipboardUtils.getClipboardText() ?: return null
        if (text.isEmpty()) {
            return null
        }
        val pattern = Pattern.compile(ShareChainGuide.sharePattern)
        val matcher = pattern.matcher(text)
        if (matcher.find()) {
            return matcher.group()
        }
        return null
    }

    fun launchUri(uri: Uri, activity: Activity) {
        // Hosts other than share_detail, a null host included, use SharePreviewParser.
        var nextParse: WapParsableBase = SharePreviewParser() // default link action handler.
        when {
            TextUtils.equals(uri.host, "share_detail") -> {
                nextParse = ShareDetailParser()
            }
        }
        val parseIntent = nextParse.parse(activity, uri)
        // The return leaves launchUri after a successful start, so the run block executes only
        // when the parser returned null.
        parseIntent?.let { intent ->
            activity.startActivity(intent)
            if (usingGuideDeeplink) {
                DeepLinkManager.onFirstOpen()
            }
            return
        } ?: run {
            openFallbackUri(activity, uri)
        }
    }

    /**
     * Reports log_from and app whenever present, and returns true only if af_deeplink is "true"
     * and WrapLinkRouter opened af_dp; a true result stops openFallbackUri from routing.
     */
    private fun handleLogFromQuery(uri: Uri, activity: Activity): Boolean {
        if (!TextUtils.isEmpty(uri.query)) {
            uri.query?.let {
                val map = QueryParser.parseQuery(it)
                if (map.isNotEmpty()) {
                    val logFrom = map["log_from"] ?: ""
                    if (!TextUtils.isEmpty(logFrom)) {
                        StatisticsReporter.reportFrom(logFrom)
                    }
                    val msAppId = map["app"] ?: ""
                    if (!TextUtils.isEmpty(msAppId)) {
                        StatisticsReporter.reportEvent("launch_from_matrix_app", msAppId)
                    }
                    return handleAppsFlyerDeeplink(map, activity)
                }
            }
        }
        return false
    }

    private fun handleAppsFlyerDeeplink(map: Map<String, String>, activity: Activity): Boolean {
        if (!TextUtils.equals(map["af_deeplink"], "true")) {
            return false
        }
        val afDp = map["af_dp"] ?: ""
        // onFirstOpen runs before openWrapLink, whatever that call returns.
        if (usingGuideDeeplink) {
            DeepLinkManager.onFirstOpen()
        }
        return WrapLinkRouter.openWrapLink(afDp, activity)
    }

    fun createIntent(uri: Uri, activity: Activity, status: Int): Intent? {
        val parsable = UriParsableFactory(uri).create()
        // An unrecognised URI goes straight to the fallback and the caller gets null.
        if (parsable == null) {
            openFallbackUri(activity, uri)
            return null
        }
        val uriString = uri.toString()
        closeIfTokenMatches(activity, uriString)
        parsable.onStatus(status)
        return parsable.parse(activity, uri)
    }

    private fun openFallbackUri(activity: Activity, uri: Uri) {
        val router = DeepLinkRouter(activity)
        // Routing needs a valid session and a matching route, and the query is examined only once
        // both hold.
        if (Account.hasValidSession() && router.findRouter(uri) != null && !handleLogFromQuery(uri, activity)) {
            router.route(uri, true)
            if (usingGuideDeeplink) {
                DeepLinkManager.onFirstOpen()
            }
        }
        // This check is independent of routing, so an http or https link that was also routed
        // opens a web view as well.
        if (uri.toString().startsWith("http")) {
            CommonWebViewActivity.startActivity(activity, uri.toString())
        }
    }
}
