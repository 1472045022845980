/*
 * Builds the recently-watched video list by merging two sources and, for each observer, turns it
 * into sections grouped by age. Invoking action connects two sources to the shared
 * recentlyWatchedVideos mediator: a cursor-backed query of local records and an optional plugin
 * LiveData of resource-video records. The mediator posts one combined list, sorted newest first,
 * once both sides have reported. observeSections must be called after action has run, since before
 * that the mediator has no sources and never emits. Each emitted list then gets cloud durations
 * filled in and a progress-saving job scheduled for its cloud-file records, and is deduplicated
 * and split into week, month and half-year sections.
 */
package com.torsavio.united.record.domain.usecase

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.jaldevel.drive.common.database.CursorLiveData
import com.jaldevel.drive.common.scheduler.TaskSchedulerImpl
import com.jaldevel.drive.db.cloudfile.model.OfflineStatus
import com.jaldevel.drive.db.library.contract.FileLibraryNotifier
import com.jaldevel.drive.db.library.contract.RecentlyWatchedContract
import com.jaldevel.drive.kernel.craft.UseCase
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.asSequence
import com.torsavio.kotlin.extension.toArrayList
import com.torsavio.united.record.R
import com.torsavio.united.record.RecordRepository
import com.torsavio.united.record.model.RecentlyVideoSection
import com.torsavio.united.record.model.RecentlyWatchedVideo
import com.cyviren.compass.account.Account
import rubik.generate.context.jaldevel_com_jaldevel_drive_cloud_image.CloudImageContext
import rubik.generate.context.jaldevel_com_synetor_drive_lib_business_share_resource.LibBusinessShareResourceContext
import java.util.Calendar
import java.util.Date

/**
 * 最近观看的视频页面 UseCase
 * 包含获取数据和数据处理
 */
