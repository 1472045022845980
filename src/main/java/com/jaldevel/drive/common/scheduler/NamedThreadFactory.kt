/*
 * Adapts AndroidThreadFactory to ThreadFactory and passes each newThread call through; a null or
 * empty prefix picks its no-argument constructor, and any other prefix is handed on.
 */
package com.jaldevel.drive.common.scheduler

import com.torsavio.united.threadscheduler.android.AndroidThreadFactory
import java.util.concurrent.ThreadFactory

class NamedThreadFactory : ThreadFactory {

    private val factory: AndroidThreadFactory

    constructor(prefix: String?) {
        factory = if (prefix.isNullOrEmpty()) {
            AndroidThreadFactory()
        } else {
            AndroidThreadFactory(prefix)
        }
    }

    override fun newThread(runnable: Runnable): Thread {
        return factory.newThread(runnable)
    }
}
