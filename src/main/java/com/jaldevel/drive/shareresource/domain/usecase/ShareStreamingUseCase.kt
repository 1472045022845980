/*
 * Sends a fire-and-forget streaming request for a shared file to the share-resource service,
 * passing the share's identifiers, signature, timestamp and token along with the current session
 * parameters. No result comes back to the caller.
 */
package com.jaldevel.drive.shareresource.domain.usecase

import com.jaldevel.drive.BaseApplication
import com.jaldevel.drive.account.AccountManager
import com.jaldevel.drive.common.component.ComponentHolder
import com.jaldevel.drive.kernel.craft.UseCase
import com.jaldevel.drive.login.LoginUtils
import com.jaldevel.drive.shareresource.domain.IShareResource
import com.torsavio.kotlin.extension.Tag

/**
 * All fields are vars that the action reads when it runs, so a caller can change them between
 * invocations.
 */
@Tag("ShareStreamingUseCase")
class ShareStreamingUseCase(var uk: String,
                            var shareId: String,
                            var fid: String,
                            var sign: String,
                            var timeStamp: String,
                            var adToken: String,
                            var path: String
) : UseCase<Unit, () -> Unit> {
    /**
     * Returns Unit and reports nothing. If the activity callback or the service is unavailable,
     * the call silently does nothing.
     */
    override val action: () -> Unit = {
        BaseApplication.getContext().let {
            // Session parameters are built from the application context, so no activity or
            // lifecycle owner is needed.
            val resource = ComponentHolder.getInstance().getBaseActivityCallback()
                    ?.getService(IShareResource::class.java.name) as IShareResource?
            resource?.shareStreaming(
                    uk, shareId, fid, sign, timeStamp, adToken, path,
                    LoginUtils.getSessionParams(AccountManager.AccountSession, it))
        }
    }
}
