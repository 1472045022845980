/*
 * Sends a like for one share resource through the share-resource service and turns the service's
 * Result into a plain success flag delivered through a LiveData.
 */
package com.jaldevel.drive.shareresource.domain.usecase

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.jaldevel.drive.common.component.ComponentHolder
import com.jaldevel.drive.kernel.craft.UseCase
import com.jaldevel.drive.shareresource.domain.IShareResource
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.service.Result
import com.torsavio.united.core.os.livedata.observeValue

@Tag("LikeShareResourceUseCase")
class LikeShareResourceUseCase(
    context: Context,
    id: Long,
    type: Int,
    likeCount: Int
) : UseCase<LiveData<Boolean>, () -> LiveData<Boolean>> {
    /**
     * A new LiveData per invocation; it stays empty when the service can't be resolved or returns
     * no LiveData.
     */
    override val action: () -> LiveData<Boolean> = {
        val mutableLiveData = MutableLiveData<Boolean>()
        val applicationContext: Context = context.applicationContext
        val shareResource = ComponentHolder.getInstance().getBaseActivityCallback()
            ?.getService(IShareResource::class.java.name) as IShareResource?
        shareResource?.likeShareResource(id, type, likeCount)?.let {
            // postValue lets the flag be set from whichever thread delivers the result.
            it.observeValue { result ->
                if (result is Result.Success) {
                    mutableLiveData.postValue(true)
                } else if (result is Result.NetworkError) {
                    // A network error and any other non-success result both map to false, so
                    // callers can't tell them apart.
                    mutableLiveData.postValue(false)
                } else {
                    mutableLiveData.postValue(false)
                }
            }
        }
        mutableLiveData
    }
}
