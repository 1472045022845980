/*
 * Wraps a request for a video's direct play link in a use case. Calling action looks up the
 * share-resource service through the component holder's callback, asks it for the link for the
 * given path, uk, shareId and fsId, and returns a LiveData at once that later receives the reply's
 * data.
 */
package com.jaldevel.drive.shareresource.domain.usecase

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.jaldevel.drive.BaseApplication
import com.jaldevel.drive.common.component.ComponentHolder
import com.jaldevel.drive.kernel.craft.UseCase
import com.jaldevel.drive.shareresource.domain.IShareResource
import com.torsavio.kotlin.extension.Tag
import com.torsavio.united.core.os.livedata.LiveDataUtils

@Tag("VideoPlayDirectLinkUseCase")
class VideoPlayDirectLinkUseCase(
    val path: String,
    val uk: String,
    val shareId: String,
    val fsId: String
) : UseCase<LiveData<String>, () -> LiveData<String>> {
    /**
     * Every call of action shares this field, so repeated calls post into the same LiveData.
     */
    private val liveData: MutableLiveData<String> = MutableLiveData()
    /**
     * If the callback or the service is null, no request is made and the returned LiveData never
     * gets a value.
     */
    override val action: () -> LiveData<String> = {
        val ctx: Context = BaseApplication.getContext()
        val callBack = ComponentHolder.getInstance().callback
        val shareResourceService = callBack?.getService(IShareResource::class.java.name) as IShareResource?
        shareResourceService?.getVideoPlayDirectLink(path, uk, shareId, fsId)?.apply {
            LiveDataUtils.observeOnce(this) {
                // postValue delivers on the main thread later, so observers get the link only
                // after action has returned.
                liveData.postValue(it.data)
            }
        }
        liveData
    }
}
