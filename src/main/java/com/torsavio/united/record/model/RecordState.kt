package com.torsavio.united.record.model

/**
 * Every state carries the RecentUpload it applies to, so data is readable without matching the
 * subclass.
 */
sealed class RecordState(val data: RecentUpload) {
    class Success(data: RecentUpload) : RecordState(data)
    class Loading2(data: RecentUpload) : RecordState(data)
    class Failure(data: RecentUpload) : RecordState(data)
    class Empty(data: RecentUpload) : RecordState(data)
}
