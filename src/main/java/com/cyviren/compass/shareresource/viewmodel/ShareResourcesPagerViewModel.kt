/*
 * Fetches tag aggregations through GetTagsUseCase and keeps the latest one in tagsLiveData for
 * observers. postValue lets the result arrive from any thread, and a result without data posts
 * null.
 */
package com.cyviren.compass.shareresource.viewmodel

import android.app.Application
import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.torsavio.united.core.os.livedata.doOnLiveDataResult
import com.cyviren.compass.shareresource.domain.usecase.GetTagsUseCase
import com.cyviren.compass.shareresource.model.NewResTagsAggregation
import com.cyviren.compass.viewmodel.BaseViewModel

class ShareResourcesPagerViewModel(application: Application) : BaseViewModel(application) {
    val tagsLiveData = MutableLiveData<NewResTagsAggregation>()

    /**
     * The property's own getter already has the JVM signature getTagsLiveData(), so this function
     * needs another JVM name.
     */
    @JvmName("tagsLiveDataOf")
    fun getTagsLiveData(): LiveData<NewResTagsAggregation> {
        return tagsLiveData
    }

    fun richResCycleTagsNew(context: Context) {
        // If action() returns null, nothing is fetched and tagsLiveData keeps its value.
        GetTagsUseCase(context).action()?.doOnLiveDataResult { result ->
            tagsLiveData.postValue(result?.data)
        }
    }
}
