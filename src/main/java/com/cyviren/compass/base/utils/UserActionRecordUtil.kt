package com.cyviren.compass.base.utils

import android.content.Context
import android.content.SharedPreferences
import com.jaldevel.drive.kernel.BaseShellApplication

/**
 * Counts the user's actions (uploads, downloads, shares and other sends) and keeps the time of
 * the last one, per action, until the user logs out.
 */
class UserActionRecordUtil private constructor() {

    fun recordUserAction() = record(KEY_USER_ACTION)

    fun recordShareAction() = record(KEY_SHARE)

    companion object {
        private const val PREFS_NAME = "user_action_record"
        private const val KEY_USER_ACTION = "user_action"
        private const val KEY_SHARE = "share"
        private const val KEY_UPLOAD = "upload_task"
        private const val KEY_DOWNLOAD = "download_task"

        @JvmField
        val INSTANCE = UserActionRecordUtil()

        val instance: UserActionRecordUtil get() = INSTANCE

        fun recordUploadTask() = record(KEY_UPLOAD)

        fun recordDownloadTask() = record(KEY_DOWNLOAD)

        /** Download tasks added from a page's data. */
        fun onPageDataCollect() = record(KEY_DOWNLOAD)

        fun clearRecords() {
            prefs()?.edit()?.clear()?.apply()
        }

        private fun record(action: String) {
            val sp = prefs() ?: return
            sp.edit()
                .putInt("${action}_count", sp.getInt("${action}_count", 0) + 1)
                .putLong("${action}_last_time", System.currentTimeMillis())
                .apply()
        }

        private fun prefs(): SharedPreferences? =
            BaseShellApplication.getContext()?.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    }
}
