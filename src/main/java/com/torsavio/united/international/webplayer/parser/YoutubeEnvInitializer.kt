package com.torsavio.united.international.webplayer.parser

import android.app.Application
import com.torsavio.united.international.webplayer.parser.json.CommonUtils
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Prepares the web player's parsing environment: the JavaScript engine that the parser runs page
 * scripts in is started once, off the main thread, so the first parse does not pay for it.
 */
object YoutubeEnvInitializer {

    @Volatile
    var application: Application? = null
        private set

    private val started = AtomicBoolean(false)

    /** Keeps the application and starts the environment. */
    fun initialize(application: Application) {
        this.application = application
        init(0)
    }

    /** Starts the environment once; later calls return at once. [delayMs] postpones the warm-up. */
    fun init(delayMs: Int) {
        if (!started.compareAndSet(false, true)) return
        Executors.newSingleThreadExecutor().execute {
            if (delayMs > 0) Thread.sleep(delayMs.toLong())
            CommonUtils.executeJs("1")
        }
    }
}
