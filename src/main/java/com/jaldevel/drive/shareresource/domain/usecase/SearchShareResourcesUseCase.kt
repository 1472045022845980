/*
 * Runs a paged search on the share-resource service and turns each server result into one value
 * posted to the caller's LiveData. The action looks up IShareResource through ComponentHolder,
 * sends the search with session parameters, and observes the reply for as long as the given owner
 * is active. Each reply is reduced to a DetailData, a sentinel DetailData or null. The finish
 * callback then runs.
 */
package com.jaldevel.drive.shareresource.domain.usecase

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.jaldevel.drive.account.AccountManager
import com.jaldevel.drive.common.component.ComponentHolder
import com.jaldevel.drive.kernel.craft.UseCase
import com.jaldevel.drive.login.LoginUtils
import com.jaldevel.drive.shareresource.domain.IShareResource
import com.jaldevel.drive.shareresource.domain.job.server.response.DetailData
import com.jaldevel.drive.shareresource.model.ShareResourceDataItem
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.service.Result

/**
 * Sentinel written into all three numeric fields of DetailData, so observers can tell an
 * unsupported search apart from a plain failure, which posts null.
 */
const val RESULT_VALUE_SERVER_ERROR = -1
/**
 * This is the only server error number that yields the sentinel DetailData. Every other server
 * error posts null.
 */
const val ERROR_NUM_SERVER_NOT_SUPPORT = 92100
// 每页返回条数
const val SEARCH_COUNT = 25

/**
 * content and page are vars that the action reads each time it runs, so a caller can move to the
 * next page by updating page and invoking action again.
 */
@Tag("SearchShareResourcesUseCase")
class SearchShareResourcesUseCase(
        context: Context,
        inputType: String,
        owner: LifecycleOwner,
        var content: String,
        var page: Int,
        liveData: MutableLiveData<DetailData?>,
        finish: () -> Unit,
        count: Int = SEARCH_COUNT,
        type: Int = ShareResourceDataItem.ShareResourceType.VIDEO.type
) : UseCase<LiveData<DetailData?>, () -> LiveData<DetailData?>> {
    /**
     * If the activity callback or the service is missing, nothing is observed, finish never runs,
     * and the unchanged liveData is returned.
     */
    override val action: () -> LiveData<DetailData?> = {
        val resource = ComponentHolder.getInstance().getBaseActivityCallback()
                ?.getService(IShareResource::class.java.name) as IShareResource?
        resource?.searchShareResources(
                content,
                inputType,
                page,
                count,
                LoginUtils.getSessionParams(AccountManager.AccountSession, context)
        )?.observe(owner) {
            if (it is Result.Success) {
                val json = it.data
                // Null is posted when the response has no data or no detail, the same value sent
                // for a network error.
                liveData.postValue(json?.data?.detail)
            } else if (it is Result.NetworkError) {
                liveData.postValue(null)
            } else if (it is Result.ServerError) {
                if (it.errorNumber == ERROR_NUM_SERVER_NOT_SUPPORT) {
                    liveData.postValue(DetailData(RESULT_VALUE_SERVER_ERROR,
                        RESULT_VALUE_SERVER_ERROR,
                        RESULT_VALUE_SERVER_ERROR, arrayListOf()))
                } else {
                    liveData.postValue(null)
                }
            } else {
                liveData.postValue(null)
            }
            // finish runs after every emission, whatever the branch. postValue delivers
            // asynchronously, so finish can run before observers see the value.
            finish()
        }
        liveData
    }
}
