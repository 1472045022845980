/*
 * Copies the locally stored offline_status onto the matching server-listed CloudFile objects in
 * place: ids become strings for the DAO query under the current session's bduss, and results are
 * matched back by id through a map.
 */
package com.jaldevel.drive.cloudfile.io.parser

import android.content.Context
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.jaldevel.drive.cloudfile.storage.db.CloudFileDao
import com.jaldevel.drive.db.UserSession

/**
 * 解析数据库中本地字段（offline_status）
 */
fun parseLocalFieldsCloudFiles(context: Context, serverList: List<CloudFile>) {
    val dao = CloudFileDao(UserSession.getBduss())
    val localIds = serverList.asSequence()
        .map { it.id.toString() }
        .toCollection(ArrayList())

    val localFiles = dao.queryByIds(context, localIds)

    // 使用 Map 按 id 查找
    val serverMap = serverList.associateBy { it.id }

    for (localFile in localFiles) {
        // Local rows whose id has no server counterpart are skipped.
        val file = serverMap[localFile?.id] ?: continue
        file.offlineStatus = localFile.offlineStatus
    }
}
