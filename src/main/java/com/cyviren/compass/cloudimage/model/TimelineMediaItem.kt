/*
 * Places one CloudFile at an offset within a TimelineSection. Its equality and hash depend only on
 * the media's file id, path, date taken and offline status.
 */
package com.cyviren.compass.cloudimage.model

import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.google.gson.annotations.SerializedName
import com.cyviren.compass.business.widget.paging.SectionItem

class TimelineMediaItem(section: TimelineSection, offset: Int, @SerializedName("media") val media: CloudFile) :
    SectionItem<TimelineSection>(section, offset) {
    /**
     * The delay is the hash, so it depends only on the media fields compared in equals.
     */
    override fun getDelayMillis(): Long = hashCode().toLong()

    /**
     * Section and offset are not compared, so the same media at another position still counts as
     * equal. The timeline differ uses this result for both its identity and content checks.
     */
    override fun equals(other: Any?): Boolean {
        return (other is TimelineMediaItem) && media.fileId == other.media.fileId
                && media.path == other.media.path && media.mDateTaken == other.media.mDateTaken
                && media.offlineStatus == other.media.offlineStatus
    }

    override fun hashCode(): Int {
        var result = media.fileId.hashCode()
        result = 31 * result + media.path.hashCode()
        result = 31 * result + media.mDateTaken.hashCode()
        result = 31 * result + media.offlineStatus.hashCode()
        return result
    }
}
