package com.cyviren.compass

import android.content.Context
import android.os.Handler
import android.os.Looper
import java.io.File
import java.util.concurrent.Executors

/**
 * Loads a group of native libraries that the app receives after install, kept in the app's
 * "dynamic_so/<group>" folder: each .so there is loaded once, off the main thread. Without that
 * folder the group's libraries are the ones packed with the app, so there is nothing to load.
 * Listeners hear the outcome on the main thread; once loaded, later requests answer at once,
 * and after a failure the next request tries again.
 */
open class DynamicSoManager(context: Context, group: String) {

    private val folder = File(context.applicationContext.filesDir, "dynamic_so/$group")
    private val pending = ArrayList<DynamicSoLoadListener>()
    private val mainHandler = Handler(Looper.getMainLooper())

    @Volatile
    private var loaded = false
    private var loading = false

    /** True once the libraries are loaded. */
    fun isLoaded(): Boolean = loaded

    /**
     * Loads the libraries if that hasn't been done, then tells [listener] (if any) on the main
     * thread. [tag] names the caller.
     */
    fun load(tag: String, listener: DynamicSoLoadListener?) {
        if (loaded) {
            listener?.let { mainHandler.post { it.onLoaded() } }
            return
        }
        synchronized(this) {
            listener?.let { pending.add(it) }
            if (loading) return
            loading = true
        }
        executor.execute { loadAll() }
    }

    private fun loadAll() {
        val error = runCatching {
            folder.listFiles { file -> file.isFile && file.name.endsWith(".so") }
                ?.sortedBy { it.name }
                ?.forEach { System.load(it.absolutePath) }
        }.exceptionOrNull()
        val listeners: List<DynamicSoLoadListener>
        synchronized(this) {
            loaded = error == null
            loading = false
            listeners = ArrayList(pending)
            pending.clear()
        }
        mainHandler.post {
            listeners.forEach { if (error == null) it.onLoaded() else it.onError(error) }
        }
    }

    private companion object {
        val executor = Executors.newSingleThreadExecutor()
    }
}
