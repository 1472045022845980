/*
 * Serves the album timeline screens by building content-provider queries over cloud media, local
 * media, pending-backup and backed-up views and tag media, each narrowed by a TimelineFilter.
 * Paging methods return date-descending cursors cut by limit and offset. Section methods return
 * grouped per-date counts turned into TimelineSection lists, where each section also takes one
 * header slot. The fast-scroller methods wrap grouped cursors in CursorLiveData and map them
 * through buildScrollerSections into a total size and a position-to-label map. The two
 * LifecycleOwner methods start a throttled FetchLoader that fills a MutableLiveData.
 */
package com.cyviren.compass.cloudimage.domain

import android.content.Context
import android.database.Cursor
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.loader.app.LoaderManager
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.jaldevel.drive.common.database.CursorLiveData
import com.torsavio.kotlin.database.Column
import com.torsavio.kotlin.database.QueryParams
import com.torsavio.kotlin.database.extension.CursorLoaderCallback
import com.torsavio.kotlin.database.extension.FetchLoader
import com.torsavio.kotlin.database.extension.LifecycleViewModelStoreOwner
import com.torsavio.kotlin.database.extension.getContext
import com.torsavio.kotlin.database.extension.select
import com.torsavio.kotlin.database.extension.toCursor
import com.torsavio.kotlin.database.extension.toList
import com.torsavio.kotlin.extension.asSequence
import com.torsavio.kotlin.extension.d
import com.torsavio.united.core.os.cursor.joinNonBlankAnd
import com.cyviren.compass.business.widget.TimelineFilter
import com.cyviren.compass.cloudimage.model.Bucket
import com.cyviren.compass.cloudimage.model.CloudMediaContract
import com.cyviren.compass.cloudimage.model.LocalMediaContract
import com.cyviren.compass.cloudimage.model.TimelineDisplayViewType
import com.cyviren.compass.cloudimage.model.TimelineSection
import com.cyviren.compass.cloudimage.tag.model.ImageTagContract
import com.cyviren.compass.ui.cloudfile.FileCategory
import com.cyviren.compass.util.ShardUriLoader

/**
 * 相册日历数据仓库
 */
class TimelineRepository(private val context: Context) {
    /**
     * Re-runs the pending-backup query inside CursorLiveData and converts each result into the
     * local paths of all returned rows, wrapped as CloudFile, paired with the cursor's row count.
     */
    fun getTimelineHeaderNotBackupInfo(uid: String, timelineFilter: TimelineFilter) =
        CursorLiveData(
            convert = { cursor: Cursor ->
                val files = cursor.asSequence().map { row ->
                    CloudFile(row.getString(row.getColumnIndex(LocalMediaContract.LOCAL_PATH.toString())))
                }.toList()
                Pair(files, cursor.count)
            },
        ) {
            // Passes a null limit and a zero offset instead of a page size, so the pair covers
            // every row this one query returns rather than a single page.
            queryLocalBackupPage(uid, null, 0, timelineFilter)
        }

    /**
     * 查询用户的云端文件列表
     *
     * @param uid 用户 id
     * @param limit 分片读取的大小
     * @param offset 偏移量
     * @param timelineFilter 提供过滤条件
     * @return 游标
     */
    fun queryCloudFilePage(
        uid: String,
        limit: Int,
        offset: Int,
        timelineFilter: TimelineFilter,
    ): Cursor? {
        // Applies the filter as a single where clause, sorts newest first by DATE_TAKEN, then
        // pages; for example, limit 100 and offset 200 yield the 201st to 300th newest matching
        // rows.
        return CloudMediaContract.CLOUD_MEDIA_URI(uid)
            .select(
                CloudMediaContract.SERVER_PATH,
                CloudMediaContract.FS_ID,
                CloudMediaContract.CATEGORY,
                CloudMediaContract.FILE_SIZE,
                CloudMediaContract.FILE_MD5,
                CloudMediaContract.FILE_NAME,
                CloudMediaContract.SERVER_PATH,
                CloudMediaContract.DATE_TAKEN,
                CloudMediaContract.IMAGE_WIDTH,
                CloudMediaContract.IMAGE_HEIGHT,
                CloudMediaContract.DURATION,
                CloudMediaContract.DAY,
                CloudMediaContract.MONTH,
                CloudMediaContract.YEAR
            ).singleWhere(timelineFilter.queryWhereSql)
            .desc(CloudMediaContract.DATE_TAKEN).limit(limit).offset(offset)
            .toCursor(context)
    }

