/*
 * Opens a deep link's "url" parameter in the common web view and appends any leftover parameters
 * to it as a query string. It returns silently in three cases: the parsed parameters are not an
 * ArrayMap, "url" is absent, or the running app version is below "min_v".
 */
package com.cyviren.compass.router.router

import android.content.Context
import android.util.ArrayMap
import com.cyviren.compass.business.widget.webview.CommonWebViewActivity
import com.cyviren.compass.deeplink.RouterInfo
import com.cyviren.compass.versionupdate.VersionUpdateUtils

class WebPageRouter : IRouter {
    override fun route(context: Context, routerInfo: RouterInfo) {
        val params = UrlParamsParser.parseParams(routerInfo.params)
        if (params !is ArrayMap<String, String>) return
        val url = params["url"] ?: return

        val minV = params["min_v"] ?: ""
        if (VersionUpdateUtils.isCurrentVersionBelow(minV)) return

        // Removing the two control keys leaves only the parameters that belong to the target page.
        params.remove("url")
        params.remove("min_v")

        if (params.isEmpty()) {
            CommonWebViewActivity.start(context, url)
            return
        }

        // 拼接其他参数到 url
        val builder = StringBuilder(url)
        // Uses "&" when the URL already has a query and "?" otherwise.
        builder.append(if (url.contains("?")) "&" else "?")
        params.forEach { (key, value) ->
            builder.append(key).append("=").append(value).append("&")
        }

        // Cuts the trailing "&". For example, url "a?x=1" with leftover k=v becomes "a?x=1&k=v".
        CommonWebViewActivity.start(context, builder.substring(0, builder.length - 1))
    }
}
