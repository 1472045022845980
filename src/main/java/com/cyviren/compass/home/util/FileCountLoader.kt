/*
 * Loads per-category file counts in the background and delivers them to a fragment through
 * LiveData. loadFileCount throttles calls, creates a fresh MutableLiveData observed under the
 * fragment's lifecycle, then submits a FileCountJob that runs four count queries and posts one
 * Bounds. removeCountObserver detaches an observer from the current LiveData. Because each
 * accepted load replaces the LiveData and the job reads the field only when posting, a finished
 * job posts to whichever instance is current at that moment.
 */
package com.cyviren.compass.home.util

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import com.jaldevel.drive.common.scheduler.TaskSchedulerImpl
import com.jaldevel.drive.db.cloudfile.contract.CloudFileContract
import com.jaldevel.drive.kernel.architecture.job.TimedJob
import com.torsavio.kotlin.database.extension.count
import com.torsavio.kotlin.database.extension.select
import com.torsavio.united.core.os.livedata.detachObserver
import com.cyviren.compass.account.Account
import com.cyviren.compass.home.bounds.Bounds

class FileCountLoader {
    private var fileCountLiveData: MutableLiveData<Bounds>? = null
    private var lastLoadTime: Long = 0

    /**
     * 在后台按分类查询文件数，500 毫秒内的重复调用会被忽略
     */
    fun loadFileCount(
        fragment: Fragment, observe: androidx.lifecycle.Observer<Bounds>
    ) {
        // Calls within 500 ms of the last accepted load return early; e.g. with the last load at
        // 1000, a call at 1400 is skipped and one at 1500 proceeds.
        if (System.currentTimeMillis() - lastLoadTime < 500) {
            return
        }
        val context = fragment.context ?: return
        // The timestamp is set only after a context is found, so a call from a fragment without a
        // context does not start the throttle window.
        lastLoadTime = System.currentTimeMillis()
        fileCountLiveData = MutableLiveData()
        fileCountLiveData?.observe(fragment, observe)
        TaskSchedulerImpl.submitHigh(FileCountJob(context))
    }

    private inner class FileCountJob(private val context: Context) : TimedJob("queryFileCount") {
        override fun performExecute() {
            val uri = CloudFileContract.FilesContract.getFilesUri(Account.nduss)
            val docCount = uri.select()
                .singleWhere("server_path NOT LIKE '/_pcs_.safebox%' AND file_category = 2")
                .count(context)
            val imageCount =
                uri.select().singleWhere("server_path NOT LIKE '/_pcs_.safebox%' AND file_category = 1")
                    .count(context)
            val audioCount =
                uri.select().singleWhere("server_path NOT LIKE '/_pcs_.safebox%' AND file_category = 4")
                    .count(context)
            val videoCount =
                uri.select().singleWhere("server_path NOT LIKE '/_pcs_.safebox%' AND file_category = 3")
                    .count(context)
            // Bounds takes video, image, audio, doc in that order, unlike the order the queries
            // run in.
            fileCountLiveData?.postValue(Bounds(videoCount, imageCount, audioCount, docCount))
        }
    }

    fun removeCountObserver(observe: androidx.lifecycle.Observer<Bounds>) {
        fileCountLiveData?.detachObserver(observe)
    }
}
