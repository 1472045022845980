/*
 * Decides whether a guide should be shown for a share resource and guide type, and stores when it
 * was shown. For a known shareResId the time lives in a GuiderecordRepository record. For
 * NO_MATCH_SHARERESID it lives in a single ConfigStore2 preference instead. Once a time is stored,
 * the guide is shown again only after more than ONE_DAY has passed. The new time is written after
 * the reply is sent.
 */
package com.jaldevel.drive.shareresource.domain.job

import android.content.Context
import android.os.Bundle
import android.os.ResultReceiver
import com.jaldevel.drive.account.AccountManager
import com.jaldevel.drive.dynamic.business.db.shareresource.model.ShareResourceGuideRecord
import com.jaldevel.drive.kernel.architecture.config.ConfigStore2
import com.jaldevel.drive.kernel.architecture.job.ArchitectureJob
import com.jaldevel.drive.shareresource.domain.GuiderecordRepository
import com.torsavio.kotlin.extension.Tag

// 没有对应分享id时传入的值
const val NO_MATCH_SHARERESID = -1L

// 同一guideType的一天，提示一遍
const val ONE_DAY = (24 * 60 * 60 * 1000).toLong()

/**
 * Always replies with code 1 and a boolean under "com.torsavio.RESULT" that says whether to show the
 * guide. There is no try/catch, so repository or preference errors propagate.
 */
@Tag("NeedShowNetInstableGuideJob")
class NeedShowNetInstableGuideJob(
    private val context: Context,
    private val shareResId: Long,
    private val guideType: Int,
    private val receiver: ResultReceiver
) : ArchitectureJob(jobId = "NeedShowNetInstableGuideJob") {
    override fun performExecute() {
        val accountSession = AccountManager.AccountSession
        val uid = accountSession.uid

        val guideRecordRepository = GuiderecordRepository(context, uid)
        // The lookup uses both shareResId and guideType. Null means nothing has been recorded for
        // that pair yet.
        val shareResourceGuideRecord = guideRecordRepository.getGuiderecordByShareResId(shareResId, guideType)
        val currentTime = System.currentTimeMillis()
        if (shareResourceGuideRecord == null) {
            // Without a share id there is no record to write, so a preference timestamp is used
            // instead. Its key does not include guideType, so all guide types share one daily
            // window here.
            if (shareResId == NO_MATCH_SHARERESID) {
                // 同一guideType的一天，提示一遍
                val lastAppearDate = ConfigStore2.preferences().getLong(
                    "video_guide_net_instable", 0)
                // The default of 0 lets the first check pass. For example, if the guide is shown
                // at time t, a call at t + 86,400,000 gives a difference equal to ONE_DAY, which
                // is not greater, so the answer stays false until one more millisecond has passed.
                if (currentTime - lastAppearDate > ONE_DAY) {
                    // The reply is sent before the timestamp is saved. If saving fails, the
                    // receiver has already been told to show the guide.
                    receiver.send(1, Bundle().apply { putBoolean("com.torsavio.RESULT", true) })
                    // 保存上次显示日期。
                    ConfigStore2.preferences().putLong("video_guide_net_instable", currentTime)
                } else {
                    receiver.send(1, Bundle().apply { putBoolean("com.torsavio.RESULT", false) })
                }
            } else {
                // A known share with no record always shows the guide. It then inserts a record
                // stamped with currentTime, so the next call takes the dated branch.
                receiver.send(1, Bundle().apply { putBoolean("com.torsavio.RESULT", true) })
                // 显示提示后，插入一条新的提示记录
                guideRecordRepository.insertGuiderecord(ShareResourceGuideRecord(
                    shareResId,
                    guideType,
                    currentTime
                ))
            }
        } else {
            // 判断是否可以弹出Guide
            if ((currentTime - (shareResourceGuideRecord.appearedDate ?: 0L)) > ONE_DAY) {
                // 同一guideType的一天，提示一遍
                receiver.send(1, Bundle().apply { putBoolean("com.torsavio.RESULT", true) })
                // A null appearedDate counts as 0, which always passes the check. This update is
                // keyed by shareResId alone, with no guideType passed, and it restarts the window
                // from now.
                guideRecordRepository.updateGuiderecordByShareResId(shareResId, currentTime)
            } else {
                // Nothing is written here, so the window keeps counting from the last time the
                // guide was shown.
                receiver.send(1, Bundle().apply { putBoolean("com.torsavio.RESULT", false) })
            }
        }
    }
}
