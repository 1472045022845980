// Stand-in for Baidu's common util (com.baidu.android.common.net), never published: the current
// network's type name ("wifi", or the mobile APN such as "cmnet") and its sub type.
package com.baidu.android.common.net

import android.content.Context
import android.net.ConnectivityManager

@Suppress("DEPRECATION")
class ConnectManager(context: Context) {
    val netType: String?
    val subType: Int

    init {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        val info = manager?.activeNetworkInfo
        netType = when {
            info == null || !info.isConnected -> null
            info.type == ConnectivityManager.TYPE_WIFI -> "wifi"
            else -> info.extraInfo?.lowercase()
        }
        subType = info?.subtype ?: 0
    }
}
