/*
 * Fetches the account quota through CloudFileTaskLauncher and reports it to a QuotaCallback.
 * action starts the task with a lazily created GetQuotaResultReceiver. That receiver is built on
 * the main looper and passes errors to ErrorMessageReceiver for their message text. The callback
 * gets the Quota on success and null on failure.
 */
package com.cyviren.compass.safebox.usecase

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.jaldevel.drive.R
import com.jaldevel.drive.cloudfile.io.model.Quota
import com.jaldevel.drive.cloudfile.service.CloudFileTaskLauncher
import com.jaldevel.drive.kernel.craft.UseCase
import com.cyviren.compass.util.receiver.ActivityResultReceiver
import com.cyviren.compass.util.receiver.BaseResultReceiver
import com.cyviren.compass.util.receiver.ErrorType

class SafeBoxQuotaUseCase(
    val activity: Activity,
    val callback: QuotaCallback
) : UseCase<Unit, () -> Unit> {

    class ErrorMessageReceiver(activity: Activity) : ActivityResultReceiver(activity) {

        override fun onFinish() {
            //no use
        }

        /**
         * Only network errors get a message string; every other error type returns no text.
         */
        override fun getErrorMessage(type: ErrorType, errno: Int, resultData: Bundle, activity: Activity): String {
            if (type == ErrorType.NETWORK_ERROR) {
                return activity.getString(R.string.network_exception_message)
            }
            return ""
        }
    }

    class GetQuotaResultReceiver(reference: SafeBoxQuotaUseCase, view: ActivityResultReceiver) :
        BaseResultReceiver<SafeBoxQuotaUseCase>(reference, Handler(Looper.getMainLooper()), view) {

        override fun onFailed(
            reference: SafeBoxQuotaUseCase,
            errType: ErrorType,
            errno: Int,
            resultData: Bundle
        ): Boolean {
            // Reports the failure to the caller before the base error handling runs.
            reference.callback.onQuotaResult(null)
            return super.onFailed(reference, errType, errno, resultData)
        }

        override fun onSuccess(reference: SafeBoxQuotaUseCase, resultData: Bundle?) {
            super.onSuccess(reference, resultData)
            // A success with no Bundle returns without calling the callback at all, so the caller
            // then hears nothing.
            if (resultData == null) {
                return
            }
            val quota: Quota? = resultData.getParcelable("com.jaldevel.drive.RESULT")
            reference.callback.onQuotaResult(quota)
        }
    }

    /**
     * One receiver per use case instance, created on the first action call and reused by later
     * calls.
     */
    private val resultReceiver by lazy {
        GetQuotaResultReceiver(
            this, ErrorMessageReceiver(activity)
        )
    }

    override val action: () -> Unit = {
        CloudFileTaskLauncher.startGetQuotaInternal(
            activity.applicationContext, resultReceiver, true
        )
    }
}
