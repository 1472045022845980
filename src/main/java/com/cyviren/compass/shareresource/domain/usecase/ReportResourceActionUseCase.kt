/*
 * Reports a user action of the given type on a share resource identified by its short URL. It
 * passes common parameters built from the current account and the context. The service is resolved
 * through the component manager when the action runs, and the result is null if it is not
 * available.
 */
package com.cyviren.compass.shareresource.domain.usecase

import android.content.Context
import androidx.lifecycle.LiveData
import com.jaldevel.drive.common.component.ComponentManager
import com.jaldevel.drive.kernel.craft.UseCase
import com.jaldevel.drive.network.base.Response
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.service.Result
import com.cyviren.compass.account.Account
import com.cyviren.compass.login.buildCommonParameters
import com.cyviren.compass.shareresource.domain.IShareResource

@Tag("ReportResourceActionUseCase")
class ReportResourceActionUseCase(
    context: Context,
    private val actionType: String,
    private val shortUrl: String
) : UseCase<LiveData<Result<Response>>, (() -> LiveData<Result<Response>>?)> {

    /**
     * Named arguments tie each value to its parameter, since actionType and shortUrl are both
     * strings.
     */
    override val action: (() -> LiveData<Result<Response>>?) = {
        val res = ComponentManager.getInstance()
            .getBaseActivityCallback()
            ?.getService(IShareResource::class.java.name) as IShareResource?
        res?.reportResourceAction(
            commonParameters = buildCommonParameters(Account.instance, context),
            actionType = actionType,
            shortUrl= shortUrl
        )
    }
}
