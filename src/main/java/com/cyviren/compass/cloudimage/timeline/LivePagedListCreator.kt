/*
 * Turns an ObservingDataSourceFactory into LiveData of PagedList with placeholders enabled.
 * Fetches run on a small executor that is built fresh for each call and named after
 * threadPoolName.
 */
package com.cyviren.compass.cloudimage.timeline

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList
import com.jaldevel.drive.common.scheduler.NamedThreadFactory
import com.torsavio.kotlin.extension.Tag
import com.cyviren.compass.business.widget.paging.ObservingDataSourceFactory
import com.cyviren.compass.business.widget.paging.PagingItem
import com.cyviren.compass.business.widget.paging.PagingTaskStack
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

@Tag("LivePagedListCreator")
class LivePagedListCreator(
    private val context: Context
) {

    private val sizeDivisor: Int
        get() {
            return 2
        }

    /**
     * 构造分页数据的LiveData，在以threadPoolName命名的线程池中加载
     * @return LiveData<PagedList<PagingItem>>
     */
    fun createLiveData(factory: ObservingDataSourceFactory<PagingItem>, threadPoolName: String): LiveData<PagedList<PagingItem>> {
        return LivePagedListBuilder(
            factory,
            PagedList.Config.Builder()
                .setEnablePlaceholders(true)
                .setInitialLoadSizeHint(2000 / sizeDivisor)
                .setPrefetchDistance(500)
                .setPageSize(2000 / sizeDivisor)
                .setMaxSize(6000 / sizeDivisor)
                .build()
        ).setFetchExecutor(
            ThreadPoolExecutor(
                1,
                2,
                0L,
                TimeUnit.MILLISECONDS,
                PagingTaskStack<Runnable>(),
                NamedThreadFactory("LivePagedListCreator-$threadPoolName"),
                ThreadPoolExecutor.DiscardOldestPolicy()
            )
        ).build()
    }
}
