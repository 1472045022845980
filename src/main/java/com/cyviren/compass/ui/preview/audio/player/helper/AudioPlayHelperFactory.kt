package com.cyviren.compass.ui.preview.audio.player.helper

import com.cyviren.compass.ui.preview.video.source.VideoSourceInfo

object AudioPlayHelperFactory {
    fun create(source: VideoSourceInfo): AudioPlaySourceHelper {
        // Order matters: position 9 is checked first, so local audio wins even when cloud files
        // are present.
        return when {
            // position 9 plays local audio
            source.position == 9 -> LocalAudioHelper(source)
            // without a cloud file list the items are read from the source's cursor
            source.position != 1 &&
                    (source.cloudFiles == null || source.cloudFiles!!.isEmpty()) -> {
                OfflineCursorAudioHelper(source)
            }

            else -> {
                // Position 1 always lands here, even with a null or empty cloud file list.
                CloudFileAudioHelper(source)
            }
        }
    }
}
