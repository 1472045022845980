/*
 * Describes cloud-image operations: starting a sync that may answer through an optional
 * ResultReceiver, observing sync status as LiveData of Result for given request parameters, and
 * removing images by id.
 */
package com.jaldevel.drive.cloudimage.domain

import android.os.ResultReceiver
import androidx.lifecycle.LiveData
import com.jaldevel.drive.network.base.CommonParameters
import com.torsavio.kotlin.service.Result

interface ICloudImage {

    fun startSync(
        receiver: ResultReceiver?, updated: ArrayList<String?>?, dbPath: String?
    )

    fun getSyncStatus(commonParameters: CommonParameters): LiveData<Result<Boolean>>

    fun removeImages(ids: ArrayList<String?>)
}
