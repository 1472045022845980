/*
 * Top-level helpers that connect callers to cloud image storage. Some go through
 * DefaultCloudImageRepository or CloudImageTaskHelper, others read or write the cloud media
 * content provider directly through a URI built from the account access token. Two of them resolve
 * a CloudFileViewModel scoped to the activity to download or share files. The calls are
 * independent, and the only state they share is the Account object.
 */
package com.cyviren.compass.cloudimage.component

import android.content.ContentValues
import android.content.Context
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.torsavio.kotlin.database.extension.delete
import com.torsavio.kotlin.extension.invoke
import com.cyviren.compass.BaseApplication
import com.cyviren.compass.account.Account
import com.cyviren.compass.cloudimage.domain.CloudImageProviderHelper
import com.cyviren.compass.cloudimage.domain.DefaultCloudImageRepository
import com.cyviren.compass.cloudimage.helper.CloudImageTaskHelper
import com.cyviren.compass.cloudimage.model.CloudMediaContract
import com.cyviren.compass.files.ui.cloudfile.viewmodel.CloudFileViewModel
import com.cyviren.compass.network.request.SimpleResultReceiver
import com.cyviren.compass.viewmodel.AppViewModelFactory

/**
 * The given fsids go to the repository's deleteCloudImages together with the account token and
 * secret key. An empty list returns before any repository is created.
 */
fun syncCloudImages(context: Context, fsids: List<Long>) {
    if (fsids.isEmpty()) {
        return
    }
    DefaultCloudImageRepository().deleteCloudImages(
        context,
        Account.accessToken,
        Account.secretKey,
        fsids
    )
}

/**
 * Deletes the rows whose SERVER_PATH matches any of the given paths. A null access token is
 * replaced with an empty string when the URI is built.
 */
fun deleteCloudMediaByPaths(context: Context, paths: List<String>) {
    CloudMediaContract.CLOUD_MEDIA_URI(Account.accessToken ?: "").delete(context)
        .where(CloudMediaContract.SERVER_PATH)
        .values(paths)
}

fun queryCloudImages(context: Context) {
    val receiver = SimpleResultReceiver<Any?>()
    // The diff task reports back through this receiver.
    CloudImageTaskHelper.startCloudImageDiff(context, receiver)
    receiver.asLiveData()
}

fun downloadCloudFiles(
    activity: FragmentActivity,
    downloadFiles: Collection<CloudFile>,
    result: () -> Unit
) {
    val curApplication = activity.application
    // AppViewModelFactory.create needs a BaseApplication, so any other Application type fails here
    // with IllegalStateException before a view model is built.
    if (curApplication !is BaseApplication) {
        throw IllegalStateException("curApplication($curApplication) is not BaseApplication")
    }
    // The provider is keyed to the activity, so repeated calls from the same activity get the same
    // CloudFileViewModel.
    val viewModel = ViewModelProvider(activity, AppViewModelFactory.create(curApplication))
        .get(CloudFileViewModel::class.java)
    viewModel.download(activity, downloadFiles, result)
}

fun insertCloudMedia(context: Context, cloudFile: List<CloudFile>) {
    // Each CloudFile becomes one ContentValues, in list order, and the list is added to the media
    // URI inside the contentResolver block.
    context.contentResolver {
        CloudMediaContract.CLOUD_MEDIA_URI(Account.accessToken ?: "") + cloudFile.map {
            CloudImageProviderHelper().getInsertValuesFromCloudFile(it)
        }
    }
}

fun observeCloudImageState(
    owner: LifecycleOwner,
    uid: String,
    currentFsIds: Collection<Long>,
    result: (Map<Long, Pair<Long, Int>>) -> Unit
) {
    // Passes straight through to the repository, which reports the result map to the callback
    // while owner is active.
    DefaultCloudImageRepository().observeMediaDurations(owner, uid, currentFsIds, result)
}

fun shareCloudFiles(
    activity: FragmentActivity,
    shareMedia: Collection<CloudFile>,
    openIt: Boolean,
    result: () -> Unit
) {
    val curApplication = activity.application
    if (curApplication !is BaseApplication) {
        throw IllegalStateException("curApplication($curApplication) is not BaseApplication")
    }
    // Resolves the view model the same way downloadCloudFiles does, and openIt is passed on
    // unchanged.
    val viewModel = ViewModelProvider(activity, AppViewModelFactory.create(curApplication))
        .get(CloudFileViewModel::class.java)
    viewModel.share(activity, shareMedia, openIt, result)
}

fun updateCloudMediaStatusByFsid(context: Context, fsid: Long, status: Int) {
    val values = ContentValues()
    values.put(CloudMediaContract.OFFLINE_STATUS.toString(), status)
    // Changes only the OFFLINE_STATUS column, on rows whose FS_ID equals fsid. The fsid is bound
    // as a string selection argument.
    context.contentResolver.update(
        CloudMediaContract.CLOUD_MEDIA_URI(Account.accessToken),
        values,
        "${CloudMediaContract.FS_ID} = ?",
        arrayOf(fsid.toString())
    )
}

fun updateCloudMediaStatusByPath(context: Context, serverPath: String, status: Int) {
    val values = ContentValues()
    values.put(CloudMediaContract.OFFLINE_STATUS.toString(), status)
    // Same as the fsid update, but rows are matched by exact SERVER_PATH.
    context.contentResolver.update(
        CloudMediaContract.CLOUD_MEDIA_URI(Account.accessToken),
        values,
        "${CloudMediaContract.SERVER_PATH} = ?",
        arrayOf(serverPath)
    )
}
