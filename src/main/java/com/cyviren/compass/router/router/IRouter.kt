/*
 * The single entry point each router implements to act on a parsed route.
 */
package com.cyviren.compass.router.router

import android.content.Context
import com.cyviren.compass.deeplink.RouterInfo

interface IRouter {
    fun route(context: Context, deepLinkBean: RouterInfo)
}
