@file:JvmName("CookieHeaderProvider")

package com.cyviren.compass.ui.preview

import com.jaldevel.drive.base.network.StokenManager
import com.cyviren.compass.account.Account

/**
 * The cookie header that the players send with media requests: the user's ndus, then the stoken
 * parts that StokenManager adds, ending with CRLF as an HTTP header line does.
 */
object CookieHeaderProvider {
    @JvmStatic
    fun getCookieHeader(): String {
        val ndus = Account.instance.secretKey
        val stokenManager = StokenManager(ndus)
        var header = "Cookie: ndus=$ndus"
        header = stokenManager.addPanPsc(header)
        header = stokenManager.addSToken(header)
        header = stokenManager.addPanNdutFmt(header)
        return if (header.isEmpty()) header else header + "\r\n"
    }
}
