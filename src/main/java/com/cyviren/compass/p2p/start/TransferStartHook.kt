package com.cyviren.compass.p2p.start

import com.cyviren.compass.BaseApplication
import com.cyviren.compass.transfer.P2PManager

/** Called as a download or upload task starts: brings up the P2P engine once, before the first transfer. */
object TransferStartHook {
    @Volatile
    private var started = false

    @JvmStatic
    fun onDownloadStart() = ensureStarted()

    @JvmStatic
    fun onUploadStart() = ensureStarted()

    private fun ensureStarted() {
        if (started) return
        synchronized(this) {
            if (started) return
            P2PManager().apply {
                init()
                setContext(BaseApplication.getInstance2())
            }
            started = true
        }
    }
}
