/*
 * Provides CommonWork as a function value, and each invocation builds a new CommonWork.
 */
package com.torsavio.united.international.webplayer.account.subscribe

import com.torsavio.united.international.webplayer.common.CommonWork

internal object CommonWorkProvider : () -> CommonWork {

    override fun invoke(): CommonWork {
        return CommonWork()
    }
}
