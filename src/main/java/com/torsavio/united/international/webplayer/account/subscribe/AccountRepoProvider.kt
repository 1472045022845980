/*
 * Supplies an AccountRepo, taken from AccountRepo.getInstance(), to callers that expect a () ->
 * AccountRepo provider.
 */
package com.torsavio.united.international.webplayer.account.subscribe

import com.torsavio.united.international.webplayer.account.repo.AccountRepo

internal object AccountRepoProvider : () -> AccountRepo {

    override fun invoke(): AccountRepo {
        return AccountRepo.getInstance()
    }
}
