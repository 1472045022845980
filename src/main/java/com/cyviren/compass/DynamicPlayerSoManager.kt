package com.cyviren.compass

import android.app.Activity
import android.content.Context

/**
 * The video player's native libraries (see [DynamicSoManager]), one manager for the app. Callers
 * reach it and its load under several names; they all come here.
 */
class DynamicPlayerSoManager private constructor(context: Context) :
    DynamicSoManager(context, "player") {

    /** Hears one load: its start, then its success or failure. */
    interface ILoadCallback {
        fun onStartLoad()
        fun onLoadFailure(throwable: Throwable)
        fun onLoadSuccess()
    }

    /** Reaches the manager from a context, under the names callers use. */
    class Provider internal constructor() {
        fun bindContext(context: Context) = getInstance(context)
        fun load(context: Context) = getInstance(context)
        fun getLoader(context: Context) = getInstance(context)
    }

    /** True when the player can run now; if not, a load starts for a later try. */
    fun checkSoReady(): Boolean {
        if (!isLoaded()) load("checkSoReady", null)
        return isLoaded()
    }

    fun loadPlayerSo() = load("startup", null)
    fun loadPlayerSo(tag: String, listener: DynamicSoLoadListener) = load(tag, listener)
    fun preLoadSo(tag: String, listener: DynamicSoLoadListener) = load(tag, listener)
    fun doLoad(tag: String, listener: DynamicSoLoadListener) = load(tag, listener)
    fun loadDynamicSo(tag: String, listener: DynamicSoLoadListener) = load(tag, listener)
    fun loadLibrary(tag: String, listener: DynamicSoLoadListener) = load(tag, listener)
    fun loadSo(tag: String, listener: DynamicSoLoadListener) = load(tag, listener)

    /** Tells [callback] the outcome as true (loaded) or false. */
    fun loadSo(tag: String, callback: (Boolean) -> Unit) = load(tag, object : DynamicSoLoadListener {
        override fun onLoaded() = callback(true)
        override fun onError(throwable: Throwable) = callback(false)
    })

    fun loadSo(tag: String, callback: ILoadCallback) {
        callback.onStartLoad()
        load(tag, object : DynamicSoLoadListener {
            override fun onLoaded() = callback.onLoadSuccess()
            override fun onError(throwable: Throwable) = callback.onLoadFailure(throwable)
        })
    }

    companion object {
        @Volatile
        private var manager: DynamicPlayerSoManager? = null

        @JvmField
        val instance = Provider()

        @JvmStatic
        fun getInstance(context: Context): DynamicPlayerSoManager =
            manager ?: synchronized(this) {
                manager ?: DynamicPlayerSoManager(context).also { manager = it }
            }

        @JvmStatic
        fun forActivity(activity: Activity) = getInstance(activity)

        @JvmStatic
        fun getLoader(context: Context) = getInstance(context)
    }
}
