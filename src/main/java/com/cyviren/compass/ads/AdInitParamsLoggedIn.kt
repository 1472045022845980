/*
 * Reports at call time whether Account holds a valid session, for ad initialization.
 */
package com.cyviren.compass.ads

import com.cyviren.compass.account.Account

/**
 * 获取AdInitParams的loggedInFetcher
 *
 */
object AdInitParamsLoggedIn : () -> Boolean {
    override fun invoke(): Boolean {
        return Account.hasValidSession()
    }
}
