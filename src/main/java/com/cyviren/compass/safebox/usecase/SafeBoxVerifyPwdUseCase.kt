/*
 * Use case that checks a safe-box password by asking the ISafeBox service for a token, returning
 * the service's LiveData of the token response.
 */
package com.cyviren.compass.safebox.usecase

import android.content.Context
import androidx.lifecycle.LiveData
import com.jaldevel.drive.common.component.ComponentManager
import com.jaldevel.drive.kernel.craft.UseCase
import com.torsavio.kotlin.service.Result
import com.cyviren.compass.account.Account
import com.cyviren.compass.login.buildCommonParameters
import com.cyviren.compass.safebox.ISafeBox
import com.cyviren.compass.safebox.domain.SafeBoxTokenLocalResponse

class SafeBoxVerifyPwdUseCase(
    context: Context,
    pwd: String
) : UseCase<LiveData<Result<SafeBoxTokenLocalResponse>>, () -> LiveData<Result<SafeBoxTokenLocalResponse>>?> {

    /**
     * Evaluates to null without the activity callback or service, so callers must handle a null
     * LiveData.
     */
    override val action = {
        ComponentManager.getInstance().getBaseActivityCallback()?.getService(ISafeBox::class.java.name).let {
            (it as ISafeBox?)?.requestToken(
                pwd,
                buildCommonParameters(Account.instance, context)
            )
        }
    }
}
