package com.torsavio.united.clientmonitor.param

/**
 * The account that monitor reports are made for.
 *
 * @param uid the account's id (its token), "unknown" when signed out
 * @param membership the account's membership level
 * @param accountFrequencyScale percentage of account-level reports that are sent
 */
data class AccountParam(
    val uid: String,
    val membership: Int = 0,
    val accountFrequencyScale: Int = 100
) {
    companion object {
        fun createDefault() = AccountParam("unknown")
    }
}
