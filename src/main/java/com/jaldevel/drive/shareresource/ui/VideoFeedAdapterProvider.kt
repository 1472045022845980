/*
 * Factory, usable as a zero-argument function, that builds the related-videos `VideoFeedAdapter`
 * for a `DetailContentFragment`. Portrait mode comes from the fragment's "param_force_portrait"
 * argument. Spacing decoration depends on which activity hosts the fragment. Slot, key and source
 * are fixed.
 */
package com.jaldevel.drive.shareresource.ui

import com.cyviren.compass.files.ui.cloudfile.SearchActivity
import com.jaldevel.drive.shareresource.ui.adapter.VideoFeedAdapter
import kotlin.jvm.functions.Function0
import com.cyviren.compass.shareresource.ui.DetailContentFragment
import com.cyviren.compass.shareresource.ui.NewSearchActivity

class VideoFeedAdapterProvider(
    private val fragment: DetailContentFragment
) : Function0<VideoFeedAdapter> {
    override fun invoke(): VideoFeedAdapter {
        return createVideoFeedAdapter()
    }

    fun createVideoFeedAdapter(): VideoFeedAdapter {
        // A missing argument and missing `arguments` both give false.
        val isForcePortrait = fragment.arguments?.getBoolean("param_force_portrait") ?: false
        // Search screens show the feed without the extra spacing
        val spaceDecoration = when (fragment.activity) {
            is NewSearchActivity -> {
                false
            }

            is SearchActivity -> {
                false
            }

            else -> {
                true
            }
        }
        // For example, a fragment hosted in `SearchActivity` without the flag gets `isPortrait =
        // false` and `spaceDecoration = false`.
        return VideoFeedAdapter(
            isPortrait = isForcePortrait,
            spaceDecoration = spaceDecoration,
            adSlot = "ad_resource_detail_native",
            key = "detail",
            source = "related"
        )
    }
}
