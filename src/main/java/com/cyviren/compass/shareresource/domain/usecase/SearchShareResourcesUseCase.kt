/*
 * Runs a paged share-resource search through the IShareResource component found via
 * ComponentManager and forwards each result into the caller's MutableLiveData as a DetailData or
 * null. The action returns that LiveData at once and fills it later, when the search result is
 * observed on the given lifecycle owner.
 */
package com.cyviren.compass.shareresource.domain.usecase

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.jaldevel.drive.common.component.ComponentManager
import com.jaldevel.drive.kernel.craft.UseCase
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.service.Result
import com.cyviren.compass.account.Account
import com.cyviren.compass.login.buildCommonParameters
import com.cyviren.compass.shareresource.domain.IShareResource
import com.cyviren.compass.shareresource.domain.job.server.response.DetailData
import com.cyviren.compass.shareresource.domain.job.server.response.ShareResourcesSearchResponse
import com.cyviren.compass.shareresource.model.ShareResourceDataItem

/**
 * Default page size, used for count when the caller passes none.
 */
const val SEARCH_COUNT = 25

/**
 * This server error number becomes a sentinel DetailData instead of null, so observers can tell it
 * apart from other failures.
 */
const val ERROR_NUM_SERVER_NOT_SUPPORT = 92100
/**
 * Placed in each of the three numeric fields of that sentinel DetailData.
 */
const val RESULT_VALUE_SERVER_ERROR = -1

@Tag("SearchShareResourcesUseCase")
class SearchShareResourcesUseCase(
    context: Context,
    inputType: String,
    owner: LifecycleOwner,
    var content: String,
    var page: Int,
    liveData: MutableLiveData<DetailData>,
    finish: () -> Unit,
    count: Int = SEARCH_COUNT,
    type: Int = ShareResourceDataItem.ShareResourceType.VIDEO.type
) : UseCase<LiveData<DetailData>, () -> LiveData<DetailData>> {

    /**
     * content and page are read each time the action runs, so changing these vars before a later
     * run searches with the new values. With no activity callback or component, or a null search
     * result, nothing is posted and finish never runs.
     */
    override val action: () -> LiveData<DetailData> = {
        val component =
            ComponentManager.getInstance().getBaseActivityCallback()
                ?.getComponent(IShareResource::class.java.name) as IShareResource?
        component?.let {
            // Bound to owner, so results arrive only while it is active, and the observer is
            // removed when it is destroyed.
            it.searchShareResources(
                content, inputType, page,
                count, buildCommonParameters(Account, context)
            )?.observe(owner) {
                when (it) {
                    is Result.Success<*> -> {
                        // A Success without data posts null, the same as a failure.
                        liveData.postValue((it.data as ShareResourcesSearchResponse?)?.data?.detail)
                    }

                    is Result.NetworkError -> {
                        liveData.postValue(null)
                    }

                    is Result.ServerError -> {
                        when (it.errorNumber) {
                            ERROR_NUM_SERVER_NOT_SUPPORT -> {
                                liveData.postValue(
                                    DetailData(
                                        RESULT_VALUE_SERVER_ERROR,
                                        RESULT_VALUE_SERVER_ERROR,
                                        RESULT_VALUE_SERVER_ERROR,
                                        arrayListOf<ShareResourceDataItem>()
                                    )
                                )
                            }

                            else -> {
                                liveData.postValue(null)
                            }
                        }
                    }

                    else -> {
                        liveData.postValue(null)
                    }
                }
                // Runs after every delivered result, but postValue hands the value to the main
                // thread later, so finish can run before observers see it.
                finish()
            }
        }
        liveData
    }
}