    /**
     * Returns a LiveData that a loader fills with one (image count, video count) pair for the
     * user's cloud media; it stays empty if no Context can be reached from the owner.
     */
    fun getCloudMediaCategoryCount(uid: String, lifecycleOwner: LifecycleOwner): LiveData<Pair<Int, Int>> {
        // In SQLite a comparison yields 1 or 0, and "0 OR NULL" is NULL while "1 OR NULL" is 1, so
        // COUNT counts only matching rows; three images and two videos give (3, 2). The comparison
        // uses enum ordinals, so FileCategory's order must match the stored category values.
        val query = CloudMediaContract.CLOUD_MEDIA_URI(uid).select(
            Column("COUNT( ${CloudMediaContract.CATEGORY} = ${FileCategory.IMAGE.ordinal} OR NULL )").AS("image_count"),
            Column("COUNT( ${CloudMediaContract.CATEGORY} = ${FileCategory.VIDEO.ordinal} OR NULL )").AS("video_count")
        )
        // Reads by position, so column 0 must stay the image count and column 1 the video count,
        // matching the select order; an empty cursor yields null.
        val reader = { cursor: Cursor ->
            if (!cursor.moveToFirst()) {
                null
            } else {
                Pair(
                    cursor.getInt(0),
                    cursor.getInt(1)
                )
            }
        }
        // When no Context is found, no loader is created and the returned LiveData never receives
        // a value.
        val ownerContext = lifecycleOwner.getContext()
        // Wraps the lifecycle owner so LoaderManager.getInstance, which needs a
        // ViewModelStoreOwner, can scope the loader to it.
        val owner = LifecycleViewModelStoreOwner(lifecycleOwner)
        val data = MutableLiveData<Pair<Int, Int>>()
        if (ownerContext != null) {
            val loaderManager = LoaderManager.getInstance(owner)
            val loader = FetchLoader(ownerContext, QueryParams(query), data, reader)
            // Throttles reloads to at most one per 1000 ms when the underlying data changes often.
            loader.setUpdateThrottle(1000L)
            val callback = CursorLoaderCallback(loaderManager, loader)
            // loader id 由生命周期、查询、读取函数与数据类型共同决定
            loaderManager.initLoader(
                owner.lifecycle.d("lifecycle").hashCode() +
                        query.hashCode().d("query") +
                        reader.javaClass.hashCode().d("lambda") +
                        Pair::class.hashCode().d("type"),
                null,
                callback
            )
        }
        // Returns at once; the pair arrives later, when the loader delivers.
        return data
    }

    /**
     * 返回云端列表中按天分组的各个section的信息
     *
     * @param uid 用户 id
     * @param timelineFilter 提供过滤条件
     * @return day virtual sections或者null
     */
    fun getDayViewSections(
        uid: String,
        timelineFilter: TimelineFilter,
    ): List<TimelineSection>? {
        // Running position across all sections. Each section adds its item count plus one header
        // slot, so counts 3 and 5 give start positions 0 and 4, and count ends at 10.
        var count = 0
        return CloudMediaContract.CLOUD_MEDIA_URI(uid)
            .select(
                CloudMediaContract.FS_ID.count().AS("count"),
                CloudMediaContract.YEAR,
                CloudMediaContract.MONTH,
                CloudMediaContract.DAY
            )
            .singleWhere(timelineFilter.queryWhereSql)
            .groupBy(
                CloudMediaContract.YEAR,
                CloudMediaContract.MONTH,
                CloudMediaContract.DAY
            ).desc(CloudMediaContract.DATE_TAKEN)
            .toList(context) { val cursor = this
                // Columns are read by position: 0 is the grouped count, and 1 to 3 are year, month
                // and day, in select order.
                val sectionCount = cursor.getInt(0)
                TimelineSection(count, sectionCount, cursor.getInt(1), cursor.getInt(2), cursor.getInt(3))
                    .also { count += sectionCount + 1 }
            }
    }

