/*
 * Holds the current TimelineFilter, starting from a default one. Each setter copies the current
 * filter with one field replaced and publishes the copy through LiveDataUtils.updateValue.
 */
package com.cyviren.compass.business.widget

import androidx.lifecycle.MediatorLiveData
import com.torsavio.united.core.os.livedata.LiveDataUtils

class TimelineFilterLiveData() : MediatorLiveData<TimelineFilter>() {
    init {
        value = TimelineFilter()
    }

    fun getFilter() = value ?: TimelineFilter()

    /**
     * Renames the property's JVM getter so it does not clash with the getFilter() function, which
     * has the same signature.
     */
    @get:JvmName("filter")
    val filter: TimelineFilter get() = getFilter()

    fun setBucketId(bucketId: String?) {
        LiveDataUtils.updateValue(this, getFilter().copy(bucketId = bucketId))
    }

    fun setMediaType(mediaType: MediaTypes?) {
        LiveDataUtils.updateValue(this, getFilter().copy(mediaType = mediaType))
    }
}
