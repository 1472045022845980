/*
 * Asks the IShareResource component to share a streaming resource, passing the seven constructor
 * values in order plus common parameters built from Account and the application context.
 */
package com.cyviren.compass.shareresource.domain.usecase

import com.jaldevel.drive.common.component.ComponentManager
import com.jaldevel.drive.kernel.BaseShellApplication
import com.jaldevel.drive.kernel.craft.UseCase
import com.torsavio.kotlin.extension.Tag
import com.cyviren.compass.account.Account
import com.cyviren.compass.login.buildCommonParameters
import com.cyviren.compass.shareresource.domain.IShareResource

@Tag("ShareStreamingUseCase")
class ShareStreamingUseCase(
    var uk: String,
    var shareId: String,
    var fid: String,
    var sign: String,
    var timeStamp: String,
    var adToken: String,
    var path: String,
) : UseCase<Unit, () -> Unit> {
    /**
     * Nothing is returned; without an activity callback or IShareResource component, the call is
     * skipped silently. The vars are read on each run, so they may be changed between runs.
     */
    override val action: () -> Unit = {
        val context = BaseShellApplication.getInstance()
        (ComponentManager.getInstance().getBaseActivityCallback()
            ?.getComponent(IShareResource::class.java.name) as IShareResource?)
            ?.shareStreaming(
                uk, shareId, fid, sign, timeStamp, adToken, path,
                buildCommonParameters(Account, context)
            )
    }
}
