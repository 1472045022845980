/*
 * Uploads a new avatar image picked by the user and reports the outcome to a ResultReceiver: 1 for
 * success and 2 for failures caught inside the job, while remote and IO errors are forwarded
 * through ServiceHelper. performExecute gets the image bytes from readAvatarBytes and sends them
 * to AccountApi.uploadAvatar. It then clears the cached image keyed by Account.email, and updates
 * Account and the ImageLoader cache only when the response carries an avatar URL.
 */
package com.cyviren.compass.login.job

import android.content.Context
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.os.ResultReceiver
import com.jaldevel.drive.base.service.ServiceHelper
import com.jaldevel.drive.kernel.architecture.job.TimedJob
import com.jaldevel.drive.kernel.architecture.net.exception.RemoteException
import com.jaldevel.drive.kernel.system.util.image.FileNameProvider
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.d
import com.cyviren.compass.account.Account
import com.cyviren.compass.base.imageloader.ImageLoader
import com.cyviren.compass.login.parser.AccountApi
import java.io.IOException

@Tag("AvatarUpdateJob")
class AvatarUpdateJob(
    private val context: Context?,
    private val receiver: ResultReceiver?,
    private val userId: String?,
    private val sessionToken: String?,
    private val avatarUri: Uri?
) : TimedJob("AvatarUpdateJob") {

    override fun performExecute() {
        // With no context or no image there is nothing to read, so the job fails at once with code
        // 2.
        if (context == null || avatarUri == null) {
            receiver?.send(2, Bundle.EMPTY)
            return
        }

        try {
            val bitmapBytes = readAvatarBytes(context, avatarUri)
            // Null bytes mean the stream could not be opened or the compression step returned
            // nothing, so nothing is uploaded.
            if (bitmapBytes == null) {
                receiver?.send(2, Bundle.EMPTY)
                return
            }

            val accountApi = AccountApi(userId, sessionToken)
            val response = accountApi.uploadAvatar("thumbphoto.jpg", bitmapBytes)
            "new avatarUrl:${response?.avatarUrl}".d()
            // remove old avatar
            ImageLoader.getInstance().removeCache(Account.email)
            // store the new avatar
            response?.avatarUrl?.let {
                Account.phoneNumber = it
                // Runs only when the server returned a URL. A response without one still ends in
                // code 1 but does not cache the new bytes.
                ImageLoader.getInstance().cacheAvatar(bitmapBytes)
            }
            receiver?.send(1, Bundle.EMPTY)
        } catch (e: RemoteException) {
            "RemoteException:$e".d()
            ServiceHelper.sendRemoteException(e, receiver)
        } catch (e: IOException) {
            "IOException:$e".d()
            ServiceHelper.sendIOException(e, receiver)
        } catch (e: Exception) {
            // Any other exception is not forwarded, so the receiver only sees the generic failure
            // code.
            receiver?.send(2, Bundle.EMPTY)
        }
    }

    private fun readAvatarBytes(context: Context, fileUri: Uri): ByteArray? {
        val descriptor = context.contentResolver.openFileDescriptor(fileUri, "r")
        val fileSize = descriptor?.statSize ?: 0L
        // 4 * 1024 * 1024 = 4194304 bytes, held as a Double because it is compared as a Double and
        // passed to compressBitmap as the size bound.
        val maxSize = 4 * 1024 * 1024.0
        return descriptor.use {
            // Files up to the limit are read raw: a 3 MB photo is sent as is, while a 6 MB one is
            // decoded and recompressed. A null descriptor gives size 0 and so takes the raw path.
            if (fileSize.toDouble() <= maxSize) {
                context.contentResolver?.openInputStream(fileUri)?.use { it.readBytes() }
            } else {
                val orgBitmap = BitmapFactory.decodeFileDescriptor(descriptor?.fileDescriptor)
                FileNameProvider.compressBitmap(orgBitmap, maxSize)
            }
        }
    }
}
