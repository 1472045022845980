package com.cyviren.compass

import android.app.Application
import com.bumptech.glide.Glide
import com.cyviren.compass.ui.tutorial.ShareGuideImage
import com.cyviren.compass.ui.tutorial.UploadGuideImage
import com.cyviren.compass.ui.tutorial.ViewGuideImage

/**
 * The icons of the tutorial pages (upload, view, share): fetched into the image cache at start,
 * so the pages show them at once. A failed fetch leaves the page to load its icon itself.
 */
object ViewTutorialIcons {
    @JvmStatic
    fun initialize(application: Application) {
        try {
            listOf(
                UploadGuideImage.getUploadImageUrl(),
                ViewGuideImage.getViewImageUrl(),
                ShareGuideImage.getShareImageUrl(),
            ).forEach { Glide.with(application).load(it).preload() }
        } catch (e: Exception) {
            e.message
        }
    }
}