    /**
     * The converter and query both read displayViewType. A month view uses the year-month cursor
     * and the month label. Any other value, including null, uses the day cursor and day labels.
     */
    fun getFastScrollerSectionFromCloud(
        uid: String,
        timelineFilter: TimelineFilter,
        displayViewType: TimelineDisplayViewType?,
    ) = CursorLiveData(
        { cursor -> buildScrollerSections(
            cursor,
            displayViewType,
            CloudMediaContract.YEAR,
            CloudMediaContract.MONTH,
            CloudMediaContract.DAY
        ) },
        query = {
            // 按月显示时候不需要groupBy指定天
            if (displayViewType == TimelineDisplayViewType.MONTH) {
                // Month grouping has no DAY column, which the month branch of
                // buildScrollerSections never reads.
                queryCloudMonthSectionCursor(uid, timelineFilter)
            } else {
                // Null and any non-month view type fall through to day grouping.
                queryCloudDaySectionCursor(uid, timelineFilter)
            }
        },
    )

    /**
     * Builds day-level scroller data from either the pending-backup view or all local media,
     * chosen by isPending; the label format still follows displayViewType.
     */
    fun getFastScrollerSectionFromLocal(
        uid: String,
        timelineFilter: TimelineFilter,
        isPending: Boolean,
        displayViewType: TimelineDisplayViewType?,
    ) = CursorLiveData(
        { cursor ->
            buildScrollerSections(
            cursor,
            displayViewType,
            LocalMediaContract.YEAR,
            LocalMediaContract.MONTH,
            LocalMediaContract.DAY
        ) },
        query = {
            queryLocalSectionCursor(uid, timelineFilter, isPending)
        },
    )

    /**
     * Builds scroller data for one tag. uid is forwarded as the tag media URI argument, where the
     * paging and section methods pass filterId.
     */
    fun getFastScrollerSectionFromTag(
        tagId: Long,
        uid: String,
        timelineFilter: TimelineFilter,
        timelineDisplayViewType: TimelineDisplayViewType?,
    ) = CursorLiveData(
        { cursor -> buildScrollerSections(
            cursor,
            timelineDisplayViewType,
            CloudMediaContract.YEAR,
            CloudMediaContract.MONTH,
            CloudMediaContract.DAY
        ) },
        query = {
            queryTagSectionCursor(tagId, uid, timelineFilter)
        },
    )

    /**
     * 从本地数据库查询用户待备份的文件列表
     *
     * @param uid 用户 id
     * @param limit 分片读取的大小
     * @param offset 偏移量
     * @param timelineFilter 提供过滤条件
     * @return 游标
     */
    fun queryLocalBackupPage(
        uid: String,
        limit: Int?,
        offset: Int,
        timelineFilter: TimelineFilter,
    ): Cursor? {
        // The lookup resolves a per-user URI for the pending view; if either the lookup or its
        // invocation yields null, the method returns null without querying.
        val uri = ShardUriLoader.getShardUri(
            "com.cyviren.compass.cloudimage",
            "V_LOCAL_MEDIA_PENDING"
        )?.invoke(uid) ?: return null
        // Selects the same columns in the same order as queryLocalCleanupPage and
        // queryLocalMediaPage, so row readers can be shared between these pages.
        return uri.select(
            LocalMediaContract.LOCAL_PATH,
            LocalMediaContract.CATEGORY,
            LocalMediaContract.FILE_SIZE,
            LocalMediaContract.DATE_TAKEN,
            LocalMediaContract.IMAGE_WIDTH,
            LocalMediaContract.IMAGE_HEIGHT,
            LocalMediaContract.DURATION,
            LocalMediaContract.DAY,
            LocalMediaContract.MONTH,
            LocalMediaContract.YEAR
        ).singleWhere(timelineFilter.queryWhereSql)
            .desc(LocalMediaContract.DATE_TAKEN)
            .limit(limit)
            .offset(offset)
            .toCursor(context)
    }

