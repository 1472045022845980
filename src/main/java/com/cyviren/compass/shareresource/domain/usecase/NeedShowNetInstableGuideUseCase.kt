/*
 * Asks the share-resource service whether the network-instability guide should be shown for one
 * resource and guide type. The service is looked up when the action runs, and the action returns
 * null when there is no activity callback or no registered service.
 */
package com.cyviren.compass.shareresource.domain.usecase

import android.content.Context
import androidx.lifecycle.LiveData
import com.jaldevel.drive.common.component.ComponentManager
import com.jaldevel.drive.kernel.craft.UseCase
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.service.Result
import com.cyviren.compass.shareresource.domain.IShareResource

@Tag("NeedShowNetInstableGuideUseCase")
class NeedShowNetInstableGuideUseCase(
    context: Context,
    shareResId: Long,
    guideType: Int,
) : UseCase<LiveData<Result<Boolean>>, (() -> LiveData<Result<Boolean>>?)> {

    /**
     * The service is looked up on every call rather than once, so the current activity callback is
     * used.
     */
    override val action: (() -> LiveData<Result<Boolean>>?) = {
        val res = ComponentManager.getInstance()
            .getBaseActivityCallback()
            ?.getService(IShareResource::class.java.name) as IShareResource?
        res?.needShowNetInstableGuide(shareResId, guideType)
    }
}
