/*
 * Holds one transfer task's id, paths, size, MD5, type, priority and name, and p2pGid defaults to
 * null.
 */
package com.cyviren.compass.transfer.model

data class DataTransferModel(
    val taskId: Int,
    val localUrl: String,
    val remoteUrl: String,
    val fileSize: Long,
    val fileMd5: String,
    val transmitterType: String,
    val priority: Int,
    val fileName: String,
    val p2pGid: String? = null
)
