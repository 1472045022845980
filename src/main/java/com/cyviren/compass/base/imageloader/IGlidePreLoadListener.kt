package com.cyviren.compass.base.imageloader

/** Control of the thumbnail preloading that [ImageLoader2] runs. */
interface IGlidePreLoadListener {
    fun stopPreloadTask()

    fun resumePreload()

    fun setPreloadEnabled(enabled: Boolean)
}
