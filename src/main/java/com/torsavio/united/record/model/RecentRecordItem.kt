package com.torsavio.united.record.model

import com.jaldevel.drive.cloudfile.io.model.CloudFile

/**
 * recordId and mTime are plain constructor parameters, not properties, so the instance does not
 * keep them.
 */
class RecentRecordItem(
    recordId: String,
    mTime: Long,
    val mCloudFile: CloudFile,
    /**
     * 标记选中状态
     */
    var isSelected: Boolean = false
) {
    /** The record's file, under the name the adapters read. */
    val cloudFile: CloudFile get() = mCloudFile
}
