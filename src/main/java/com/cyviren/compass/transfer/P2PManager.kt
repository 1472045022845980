package com.cyviren.compass.transfer

import android.content.Context
import com.cyviren.compass.transfer.transmitter.p2p.P2PTaskInfo

/**
 * Stand-in for the P2P download accelerator. The accelerator is a native kernel library
 * (libjni-kernel.so) that this build can't load, so the manager never gets a session: it reports
 * P2P as off and not ready, and the download tasks take the plain transmitters. The paths it
 * names are those the kernel writes next to a task's local file.
 */
class P2PManager {

    private var context: Context? = null

    fun init() = Unit

    /** Would start the kernel session; without the native kernel there is none. */
    fun init(context: Context) {
        this.context = context.applicationContext
    }

    fun setContext(context: Context?) {
        this.context = context?.applicationContext
    }

    fun stop() {
        context = null
    }

    /** The local server through which the player reaches P2P data; it runs only with the kernel. */
    fun isRunning(): Boolean = false

    /** Would start the local server; without the native kernel it only keeps the context. */
    fun start(context: Context) = init(context)

    /** The local server's port; empty while no server runs. */
    fun getPort(): String = ""

    /** The kernel session, null while no kernel runs. */
    fun getSession(): P2PTaskInfo? = null

    fun isReady(): Boolean = false

    fun isEnabled(): Boolean = false

    fun isDownloadEnabled(): Boolean = false

    fun isAccelerateEnabled(): Boolean = false

    /** Cancels the kernel task [fgid]; with no kernel there is no task to cancel. */
    fun cancelTask(fgid: String?, deleteFile: Boolean): Boolean = false

    /** The file the kernel writes a task's data into before it is merged into [localUrl]. */
    fun getP2pPath(localUrl: String?): String = AppStartupHelper.getTaskPath(localUrl) + TEMP_FILE_APPENDIX

    private companion object {
        const val TEMP_FILE_APPENDIX = ".exampleboxyun.p.downloading"
    }
}