    /**
     * Counts pending items per day and assigns section positions the same way as
     * getDayViewSections; returns null when the pending view URI cannot be resolved.
     */
    fun getLocalBackupListSections(uid: String, timelineFilter: TimelineFilter): List<TimelineSection>? {
        var count = 0
        val uri = ShardUriLoader.getShardUri(
            "com.cyviren.compass.cloudimage",
            "V_LOCAL_MEDIA_PENDING"
        )?.invoke(uid) ?: return null
        return uri.select(
            LocalMediaContract.LOCAL_PATH.count().AS("count"),
            LocalMediaContract.YEAR,
            LocalMediaContract.MONTH,
            LocalMediaContract.DAY
        )
            .singleWhere(timelineFilter.queryWhereSql)
            .groupBy(LocalMediaContract.YEAR, LocalMediaContract.MONTH, LocalMediaContract.DAY)
            .desc(LocalMediaContract.DATE_TAKEN)
            .toList(context) { val cursor = this
                // Column order is count, year, month, day, as selected above.
                val sectionCount = cursor.getInt(0)
                TimelineSection(count, sectionCount, cursor.getInt(1), cursor.getInt(2), cursor.getInt(3))
                    .also { count += sectionCount + 1 }
            }
    }

    /************************ 本地清理 ************************/
    /**
     * 从本地数据库查询用户已备份成功的文件列表
     *
     * @param uid 用户 id
     * @param limit 分片读取的大小
     * @param offset 偏移量
     * @param timelineFilter 提供过滤条件
     * @return 游标
     */
    fun queryLocalCleanupPage(
        uid: String,
        limit: Int?,
        offset: Int,
        timelineFilter: TimelineFilter,
    ): Cursor? {
        // Uses the backed-up view and the cleanup variant of the filter's where clause instead of
        // queryWhereSql.
        val uri = ShardUriLoader.getShardUri(
            "com.cyviren.compass.cloudimage",
            "V_LOCAL_MEDIA_SUCCESS"
        )?.invoke(uid) ?: return null
        return uri.select(
            LocalMediaContract.LOCAL_PATH,
            LocalMediaContract.CATEGORY,
            LocalMediaContract.FILE_SIZE,
            LocalMediaContract.DATE_TAKEN,
            LocalMediaContract.IMAGE_WIDTH,
            LocalMediaContract.IMAGE_HEIGHT,
            LocalMediaContract.DURATION,
            LocalMediaContract.DAY,
            LocalMediaContract.MONTH,
            LocalMediaContract.YEAR
        ).singleWhere(timelineFilter.getCleanupQueryWhereSql())
            .desc(LocalMediaContract.DATE_TAKEN)
            .limit(limit)
            .offset(offset)
            .toCursor(context)
    }

    /**
     * Section list for the cleanup page. It must use the same view and where clause as
     * queryLocalCleanupPage so section counts match the paged rows.
     */
    fun getLocalCleanupListSections(uid: String, timelineFilter: TimelineFilter): List<TimelineSection>? {
        var count = 0
        val uri = ShardUriLoader.getShardUri(
            "com.cyviren.compass.cloudimage",
            "V_LOCAL_MEDIA_SUCCESS"
        )?.invoke(uid) ?: return null
        return uri.select(
            LocalMediaContract.LOCAL_PATH.count().AS("count"),
            LocalMediaContract.YEAR,
            LocalMediaContract.MONTH,
            LocalMediaContract.DAY
        )
            .singleWhere(timelineFilter.getCleanupQueryWhereSql())
            .groupBy(LocalMediaContract.YEAR, LocalMediaContract.MONTH, LocalMediaContract.DAY)
            .desc(LocalMediaContract.DATE_TAKEN)
            .toList(context) { val cursor = this
                // Each section takes its item count plus one header slot in the running position.
                val sectionCount = cursor.getInt(0)
                TimelineSection(count, sectionCount, cursor.getInt(1), cursor.getInt(2), cursor.getInt(3))
                    .also { count += sectionCount + 1 }
            }
    }

