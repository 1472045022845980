package com.cyviren.compass.business.core.domain

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import com.cyviren.compass.business.core.model.ActivityBanner

/**
 * The locally stored server configuration: activity banners and the version of each config area.
 */
interface ConfigRepository {

    fun getHomeCardThirdVideo(context: Context): ActivityBanner?

    fun getUserCenterActivityBanner(context: Context, owner: LifecycleOwner): LiveData<List<ActivityBanner>>

    fun queryConfigVersions(context: Context, uid: String, keys: Array<String>): Map<String, Int>

    fun updateConfigVersion(context: Context, uid: String, key: String, version: Long)
}
