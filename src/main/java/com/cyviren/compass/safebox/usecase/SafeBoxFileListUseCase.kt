/*
 * Loads safe-box folder contents page by page through the ISafeBox service and publishes them in
 * fileList. requestFiles records on the shared receiver whether this request is a refresh. It then
 * packs the folder and token into a Bundle and runs action, which passes that Bundle with the page
 * values to the service. Responses reach SafeBoxReceive, which either replaces the list or appends
 * the new page to it.
 */
package com.cyviren.compass.safebox.usecase

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.MutableLiveData
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.jaldevel.drive.common.component.ComponentManager
import com.jaldevel.drive.kernel.craft.UseCase
import com.cyviren.compass.account.Account
import com.cyviren.compass.login.buildCommonParameters
import com.cyviren.compass.safebox.ISafeBox
import com.cyviren.compass.util.receiver.BaseResultReceiver
import com.cyviren.compass.util.receiver.ErrorType

class SafeBoxFileListUseCase(
    val context: Context
) : UseCase<Unit, (Int, Int, Bundle) -> Unit> {
    /**
     * Null until the first response arrives; any failure resets it to an empty list.
     */
    val fileList = MutableLiveData<ArrayList<CloudFile>>()

    inner class SafeBoxReceive(reference: SafeBoxFileListUseCase, handler: Handler) :
        BaseResultReceiver<SafeBoxFileListUseCase>(reference, handler, null) {

        // Set before every request. Because one receiver serves all requests, a response uses
        // whichever value was set last.
        var reload = false

        override fun onFailed(
            reference: SafeBoxFileListUseCase,
            errType: ErrorType,
            errno: Int,
            resultData: Bundle
        ): Boolean {
            // Publishing an empty list on failure clears whatever pages were shown before.
            reference.fileList.value = arrayListOf()
            return super.onFailed(reference, errType, errno, resultData)
        }

        override fun onSuccess(reference: SafeBoxFileListUseCase, resultData: Bundle?) {
            super.onSuccess(reference, resultData)
            if (resultData == null) {
                return
            }
            val data: ArrayList<CloudFile>? = resultData.getParcelableArrayList("com.jaldevel.drive.RESULT")
            // Replaces the list on first load or on refresh, and otherwise appends. For example,
            // 20 shown items plus a page of 20 publishes 40. An empty page leaves 20 items and
            // publishes nothing. If a reload returns no list, fileList becomes null, so the next
            // response replaces it again.
            if (reference.fileList.value == null || reload) {
                reference.fileList.value = data

            } else {
                // Append the new page to the current list; publish only if it grew
                val newList = ArrayList(reference.fileList.value!!)

                data?.forEach {
                    newList.add(it)
                }
                if (newList.size != reference.fileList.value?.size) {
                    reference.fileList.value = newList
                }
            }
        }
    }

    /**
     * Created once, on the first request, with a main-looper Handler; fileList.value may only be
     * set from the main thread.
     */
    private val safeReceiver by lazy { SafeBoxReceive(this, Handler(Looper.getMainLooper())) }

    fun requestFiles(
        page: Int, pageSize: Int,
        isRefresh: Boolean, token: String, currentCloudFile: CloudFile
    ) {
        safeReceiver.reload = isRefresh
        val bundle = Bundle()
        bundle.putParcelable("com.jaldevel.EXTRA_FILE_BEAN", currentCloudFile)
        bundle.putString("token", token)
        action(page, pageSize, bundle)

    }

    /**
     * Does nothing when the activity callback or the service is missing, so fileList then keeps
     * its old value.
     */
    override val action: (Int, Int, Bundle) -> Unit = { page, pageSize, bundle ->
        context.let {
            ComponentManager.getInstance().getBaseActivityCallback()?.getService(ISafeBox::class.java.name).let {
                (it as ISafeBox?)?.sendRequestWithReceiver(
                    buildCommonParameters(Account.instance, context),
                    page,
                    pageSize,
                    bundle,
                    safeReceiver
                )
            }
        }
    }
}
