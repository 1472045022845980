/*
 * Requests the safe box quota through CloudFileService.getQuota and reports it to the
 * QuotaCallback. GetQuotaResultReceiver handles the reply on the main looper. On success it passes
 * the parsed Quota, which may be null. On failure it passes null before the base handling runs.
 * NetworkErrorMessage supplies an error string only for network errors.
 */
package com.jaldevel.drive.safebox.usecase

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.jaldevel.drive.R
import com.jaldevel.drive.cloudfile.io.model.Quota
import com.jaldevel.drive.cloudfile.service.CloudFileService
import com.jaldevel.drive.kernel.craft.UseCase
import com.jaldevel.drive.util.receiver.ActivityResultReceiver
import com.jaldevel.drive.util.receiver.BaseResultReceiver
import com.jaldevel.drive.util.receiver.ErrorType

/**
 * 获得保险箱容量的UseCase
 */
class SafeBoxQuotaUseCase(val activity: Activity, val callback: QuotaCallback) :
    UseCase<Unit, () -> Unit> {
    /**
     * This is created on the first action call and reused for later requests.
     */
    private val resultReceiver: GetQuotaResultReceiver by lazy {
        GetQuotaResultReceiver(this, NetworkErrorMessage(activity))
    }

    /**
     * The application context is passed, not the activity itself.
     */
    override val action: () -> Unit = {
        val context = activity.applicationContext
        CloudFileService.getQuota(context, resultReceiver, true)
    }

    class GetQuotaResultReceiver(reference: SafeBoxQuotaUseCase, view: ActivityResultReceiver) :
        BaseResultReceiver<SafeBoxQuotaUseCase>(reference, Handler(Looper.getMainLooper()), view) {

        override fun onSuccess(reference: SafeBoxQuotaUseCase, resultData: Bundle?) {
            super.onSuccess(reference, resultData)

            // With no result bundle the callback is never invoked, so the caller gets no
            // notification at all.
            if (resultData == null) {
                return
            }
            val quota: Quota? = resultData.getParcelable("com.jaldevel.drive.RESULT")
            reference.callback.onQuotaLoaded(quota)
        }

        override fun onFailed(
            reference: SafeBoxQuotaUseCase,
            errType: ErrorType,
            errno: Int,
            resultData: Bundle
        ): Boolean {
            // The callback is invoked before the base handling, so it always sees null on failure.
            reference.callback.onQuotaLoaded(null)
            return super.onFailed(reference, errType, errno, resultData)
        }
    }

    class NetworkErrorMessage(activity: Activity) : ActivityResultReceiver(activity) {
        override fun getErrorMessage(type: ErrorType, errno: Int, resultData: Bundle, activity: Activity): String {
            // Every error type other than NETWORK_ERROR gets an empty string.
            return if (type == ErrorType.NETWORK_ERROR) activity.getString(R.string.dlg_message_err_network) else ""
        }

        /**
         * This holds no resources of its own, so there is nothing to free.
         */
        override fun release() {
        }
    }
}