    /************************ 本地数据库页面 ************************/
    /**
     * 从本地数据库查询用户的本地媒体文件列表
     *
     * @param uid 用户 id
     * @param limit 分片读取的大小
     * @param offset 偏移量
     * @param timelineFilter 提供过滤条件
     * @return 游标
     */
    fun queryLocalMediaPage(
        uid: String,
        limit: Int?,
        offset: Int,
        timelineFilter: TimelineFilter,
    ): Cursor? {
        // Reads the user's full local media table directly, with no shard lookup, so this method
        // never returns early.
        return LocalMediaContract.LOCAL_MEDIA_URI(uid)
            .select(
                LocalMediaContract.LOCAL_PATH,
                LocalMediaContract.CATEGORY,
                LocalMediaContract.FILE_SIZE,
                LocalMediaContract.DATE_TAKEN,
                LocalMediaContract.IMAGE_WIDTH,
                LocalMediaContract.IMAGE_HEIGHT,
                LocalMediaContract.DURATION,
                LocalMediaContract.DAY,
                LocalMediaContract.MONTH,
                LocalMediaContract.YEAR
            ).singleWhere(timelineFilter.queryWhereSql)
            .desc(LocalMediaContract.DATE_TAKEN)
            .limit(limit)
            .offset(offset)
            .toCursor(context)
    }

    /**
     * 返回本地数据库中各个section的信息
     *
     * @param uid 用户 id
     * @param timelineFilter 提供过滤条件
     * @return day virtual sections或者null
     */
    fun getLocalListSections(uid: String, timelineFilter: TimelineFilter): List<TimelineSection>? {
        // Positions accumulate across sections: item count plus one header each.
        var count = 0
        return LocalMediaContract.LOCAL_MEDIA_URI(uid)
            .select(
                LocalMediaContract.LOCAL_PATH.count().AS("count"),
                LocalMediaContract.YEAR,
                LocalMediaContract.MONTH,
                LocalMediaContract.DAY
            )
            .singleWhere(timelineFilter.queryWhereSql)
            .groupBy(
                LocalMediaContract.YEAR,
                LocalMediaContract.MONTH,
                LocalMediaContract.DAY
            )
            .desc(LocalMediaContract.DATE_TAKEN)
            .toList(context) { val cursor = this
                // Column 0 is the grouped count; columns 1 to 3 are year, month and day.
                val sectionCount = cursor.getInt(0)
                TimelineSection(count, sectionCount, cursor.getInt(1), cursor.getInt(2), cursor.getInt(3))
                    .also { count += sectionCount + 1 }
            }
    }

