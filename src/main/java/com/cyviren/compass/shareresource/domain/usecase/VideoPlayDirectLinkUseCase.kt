/*
 * Obtains a playback direct link for one shared file by looking up the IShareResource service
 * through ComponentManager and relaying that service's LiveData result into a LiveData owned by
 * this use case. The caller receives that LiveData from action.
 */
package com.cyviren.compass.shareresource.domain.usecase

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.jaldevel.drive.common.component.ComponentManager
import com.jaldevel.drive.kernel.BaseShellApplication
import com.jaldevel.drive.kernel.craft.UseCase
import com.torsavio.kotlin.extension.Tag
import com.torsavio.united.core.os.livedata.LiveDataUtils
import com.cyviren.compass.shareresource.domain.IShareResource

/**
 * 获取视频播放直链
 */
@Tag("VideoPlayDirectLinkUseCase")
class VideoPlayDirectLinkUseCase(
    val path: String,
    val uk:String,
    val shareId:String,
    val fsId: String
) : UseCase<LiveData<String>, () -> LiveData<String>> {

    /**
     * The same instance is returned on every call of action, so repeated calls feed one
     * observable. It stays without a value if the service is absent or yields nothing.
     */
    private val liveData: MutableLiveData<String> = MutableLiveData()

    private val actionFunction: () -> LiveData<String> = {
        // Fails early when the application context is not available
        val context: Context = BaseShellApplication.getContext()
        val component =
            ComponentManager.getInstance().getBaseActivityCallback()
                ?.getService(IShareResource::class.java.name) as IShareResource?
        component?.getVideoPlayDirectLink(path, uk, shareId, fsId)?.let { data ->
            LiveDataUtils.observe(data) {
                // postValue allows the update to arrive from any thread. Only the inner data field
                // is forwarded, and it may be null.
                liveData.postValue(it?.data)
            }
        }
        liveData
    }

    override val action: () -> LiveData<String> = actionFunction
}
