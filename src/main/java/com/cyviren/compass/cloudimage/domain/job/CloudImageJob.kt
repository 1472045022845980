package com.cyviren.compass.cloudimage.domain.job

import android.content.Context
import android.os.ResultReceiver
import android.text.TextUtils
import com.jaldevel.drive.base.service.ServiceHelper
import com.jaldevel.drive.base.service.ServiceRequest
import com.jaldevel.drive.kernel.architecture.job.TimedJob
import com.jaldevel.drive.kernel.architecture.net.exception.RemoteException
import com.torsavio.kotlin.extension.Tag
import com.cyviren.compass.account.Account
import java.io.IOException

@Tag("CloudImageJob")
abstract class CloudImageJob(
    name: String,
    params: ServiceRequest
) : TimedJob("CloudImageJob") {
    val bduss: String
    val userId: String
    val receiver: ResultReceiver?
    val context: Context

    init {
        receiver = params.receiver
        context = params.context
        // The request carries the uid in its action slot (CloudImageTaskHelper).
        userId = params.action
        bduss = params.bduss
    }

    override fun performExecute() {
        // `&&` binds tighter than `||`: the job runs when bduss is non-empty and equals
        // Account.secretKey, or when allowWithoutLogin() is true. Otherwise nothing runs and the
        // receiver gets no reply.
        if (!TextUtils.isEmpty(bduss) && bduss == Account.secretKey || allowWithoutLogin()) {
            try {
                doExecute()
            } catch (e: RemoteException) {
                // Without a receiver the exception is dropped. Exceptions other than
                // RemoteException and IOException still propagate.
                receiver ?: return
                ServiceHelper.sendRemoteException(e, receiver)
            } catch (e: IOException) {
                receiver ?: return
                ServiceHelper.sendIOException(e, receiver)
            }
        }
    }

    /**
     * Subclasses override this to run with no matching login.
     */
    open fun allowWithoutLogin() = false

    @Throws(RemoteException::class, IOException::class)
    abstract fun doExecute()
}
