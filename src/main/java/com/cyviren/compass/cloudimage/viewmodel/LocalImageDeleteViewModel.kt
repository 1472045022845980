/*
 * Deletes local images along one of two paths, chosen by whether scoped storage is active. Without
 * scoped storage, the ICloudImage component is asked to handle the paths, and its receiver reports
 * success or failure to the callback. With scoped storage, the IFiles component maps the paths to
 * content URIs. On Android R and later, a MediaStore delete request is then shown so the user can
 * confirm it. If ComponentManager has no such component, nothing runs and the callback is never
 * called.
 */
package com.cyviren.compass.cloudimage.viewmodel

import android.app.Activity
import android.app.Application
import android.app.PendingIntent
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.jaldevel.drive.common.applicationOf
import com.jaldevel.drive.common.component.ComponentManager
import com.torsavio.kotlin.extension.e
import com.torsavio.kotlin.service.Result
import com.cyviren.compass.ScopedStorage
import com.cyviren.compass.account.Account
import com.cyviren.compass.cloudimage.domain.ICloudImage
import com.cyviren.compass.files.domain.IFiles
import com.cyviren.compass.network.request.SimpleResultReceiver
import com.cyviren.compass.viewmodel.BaseViewModel

class LocalImageDeleteViewModel(application: Application) : BaseViewModel(application) {
    fun deleteLocalImages(
        activity: Activity,
        owner: LifecycleOwner,
        localUrls: ArrayList<String>,
        currentImageUrl: Int,
        result: ((success: Boolean) -> Unit)?
    ) {
        if (!ScopedStorage.isScopedStorage()) {
            val receiver = SimpleResultReceiver<Any?>()
            applicationOf()
            ComponentManager.getInstance().activityCallback
                ?.getComponent(ICloudImage::class.java.name)
                ?.let {
                    (it as ICloudImage).requestCloudImages(
                        receiver,
                        localUrls,
                        Account.accessToken
                    )
                }

            // The callback receives true only when the receiver delivers Result.Success.
            receiver.asLiveData().observe(
                owner,
                Observer { handleDeleteResult(result, it) }
            )
        } else {
            applicationOf()
            ComponentManager.getInstance().activityCallback
                ?.getComponent(IFiles::class.java.name)
                ?.let {
                    (it as IFiles).getContentUris(localUrls)
                        ?.observe(owner) { handleResult(result, activity, currentImageUrl, it) }
                }
        }
    }

    private fun handleResult(
        result: ((success: Boolean) -> Unit)?,
        activity: Activity,
        currentImageUrl: Int,
        it: Result<*>
    ) {
        if (it is Result.Success) {
            // The data is treated as a collection of content URIs. A null or empty collection
            // reports false without contacting MediaStore.
            val data = it.data as Collection<*>?
            if (!data.isNullOrEmpty()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    val deleteRequest: PendingIntent? = try {
                        // createDeleteRequest can throw, for example on URIs it does not accept.
                        // The error is logged and the request becomes null.
                        MediaStore.createDeleteRequest(
                            activity.contentResolver,
                            (it.data as List<Uri>? ?: return)
                        )
                    } catch (e: Exception) {
                        e(e)
                        null
                    }
                    deleteRequest ?: return
                    // currentImageUrl is used as the request code, so the user's answer arrives in
                    // the activity's result callback under that code. The callback below is told
                    // false right after launch.
                    activity.startIntentSenderForResult(
                        deleteRequest.intentSender, currentImageUrl, null, 0, 0, 0
                    )
                    result?.invoke(false)
                }
                return
            } else {
                result?.invoke(false)
            }
        } else {
            result?.invoke(false)
        }
    }

    private fun handleDeleteResult(
        result: ((success: Boolean) -> Unit)?,
        result1: Result<*>
    ) {
        // Maps any Success result to true and anything else to false.
        result?.invoke(result1 is Result.Success)
    }
}
