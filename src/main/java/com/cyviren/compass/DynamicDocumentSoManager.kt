package com.cyviren.compass

import android.content.Context

/**
 * The document viewer's native libraries (see [DynamicSoManager]), one manager for the app.
 */
class DynamicDocumentSoManager private constructor(context: Context) :
    DynamicSoManager(context, "document") {

    fun loadSo(tag: String, listener: DynamicSoLoadListener?) = load(tag, listener)

    companion object {
        @Volatile
        private var manager: DynamicDocumentSoManager? = null

        fun getInstance(context: Context): DynamicDocumentSoManager =
            manager ?: synchronized(this) {
                manager ?: DynamicDocumentSoManager(context).also { manager = it }
            }
    }
}
