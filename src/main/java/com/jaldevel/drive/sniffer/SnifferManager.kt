package com.jaldevel.drive.sniffer

import android.content.Context
import com.cyviren.compass.business.paths.AppConfig
import com.jaldevel.drive.sniffer.domain.job.server.ISnifferApiFactory
import com.jaldevel.drive.sniffer.domain.job.server.RetrofitSnifferApiFactory
import com.jaldevel.drive.sniffer.js.JsManager
import com.jaldevel.drive.sniffer.util.isHttpUrl
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

/**
 * The sniffer's shared parts: the dispatcher its jobs run on, the detect scripts, the api of the
 * parse server (on the configured server's domain) and the page rules.
 */
object SnifferManager {

    @JvmStatic
    val instance: SnifferManager
        get() = this

    @Volatile
    var taskDispatcher: CoroutineDispatcher = Dispatchers.IO
        private set

    private val jsManager = JsManager()

    val config = Config()

    fun setScheduler(dispatcher: CoroutineDispatcher) {
        taskDispatcher = dispatcher
    }

    fun dispatcher(): CoroutineDispatcher = taskDispatcher

    /** Loads the detect scripts (the assets, then the server's newer ones). */
    fun initialize(context: Context) {
        jsManager.loadJs(context.applicationContext)
    }

    fun scriptProvider(): JsManager = jsManager

    fun getApiFactory(): ISnifferApiFactory = RetrofitSnifferApiFactory

    fun getDomain(): String = AppConfig.getDomain()

    class Config {
        /** Only http(s) pages are checked against the shielded hosts; any other page is shielded. */
        fun shieldFilter(url: String): Boolean = url.isHttpUrl

        /** The hosts on which nothing is sniffed. */
        fun shieldHosts(): List<String> = SnifferDomainConfig.loadBlockedDomains().toList()

        /** The hosts that have a detect script. */
        fun jsDetectHosts(): List<String> = jsManager.getScriptHosts()
    }
}
