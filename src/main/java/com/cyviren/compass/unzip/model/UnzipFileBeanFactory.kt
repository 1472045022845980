/*
 * Builds an UnzipFileBean from a server path, target and options only; name, md5 and parentPath
 * are empty, size 0, cloudFile null.
 */
package com.cyviren.compass.unzip.model

fun createUnzipFileBean(
    filePath: String,
    toPath: String,
    subPaths: ArrayList<String>,
    isPreviewFirst: Boolean
): UnzipFileBean = UnzipFileBean(
    name = "",
    serverPath = filePath,
    serverMd5 = "",
    size = 0L,
    parentPath = "",
    toPath = toPath,
    subPaths = subPaths,
    isPreviewFirst = isPreviewFirst
)
