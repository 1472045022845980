package com.cyviren.compass.ads

import androidx.lifecycle.LiveData
import com.cyviren.compass.ads.respone.DownloadRewardResponse
import com.jaldevel.drive.network.base.CommonParameters
import com.torsavio.kotlin.service.Result

/**
 * The ads service's calls: using up a download reward on the server.
 */
interface IAds {
    fun consumeDownloadReward(commonParameters: CommonParameters): LiveData<Result<DownloadRewardResponse>>?
}
