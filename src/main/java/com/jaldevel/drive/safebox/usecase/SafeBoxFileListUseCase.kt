/*
 * Loads pages of safe box files through the ISafeBox service and collects them in fileList.
 * openFile packs the folder and token into a Bundle, sets the receiver's reload flag, then invokes
 * action, which finds the service through ComponentHolder and sends the request. SafeBoxReceive
 * gets the result on the main looper. A reload or the first load replaces the list, later pages
 * are appended, and a failure empties it. The reload flag is held by the single shared receiver,
 * so it always reflects the most recent openFile call.
 */
package com.jaldevel.drive.safebox.usecase

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.MutableLiveData
import com.jaldevel.drive.account.AccountManager
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.jaldevel.drive.common.component.ComponentHolder
import com.jaldevel.drive.common.component.IBaseActivityCallback
import com.jaldevel.drive.kernel.craft.UseCase
import com.jaldevel.drive.login.LoginUtils
import com.jaldevel.drive.safebox.ISafeBox
import com.jaldevel.drive.util.receiver.BaseResultReceiver
import com.jaldevel.drive.util.receiver.ErrorType

/**
 * 获得保险箱文件列表的UseCase
 */
class SafeBoxFileListUseCase(val context: Context) :
    UseCase<Unit, (offset: Int, count: Int, paramBundle: Bundle) -> Unit> {

    // 保险箱文件列表数据内容
    val fileList = MutableLiveData<ArrayList<CloudFile>>()

    /**
     * A main-looper Handler is used because the receiver writes fileList.value directly, and
     * LiveData only allows setValue on the main thread.
     */
    private val safeReceiver: SafeBoxReceive by lazy {
        SafeBoxReceive(this, Handler(Looper.getMainLooper()))
    }

    /**
     * If no callback or service is registered, the request is dropped and fileList keeps its
     * previous value.
     */
    override val action: (Int, Int, Bundle) -> Unit = { offset, count, paramBundle ->
        val callback: IBaseActivityCallback? = ComponentHolder.getInstance().getBaseActivityCallback()
        val service = callback?.getService(ISafeBox::class.java.name) as ISafeBox?
        if (service != null) {
            service.sendRequest(
                LoginUtils.getCommonParameters(AccountManager, context),
                offset, count, paramBundle, safeReceiver
            )
        }
    }

    fun openFile(offset: Int, count: Int, isReload: Boolean, token: String, currentCloudFile: CloudFile) {
        // This must be set before sending, because the receiver reads it when the reply arrives.
        // Requests that overlap share this one flag.
        safeReceiver.reload = isReload
        val params = Bundle()
        params.putParcelable("com.jaldevel.EXTRA_FILE_BEAN", currentCloudFile)
        params.putString("token", token)
        action.invoke(offset, count, params)
    }


    class SafeBoxReceive(reference: SafeBoxFileListUseCase, handler: Handler) :
        BaseResultReceiver<SafeBoxFileListUseCase>(reference, handler, null) {

        var reload: Boolean = false

        override fun onSuccess(reference: SafeBoxFileListUseCase, resultData: Bundle?) {
            super.onSuccess(reference, resultData)

            if (resultData == null) {
                return
            }
            val dataList =
                resultData.getParcelableArrayList<CloudFile>("com.jaldevel.drive.RESULT")
            // A reload replaces the whole list, so a reload that returns null sets fileList to
            // null.
            if (reference.fileList.value == null || reload) {
                reference.fileList.value = dataList
            } else {
                // Copying gives observers a new list instance. For example, 20 existing items plus
                // a page of 20 gives 40 items, which are then published.
                val list = ArrayList(reference.fileList.value!!)
                dataList?.let {
                    list.addAll(it)
                }
                // An empty or missing page leaves the size unchanged, so no value is set and
                // observers are not notified.
                if (reference.fileList.value == null || list.size != reference.fileList.value?.size) {
                    reference.fileList.value = list
                }
            }
        }

        override fun onFailed(
            reference: SafeBoxFileListUseCase,
            errType: ErrorType,
            errno: Int,
            resultData: Bundle
        ): Boolean {
            // Any failure clears the list, including pages that had already loaded.
            reference.fileList.value = ArrayList()
            return super.onFailed(reference, errType, errno, resultData)
        }
    }

}
