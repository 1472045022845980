/*
 * Wraps a RecentUpload in one of four row kinds: time header, picture, video or file section.
 */
package com.torsavio.united.record.model

sealed class RecordState(val data: RecentUpload) {
    class TimeHeader(data: RecentUpload) : RecordState(data)
    class PictureSection(data: RecentUpload) : RecordState(data)
    class VideoSection(data: RecentUpload) : RecordState(data)
    class FileSection(data: RecentUpload) : RecordState(data)
}
