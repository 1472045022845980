/*
 * Use case that sends a new safe-box password to the ISafeBox service's modifyPassword, along with
 * the account's common parameters, and returns the service's LiveData result.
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
import com.cyviren.compass.safebox.domain.SafeBoxModifyPwdLocalResponse

class SafeBoxModifyPwdUseCase(
    context: Context,
    newPwd: String
) : UseCase<LiveData<Result<SafeBoxModifyPwdLocalResponse>>, () -> LiveData<Result<SafeBoxModifyPwdLocalResponse>>?> {

    /**
     * Null when the activity callback or the service is not available; newPwd and context come
     * from the constructor at the moment of the call.
     */
    override val action = {
        ComponentManager.getInstance().getBaseActivityCallback()?.getService(ISafeBox::class.java.name).let {
            (it as ISafeBox?)?.modifyPassword(
                newPwd,
                buildCommonParameters(Account.instance, context)
            )
        }
    }
}
