package com.cyviren.compass.util

import android.content.Context
import android.database.ContentObserver
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import com.cyviren.compass.statistics.StatisticsReporter
import java.util.Locale

/**
 * Watches the media store for new screenshots while a sensitive page (login, lock code) is in the
 * foreground. A new image whose path or name holds one of [Config.keywords] and that was added
 * at most [Config.maxAgeSeconds] ago counts as a screenshot and goes to the listener once.
 */
class ScreenShotListenManager private constructor(context: Context) {

    fun interface OnScreenShotListener {
        fun onShot(path: String)
    }

    class Config(val keywords: List<String>, val maxAgeSeconds: Long)

    private val appContext = context.applicationContext
    private val handler = Handler(Looper.getMainLooper())
    private var config: Config = getDefaultConfig()
    private var listener: OnScreenShotListener? = null
    private var observer: ContentObserver? = null
    private var lastPath: String? = null

    fun getDefaultConfig(): Config = Config(DEFAULT_KEYWORDS, DEFAULT_MAX_AGE_SECONDS)

    fun setConfig(config: Config) {
        this.config = config
    }

    fun setListener(listener: OnScreenShotListener?) {
        this.listener = listener
    }

    fun getScreenShotListener(): OnScreenShotListener = listener ?: createDefaultListener()

    /** Records the screenshot as a statistics event. */
    fun createDefaultListener(): OnScreenShotListener = OnScreenShotListener { path ->
        StatisticsReporter.reportEvent(EVENT_SCREEN_SHOT, path)
    }

    fun startListen(listener: OnScreenShotListener) {
        this.listener = listener
        startListen()
    }

    fun startListen() {
        if (observer != null) return
        val contentObserver = object : ContentObserver(handler) {
            override fun onChange(selfChange: Boolean, uri: Uri?) {
                checkLatest(uri ?: MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
            }
        }
        try {
            appContext.contentResolver.registerContentObserver(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, contentObserver
            )
            observer = contentObserver
        } catch (e: SecurityException) {
            observer = null
        }
    }

    /** Starts again with the listener set before (or the default one). */
    fun resumeListen() {
        if (listener == null) listener = createDefaultListener()
        startListen()
    }

    fun stopListen() {
        observer?.let { appContext.contentResolver.unregisterContentObserver(it) }
        observer = null
    }

    private fun checkLatest(uri: Uri) {
        val projection = arrayOf(
            MediaStore.Images.ImageColumns.DATA,
            MediaStore.Images.ImageColumns.DISPLAY_NAME,
            MediaStore.Images.ImageColumns.DATE_ADDED
        )
        try {
            appContext.contentResolver.query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null,
                MediaStore.Images.ImageColumns.DATE_ADDED + " DESC"
            )?.use { cursor ->
                if (!cursor.moveToFirst()) return
                val path = cursor.getString(0) ?: cursor.getString(1) ?: uri.toString()
                val dateAdded = cursor.getLong(2)
                if (isScreenShot(path, dateAdded, System.currentTimeMillis() / 1000)) {
                    lastPath = path
                    listener?.onShot(path)
                }
            }
        } catch (e: SecurityException) {
            // Without read access to images nothing can be told.
        }
    }

    /** Whether an image at [path] added at [dateAddedSeconds] is a new screenshot, not seen before. */
    fun isScreenShot(path: String, dateAddedSeconds: Long, nowSeconds: Long): Boolean {
        if (path == lastPath) return false
        if (nowSeconds - dateAddedSeconds > config.maxAgeSeconds) return false
        val lower = path.lowercase(Locale.ROOT)
        return config.keywords.any { lower.contains(it) }
    }

    companion object {
        const val EVENT_SCREEN_SHOT = "screen_shot"
        private const val DEFAULT_MAX_AGE_SECONDS = 10L
        private val DEFAULT_KEYWORDS = listOf(
            "screenshot", "screen_shot", "screen-shot", "screen shot", "screencapture",
            "screen_capture", "screen-capture", "screen capture", "screencap", "截屏", "截图"
        )

        @Volatile
        private var instance: ScreenShotListenManager? = null

        /** The process-wide manager. */
        @JvmStatic
        fun getInstance(context: Context): ScreenShotListenManager =
            instance ?: synchronized(this) {
                instance ?: ScreenShotListenManager(context).also { instance = it }
            }

        /** A manager of the caller's own. */
        @JvmStatic
        fun newInstance(context: Context): ScreenShotListenManager = ScreenShotListenManager(context)
    }
}
