/*
 * Background job that writes each record's view progress through VideoProgressManager. The manager
 * is built with the account secret key, and each progress entry is keyed by the record's
 * cloudFile.id as a string.
 */
package com.torsavio.united.record.domain.usecase

import com.jaldevel.drive.kernel.architecture.job.TimedJob
import com.torsavio.united.record.model.RecentlyWatchedVideo
import com.cyviren.compass.account.Account
import com.cyviren.compass.video.record.progress.local.VideoProgressManager

internal class RecordProgressJob(
    private val recordList: List<RecentlyWatchedVideo>,
    private val useCase: GetRecentlyWatchedVideosUseCase,
    jobName: String
) : TimedJob(jobName) {

    override fun performExecute() {
        // Records are saved one at a time in list order, with a new manager created for each
        // record.
        for (iterItem in recordList) {
            VideoProgressManager(Account.secretKey).saveProgress(
                useCase.appContext,
                iterItem.getViewProgress(),
                iterItem.cloudFile.id.toString()
            )
        }
    }
}
