package com.cyviren.compass.video.record.progress.local

import android.content.ContentValues
import android.content.Context
import com.jaldevel.drive.db.playrecord.contract.VideoContract

/**
 * Keeps the last play position of a video of one user (keyed by its secret key) in
 * video_recorder_fileinfo, the table that NormalVideoSource reads back when a video is reopened.
 */
class VideoProgressManager(private val secretKey: String) {

    /**
     * Stores [progress] (seconds) for [videoName]. An existing row keeps its subtitle choice and only
     * gets the new position; otherwise a row is inserted.
     */
    fun saveProgress(context: Context, progress: Long, videoName: String) {
        val uri = VideoContract.VideoContractFileinfo.getVideoUri(secretKey, videoName)
        val values = ContentValues().apply { put("video_position", progress) }
        val updated = context.contentResolver.update(uri, values, null, null)
        if (updated <= 0) {
            values.put("video_name", videoName)
            context.contentResolver.insert(uri, values)
        }
    }
}
