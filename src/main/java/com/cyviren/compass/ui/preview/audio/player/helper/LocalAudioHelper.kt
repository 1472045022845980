/*
 * Serves a VideoSourceInfo's local uris as an audio list. Each index becomes a LocalVideoSource
 * tagged as local, two lists match by count, album id and uri strings, and removal does nothing.
 */
package com.cyviren.compass.ui.preview.audio.player.helper

import android.text.TextUtils
import com.jaldevel.drive.kernel.util.equalsWith
import com.cyviren.compass.ui.preview.video.source.LocalVideoSource
import com.cyviren.compass.ui.preview.video.source.NormalVideoSource
import com.cyviren.compass.ui.preview.video.source.VideoSourceInfo

class LocalAudioHelper(source: VideoSourceInfo) : AudioPlaySourceHelper(source) {

    override fun getSourceAt(index: Int): NormalVideoSource? {
        // Negative, past-the-end and empty cases return null.
        if (index < 0 || index >= source.uris.size || source.uris.isEmpty()) {
            return null
        }
        val videoSource = LocalVideoSource(source.uris[index].toString())
        videoSource.addServerPathInfo("create_server_path", "")
        videoSource.addServerPathInfo("create_fsid", "")
        videoSource.addServerPathInfo("source_type", "LocalVideoSource")
        videoSource.addServerPathInfo(
            "from_type",
            "source_type_local;source_type_local_without_appeal;source_type_local_video_from_phone"
        )
        return videoSource
    }

    override fun isEmpty(): Boolean {
        return source.uris.isNullOrEmpty()
    }

    /**
     * A no-op, so updateSourcePosition leaves local lists unchanged.
     */
    override fun removeAt(index: Int) {
    }

    /**
     * Always true, so playNext and hasPlayableSource in AudioPlayListHelper go ahead for local
     * lists.
     */
    override fun supportsShuffle(): Boolean {
        return true
    }

    override fun isSameSource(newSource: VideoSourceInfo?): Boolean {
        if (newSource == null) {
            return false
        }

        // Uris are compared pairwise by their string form; TextUtils.equals treats two null album
        // ids as equal.
        return newSource.count == source.count
            && TextUtils.equals(newSource.albumId, source.albumId)
            && newSource.uris.equalsWith(source.uris) { uri1, uri2 ->
            TextUtils.equals(uri1.toString(), uri2.toString())
        }
    }

    override fun getCount(): Int {
        // A null uri list counts as 0.
        return source.uris?.size ?: 0
    }
}
