package com.cyviren.compass.share.multi.sharelink

import com.jaldevel.drive.cloudfile.io.model.CloudFile

/**
 * 分享文件的item
 */
class ShareFileItem(
    val shareId: String,
    val uk: String,
    val surl: String,
    val cloudFile: CloudFile,
) : ShareMultiBaseItem()
