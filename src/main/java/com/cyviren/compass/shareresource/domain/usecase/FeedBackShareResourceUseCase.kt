/*
 * Submits feedback content with its origin through the IShareResource service and reduces the
 * outcome to a Boolean LiveData that the action returns. The observer is tied to owner, so results
 * are delivered only while that lifecycle is active. When no service is found, nothing is sent and
 * no value is posted.
 */
package com.cyviren.compass.shareresource.domain.usecase

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.jaldevel.drive.common.component.ComponentManager
import com.jaldevel.drive.kernel.craft.UseCase
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.service.Result
import com.cyviren.compass.shareresource.domain.IShareResource

@Tag("FeedBackShareResourceUseCase")
class FeedBackShareResourceUseCase(
    context: Context,
    content: String,
    origin: String,
    owner: LifecycleOwner
) : UseCase<LiveData<Boolean>, () -> LiveData<Boolean>> {
    override val action: () -> LiveData<Boolean> = {
        val liveData = MutableLiveData<Boolean>()
        val shareResource =
            ComponentManager.getInstance().getActivityCallback()
                ?.getService(IShareResource::class.java.name) as IShareResource?
        shareResource?.feedBackShareResource(content, origin)
            ?.observe(owner, Observer { result ->
                when (result) {
                    is Result.Success -> {
                        liveData.postValue(true)
                    }

                    is Result.NetworkError -> {
                        // A network error and every other non-success result both report false, so
                        // callers cannot tell them apart.
                        liveData.postValue(false)
                    }

                    else -> {
                        liveData.postValue(false)
                    }
                }
            })
        liveData
    }
}
