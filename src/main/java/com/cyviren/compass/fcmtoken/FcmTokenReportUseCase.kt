/*
 * Use case whose action looks up the IFcmToken component through ComponentManager's activity
 * callback and asks it to report the token.
 */
package com.cyviren.compass.fcmtoken

import android.content.Context
import androidx.lifecycle.LiveData
import com.jaldevel.drive.common.component.ComponentManager
import com.jaldevel.drive.kernel.craft.UseCase
import com.jaldevel.drive.network.base.Response
import com.torsavio.kotlin.service.Result

internal class FcmTokenReportUseCase(
    private val context: Context,
    val token: String
) : UseCase<LiveData<Result<Response>>, () -> LiveData<Result<Response>>?> {
    /**
     * Yields null when there is no activity callback or no component under IFcmToken's class name.
     * The cast throws if a component of another type is registered there.
     */
    override val action = action@{
        return@action (ComponentManager.getInstance().activityCallback
            ?.getComponent(IFcmToken::class.java.name) as IFcmToken?)?.reportToken(token)
    }
}
