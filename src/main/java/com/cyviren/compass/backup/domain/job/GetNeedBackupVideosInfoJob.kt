/*
 * TimedJob named GetNeedBackupVideosInfoJob that, when executed, reads needBackupCountInfo from a
 * new VideoBackupQuery and delivers it to the supplied ResultReceiver through right.
 */
package com.cyviren.compass.backup.domain.job

import android.content.Context
import android.os.ResultReceiver

import com.jaldevel.drive.kernel.architecture.job.TimedJob
import com.torsavio.kotlin.service.extension.right
import com.cyviren.compass.backup.album.VideoBackupQuery

class GetNeedBackupVideosInfoJob : TimedJob {

    private val receiver: ResultReceiver

    private val context: Context

    /**
     * Assigns both vals in the constructor, so receiver is set before performExecute can read it.
     */
    constructor(context: Context, receiver: ResultReceiver) : super("GetNeedBackupVideosInfoJob") {
        this.context = context
        this.receiver = receiver
    }

    override fun performExecute() {
        val data = VideoBackupQuery().needBackupCountInfo
        receiver.right(data)
    }
}
