package com.torsavio.united.international.webplayer.parser

import android.app.Application

/**
 * Stand-in for the web player's YouTube environment set-up (its page-parsing engine is not in the
 * tree): it keeps the application that the works run in and the environment flag that the main
 * screen sets. It loads no page.
 */
object YoutubeEnvInitializer {

    @Volatile
    var application: Application? = null
        private set

    @Volatile
    var envFlag: Int = 0
        private set

    @JvmStatic
    fun initialize(app: Application) {
        application = app
    }

    fun init(flag: Int) {
        envFlag = flag
    }
}
