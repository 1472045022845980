/*
 * Supplies the AppConfigHolder from AppConfigHolder.getInstance() as a () -> AppConfigHolder
 * provider.
 */
package com.torsavio.united.international.webplayer.account.subscribe

import com.torsavio.united.international.webplayer.common.repo.AppConfigHolder

internal object CommonRepoProvider : () -> AppConfigHolder {

    override fun invoke(): AppConfigHolder {
        return AppConfigHolder.getInstance()
    }
}
