@file:JvmName("CookieHeaderProvider")

package com.cyviren.compass.ui.preview

import android.text.TextUtils
import com.jaldevel.drive.base.network.StokenManager
import com.cyviren.compass.account.Account

fun getCookieHeader(): String {
    var headerString = "Cookie: ndus=${Account.instance.secretKey}"
    val stokenManager = StokenManager(Account.instance.secretKey)
    headerString = stokenManager.addSToken(stokenManager.addPanPsc(headerString))
    headerString = stokenManager.addPanNdutFmt(headerString)
    // CRLF ends the header line. An empty result stays empty so that no blank line is added.
    return if (TextUtils.isEmpty(headerString)) headerString else "$headerString\r\n"
}
