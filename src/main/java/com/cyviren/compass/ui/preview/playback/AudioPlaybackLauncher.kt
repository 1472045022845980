/*
 * Routes audio playback requests through the source-building flow inherited from
 * VideoSourceBuilder, so that they end in the audio player screen. Each entry point fills a
 * VideoSourceInfo with a position code and an album id taken from the first item. It also adds
 * either the cloud files or the URIs, then passes the info to openSource. The doLoad override
 * turns such an info into a prepared play list with AudioPlayListHelper and starts
 * AudioPlayActivity with it.
 */
package com.cyviren.compass.ui.preview.playback

import android.content.Context
import android.net.Uri
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.cyviren.compass.ui.preview.audio.player.helper.AudioPlayListHelper
import com.cyviren.compass.ui.preview.audio.ui.AudioPlayActivity
import com.cyviren.compass.ui.preview.video.VideoSourceBuilder
import com.cyviren.compass.ui.preview.video.source.VideoSourceInfo

class AudioPlaybackLauncher : VideoSourceBuilder() {


    public override fun openCloudFileList(context: Context?, videos: List<CloudFile>?) {
        // A null or empty list returns without opening anything.
        if (videos.isNullOrEmpty()) {
            return
        }
        val builder = VideoSourceInfo().apply {
            position = 1
            albumId = videos[0].filePath
            cloudFiles = videos
        }
        openSource(context, builder)
    }

    /**
     * The caller must pass at least one file, because the album id is read from the first entry;
     * type is copied into sourceType.
     */
    fun playAudioFiles(context: Context?, audioFiles: List<CloudFile>, type: Int) {
        val builder = VideoSourceInfo().apply {
            position = 19
            albumId = audioFiles[0].filePath
            cloudFiles = audioFiles
            sourceType = type
        }
        openSource(context, builder)
    }

    /**
     * The list must not be empty, because the first URI's string form becomes the album id.
     */
    fun playUris(context: Context, uriList: List<Uri>) {
        val builder = VideoSourceInfo().apply {
            position = 9
            albumId = uriList[0].toString()
            uris = uriList
        }
        openSource(context, builder)
    }

    override fun doLoad(
        context: Context,
        source: VideoSourceInfo?,
        selectPos: Int,
        shareDispatch: Boolean,
        vipDispatch: Boolean,
        independentDispatch: Boolean
    ) {
        // A null source stops here, and the player screen is not started.
        val videoSource = source ?: return
        val prepared = AudioPlayListHelper.instance.loadSource(videoSource)
        AudioPlayActivity.start(context, prepared)
    }

}
