/*
 * One finished MD5 job: file, MD5 or null, encrypted MD5.
 */
package com.cyviren.compass.cloudimage.helper

import com.jaldevel.drive.kernel.util.RFile

internal data class LocalMediaWrapper(val localFile: RFile, val md5: String?, val md5Encrypt: String)
