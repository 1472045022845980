/*
 * Value record of a server file's name, paths, md5 and size, plus toPath, subPaths, a preview flag
 * and optional CloudFile.
 */
package com.cyviren.compass.unzip.model

import com.jaldevel.drive.cloudfile.io.model.CloudFile

data class UnzipFileBean(
    val name: String,
    val serverPath: String,
    val serverMd5: String,
    val size: Long,
    val parentPath: String,
    val toPath: String,
    val subPaths: ArrayList<String>,
    val isPreviewFirst: Boolean,
    val cloudFile: CloudFile? = null
)
