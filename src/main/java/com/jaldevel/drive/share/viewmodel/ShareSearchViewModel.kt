/*
 * Runs a file search through a service looked up from ComponentHolder and exposes its progress and
 * results as read-only LiveData. startSearch sets the status to loading, then either hands the
 * query to the service, whose reply arrives in SearchResultReceive, or reports no results at once.
 * The receiver always updates the status, and updates the result list only when results exist.
 */
package com.jaldevel.drive.share.viewmodel

import android.app.Application
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.jaldevel.drive.IJaldevelFiles
import com.jaldevel.drive.base.ViewModelHolder
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.jaldevel.drive.common.component.ComponentHolder
import com.jaldevel.drive.util.receiver.BaseResultReceiver

class ShareSearchViewModel(application: Application) : ViewModelHolder(application) {

    private val searchStatus = MutableLiveData<Int>()

    private val searchStatusLiveData: LiveData<Int> = searchStatus

    private val searchResults = MutableLiveData<List<CloudFile>>()

    private val searchResultsLiveData: LiveData<List<CloudFile>> = searchResults

    /**
     * A single receiver is reused for every search, so replies from overlapping searches all feed
     * the same LiveData.
     */
    private val searchResultReceiver = SearchResultReceive(this)

    fun getSearchStatusLiveData(): LiveData<Int> {
        return searchStatusLiveData
    }

    fun getSearchResultsLiveData(): LiveData<List<CloudFile>> {
        return searchResultsLiveData
    }

    fun startSearch(search: String, context: Context) {
        // 10: loading, 11: has results, 12: no results
        searchStatus.value = 10

        (ComponentHolder.getInstance().activityCallback
            ?.getService(IJaldevelFiles::class.java.name) as IJaldevelFiles?)
            ?.let {
                it.requesetFileListBySecondSearch(search, searchResultReceiver)
            }
            ?: run { searchStatus.value = 12 }

    }

    inner class SearchResultReceive(viewModel: ShareSearchViewModel) : BaseResultReceiver<ShareSearchViewModel>(viewModel, Handler(Looper.getMainLooper()), null) {

        override fun onSuccess(reference: ShareSearchViewModel, resultData: Bundle?) {
            super.onSuccess(reference, resultData)
            // A null bundle or a missing list is treated as an empty result.
            val searchResults: List<CloudFile> = resultData?.getParcelableArrayList<CloudFile>("com.torsavio.RESULT") ?: emptyList()
            if (searchResults.isEmpty()) {
                // The previous result list is left in place; only the status changes.
                reference.searchStatus.postValue(12)
            } else {
                reference.searchStatus.postValue(11)
                reference.searchResults.postValue(searchResults)
            }
        }
    }
}
