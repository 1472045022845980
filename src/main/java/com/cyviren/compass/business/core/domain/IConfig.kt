package com.cyviren.compass.business.core.domain

import androidx.lifecycle.LiveData
import com.jaldevel.drive.network.base.CommonParameters
import com.torsavio.kotlin.service.Result

/**
 * The remote config's request, answered by ConfigManager (through ConfigService): fetches the
 * values of the keys and delivers whether it succeeded.
 */
interface IConfig {
    fun fetchConfig(keys: Array<String>, parameterMap: CommonParameters): LiveData<Result<Boolean>>
}
