/*
 * Builds the AsyncDifferConfig for timeline page items. Its DiffUtil callback treats two items as
 * the same, and as unchanged, only when both are TimelineSection or TimelineMediaItem values equal
 * under their own equals. Any other PageDelayProvider always counts as different. The diff work
 * runs on a single background thread.
 */
package com.cyviren.compass.cloudimage.model

import androidx.recyclerview.widget.AsyncDifferConfig
import androidx.recyclerview.widget.DiffUtil
import com.jaldevel.drive.common.scheduler.NamedThreadFactory
import com.cyviren.compass.business.widget.paging.PageDelayProvider
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

object TimelineDiffConfig {
    fun createDiffConfig(from: String): AsyncDifferConfig<PageDelayProvider> {
        val callback = object : DiffUtil.ItemCallback<PageDelayProvider>() {
            override fun areItemsTheSame(oldItem: PageDelayProvider, newItem: PageDelayProvider): Boolean {
                return (oldItem is TimelineSection && oldItem == newItem)
                        || (oldItem is TimelineMediaItem && oldItem == newItem)
            }

            override fun areContentsTheSame(oldItem: PageDelayProvider, newItem: PageDelayProvider): Boolean {
                return (oldItem is TimelineSection && oldItem == newItem)
                        || (oldItem is TimelineMediaItem && oldItem == newItem)
            }
        }
        return AsyncDifferConfig.Builder(callback)
            .setBackgroundThreadExecutor( // 留1个 等待排队 若过多则 丢掉
                ThreadPoolExecutor(
                    0, 1, 1000, TimeUnit.MILLISECONDS,
                    LinkedBlockingQueue(1), NamedThreadFactory(from), ThreadPoolExecutor.DiscardOldestPolicy()
                )
            )
            .build()
    }
}
