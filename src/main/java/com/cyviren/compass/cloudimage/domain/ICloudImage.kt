/*
 * Declares requesting, removing and syncing cloud images by fs id. Requests report back through a
 * ResultReceiver tagged with a session id, and syncing exposes its Boolean outcome as LiveData.
 */
package com.cyviren.compass.cloudimage.domain

import android.os.ResultReceiver
import androidx.lifecycle.LiveData
import com.jaldevel.drive.network.base.CommonParameters
import com.torsavio.kotlin.service.Result
import java.util.ArrayList

interface ICloudImage {

    fun requestCloudImages(resultReceiver: ResultReceiver, fsIds: ArrayList<String>, sessionId: String)

    fun removeCloudImages(fsIds: ArrayList<String>)

    fun syncCloudImages(params: CommonParameters): LiveData<Result<Boolean>>
}
