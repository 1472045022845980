/*
 * Asks the IShareResource service, looked up through ComponentManager, to like a resource. It
 * turns the service's Result into a LiveData<Boolean>: true on Success, false otherwise.
 */
package com.cyviren.compass.shareresource.domain.usecase

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.jaldevel.drive.common.component.ComponentManager
import com.jaldevel.drive.kernel.craft.UseCase
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.service.Result
import com.torsavio.united.core.os.livedata.observeValue
import com.cyviren.compass.shareresource.domain.IShareResource

@Tag("LikeShareResourceUseCase")
class LikeShareResourceUseCase(context: Context, id: Long, type: Int, likeCount: Int) : UseCase<LiveData<Boolean>, () -> LiveData<Boolean>> {
    /**
     * If there is no activity callback or no service, the returned LiveData never receives a
     * value.
     */
    override val action: () -> LiveData<Boolean> = {
            val resData = MutableLiveData<Boolean>()
            val applicationContext = context.applicationContext
            val shareResource = ComponentManager.getInstance().baseActivityCallback?.getService(IShareResource::class.java.name) as IShareResource?
            shareResource?.likeShareResource(id, type, likeCount)?.apply {
                // postValue lets the result be set from whatever thread the service's LiveData
                // delivers on.
                observeValue {
                    when (it) {
                        is Result.Success -> {
                            resData.postValue(true)
                        }
                        is Result.NetworkError -> {
                            // A network error and any other non-success both report false, so
                            // callers cannot tell them apart.
                            resData.postValue(false)
                        }
                        else -> {
                            resData.postValue(false)
                        }
                    }
                }
            }
            resData
        }
}
