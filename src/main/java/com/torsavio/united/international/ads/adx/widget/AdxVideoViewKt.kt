/*
 * Holds a process-wide AtomicBoolean flag for this package, created on first read and starting as
 * true.
 */
package com.torsavio.united.international.ads.adx.widget

import java.util.concurrent.atomic.AtomicBoolean

internal val mediaPlayerIsRelease: AtomicBoolean
    get() = mediaPlayerIsReleaseLazy.value

private val mediaPlayerIsReleaseLazy = lazy {
    // 媒体播放器是否已释放的标记，初始为 true
    AtomicBoolean(true)
}
