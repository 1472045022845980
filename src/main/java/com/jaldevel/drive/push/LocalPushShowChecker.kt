/*
 * Exposes a static destroy entry point that calls destory on the checker held by LocalPushManager.
 */
package com.jaldevel.drive.push

interface LocalPushShowChecker {
    object Cleanup {
        @JvmStatic
        fun destroy(checker: LocalPushShowChecker?) {
            LocalPushManager.checker.destory()
        }
    }
}
