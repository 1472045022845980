package com.cyviren.compass

import android.content.Context

/**
 * The P2P engine's native libraries (see [DynamicSoManager]), one manager for the app. Callers
 * reach it and its load under several names; they all come here.
 */
class DynamicP2pSoManager private constructor(context: Context) :
    DynamicSoManager(context, "p2p") {

    fun loadP2pSo() = load("startup", null)
    fun addListener(tag: String, listener: DynamicSoLoadListener) = load(tag, listener)

    companion object {
        @Volatile
        private var manager: DynamicP2pSoManager? = null

        @JvmStatic
        fun getInstance(context: Context): DynamicP2pSoManager =
            manager ?: synchronized(this) {
                manager ?: DynamicP2pSoManager(context).also { manager = it }
            }

        @JvmStatic
        fun forApplication(context: Context) = getInstance(context)

        @JvmStatic
        fun instance(context: Context) = getInstance(context)
    }
}
