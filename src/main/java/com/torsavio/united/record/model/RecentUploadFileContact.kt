/*
 * Links one uploaded cloud file to its record id and creation timestamp, compared by value.
 */
package com.torsavio.united.record.model

import com.jaldevel.drive.cloudfile.io.model.CloudFile

data class RecentUploadFileContact(
    /**
     * 记录id
     */
    val recordId: Long,
    /**
     * 创建时间戳
     */
    val cTime: Long,
    /**
     * 实际上传的文件
     */
    val cloudFile: CloudFile
) {
}
