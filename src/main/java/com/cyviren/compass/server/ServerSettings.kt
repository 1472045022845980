package com.cyviren.compass.server

import com.cyviren.compass.account.Account

/** Values that resource requests send along with their own parameters. */
object ServerSettings {

    /** The resource region of the home feed's request: 0, no region filter. */
    @JvmStatic
    fun regionId(): Int = 0

    /** The signed-in session's token, "" when signed out. */
    @JvmStatic
    fun sessionToken(): String = Account.sessionToken.orEmpty()
}
