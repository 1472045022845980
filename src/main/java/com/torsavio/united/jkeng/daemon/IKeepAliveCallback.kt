package com.torsavio.united.jkeng.daemon

/**
 * Hooks of the app into the keep-alive daemon.
 */
interface IKeepAliveCallback {

    /** A daemon process woke another process up; from names the component that did it. */
    fun onPullUp(from: String)

    /** Whether the app wants its processes kept alive now (settings, login). */
    fun isKeepAliveEnabled(): Boolean
}
