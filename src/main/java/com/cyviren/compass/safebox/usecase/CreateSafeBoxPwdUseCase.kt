/*
 * Wraps a safe-box password creation request as a use case. Its action finds the ISafeBox service
 * through the component manager and returns the service's LiveData result.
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
import com.cyviren.compass.safebox.domain.SafeBoxCreateLocalResponse

class CreateSafeBoxPwdUseCase(
    context: Context,
    pwd: String
) : UseCase<LiveData<Result<SafeBoxCreateLocalResponse>>, () -> LiveData<Result<SafeBoxCreateLocalResponse>>?> {

    /**
     * Evaluates to null when either the activity callback or the service is absent, because let
     * runs even on a null lookup and the safe call then stops.
     */
    override val action = {
        ComponentManager.getInstance().getBaseActivityCallback()?.getService(ISafeBox::class.java.name).let {
            (it as ISafeBox?)?.createSafeBox(
                pwd,
                buildCommonParameters(Account.instance, context)
            )
        }
    }
}
