/*
 * Fetches hot search words through the IShareResource service and relays each response's data to a
 * new LiveData. The context comes from BaseApplication, so no constructor argument is needed. If
 * the activity callback or service is missing, the returned LiveData stays empty.
 */
package com.jaldevel.drive.shareresource.domain.usecase

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.jaldevel.drive.BaseApplication
import com.jaldevel.drive.account.AccountManager
import com.jaldevel.drive.common.component.ComponentHolder
import com.jaldevel.drive.kernel.craft.UseCase
import com.jaldevel.drive.login.createRequestParams
import com.jaldevel.drive.shareresource.domain.IShareResource
import com.jaldevel.drive.shareresource.model.HotSearchWordResponse
import com.torsavio.kotlin.extension.Tag
import com.torsavio.united.core.os.livedata.observe

/**
 * 获取热搜词的 UseCase
 */
@Tag("GetHotSearchWordsUseCase")
class GetHotSearchWordsUseCase : UseCase<LiveData<HotSearchWordResponse>,
        () -> LiveData<HotSearchWordResponse>> {

    /**
     * Request parameters are built from the application context and the current account each time
     * action runs.
     */
    override val action: () -> LiveData<HotSearchWordResponse> = {
        val context: Context = BaseApplication.getInstance()
        val eventData = MutableLiveData<HotSearchWordResponse>()
        val shareResource =
            ComponentHolder.instance.activityCallback?.getService(IShareResource::class.java.name) as? IShareResource
        shareResource?.getHotSearchWords(AccountManager.createRequestParams(context))?.observe {
            // Null emissions forward null; values posted in quick succession may coalesce before
            // the main thread delivers them.
            eventData.postValue(
                it?.data
            )
        }
        eventData
    }
}
