/*
 * One queued MD5 job; its hashCode, from the file, is the task id.
 */
package com.cyviren.compass.cloudimage.helper

import com.jaldevel.drive.kernel.util.RFile

internal data class Md5Task(
    val localFile: RFile,
)
