/*
 * Builds a paged LiveData list of the media under one tag. action points to buildMediaList, which
 * makes a data source factory, invalidates it on every filter emission and registers it on the tag
 * media URI for the account. The factory's page and section queries read the filter at query time,
 * so invalidating is enough to apply a new filter.
 */
package com.cyviren.compass.cloudimage.tag.domain.usecase

import android.content.Context
import android.database.Cursor
import androidx.lifecycle.LiveData
import androidx.paging.PagedList
import com.jaldevel.drive.kernel.craft.UseCase
import com.cyviren.compass.account.Account
import com.cyviren.compass.business.widget.TimelineFilter
import com.cyviren.compass.business.widget.TimelineFilterLiveData
import com.cyviren.compass.business.widget.paging.ObservingDataSourceFactory
import com.cyviren.compass.business.widget.paging.PageDelayProvider
import com.cyviren.compass.cloudimage.domain.TimelineRepository
import com.cyviren.compass.cloudimage.tag.model.ImageTagContract
import com.cyviren.compass.cloudimage.timeline.DataSourceFactoryBuilder
import com.cyviren.compass.cloudimage.timeline.LivePagedListCreator
import com.cyviren.compass.cloudimage.model.CloudImageFileWrapper

/**
 * 按标签构建媒体分页列表数据
 */
class CreateTagMediaListDataUseCase(
    private val context: Context,
    private val tagId: Long,
    private val timelineFilterLiveData: TimelineFilterLiveData
) : UseCase<LiveData<PagedList<PageDelayProvider>>, () -> LiveData<PagedList<PageDelayProvider>>> {

    /**
     * Each invocation builds a fresh factory and adds another observeForever observer.
     */
    override val action: () -> LiveData<PagedList<PageDelayProvider>> =
        ::buildMediaList

    private fun buildMediaList(): LiveData<PagedList<PageDelayProvider>> {
        val accessToken = Account.getAccessToken()
        val factory = createTagMediaFactory(tagId, timelineFilterLiveData.getFilter())
        // observeForever needs no lifecycle owner. Each emitted filter invalidates the factory so
        // pages are loaded again.
        timelineFilterLiveData.observeForever { filter -> onFilterChanged(factory, filter) }
        // The URI is built from the same access token that the section query uses.
        factory.observeUri(ImageTagContract.tagMediaUri(accessToken), true)
        return LivePagedListCreator(context)
            .createLiveData(factory, "CreateTagMediaListDataUseCase")
    }

    private fun createTagMediaFactory(
        tagId: Long,
        filter: TimelineFilter,
    ): ObservingDataSourceFactory<PageDelayProvider> {
        // One repository is shared by both the page lambda and the section lambda of this factory.
        val localRepo = TimelineRepository(context)
        val accessToken = Account.getAccessToken()
        // The first lambda loads one page by uk, offset and limit. The second turns each cursor
        // row into a wrapper item. The filter is fetched on every call rather than captured, so
        // pages loaded after an invalidation use the latest filter.
        return DataSourceFactoryBuilder(context,
            { uk, offset, limit ->
                localRepo.queryTagMediaPage(tagId, uk, offset, limit, timelineFilterLiveData.getFilter())
            },
            { cursor: Cursor ->
                CloudImageFileWrapper.getInstance().createFormCursor(cursor)
            })
            .buildWithSectionFactory {
                // A null section result is treated as no sections.
                localRepo.getTagMediaListSections(tagId, accessToken, timelineFilterLiveData.getFilter()) ?: emptyList()
            }
    }

    private fun onFilterChanged(
        factory: ObservingDataSourceFactory<PageDelayProvider>,
        filter: TimelineFilter,
    ) {
        // The filter argument is not used, because the queries fetch the current filter
        // themselves.
        factory.invalidateNow()
    }
}
