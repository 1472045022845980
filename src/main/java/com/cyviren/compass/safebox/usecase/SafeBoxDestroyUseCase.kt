/*
 * Use case whose action calls queryCreateResult on the ISafeBox service with only the account's
 * common parameters, then hands back that LiveData.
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

class SafeBoxDestroyUseCase(
    context: Context
) : UseCase<LiveData<Result<SafeBoxCreateLocalResponse>>, () -> LiveData<Result<SafeBoxCreateLocalResponse>>?> {

    /**
     * Yields null when no activity callback or service is registered; a service that does not
     * implement ISafeBox makes the cast throw.
     */
    override val action = {
        ComponentManager.getInstance().getBaseActivityCallback()?.getService(ISafeBox::class.java.name).let {
            (it as ISafeBox?)?.queryCreateResult(
                buildCommonParameters(Account.instance, context)
            )
        }
    }
}
