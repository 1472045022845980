// Stand-in for Baidu's common util (com.baidu.android.common.util), never published: the common
// request parameter CUID, taken from DeviceId.
package com.baidu.android.common.util

import android.content.Context

object CommonParam {
    @JvmStatic
    fun getCUID(context: Context?): String = DeviceId.getCUID(context)
}
