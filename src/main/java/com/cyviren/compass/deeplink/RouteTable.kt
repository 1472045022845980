/*
 * Maps route keys to routers and builds moder links. buildUri turns a page key plus optional
 * params into a moder URI, and isModerScheme checks a link's scheme. getRouteTable returns the
 * key-to-router map that DeepLinkRouter looks pages up in, and the RouteTable object exposes these
 * helpers as static methods for Java.
 */
package com.cyviren.compass.deeplink

import android.net.Uri
import android.text.TextUtils
import com.cyviren.compass.router.router.AlertRouter
import com.cyviren.compass.router.router.ActionRouter
import com.cyviren.compass.router.router.FileActionRouter
import com.cyviren.compass.router.router.HomeTabRouter
import com.cyviren.compass.router.router.IRouter
import com.cyviren.compass.router.router.SettingRouter
import com.cyviren.compass.router.router.TabRouter
import com.cyviren.compass.router.router.TimelineRouter
import com.cyviren.compass.router.router.UploadPageRouter
import com.cyviren.compass.router.router.WebPageRouter
import java.util.Locale

fun isModerScheme(url: String) : Boolean {
    return Uri.parse(url).scheme?.lowercase(Locale.US) == "moder"
}

private fun buildQuery(params: Map<String, String>?) : String {
    if (params == null) {
        return ""
    }
    if (params.isEmpty()) {
        return ""
    }
    // The output has the form ?k=v&k2=v2 in map iteration order, so a=1,b=2 gives ?a=1&b=2. Keys
    // and values are inserted without URL encoding.
    var query = "?"
    for ((key, value) in params) {
        // This is true once anything follows the question mark, so only the first pair is written
        // without an ampersand.
        val hasParam = !TextUtils.equals(query, "?")
        query += if (hasParam)  {
            "&$key=$value"
        } else {
            "$key=$value"
        }
    }
    return query
}

fun buildUri(page: String, params: Map<String,String> ?= null) : Uri {
    if (page.startsWith("moder")) {
        return Uri.parse(page)
    }
    return Uri.parse("moder://$page" + buildQuery(params))
}

private fun createRouteTable() : MutableMap<String, IRouter> {
    val tabRouter = TabRouter()
    val actionRouter = ActionRouter()
    val settingRouter = SettingRouter()
    val homeTabRouter = HomeTabRouter()


    return mutableMapOf<String, IRouter>(
        "tab/filelist" to tabRouter,
        "tab/album" to tabRouter,
        "tab/video" to tabRouter,
        "tab/home" to tabRouter,
        "tab/share" to tabRouter,
        "tab/resourcegroup" to tabRouter,
        "tab/earn" to tabRouter,
        "h5" to WebPageRouter(),
        "alert/uploadfiles" to AlertRouter(),
        "resourcesGroup/post" to actionRouter,
        "resource/answerFeed" to actionRouter,
        "shareedit" to actionRouter,
        "filelist/audio" to actionRouter,
        "storage" to actionRouter,
        "resources" to actionRouter,
        "safebox" to actionRouter,
        "setting/recycler" to settingRouter,
        "setting/share" to settingRouter,
        "setting/setting" to settingRouter,
        "setting/feedback" to settingRouter,
        "setting/autobackup" to settingRouter,
        "trans" to UploadPageRouter(),
        "filelist/offline" to actionRouter,
        "filelist/search" to actionRouter,
        "album/categorize" to actionRouter,
        "setting/accountlist" to actionRouter,
        "video/recentplay" to actionRouter,
        "video/downloader" to actionRouter,
        "tab/downloader" to actionRouter,
        "upload" to FileActionRouter(),
        "image/view" to TimelineRouter(),
        "user/tutorial" to actionRouter,
        "premium" to actionRouter,
        "resources/search" to actionRouter,
        "resource/detail" to actionRouter,
        "resource/feed" to actionRouter,
        "home/welfare" to homeTabRouter,
        "home/recent" to homeTabRouter,
        "home/resource" to homeTabRouter,
        "home/offline" to homeTabRouter,
        "share/receivelink" to actionRouter,
        "browser" to actionRouter
    )
}

// 每次调用都会新建一份路由表
fun getRouteTable(): MutableMap<String, IRouter> {
    return createRouteTable()
}

/**
 * The table's helpers under one name, for Kotlin and Java callers: RouteTable.buildUri(...).
 */
object RouteTable {
    /**
     * The qualified call reaches the top-level function; an unqualified call would resolve to this
     * member and recurse.
     */
    @JvmStatic
    fun isModerScheme(url: String): Boolean = com.cyviren.compass.deeplink.isModerScheme(url)

    /** The app's own links are the moder ones. */
    @JvmStatic
    fun isAppScheme(url: String): Boolean = isModerScheme(url)

    /**
     * JvmOverloads also gives Java a one-argument buildUri(page) with null params.
     */
    @JvmStatic
    @JvmOverloads
    fun buildUri(page: String, params: Map<String, String>? = null): Uri =
        com.cyviren.compass.deeplink.buildUri(page, params)

    @JvmStatic
    fun buildUriWithQuery(page: String, params: Map<String, String>): Uri = buildUri(page, params)
}
