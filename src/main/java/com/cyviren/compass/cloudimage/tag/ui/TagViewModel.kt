/*
 * Supplies tag data to the tag screens. The tag list LiveData is created once for each view model
 * instance. Each media list request builds a new paged LiveData, and all of them share the same
 * paging state object.
 */
package com.cyviren.compass.cloudimage.tag.ui

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.paging.PagedList
import com.torsavio.kotlin.extension.Tag
import com.cyviren.compass.business.widget.TimelineFilterLiveData
import com.cyviren.compass.business.widget.paging.PageDelayProvider
import com.cyviren.compass.cloudimage.tag.domain.usecase.CreateTagMediaListDataUseCase
import com.cyviren.compass.cloudimage.tag.domain.usecase.GetTagListUseCase
import com.cyviren.compass.cloudimage.tag.model.TagGroup
import com.cyviren.compass.viewmodel.BaseViewModel

@Tag("TagViewModel")
class TagViewModel(application: Application) : BaseViewModel(application) {
    private val useCase = GetTagListUseCase(getApplication<Application>())
    /**
     * May be null when the use case returns no LiveData, so callers must use safe calls.
     */
    val tagList: LiveData<List<TagGroup>>? = useCase.action.invoke()
    val pagingState = TimelineFilterLiveData()


    /**
     * Each call creates a new use case and a new LiveData, so calling twice for the same tagId
     * gives two independent lists.
     */
    fun createTagMediaList(tagId: Long): LiveData<PagedList<PageDelayProvider>> {
        return CreateTagMediaListDataUseCase(
            context = getApplication<Application>(),
            tagId = tagId,
            timelineFilterLiveData = pagingState,
        ).action.invoke()
    }

}
