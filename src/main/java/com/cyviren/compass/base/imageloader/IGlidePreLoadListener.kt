package com.cyviren.compass.base.imageloader

/** Control of the thumbnail preloading that [GlideImageLoader] runs. */
interface IGlidePreLoadListener {
    fun stopPreloadTask()

    fun resumePreload()

    fun setPreloadEnabled(enabled: Boolean)
}
