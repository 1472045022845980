/*
 * Decides whether the unstable-network guide may be shown, allowing it at most once per ONE_DAY
 * window. It replies to the receiver with result code 1 and a boolean under "com.torsavio.RESULT".
 * Timestamps for each resource live in the guide record repository, keyed by share resource id and
 * guide type. The NO_MATCH_SHARERESID case uses a single timestamp in ConfigManager2 instead.
 * Whenever true is sent, the stored timestamp moves to now, which restarts the window.
 */
package com.cyviren.compass.shareresource.domain.job

import android.content.Context
import android.os.Bundle
import android.os.ResultReceiver
import com.jaldevel.drive.kernel.architecture.config.ConfigManager2
import com.jaldevel.drive.kernel.architecture.job.TimedJob
import com.torsavio.kotlin.extension.Tag
import com.cyviren.compass.account.Account
import com.cyviren.compass.dynamic.business.db.shareresource.model.ShareResourceGuideRecord
import com.cyviren.compass.shareresource.domain.GuiderecordRepository

@Tag("NeedShowNetInstableGuideJob")
class NeedShowNetInstableGuideJob(
    private val context: Context,
    private val shareResId: Long,
    private val guideType: Int,
    private val receiver: ResultReceiver
) : TimedJob("NeedShowNetInstableGuideJob") {
    override fun performExecute() {
        val bduss = Account.instance.accessToken
        val guideRecordRepository = GuiderecordRepository(context, bduss)
        val guideRecord = guideRecordRepository.getGuiderecordByShareResId(shareResId, guideType)
        val now = System.currentTimeMillis()
        if (guideRecord == null) {
            // Without a real resource id there is no per-resource record, so the global config
            // timestamp is used. Its default of 0 makes the first check give a huge duration, so
            // the answer is true.
            if (shareResId == NO_MATCH_SHARERESID) {
                val timeDuration = now - (ConfigManager2.getInstance().getLong("video_guide_net_instable", 0L))
                // The comparison is inclusive, so exactly 86,400,000 ms since the last showing
                // still answers false.
                if (timeDuration <= ONE_DAY) {
                    receiver.send(1, Bundle().apply {
                        putBoolean("com.torsavio.RESULT", false)
                    })
                } else {
                    receiver.send(1, Bundle().apply {
                        putBoolean("com.torsavio.RESULT", true)
                    })
                    ConfigManager2.getInstance().putLong(
                        "video_guide_net_instable",
                        now
                    )
                }
            } else {
                // A known resource with no record gets true, and a record is created so that later
                // calls take the timed branch below.
                receiver.send(1, Bundle().apply {
                    putBoolean("com.torsavio.RESULT", true)
                })
                guideRecordRepository.insertGuiderecord(
                    ShareResourceGuideRecord(shareResId, guideType, now)
                )
            }
        } else {
            // A record with no appearedDate counts from 0 and so yields true. Example:
            // appearedDate 20,000,000 and now 100,000,000 give 80,000,000 ms, which is within
            // ONE_DAY, so the answer is false.
            val timeDuration = now - (guideRecord.appearedDate ?: 0L)
            if (timeDuration <= ONE_DAY) {
                receiver.send(1, Bundle().apply {
                    putBoolean("com.torsavio.RESULT", false)
                })
            } else {
                receiver.send(1, Bundle().apply {
                    putBoolean("com.torsavio.RESULT", true)
                })
                guideRecordRepository.updateGuiderecordByShareResId(shareResId, now)
            }
        }
    }
}

const val NO_MATCH_SHARERESID = -1L

/**
 * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
 */
const val ONE_DAY: Long = 24 * 60 * 60 * 1000L
