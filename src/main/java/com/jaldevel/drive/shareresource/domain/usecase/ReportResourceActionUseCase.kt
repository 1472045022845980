/*
 * Reports an action on a shared resource through the IShareResource service, passing session
 * parameters, the action type and the short URL, and returns the service's LiveData or null when
 * no service is available.
 */
package com.jaldevel.drive.shareresource.domain.usecase

import android.content.Context
import androidx.lifecycle.LiveData
import com.jaldevel.drive.account.AccountManager
import com.jaldevel.drive.common.component.ComponentHolder
import com.jaldevel.drive.kernel.craft.UseCase
import com.jaldevel.drive.login.LoginUtils
import com.jaldevel.drive.network.base.Response
import com.jaldevel.drive.shareresource.domain.IShareResource
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.service.Result

@Tag("ReportResourceActionUseCase")
class ReportResourceActionUseCase(
    context: Context,
    private val actionType: String,
    private val shortUrl: String
) :
    UseCase<LiveData<Result<Response>>, (() -> LiveData<Result<Response>>?)?> {

    override val action: (() -> LiveData<Result<Response>>?)? = {
        ComponentHolder.getInstance().getBaseActivityCallback()?.getService(IShareResource::class.java.name)?.let {
            val shareResource = it as IShareResource
            // The session parameters are built on each invocation, so they reflect the account
            // session at call time.
            shareResource.reportResourceAction(
                LoginUtils.getSessionParams(AccountManager.AccountSession, context),
                actionType,
                shortUrl
            )
        }
    }
}
