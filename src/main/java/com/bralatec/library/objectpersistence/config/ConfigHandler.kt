package com.bralatec.library.objectpersistence.config

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message
import com.bralatec.library.objectpersistence.utils.HeaderAwareDataObserver

private const val MSG_CONFIG_COMMIT = 11271

/**
 * Messages run on the main thread. The file write itself is handed to an executor.
 */
class ConfigHandler(private val context: Context) : Handler(Looper.getMainLooper()) {

    /**
     * Schedules a delayed commit unless one is already pending.
     */
    fun schedule(config: ConfigEntry, delay: Long = 5_000) {
        // While a commit message for this entry is pending, no new one is queued. Repeated puts within the
        // delay collapse into one write.
        if (hasMessages(MSG_CONFIG_COMMIT, config)) {
            return
        }

        val message = this.obtainMessage(MSG_CONFIG_COMMIT, config)
        sendMessageDelayed(message, delay)
    }

    override fun dispatchMessage(msg: Message) {
        // Normal dispatch runs first, then the commit is handled.
        super.dispatchMessage(msg)
        when (msg.what) {
            MSG_CONFIG_COMMIT -> {
                // Messages whose obj is not a ConfigEntry are ignored.
                val configCB = msg.obj as? ConfigEntry ?: return
                HeaderAwareDataObserver.executor().execute(CommitRunnable(configCB, context))
            }
            else -> {
            }
        }
    }

    class CommitRunnable(private val config: ConfigEntry, private val context: Context) : Runnable {

        override fun run() {
            config.commitSync(context)
        }

        override fun toString(): String {
            return "ConfigCommitRunnable-$config"
        }
    }
}
