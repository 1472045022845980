package com.cyviren.compass.cloudimage.model

import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.torsavio.kotlin.extension.Tag

/**
 * 本地图片备份业务需要的数据结构
 * @param backupStatus 备份状态
 * @param localNotBackupListLimit4  待备份媒体列表
 * @param localNotBackupMediaCount 待备份媒体数量
 */
@Tag("TimelineHeaderLocalMediaInfo")
data class TimelineHeaderLocalMediaInfo(
    val backupStatus: Int,
    val localNotBackupListLimit4: List<CloudFile>?,
    val localNotBackupMediaCount: Int
)
