/*
 * Updates the notice type of a single share on a timed job, passing the uid from commonParameters
 * together with shareId and noticeType to the repository.
 */
package com.cyviren.compass.sharelink.domain.job

import android.content.Context
import com.jaldevel.drive.kernel.architecture.job.TimedJob
import com.jaldevel.drive.network.base.CommonParameters
import com.torsavio.kotlin.extension.Tag
import com.cyviren.compass.sharelink.domain.DefaultShareLinkRepository

@Tag("UpdateShareFileNoticeJob")
class UpdateShareFileNoticeJob(
    private val context: Context,
    private val shareId: Long,
    private val commonParameters: CommonParameters,
    private val noticeType: Int)
    : TimedJob("UpdateShareFileNoticeJob"){
    override fun performExecute() {
        // A new repository is created on each run, so the job keeps no state between executions.
        val shareRepository = DefaultShareLinkRepository()
        shareRepository.updateShareFileNoticeType(context, commonParameters.uid,shareId,noticeType)
    }

}
