/*
 * Builds a paged LiveData list of local media for the backup view. Invoking action creates a data
 * source factory whose pages come from TimelineRepository.queryLocalBackupPage. Each cursor row is
 * turned into a LocalMediaFileWrapper, and items are grouped by the repository's sections. The
 * factory is invalidated whenever the timeline filter changes and, when a shard URI is found,
 * whenever that URI for the current account changes. LivePagedListCreator then wraps the factory.
 */
package com.cyviren.compass.cloudimage.domain.usecase

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.paging.PagedList
import com.jaldevel.drive.kernel.craft.UseCase
import com.cyviren.compass.account.Account
import com.cyviren.compass.business.widget.TimelineFilter
import com.cyviren.compass.business.widget.TimelineFilterLiveData
import com.cyviren.compass.business.widget.paging.ObservingDataSourceFactory
import com.cyviren.compass.business.widget.paging.PagingItem
import com.cyviren.compass.cloudimage.domain.TimelineRepository
import com.cyviren.compass.cloudimage.model.LocalMediaFileWrapper
import com.cyviren.compass.cloudimage.timeline.DataSourceFactoryBuilder
import com.cyviren.compass.cloudimage.timeline.LivePagedListCreator
import com.cyviren.compass.util.ShardUriLoader

class CreateLocalBackupListDataUseCase(
    private val context: Context,
    private val timelineFilterLiveData: TimelineFilterLiveData,
) :
    UseCase<LiveData<PagedList<PagingItem>>, () -> LiveData<PagedList<PagingItem>>> {

    /**
     * Each call builds a new factory, observer and LiveData; nothing is reused between calls.
     */
    override val action: () -> LiveData<PagedList<PagingItem>> = {
        buildLiveData()
    }


    private fun buildLiveData(): LiveData<PagedList<PagingItem>> {
        val uid = Account.accessToken
        val factory = getLocalBackupMediaFactory(timelineFilterLiveData.filter)
        // Any filter change invalidates the loaded pages
        timelineFilterLiveData.observeForever {
            factory.invalidateNow()
        }
        val uri = ShardUriLoader.getShardUri(
            "com.cyviren.compass.cloudimage",
            "V_LOCAL_MEDIA_PENDING"
        )

        // Without a URI the list reloads only on filter changes.
        if (uri == null) {
            return LivePagedListCreator(context).createLiveData(
                factory, "CreateLocalBackupListDataUseCase"
            )
        }

        factory.observeUri(uri(uid), true)
        return LivePagedListCreator(context).createLiveData(
            factory, "CreateLocalBackupListDataUseCase"
        )
    }


    private fun getLocalBackupMediaFactory(filter: TimelineFilter): ObservingDataSourceFactory<PagingItem> {
        val repository = TimelineRepository(context)
        val currentUid = Account.accessToken
        // The page and section lambdas read timelineFilterLiveData.filter at load time, so pages
        // loaded after an invalidation use the latest filter.
        return DataSourceFactoryBuilder(
            context,
            { uid, start, limit ->
                repository.queryLocalBackupPage(uid, start, limit, timelineFilterLiveData.filter)
            },
            {
                LocalMediaFileWrapper.factory.createFormCursor(it)
            }
        ).buildWithSectionFactory {
            // A null section list from the repository is treated as no sections.
            repository.getLocalBackupListSections(currentUid, timelineFilterLiveData.filter) ?: emptyList()
        }
    }
}
