/*
 * Turns the rows of a record cursor into home cards and reports whether there are enough of them.
 * A cursor-backed LiveData runs the repository query and passes each cursor to
 * createSingleRecordCards. That method sorts rows by a category column into video, image and other
 * collectors, joins their cards, and may insert an ad card. setHasRecordsState lets callers
 * override the resulting flag.
 */
package com.cyviren.compass.home.shortcut.viewmodel

import android.app.Application
import android.database.Cursor
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.jaldevel.drive.common.database.CursorLiveData
import com.jaldevel.drive.db.record.column.FileLibraryNotifier
import com.jaldevel.drive.db.record.column.RecordFileColumns
import com.jaldevel.drive.kernel.system.TimeProvider
import com.torsavio.united.record.RecordRepository
import com.cyviren.compass.asLiveData
import com.cyviren.compass.home.homecard.model.RecentlyAdHomeCard
import com.cyviren.compass.home.homecard.model.HomeCard
import com.cyviren.compass.home.homecard.model.HomeCardBucketCollector
import com.cyviren.compass.home.homecard.model.ImageHomeCard
import com.cyviren.compass.home.homecard.model.RecentlyUploadedFilesHomeCard
import com.cyviren.compass.home.homecard.model.VideoHomeCard
import com.cyviren.compass.home.homecard.usecase.HomeCardFilter
import com.cyviren.compass.viewmodel.BaseViewModel

class HomeShortcutRecentlyViewModel(application: Application) : BaseViewModel(application) {
    /**
     * A new filter is built and the current time is read on every conversion, so each cursor is
     * sorted against its own timestamp.
     */
    private val recordCardListData: CursorLiveData<List<HomeCard>> = CursorLiveData(
        convert = { cursor ->
            val homeCardFilter = HomeCardFilter(application)
            createSingleRecordCards(TimeProvider.currentTime(), cursor, homeCardFilter)

        },
        query = {
            RecordRepository().queryAll(application)
        }
    )
    val recordCards: LiveData<List<HomeCard>> = recordCardListData

    private val hasRecordsState = MutableLiveData<Boolean>()
    val hasRecords: LiveData<Boolean> = hasRecordsState.asLiveData()

    private fun createSingleRecordCards(
        timestamp: Long,
        fileList: Cursor,
        filter: HomeCardFilter
    ): MutableList<HomeCard> {
        val result = mutableListOf<HomeCard>()

        // Reads whatever row the cursor points at now, so all three collectors share it and it
        // yields the intended file only while the loop sits on that row.
        val cloudFileGetter: () -> CloudFile = {
            CloudFile.FACTORY.createFormCursor(fileList).also {
                // A missing column, a null or empty value, or non-numeric text all become a
                // duration of 0. For example, "abc" gives 0.
                val duration = fileList.getColumnIndex(FileLibraryNotifier.columns.getDurationColumn().toString())
                    .takeIf { it >= 0 }
                    ?.let { idx ->
                        try {
                            val str = fileList.getString(idx)
                            if (str.isNullOrEmpty()) null else str.toLong()
                        } catch (e: Exception) {
                            null
                        }
                    }
                it.duration = duration ?: 0L
            }
        }
        val imgAggregator = HomeCardBucketCollector(
            cloudFileGetter,
            filter,
            { bucket ->
                ImageHomeCard(
                    bucket.timestamp,
                    bucket.files,
                    bucket.count
                )
            }
        )
        val vidAggregator = HomeCardBucketCollector(
            cloudFileGetter,
            filter,
            { bucket ->
                VideoHomeCard(
                    bucket.timestamp,
                    bucket.files,
                    bucket.count
                )
            }
        )
        val otherAggregator = HomeCardBucketCollector(
            cloudFileGetter,
            filter,
            { bucket ->
                RecentlyUploadedFilesHomeCard(
                    bucket.timestamp,
                    bucket.files,
                    bucket.count
                )
            }
        )
        // A fresh cursor is at position -1, and moving back leaves it before the first row. The
        // first moveToNext then lands on row 0, so every row is visited.
        fileList.moveToPrevious()
        while (fileList.moveToNext()) {
            // Rows without a readable integer category are skipped. 2 goes to images, 1 to videos
            // and 3 to other files, and any other value is ignored.
            val category = fileList.getColumnIndex(RecordFileColumns.columns.getFieldName().toString())
                .takeIf { it >= 0 }
                ?.let { idx ->
                    try {
                        val str = fileList.getString(idx)
                        if (str.isNullOrEmpty()) null else str.toInt()
                    } catch (e: Exception) {
                        null
                    }
                }
            category?.let {
                when (it) {
                    2 -> imgAggregator.addFile(timestamp, 3)
                    1 -> vidAggregator.addFile(timestamp, 4)
                    3 -> otherAggregator.addFile(timestamp, 5)
                    else -> Unit
                }
            }
        }
        // Videos come first, then images, then other files, and the ad's index counts against this
        // order.
        result += vidAggregator.buildItems()
        result += imgAggregator.buildItems()
        result += otherAggregator.buildItems()
        val fileSize = result.size
        // 至少有2条最近记录时才插入广告卡片
        if (fileSize >= 2) {
            // Index 2 is always in range because the size is at least 2, so with exactly two cards
            // the ad is appended last. hasRecords still becomes true if the filter rejects the ad.
            RecentlyAdHomeCard(TimeProvider.currentTime()).let { item ->
                result.takeIf { filter.isCardAvailable(item.title, item.type) }?.add(2, item)
            }
            // postValue may be called off the main thread. The flag reflects the card count before
            // any ad was added.
            hasRecordsState.postValue(true)
        } else {
            hasRecordsState.postValue(false)
        }
        return result
    }

    /**
     * setValue must run on the main thread. A postValue still pending from a conversion overwrites
     * this value when it is delivered.
     */
    fun setHasRecordsState(isHasRecords: Boolean) {
        hasRecordsState.value = isHasRecords
    }
}
