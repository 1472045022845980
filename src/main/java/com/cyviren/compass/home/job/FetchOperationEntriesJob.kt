/*
 * Timed job that, when executed, runs only the base TimedJob step; it keeps a context, common
 * parameters and a result receiver given at construction.
 */
package com.cyviren.compass.home.job

import android.content.Context
import android.os.ResultReceiver
import com.jaldevel.drive.kernel.architecture.job.TimedJob
import com.jaldevel.drive.network.base.CommonParameters

class FetchOperationEntriesJob(
    private val context: Context,
    private val commonParameters: CommonParameters,
    private val mResultReceiver: ResultReceiver
):TimedJob("FetchOperationEntriesJob") {
    override fun performExecute() {
        super.performExecute()
    }

}
