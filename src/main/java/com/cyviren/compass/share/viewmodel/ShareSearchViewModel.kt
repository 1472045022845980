/*
 * Runs a file search through the IJaldevelFiles service, found via the component manager. It
 * publishes progress as a Status code and, when something matches, the list of files. search sets
 * SEARCHING on the calling thread. It then sets EMPTY at once if no service can be reached;
 * otherwise it hands the query to a receiver that reports back on the main looper.
 */
package com.cyviren.compass.share.viewmodel

import android.app.Application
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.jaldevel.drive.common.component.ComponentManager
import com.jaldevel.drive.common.component.IBaseActivityCallback
import com.cyviren.compass.IJaldevelFiles
import com.cyviren.compass.util.receiver.BaseResultReceiver
import com.cyviren.compass.viewmodel.BaseViewModel

class ShareSearchViewModel(application: Application) : BaseViewModel(application) {

    private val mutableStatus = MutableLiveData<Int>()
    val status: LiveData<Int> = mutableStatus

    private val mutableResults = MutableLiveData<List<CloudFile>>()
    val results: LiveData<List<CloudFile>> = mutableResults

    fun search(search: String, context: Context) {
        // Uses setValue, so search has to be called on the main thread.
        mutableStatus.value = Status.SEARCHING
        val activityCallback: IBaseActivityCallback? = ComponentManager.getInstance().getBaseActivityCallback()
        // Returns before querying when no activity callback or IJaldevelFiles service is available.
        val manager: IJaldevelFiles = activityCallback?.getService(IJaldevelFiles::class.java.name) as IJaldevelFiles?
            ?: run {
                mutableStatus.value = Status.EMPTY
                return
            }
        manager.queryFiles(search, resultReceiver)
    }

    /**
     * Built together with the view model and reused by every search.
     */
    private val resultReceiver = SearchResultReceive(this)

    class SearchResultReceive(viewModel: ShareSearchViewModel) :
        BaseResultReceiver<ShareSearchViewModel>(viewModel, Handler(Looper.getMainLooper()), null) {
        // An empty or missing result list gives EMPTY and leaves results unchanged, so observers
        // can still hold the previous search's files.
        override fun onSuccess(reference: ShareSearchViewModel, resultData: Bundle?) {
            super.onSuccess(reference, resultData)
            val fileList: List<CloudFile> = resultData?.getParcelableArrayList("com.torsavio.RESULT")
                ?: emptyList()
            if (fileList.isEmpty()) {
                reference.mutableStatus.postValue(Status.EMPTY)
            } else {
                reference.mutableStatus.postValue(Status.RESULT)
                reference.mutableResults.postValue(fileList)
            }
        }
    }


    /**
     * Codes published through status.
     */
    object Status {
        const val SEARCHING = 10
        const val RESULT = 11
        const val EMPTY = 12
    }
}
