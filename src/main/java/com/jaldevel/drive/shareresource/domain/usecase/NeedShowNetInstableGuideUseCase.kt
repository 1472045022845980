/*
 * Runs the share-resource service's guide check as a use case: the action looks up IShareResource
 * through the component holder and returns its LiveData for the given resource id and guide type.
 */
package com.jaldevel.drive.shareresource.domain.usecase

import android.content.Context
import androidx.lifecycle.LiveData
import com.jaldevel.drive.common.component.ComponentHolder
import com.jaldevel.drive.kernel.craft.UseCase
import com.jaldevel.drive.shareresource.domain.IShareResource
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.service.Result

@Tag("NeedShowNetInstableGuideUseCase")
class NeedShowNetInstableGuideUseCase(
    context: Context,
    shareResId: Long,
    guideType: Int
) : UseCase<LiveData<Result<Boolean>>, (() -> LiveData<Result<Boolean>>?)?> {
    override val action: (() -> LiveData<Result<Boolean>>?)? = {
        ComponentHolder.getInstance().getBaseActivityCallback()?.getService(IShareResource::class.java.name)?.let {
            // The cast throws if the service under that name is not an IShareResource, while a
            // missing callback or service makes the action return null.
            val shareResource = it as IShareResource
            shareResource.needShowNetInstableGuide(shareResId, guideType)
        }
    }
}