@Tag("GetRecentlyWatchedVideosUseCase")
internal class GetRecentlyWatchedVideosUseCase(
    internal val appContext: Context
) : UseCase<LiveData<List<RecentlyWatchedVideo>>, () -> LiveData<List<RecentlyWatchedVideo>>> {

    private val repository = RecordRepository()

    /**
     * Single mediator shared by action and observeSections; action returns this same instance, so
     * observers of either receive the merged list.
     */
    private var recentlyWatchedVideos = MediatorLiveData<List<RecentlyWatchedVideo>>()

    /**
     * Returns recentlyWatchedVideos itself, since apply yields its receiver. Each invocation adds
     * sources to the same mediator, and the readiness flags below are local to that invocation.
     */
    override val action: () -> LiveData<List<RecentlyWatchedVideo>> = {
        val cloudFileResult: LiveData<ArrayList<RecentlyWatchedVideo>> =
            CursorLiveData(
                { cursor ->
                    cursor.asSequence()
                        .map { c ->
                            val logidIdIndex =
                                c.getColumnIndex(RecentlyWatchedContract.columns.logId().toString())
                            // A missing column, or a null, empty or non-numeric value, becomes -1;
                            // e.g. "12a" makes toLong throw NumberFormatException, which is
                            // caught, yields null and then -1.
                            val logidId =
                                if (logidIdIndex >= 0) {
                                    try {
                                        c.getString(logidIdIndex)
                                            ?.takeIf { it.isNotEmpty() }
                                            ?.toLong()
                                    } catch (e: Exception) {
                                        null
                                    }
                                } else {
                                    null
                                } ?: -1L

                            val cloudTimeIndex =
                                c.getColumnIndex(RecentlyWatchedContract.columns.cloudTime().toString())
                            // Parsed the same way as logidId, but every unreadable case falls back
                            // to 0 instead of -1.
                            val cloudTime =
                                if (cloudTimeIndex >= 0) {
                                    try {
                                        c.getString(cloudTimeIndex)
                                            ?.takeIf { it.isNotEmpty() }
                                            ?.toLong()
                                    } catch (e: Exception) {
                                        null
                                    }
                                } else {
                                    null
                                } ?: 0L

                            val fsIdIndex =
                                c.getColumnIndex(FileLibraryNotifier.columns.fsId().toString())
                            // Null or empty is checked explicitly here rather than through takeIf;
                            // every failure path, including a missing column, yields 0.
                            val fsId = if (fsIdIndex >= 0) {
                                try {
                                    val value = c.getString(fsIdIndex)
                                    if (value.isNullOrEmpty()) {
                                        0L
                                    } else {
                                        value.toLong()
                                    }
                                } catch (e: Exception) {
                                    0L
                                }
                            } else {
                                0L
                            }

                            val cloudFile =
                                CloudFile.FACTORY.createFormCursor(c)

                            // 从 cursor 中获取 resourceId
                            val resourceId =
                                c.getColumnIndex(FileLibraryNotifier.columns.resourceId().toString())
                                    .takeIf { it >= 0 }?.let { index ->
                                        try {
                                            // A missing column, null, empty or non-numeric text
                                            // all collapse to 0 through the trailing elvis.
                                            c.getString(index)
                                                ?.takeIf { it.isNotEmpty() }
                                                ?.toLong()
                                        } catch (e: Exception) {
                                            null
                                        }
                                    } ?: 0L

                            // Every cursor row maps to exactly one record; the fourth argument is
                            // fixed at 1 and the sixth is null for these rows.
                            RecentlyWatchedVideo(
                                logidId, cloudTime, fsId, 1, cloudFile,
                                null, resourceId
                            )
                        }
                        .toArrayList()
                },
                query = {
                    repository.queryByTypeLimited(
                        appContext,
                        1,
                        300
                    )
                }
            )

        // 使用 libBusinessShareResource 插件中的数据源获取资源视频播放记录 (300条限制)
        val resourceVideoResult: LiveData<List<RecentlyWatchedVideo>>? =
            LibBusinessShareResourceContext.getResourceVideoPlayRecord(
                300
            )

        // 合并两个数据源
        recentlyWatchedVideos.apply {
            // Both flags must be true before anything is posted, so the first list appears only
            // after each source has delivered a value.
            var cloudDataReady = false
            var resourceDataReady = false

            fun mergeAndPostResults() {
                if (!cloudDataReady || !resourceDataReady) return

                val combinedList = ArrayList<RecentlyWatchedVideo>()

                // 添加云端视频数据
                val cloudVideos = cloudFileResult.value ?: emptyList()
                // A source whose value is still null contributes nothing to the merged list.
                combinedList.addAll(cloudVideos)

                // 添加资源视频数据
                val resourceVideos = resourceVideoResult?.value ?: emptyList()
                combinedList.addAll(resourceVideos)

                // 按时间倒序排序
                combinedList.sortWith(compareByDescending { it.mTime })

                // The list is sorted by mTime descending just above, and buildSections relies on
                // that: the first record it sees for an id is the newest one. postValue lets the
                // merge run from any thread.
                postValue(combinedList)
            }

            fun onCloudDataReady() {
                cloudDataReady = true
                // Once both flags are set, every later emission from either source triggers a
                // fresh merge that uses the other source's latest value.
                mergeAndPostResults()
            }

            fun onResourceDataReady() {
                resourceDataReady = true
                mergeAndPostResults()
            }

            // The mediator observes its sources only while it has an active observer, so these
            // callbacks run only while observeSections is observing.
            addSource(cloudFileResult) { _ -> onCloudDataReady() }
            // With no plugin LiveData, the resource flag is set up front, so the first cloud
            // emission alone is enough to post.
            resourceVideoResult?.let { liveData ->
                addSource(liveData) { _ -> onResourceDataReady() }
            } ?: run {
                // 如果插件没有提供数据源，直接标记为准备好
                resourceDataReady = true
            }
        }
    }

    /**
     * Deduplicates recordList and splits it by age into up to three labelled sections, expecting
     * newest-first order. Records older than 180 days, and records timestamped at or after the
     * current moment, fall into no bucket and are dropped. Empty buckets produce no section, so
     * the result may be empty.
     */
    private fun buildSections(
        context: Context,
        recordList: List<RecentlyWatchedVideo>
    ): List<RecentlyVideoSection> {
        // Keyed by cloudFile.id for cloud records and by resourceId for resource records; each
        // entry holds the mTime of the last record accepted for that key.
        val validateIdMap = mutableMapOf<Long, Long>()
        val validateResourceIdMap = mutableMapOf<Long, Long>()
        val sectionList = mutableListOf<RecentlyVideoSection>()
        val pastWeekList = mutableListOf<RecentlyWatchedVideo>()
        val pastMonthList = mutableListOf<RecentlyWatchedVideo>()
        val pastHalfYearList = mutableListOf<RecentlyWatchedVideo>()

        for (iterItem in recordList) {
            // 处理逻辑：保留最新的播放记录，去掉旧的重复播放记录
            // 对于云端视频，使用 cloudFileId 作为标识
            // 对于资源视频，使用 resourceId 作为标识（从 itemData 中获取）
            if (iterItem.isCloudFile()) {
                // A record is skipped when an earlier record with the same id has an mTime at
                // least as large. For example, times 500 then 400 for one id keep only 500, and
                // two records at 500 keep the first.
                val validateTime = validateIdMap[iterItem.cloudFile.id]
                if (validateIdMap.containsKey(iterItem.cloudFile.id) && (validateTime ?: 0L) >= iterItem.mTime) {
                    continue
                }
            } else {
                // 资源视频：使用 resourceId 标识，从封装类中获取
                val resourceId = iterItem.itemData?.resourceInfo?.id ?: 0L
                val validateTime = validateResourceIdMap[resourceId]
                if (validateResourceIdMap.containsKey(resourceId) && (validateTime ?: 0L) >= iterItem.mTime) {
                    continue
                }
            }

            when {
                // The buckets are checked in order and do not overlap; each is a half-open window
                // measured from now: [now-7d, now), [now-30d, now-7d) and [now-180d, now-30d).
                isWithinPastWeek(iterItem.mTime) -> pastWeekList.add(iterItem)
                isWithinPastMonth(iterItem.mTime) -> pastMonthList.add(iterItem)
                isWithinPastHalfYear(iterItem.mTime) -> pastHalfYearList.add(iterItem)
            }

            // 记录已处理的视频（去重用）
            if (iterItem.isCloudFile()) {
                // The key is recorded even when the record fell into no bucket, so an older
                // duplicate of it is still skipped.
                validateIdMap[iterItem.cloudFile.id] = iterItem.mTime
            } else {
                // 使用 resourceId 作为去重标识
                val resourceId = iterItem.itemData?.resourceInfo?.id ?: 0L
                validateResourceIdMap[resourceId] = iterItem.mTime
            }
        }

        // Sections are appended in the order week, month, half year, and each label is resolved
        // from a string resource against the given context.
        if (pastWeekList.isNotEmpty()) {
            sectionList.add(
                RecentlyVideoSection(
                    pastWeekList,
                    context.getString(R.string.recent_week)
                )
            )
        }

        if (pastMonthList.isNotEmpty()) {
            sectionList.add(
                RecentlyVideoSection(
                    pastMonthList,
                    context.getString(R.string.recent_month)
                )
            )
        }

        if (pastHalfYearList.isNotEmpty()) {
            sectionList.add(
                RecentlyVideoSection(
                    pastHalfYearList,
                    context.getString(R.string.recent_half_year)
                )
            )
        }

        return sectionList
    }

    /**
     * 判断时间是否是过去一个月内的
     * @param timeStamp:毫秒时间戳
     */
    private fun isWithinPastMonth(timeStamp: Long): Boolean {
        // The window ends are recomputed from the clock on each call. Subtracting 1 makes the
        // upper end exclusive, matching the lower end of the week window.
        val calendar = Calendar.getInstance()
        calendar.time = Date()
        calendar.add(Calendar.DAY_OF_MONTH, -30)
        val oneMonthAgo = calendar.time
        calendar.time = Date()
        calendar.add(Calendar.DAY_OF_MONTH, -7)
        val sevenDaysAgo = calendar.time
        return timeStamp in (oneMonthAgo.time)..(sevenDaysAgo.time - 1)
    }

    /**
     * 判断时间是否是过去一周内的
     * @param timeStamp:毫秒时间戳
     */
    private fun isWithinPastWeek(timeStamp: Long): Boolean {
        val calendar = Calendar.getInstance()
        calendar.time = Date()
        calendar.add(Calendar.DAY_OF_MONTH, -7)
        val sevenDaysAgo = calendar.time
        // The upper bound is exclusive, so a timestamp equal to or after the current time is not
        // in the week.
        return timeStamp in (sevenDaysAgo.time) until Calendar.getInstance().time.time
    }

    /**
     * 判断时间是否是过去半年内的
     * @param timeStamp:毫秒时间戳
     */
    private fun isWithinPastHalfYear(timeStamp: Long): Boolean {
        val calendar = Calendar.getInstance()
        calendar.time = Date()
        // Here oneMonthAgo holds the point 180 days back and sevenDaysAgo holds the point 30 days
        // back, giving the window [now-180d, now-30d).
        calendar.add(Calendar.DAY_OF_MONTH, -180)
        val oneMonthAgo = calendar.time
        calendar.time = Date()
        calendar.add(Calendar.DAY_OF_MONTH, -30)
        val sevenDaysAgo = calendar.time
        return timeStamp in (oneMonthAgo.time)..(sevenDaysAgo.time - 1)
    }

    /**
     * The duration lookup is requested for every record's fileId, and sections are built only
     * inside its callback, so partitionedRecordList updates asynchronously. The progress job is
     * scheduled straight away, without waiting for that callback.
     */
    private fun onRecordsChanged(
        partitionedRecordList: MutableLiveData<List<RecentlyVideoSection>>,
        owner: LifecycleOwner,
        useCase: GetRecentlyWatchedVideosUseCase,
        records: List<RecentlyWatchedVideo>?
    ) {
        // A null or empty list publishes an empty section list at once and skips both the duration
        // lookup and the progress save.
        if (records.isNullOrEmpty()) {
            partitionedRecordList.value = emptyList()
            return
        }
        CloudImageContext.mapCloudMediaDurationByFsId(
            owner,
            Account.accessToken,
            records.map { it.cloudFile.fileId },
            { duration ->
                for (iterItem in records) {
                    // Resource records are included in the lookup but left unchanged here.
                    if (iterItem.isCloudFile()) {
                        val durationInfo = duration[iterItem.cloudFile.fileId]
                        // Only a duration of zero or less is replaced, with the fetched value or
                        // 0. Offline status is overwritten every time, falling back to
                        // STATUS_DEFAULT when the result has no entry for this fileId.
                        if (iterItem.cloudFile.duration <= 0) {
                            iterItem.cloudFile.duration = durationInfo?.first ?: 0
                        }
                        iterItem.cloudFile.offlineStatus = durationInfo?.second
                            ?: OfflineStatus.STATUS_DEFAULT.status
                    }
                }
                partitionedRecordList.value = useCase.buildSections(useCase.appContext, records)
            })
        // Only cloud-file records get their progress saved.
        useCase.saveViewProgress(records.filter { it.isCloudFile() })
    }

    private fun saveViewProgress(recordList: List<RecentlyWatchedVideo>) {
        // The job name embeds this instance's hashCode, and the job is handed to submitHigh.
        RecordProgressJob(recordList, this, "recentlyWatchedVideoList_${this.hashCode()}").also {
            TaskSchedulerImpl.submitHigh(it)
        }
    }

    /**
     * Each call creates a new output LiveData and adds a new observer on the shared mediator, tied
     * to owner's lifecycle.
     */
    fun observeSections(owner: LifecycleOwner): LiveData<List<RecentlyVideoSection>> {
        val partitionedRecordList = MutableLiveData<List<RecentlyVideoSection>>()
        recentlyWatchedVideos.observe(
            owner,
            { onRecordsChanged(partitionedRecordList, owner, this, it) })
        return partitionedRecordList
    }
}
