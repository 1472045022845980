/*
 * Asks the search service, which it finds through the component manager, to match resources by URL
 * and returns the result as LiveData. Each run of the action creates its own MutableLiveData,
 * calls matchByUrl with source type 2 and the account's common parameters, and copies the data
 * field of each response into it.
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

@Tag("GetResMatchByUrlUseCase")
internal class GetResMatchByUrlUseCase(private val url: String) :
    UseCase<LiveData<ResMatchByUrlResponse?>, () -> LiveData<ResMatchByUrlResponse?>> {

    /**
     * If there is no activity callback or no search service, the call is skipped and the returned
     * LiveData stays empty.
     */
    override val action: () -> LiveData<ResMatchByUrlResponse?> = {
        val application = BaseShellApplication.getInstance()
        val result = MutableLiveData<ResMatchByUrlResponse?>()
        val componentManager = ComponentManager.getInstance()
        val services = componentManager.getBaseActivityCallback()
        val matchResultService = services?.getService(INetSearchService::class.java.name) as INetSearchService?
        // 根据url匹配
        val urlMatchResult = matchResultService?.matchByUrl(
            sourceType = 2,
            url = url,
            parameters = buildCommonParameters(
                account = Account,
                context = application
            )
        )
        if (urlMatchResult != null) {
            urlMatchResult.observeValue {
                // postValue delivers on the main thread whatever thread reports the response; a
                // null response becomes a null value.
                result.postValue(it?.data)
            }
        }

        result
    }

}