    /**
     * Groups the user's local media of one category by bucket and delivers the list through a
     * throttled loader; it stays empty if no Context is found.
     */
    fun getLocalMediaBuckets(
        lifecycleOwner: LifecycleOwner,
        uid: String,
        category: Int
    ): LiveData<ArrayList<Bucket>> {
        val uri = LocalMediaContract.LOCAL_MEDIA_URI(uid)
        // In a query grouped by BUCKET_ID, SQLite takes the bare BUCKET_NAME and LOCAL_PATH values
        // from one row of each group, so each bucket carries a single path.
        val query = uri.select(
            LocalMediaContract.BUCKET_NAME,
            LocalMediaContract.BUCKET_ID,
            LocalMediaContract.LOCAL_PATH,
            LocalMediaContract.LOCAL_PATH.count().AS("count"),
        ).where(LocalMediaContract.CATEGORY).and(category)
            .groupBy(LocalMediaContract.BUCKET_ID)
        // Reads by column name rather than position, so changing the select order does not affect
        // it; the count column is found by its alias.
        val bucketReader = { cursor: Cursor ->
            Bucket(
                cursor.getString(cursor.getColumnIndex(LocalMediaContract.BUCKET_ID.toString())),
                cursor.getString(cursor.getColumnIndex(LocalMediaContract.BUCKET_NAME.toString())),
                cursor.getInt(cursor.getColumnIndex("count")),
                cursor.getString(cursor.getColumnIndex(LocalMediaContract.LOCAL_PATH.toString()))
            )
        }
        // 将每一行读取为 Bucket 并收集为列表
        val listReader = { cursor: Cursor ->
            cursor.asSequence().mapTo(ArrayList<Bucket>()) { bucketReader(it) }
        }
        // Without a Context no loader starts, and the LiveData is returned without a value.
        val ownerContext = lifecycleOwner.getContext()
        val owner = LifecycleViewModelStoreOwner(lifecycleOwner)
        val data = MutableLiveData<ArrayList<Bucket>>()
        if (ownerContext != null) {
            val loaderManager = LoaderManager.getInstance(owner)
            val loader = FetchLoader(ownerContext, QueryParams(query), data, listReader)
            loader.setUpdateThrottle(1000L)
            // Unlike getCloudMediaCategoryCount, the callback is given no LoaderManager here.
            val callback = CursorLoaderCallback(null, loader)
            // loader id 由生命周期、查询、读取函数与数据类型共同决定
            loaderManager.initLoader(
                owner.lifecycle.d("lifecycle").hashCode() +
                        query.hashCode().d("query") +
                        listReader.javaClass.hashCode().d("lambda") +
                        ArrayList::class.hashCode().d("type"),
                null,
                callback
            )
        }
        // The list arrives later, when the loader delivers.
        return data
    }

    /**
     * 返回云端列表中按月分组的各个section的信息
     *
     * @param uid 用户 id
     * @param timelineFilter 提供过滤条件
     * @return month virtual sections或者null
     */
    fun getMonthViewSections(
        uid: String,
        timelineFilter: TimelineFilter,
    ): List<TimelineSection>? {
        // Groups by year and month only, so each section covers a whole month; DAY is selected but
        // not grouped.
        var count = 0
        return CloudMediaContract.CLOUD_MEDIA_URI(uid)
            .select(
                CloudMediaContract.FS_ID.count().AS("count"),
                CloudMediaContract.YEAR,
                CloudMediaContract.MONTH,
                CloudMediaContract.DAY
            )
            .singleWhere(timelineFilter.queryWhereSql)
            .groupBy(
                CloudMediaContract.YEAR,
                CloudMediaContract.MONTH
            ).desc(CloudMediaContract.DATE_TAKEN)
            .toList(context) { val cursor = this
                // Same running position rule: each month adds its count plus one header.
                val sectionCount = cursor.getInt(0)
                TimelineSection(count, sectionCount, cursor.getInt(1), cursor.getInt(2), cursor.getInt(3))
                    .also { count += sectionCount + 1 }
            }
    }

    ///////////////////////////////////////////////////////////////////////////
    // 相册日历中标签相关的数据库操作方法
    ///////////////////////////////////////////////////////////////////////////
    fun queryTagMediaPage(imageTagEntry: Long,
        filterId: String,
        limit: Int,
        offset: Int,
        timelineFilter: TimelineFilter
    ): Cursor? {
        // The tag restriction is added alongside the timeline filter, and joinNonBlankAnd combines
        // both into one where clause.
        val tagMediaListSql = listOf(
            timelineFilter.queryWhereSql,
            "${ImageTagContract.tagIdColumn} = $imageTagEntry"
        )
        // Queries tag media by filterId but selects the cloud media columns, matching the column
        // layout of queryCloudFilePage.
        return ImageTagContract.tagMediaUri(filterId).select(
            CloudMediaContract.SERVER_PATH,
            CloudMediaContract.FS_ID,
            CloudMediaContract.CATEGORY,
            CloudMediaContract.FILE_SIZE,
            CloudMediaContract.FILE_MD5,
            CloudMediaContract.FILE_NAME,
            CloudMediaContract.SERVER_PATH,
            CloudMediaContract.DATE_TAKEN,
            CloudMediaContract.IMAGE_WIDTH,
            CloudMediaContract.IMAGE_HEIGHT,
            CloudMediaContract.DURATION,
            CloudMediaContract.DAY,
            CloudMediaContract.MONTH,
            CloudMediaContract.YEAR
        ).singleWhere(tagMediaListSql.joinNonBlankAnd())
            .desc(CloudMediaContract.DATE_TAKEN)
            .limit(limit)
            .offset(offset)
            .toCursor(context)
    }

