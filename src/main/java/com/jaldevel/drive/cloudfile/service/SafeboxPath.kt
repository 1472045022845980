/*
 * Tests whether a path contains the safebox segment, and maps a move's source and destination
 * paths to one of three int codes.
 */
package com.jaldevel.drive.cloudfile.service

/**
 * 判断路径是否在保险箱目录内
 */
fun isSafeboxPath(path: String): Boolean = path.contains("/_pcs_.safebox")

/**
 * 根据源文件路径和目标路径，判断文件移动的方向
 */
fun resolveMoveType(filePath: String, destPath: String): Int {
    val srcInSafebox = isSafeboxPath(filePath)
    val dstInSafebox = isSafeboxPath(destPath)
    // 目标在保险箱内、仅源在保险箱内、其他情况分别对应不同的类型
    return when {
        // The destination is checked first, so a move with both paths inside the safebox also
        // gives 769.
        dstInSafebox -> 769
        srcInSafebox && !dstInSafebox -> 770
        else -> 771
    }
}
