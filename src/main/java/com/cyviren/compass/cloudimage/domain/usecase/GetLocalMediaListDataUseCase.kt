/*
 * Supplies the paged timeline of local media: the pending-backup list when backupMode is set,
 * otherwise the full local list. Each path builds an ObservingDataSourceFactory whose page and
 * section queries read timelineFilterLiveData.filter when they run, not when they are built. A
 * forever observer on the filter invalidates that factory, so the pages reload with the new filter
 * without the factory being rebuilt. The factory is then pointed at a content URI to observe and
 * wrapped in LiveData by LivePagedListCreator.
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
import com.cyviren.compass.business.widget.paging.PageDelayProvider
import com.cyviren.compass.cloudimage.domain.TimelineRepository
import com.cyviren.compass.cloudimage.model.LocalMediaContract
import com.cyviren.compass.cloudimage.model.LocalMediaFileWrapper
import com.cyviren.compass.cloudimage.timeline.DataSourceFactoryBuilder
import com.cyviren.compass.cloudimage.timeline.LivePagedListCreator
import com.cyviren.compass.util.ShardUriLoader

class GetLocalMediaListDataUseCase(
        private val context: Context,
        private val timelineFilter: TimelineFilterLiveData,
        private val backupMode: Boolean
) : UseCase<LiveData<PagedList<PageDelayProvider>>, () -> LiveData<PagedList<PageDelayProvider>>> {
    /**
     * backupMode is fixed at construction, so one instance always produces the same kind of list.
     */
    override val action: () -> LiveData<PagedList<PageDelayProvider>> = {
        if (backupMode) {
            createPendingMediaData()
        } else {
            createLocalMediaData()
        }
    }

    private fun createPendingMediaData(): LiveData<PagedList<PageDelayProvider>> {
        val uid = Account.getInstance().accessToken
        val pendingFactory = createBackupFactory(timelineFilter)
        // observeForever has no lifecycle owner, so this runs on every filter change whatever the
        // screen state. LiveData also delivers the current filter at once if one is set, which
        // triggers an immediate invalidate.
        timelineFilter.observeForever {
            refreshPendingFactory(pendingFactory, it)
        }
        // When the pending shard URI exists, the factory also observes it before the list is
        // created. Otherwise the list is built from the same factory without any observed URI.
        return ShardUriLoader.getShardUri("com.cyviren.compass.cloudimage", "V_LOCAL_MEDIA_PENDING")?.let { shardUriFun ->
            pendingFactory.observeUri(shardUriFun.invoke(uid), true)
            return@let LivePagedListCreator(context).createLiveData(pendingFactory, "GetLocalMediaListDataUseCase")
        } ?: kotlin.run {
            val factory = LivePagedListCreator(context)
            return@run factory.createLiveData(pendingFactory, "GetLocalMediaListDataUseCase")
        }
    }

    /**
     * The filter argument is not needed here, because the page and section lambdas read the live
     * filter themselves when the invalidated source reloads.
     */
    private fun refreshPendingFactory(pendingFactory: ObservingDataSourceFactory<PageDelayProvider>, it: TimelineFilter?) {
        pendingFactory.invalidateNow()
    }

    private fun createLocalMediaData(): LiveData<PagedList<PageDelayProvider>> {
        val uid = Account.getInstance().accessToken
        val localFactory = createLocalFactory(timelineFilter)
        timelineFilter.observeForever {
            refreshLocalFactory(localFactory, it)
        }
        // Unlike the pending path, this URI comes straight from LocalMediaContract, so it is
        // observed in every case.
        localFactory.observeUri(LocalMediaContract.LOCAL_MEDIA_URI.invoke(uid), true)
        return LivePagedListCreator(context).createLiveData(localFactory, "GetLocalMediaListDataUseCase")
    }

    private fun refreshLocalFactory(localFactory: ObservingDataSourceFactory<PageDelayProvider>, it: TimelineFilter?) {
        localFactory.invalidateNow()
    }

    private fun createBackupFactory(
            timelineFilterLiveData: TimelineFilterLiveData
    ): ObservingDataSourceFactory<PageDelayProvider> {
        val timelineRepository = TimelineRepository(context)
        // This uid is captured only by the section query. The page lambda gets its own uid
        // parameter from DataSourceFactoryBuilder, which shadows this one.
        val uid = Account.getInstance().accessToken

        return DataSourceFactoryBuilder(context,
                { uid, offset, limit ->
                    timelineRepository.queryLocalBackupPage(uid, offset, limit, timelineFilterLiveData.filter)
                }) {
            // Each cursor row becomes a LocalMediaFileWrapper item in the paged list.
            LocalMediaFileWrapper.factory.createFormCursor(it)
        }.buildWithSectionFactory({
            // A null section list from the repository is replaced with an empty list.
            timelineRepository.getLocalBackupListSections(uid, timelineFilterLiveData.filter) ?: emptyList()
        })
    }

    private fun createLocalFactory(
            timelineFilterLiveData: TimelineFilterLiveData
    ): ObservingDataSourceFactory<PageDelayProvider> {
        val timelineRepository = TimelineRepository(context)
        val uid = Account.getInstance().accessToken

        // Same structure as createBackupFactory, but it uses the full local-media page and section
        // queries instead of the backup ones.
        return DataSourceFactoryBuilder(context,
                { uid, offset, limit ->
                    timelineRepository.queryLocalMediaPage(uid, offset, limit, timelineFilterLiveData.filter)
                }) {
            LocalMediaFileWrapper.factory.createFormCursor(it)
        }.buildWithSectionFactory({
            timelineRepository.getLocalListSections(uid, timelineFilterLiveData.filter) ?: emptyList()
        })
    }
}