    /**
     * 获取指定标签的虚拟Section列表
     */
    fun getTagMediaListSections(
        imageTagEntry: Long,
        filterId: String,
        timelineFilter: TimelineFilter,
    ): List<TimelineSection>? {
        // Must build the same where clause as queryTagMediaPage so sections line up with the paged
        // rows.
        val tagMediaListSql = listOf(
            timelineFilter.queryWhereSql,
            "${ImageTagContract.tagIdColumn} = $imageTagEntry"
        )
        // Running start position: each day section consumes its count plus one header.
        var count = 0
        return ImageTagContract.tagMediaUri(filterId)
            .select(
                CloudMediaContract.FS_ID.count().AS("count"),
                CloudMediaContract.YEAR,
                CloudMediaContract.MONTH,
                CloudMediaContract.DAY
            )
            .singleWhere(tagMediaListSql.joinNonBlankAnd())
            .groupBy(CloudMediaContract.YEAR, CloudMediaContract.MONTH, CloudMediaContract.DAY)
            .desc(CloudMediaContract.DATE_TAKEN)
            .toList(context) { val cursor = this
                // Position-based reads: count, year, month, day.
                val sectionCount = cursor.getInt(0)
                TimelineSection(count, sectionCount, cursor.getInt(1), cursor.getInt(2), cursor.getInt(3))
                    .also { count += sectionCount + 1 }
            }
    }

    /**
     * Walks the grouped cursor in order and builds a cumulative size and a LinkedHashMap whose key
     * is the position just after each section. Counts 10 and 3 give keys 11 and 15 and a total of
     * 15. The value is the label shown on the fast scroller.
     */
    private fun buildScrollerSections(
        cursor: Cursor,
        viewType: TimelineDisplayViewType?,
        yearColumn: Column,
        monthColumn: Column,
        dayColumn: Column
    ): Pair<Int, LinkedHashMap<Int, String>> {
        var size = 0
        val sectionMap = LinkedHashMap<Int, String>()
        // Insertion order follows the cursor order, and keys grow by at least one per row, so keys
        // never collide.
        cursor.asSequence().forEach { t ->
            val sectionDate = if (viewType == TimelineDisplayViewType.MONTH) {
                // 按月显示的快速滑块展示年和月
                "${t.readInt(yearColumn.toString()) ?: ""}." +
                        "%02d".format(t.readInt(monthColumn.toString()) ?: 0)
            } else {
                // 按日显示的快速滑块展示年月日
                "${t.readInt(LocalMediaContract.YEAR.toString()) ?: ""}." +
                        "%02d".format(t.readInt(monthColumn.toString()) ?: 0) +
                        ".%02d".format(t.readInt(dayColumn.toString()) ?: 0)
            }
            // Adds the section's items plus one header; a missing or unreadable count still adds
            // one.
            size += (t.readInt("count") ?: 0) + 1 // 内容数量+header数量
            sectionMap[size] = sectionDate
        }
        // The total includes every header slot, so it matches the list length the sections are
        // laid out in.
        return  Pair(size, sectionMap)
    }

    /**
     * Returns null when the column is missing (index below zero), empty, or not an integer. "7"
     * gives 7, while "" and "abc" give null, because the conversion failure is caught.
     */
    private fun Cursor.readInt(name: String): Int? {
        val columnIndex = this.getColumnIndex(name)
        if (columnIndex < 0) return null
        return try {
            this.getString(columnIndex)?.takeIf { it.isNotEmpty() }?.toInt()
        } catch (e: Exception) {
            // Any exception from reading or parsing becomes null, so the label falls back to an
            // empty year or to 00.
            null
        }
    }

