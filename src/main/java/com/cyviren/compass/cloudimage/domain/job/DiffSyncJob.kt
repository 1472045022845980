/*
 * Runs one step of a cursor-based incremental sync. doExecute reads the saved cursor from
 * ConfigManager3 under the subclass's configKey and passes it to syncCursor. syncCursor checks the
 * account key, gets the next cursor and a has-more flag from fetchDiff, stores the cursor through
 * saveCursor and calls onSyncComplete once nothing is left. The result code then decides what the
 * receiver is sent and whether notifyFinished runs.
 */
package com.cyviren.compass.cloudimage.domain.job

import android.content.Context
import android.os.Bundle
import android.os.ResultReceiver
import android.text.TextUtils
import android.util.Pair
import com.jaldevel.drive.base.service.ServiceRequest
import com.jaldevel.drive.kernel.architecture.config.ConfigManager3
import com.torsavio.kotlin.extension.d
import com.cyviren.compass.account.Account

abstract class DiffSyncJob(name: String, baseParams: ServiceRequest) : CloudImageJob(name, baseParams) {

    override fun doExecute() {
        val cursor = ConfigManager3.getInstance().getString(configKey)
        val syncResponse = syncCursor(context, cursor, bduss, userId)
        receiver?.let {
            // The receiver gets 2 only on SYNC_RESULT_ERROR. Both COMPLETE and NO_MORE send 1.
            if (syncResponse == SYNC_RESULT_ERROR) {
                it.send(2, Bundle.EMPTY)
            } else {
                it.send(1, Bundle.EMPTY)
            }
        }
        // COMPLETE covers both "more data remains" and the reset marker. NO_MORE and ERROR skip
        // notifyFinished.
        if (syncResponse == SYNC_RESULT_COMPLETE) {
            notifyFinished(context.applicationContext, receiver)
        }
    }

    /**
     * 修改配置文件的Key
     */
    abstract val configKey: String?

    /**
     * 通知任务结束
     *
     * @param context  Context
     * @param receiver ResultReceiver
     */
    abstract fun notifyFinished(context: Context?, receiver: ResultReceiver?)

    /**
     * 查询Diff请求
     */
    protected abstract fun fetchDiff(
        context: Context?,
        cursor: String?,
        bduss: String?,
        userId: String?,
    ): Pair<String?, Boolean>?

    protected abstract fun saveCursor(endCursor: String?)

    protected abstract fun onSyncComplete()

    /**
     * 执行同步操作， 返回结果SYNC_RESULT_COMPLETE或SYNC_RESULT_NO_MORE或SYNC_RESULT_ERROR
     *
     * @param context Context
     * @param userId  String
     */
    open fun syncCursor(context: Context?, cursor: String?, bduss: String, userId: String?): Int {
        var cursor = cursor
        // If the key no longer matches the current account's secretKey, the step stops before any
        // fetch. The cursor is then left unchanged.
        if (bduss != Account.instance.secretKey) {
            d("action cancel")
            return SYNC_RESULT_ERROR
        }
        val diffInfo = fetchDiff(context, cursor, bduss, userId) ?: return SYNC_RESULT_ERROR
        cursor = diffInfo.first
        // An empty cursor with hasMore true is an error. An empty cursor with hasMore false
        // carries on and is saved as empty.
        if (TextUtils.isEmpty(cursor) && diffInfo.second) {
            return SYNC_RESULT_ERROR
        }
        // The reset marker returns COMPLETE without calling saveCursor or onSyncComplete, so the
        // stored cursor stays as it was.
        if ("cursor_image_reset" == cursor) {
            return SYNC_RESULT_COMPLETE
        }
        saveCursor(cursor)
        d("cloudimage diff cursor,hasMore:$cursor,${diffInfo.second}")
        val hasMore = diffInfo.second
        if (!hasMore) {
            onSyncComplete()
        }
        // For example, ("c2", true) saves "c2" and returns 0, while ("c3", false) saves "c3", runs
        // onSyncComplete and returns 1.
        return if (hasMore) SYNC_RESULT_COMPLETE else SYNC_RESULT_NO_MORE
    }

    companion object {
        /**
         * 一轮平移等的所有操作完成，返回0
         */
        private const val SYNC_RESULT_COMPLETE = 0

        /**
         * 没有更多数据，返回1
         */
        private const val SYNC_RESULT_NO_MORE = 1

        /**
         * 同步报错，返回-1
         */
        private const val SYNC_RESULT_ERROR = -1
    }
}
