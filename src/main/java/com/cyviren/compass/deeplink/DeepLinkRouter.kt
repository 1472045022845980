/*
 * Turns a link into a route key and hands it to a router from the route table. openLink normalises
 * the URL, route parses it into a RouterInfo and either calls the matching router or, when a
 * relaunch is asked for, starts MainActivity with the link in its extras. findRouter only looks up
 * and returns null for unmapped pages.
 */
package com.cyviren.compass.deeplink

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import com.cyviren.compass.router.router.ActionRouter
import com.cyviren.compass.router.router.IRouter
import com.cyviren.compass.router.router.TabRouter
import com.cyviren.compass.ui.MainActivity

class DeepLinkRouter(private val context: Context) {

    private fun startMainActivity(uri: Uri, fromSource: String? = null) {
        val targetIntent = Intent(context, MainActivity::class.java)
        // 如果目标Activity没有在Manifest中标识FLAG_ACTIVITY_NEW_TASK，
        // 从不是Activity的context启动Activity，需要设置这个FLAG，因为Activity任务栈要和context区分开
        if (context !is Activity) {
            targetIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        if (!MainActivity.hasAlreadyLaunched()) {
            targetIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT)
        }
        targetIntent.putExtra("jumplink", uri.toString()) // key: "jumplink"
        fromSource?.let { targetIntent.putExtra("push_from", it) } // key: "push_from"
        context.startActivity(targetIntent)
    }

    private fun buildRouterInfo(uri: Uri, fromSource: String? = null): RouterInfo? {
        var page = uri.authority + uri.encodedPath
        if (TextUtils.isEmpty(page)) {
            return null
        }
        var params = uri.query ?: ""
        return RouterInfo(page, params, fromSource)
    }

    fun findRouter(uri: Uri): IRouter? {
        val routerInfo = buildRouterInfo(uri) ?: return null
        val routeTable = getRouteTable()
        return routeTable[routerInfo.page]
    }

    fun findRouterByUrl(url: String): IRouter? {
        val uri = Uri.parse(url)
        return findRouter(uri)
    }

    fun route(uri: Uri, needReLaunch: Boolean = false, fromSource: String? = null) {
        val routerInfo = buildRouterInfo(uri, fromSource) ?: return
        val routeTable = getRouteTable()
        // An unmapped page falls back to a fresh ActionRouter, unlike findRouter, which returns
        // null for it.
        val router = routeTable[routerInfo.page] ?: ActionRouter()
        // Tab routers are always called directly; any other router is skipped when a relaunch is
        // requested, and MainActivity receives the link instead.
        if (needReLaunch && router !is TabRouter) {
            startMainActivity(uri, fromSource)
            return
        }
        router.route(context, routerInfo)
    }

    fun openLink(url: String, fromSource: String? = null) {
        if (isModerScheme(url)) {
            val (uri, isFirstBoot) = Uri.parse(url).let {
                var isFirstBoot = false
                val targetUri = if (it.getQueryParameter("from_meta_deeplink").toBoolean()) {
                    isFirstBoot = it.getQueryParameter("is_first_boot").toBoolean()

                    val newUri = it.buildUpon().clearQuery()
                    it.queryParameterNames.filter { key -> key != "from_meta_deeplink" }.forEach { key ->
                        newUri.appendQueryParameter(key, it.getQueryParameter(key))
                    }
                    newUri.build()
                } else {
                    it
                }
                targetUri to isFirstBoot
            }
            route(uri, isFirstBoot, fromSource)

        } else {
            route(buildUri(url), fromSource = fromSource)
        }
    }
}
