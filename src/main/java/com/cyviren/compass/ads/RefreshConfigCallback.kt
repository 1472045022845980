/*
 * Handles the result of an ad config refresh: it clears the refreshing flag, then, on success with
 * non-null data, publishes the config through AdManager and saves it.
 */
package com.cyviren.compass.ads

import com.torsavio.kotlin.service.Result

internal object RefreshConfigCallback : (Result<AdConfig>?) -> Unit {
    override fun invoke(result: Result<AdConfig>?) {
        // The flag is cleared before the result is inspected, so it resets on every outcome,
        // including a null result and each error type.
        AdManager.setConfigRefreshing(false)
        when (result) {
            is Result.Success -> {
                result.data?.let {
                    AdManager.mutableConfig.postValue(it)
                    AdManager.saveConfig(it)
                }
            }
            is Result.NetworkError -> {
            }
            is Result.ServerError -> {
            }
            is Result.UnknownError -> {
            }
            else -> {
            }

        }
    }

}
