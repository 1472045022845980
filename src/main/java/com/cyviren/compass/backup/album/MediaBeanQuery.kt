/*
 * Holds the MediaStore content URIs and column projections for images and videos on the external
 * volume, shared as constants through the interface's companion object. SystemMediaScanJob selects
 * these columns from the matching URI, sorted by the data path, and passes the resulting cursor on
 * for merging. Both projections start with the same nine columns in the same order and end with
 * date added.
 */
package com.cyviren.compass.backup.album

import android.provider.MediaStore
import com.torsavio.kotlin.database.Column

interface MediaBeanQuery {

    companion object {

        val IMAGE_URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI

        val VIDEO_URI = MediaStore.Video.Media.EXTERNAL_CONTENT_URI

        /**
         * Thirteen columns; after the shared nine come height, width and orientation, which only
         * images carry, then date added.
         */
        val imageColumns: Array<Column> = arrayOf(
            Column(MediaStore.Images.Media._ID),
            Column(MediaStore.Images.Media.DATA),
            Column(MediaStore.Images.Media.SIZE),
            Column(MediaStore.Images.Media.MIME_TYPE),
            Column(MediaStore.Images.Media.BUCKET_ID),
            Column(MediaStore.Images.Media.BUCKET_DISPLAY_NAME),
            Column(MediaStore.Images.Media.DATE_TAKEN),
            Column(MediaStore.Images.Media.LATITUDE),
            Column(MediaStore.Images.Media.LONGITUDE),
            Column(MediaStore.Images.Media.HEIGHT),
            Column(MediaStore.Images.Media.WIDTH),
            Column(MediaStore.Images.Media.ORIENTATION),
            Column(MediaStore.Images.Media.DATE_ADDED)
        )

        /**
         * Twelve columns; duration and resolution take the place of the image dimension and
         * orientation columns.
         */
        val videoColumns: Array<Column> = arrayOf(
            Column(MediaStore.Video.Media._ID),
            Column(MediaStore.Video.Media.DATA),
            Column(MediaStore.Video.Media.SIZE),
            Column(MediaStore.Video.Media.MIME_TYPE),
            Column(MediaStore.Video.Media.BUCKET_ID),
            Column(MediaStore.Video.Media.BUCKET_DISPLAY_NAME),
            Column(MediaStore.Video.Media.DATE_TAKEN),
            Column(MediaStore.Video.Media.LATITUDE),
            Column(MediaStore.Video.Media.LONGITUDE),
            Column(MediaStore.Video.Media.DURATION),
            Column(MediaStore.Video.Media.RESOLUTION),
            Column(MediaStore.Video.Media.DATE_ADDED)
        )
    }

}