    /**
     * 云端数据按年月日分组的快速滑块数据
     */
    private fun queryCloudDaySectionCursor(uid: String, timelineFilter: TimelineFilter): Cursor? {
        // Orders by year, month and day descending rather than by DATE_TAKEN, so scroller keys
        // follow calendar order from newest to oldest.
        return CloudMediaContract.CLOUD_MEDIA_URI(uid)
            .select(
                CloudMediaContract.FS_ID.count().AS("count"),
                CloudMediaContract.YEAR,
                CloudMediaContract.MONTH,
                CloudMediaContract.DAY
            )
            .singleWhere(timelineFilter.queryWhereSql)
            .groupBy(CloudMediaContract.YEAR, CloudMediaContract.MONTH, CloudMediaContract.DAY)
            .desc(CloudMediaContract.YEAR, CloudMediaContract.MONTH, CloudMediaContract.DAY)
            .toCursor(context)
    }

    /**
     * 本地数据按年月日分组的快速滑块数据，isPending 时查询待备份视图
     */
    private fun queryLocalSectionCursor(uid: String, timelineFilter: TimelineFilter, isPending: Boolean): Cursor? {
        // With isPending set, the whole method returns null if the pending view URI cannot be
        // resolved.
        val uri = if (isPending) {
            ShardUriLoader.getShardUri(
                "com.cyviren.compass.cloudimage",
                "V_LOCAL_MEDIA_PENDING"
            )?.invoke(uid) ?: return null
        } else {
            LocalMediaContract.LOCAL_MEDIA_URI(uid)
        }
        return uri.select(
            LocalMediaContract.LOCAL_PATH.count().AS("count"),
            LocalMediaContract.YEAR,
            LocalMediaContract.MONTH,
            LocalMediaContract.DAY
        )
            .singleWhere(timelineFilter.queryWhereSql)
            .groupBy(LocalMediaContract.YEAR, LocalMediaContract.MONTH, LocalMediaContract.DAY)
            .desc(LocalMediaContract.YEAR, LocalMediaContract.MONTH, LocalMediaContract.DAY)
            .toCursor(context)
    }

    /**
     * 指定标签按年月日分组的快速滑块数据
     */
    private fun queryTagSectionCursor(tagId: Long, uid: String, timelineFilter: TimelineFilter): Cursor? {
        // Same where clause pattern as the tag page and section queries, so scroller positions
        // line up with the tag list.
        val tagMediaListSql = listOf(
            timelineFilter.queryWhereSql,
            "${ImageTagContract.tagIdColumn} = $tagId"
        )
        // The uid argument is used as the tag media URI key here.
        return ImageTagContract.tagMediaUri(uid)
            .select(
                CloudMediaContract.FS_ID.count().AS("count"),
                CloudMediaContract.YEAR,
                CloudMediaContract.MONTH,
                CloudMediaContract.DAY
            )
            .singleWhere(tagMediaListSql.joinNonBlankAnd())
            .groupBy(CloudMediaContract.YEAR, CloudMediaContract.MONTH, CloudMediaContract.DAY)
            .desc(CloudMediaContract.YEAR, CloudMediaContract.MONTH, CloudMediaContract.DAY)
            .toCursor(context)
    }

    /**
     * 云端数据按年月分组的快速滑块数据
     */
    private fun queryCloudMonthSectionCursor(uid: String, timelineFilter: TimelineFilter): Cursor? {
        // Selects no DAY and groups by year and month, giving one scroller entry per month with
        // that month's count.
        return CloudMediaContract.CLOUD_MEDIA_URI(uid)
            .select(
                CloudMediaContract.FS_ID.count().AS("count"),
                CloudMediaContract.YEAR,
                CloudMediaContract.MONTH
            )
            .singleWhere(timelineFilter.queryWhereSql)
            .groupBy(CloudMediaContract.YEAR, CloudMediaContract.MONTH)
            .desc(CloudMediaContract.YEAR, CloudMediaContract.MONTH)
            .toCursor(context)
    }
}
