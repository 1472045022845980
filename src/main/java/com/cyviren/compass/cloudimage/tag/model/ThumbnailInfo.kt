/*
 * Holds one cover image's server path, MD5 and capture time.
 */
package com.cyviren.compass.cloudimage.tag.model

class ThumbnailInfo(val serverPath: String, val md5: String, val dateTaken: Long) {

}
