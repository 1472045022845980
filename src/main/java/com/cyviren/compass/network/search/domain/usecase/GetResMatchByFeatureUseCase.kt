/*
 * Looks up the search service registered with the component manager and asks it to match resources
 * by a feature key and a duration, returning the outcome as LiveData. Each run of the action
 * creates its own MutableLiveData, calls matchByFeature with source type 2 and the account's
 * common parameters, and copies the data field of every response into it.
 */
package com.cyviren.compass.network.search.domain.usecase

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.jaldevel.drive.common.component.ComponentManager
import com.jaldevel.drive.kernel.BaseShellApplication
import com.jaldevel.drive.kernel.craft.UseCase
import com.torsavio.kotlin.extension.Tag
import com.torsavio.united.core.os.livedata.observeValue
import com.cyviren.compass.account.Account
import com.cyviren.compass.login.buildCommonParameters
import com.cyviren.compass.network.search.component.server.response.ResMatchByUrlResponse
import com.cyviren.compass.network.search.domain.INetSearchService

@Tag("GetResMatchByFeatureUseCase")
internal class GetResMatchByFeatureUseCase(private val featureName: String, private val duration: Long) :
    UseCase<LiveData<ResMatchByUrlResponse?>, () -> LiveData<ResMatchByUrlResponse?>> {

    /**
     * If there is no activity callback or no search service, no request is made and the returned
     * LiveData never receives a value.
     */
    override val action: () -> LiveData<ResMatchByUrlResponse?> = {
        val application = BaseShellApplication.getInstance()
        val result = MutableLiveData<ResMatchByUrlResponse?>()
        val componentManager = ComponentManager.getInstance()
        val services = componentManager.getBaseActivityCallback()
        val matchResultService = services?.getService(INetSearchService::class.java.name) as INetSearchService?
        // 根据特征匹配
        val featureMatchResult = matchResultService?.matchByFeature(
            sourceType = 2,
            featureKey = featureName,
            duration = duration,
            parameters = buildCommonParameters(Account, application)
        )
        if (featureMatchResult != null) {
            featureMatchResult.observeValue {
                // postValue hands the value over to the main thread, so this callback may run on
                // any thread; a null response is passed on as null.
                result.postValue(it?.data)
            }
        }

        result
    }

}
