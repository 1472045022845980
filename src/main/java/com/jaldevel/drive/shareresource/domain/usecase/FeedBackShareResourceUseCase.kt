/*
 * Sends feedback text and its origin through the IShareResource service. The service's Result is
 * turned into a Boolean LiveData, observed under the given LifecycleOwner.
 */
package com.jaldevel.drive.shareresource.domain.usecase

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.jaldevel.drive.common.component.ComponentHolder
import com.jaldevel.drive.kernel.craft.UseCase
import com.jaldevel.drive.shareresource.domain.IShareResource
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.service.Result

@Tag("FeedBackShareResourceUseCase")
class FeedBackShareResourceUseCase(
    context: Context,
    content: String,
    origin: String,
    owner: LifecycleOwner
) : UseCase<LiveData<Boolean>, () -> LiveData<Boolean>> {
    override val action: () -> LiveData<Boolean> = {
        val feedBackResult = MutableLiveData<Boolean>()

        (ComponentHolder.getInstance().getBaseActivityCallback()?.getService(IShareResource::class.java.name)?.run {
            this as IShareResource
            this.feedBackShareResource(content, origin)
        })?.observe(owner) { result ->
            when (result) {
                is Result.Success -> {
                    feedBackResult.postValue(true)
                }

                is Result.NetworkError -> {
                    feedBackResult.postValue(false)
                }

                else -> {
                    feedBackResult.postValue(false)
                }
            }
        }
        feedBackResult
    }
}
