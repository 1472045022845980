/*
 * Pairs an upload task id with its local file URL.
 */
package com.cyviren.compass.transfer.model

data class UploadTaskTransferModel(
    val taskId: Int,
    val localUrl: String,
)
