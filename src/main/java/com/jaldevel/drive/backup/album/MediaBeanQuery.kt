/*
 * Supplies the MediaStore content URIs and column lists used to query images and videos on
 * external storage. All of them sit in a companion object, so callers read them without an
 * instance. Each column's position is fixed by its place in the array, as the index notes mark.
 * Moving or inserting a column shifts every later index.
 */
package com.jaldevel.drive.backup.album

import android.net.Uri
import android.provider.MediaStore
import com.torsavio.kotlin.database.Column

interface MediaBeanQuery {
    /**
     * The private constants are built once and handed out through the public getters below.
     */
    companion object {
        // Content URI of images on external storage
        private val IMAGE_URI: Uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI

        // Content URI of videos on external storage
        private val VIDEO_URI: Uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI

        /**
         * Columns queried from the images table
         */

        private val IMAGE_COLUMNS = arrayOf(
            Column(MediaStore.Images.ImageColumns._ID), // index 0
            Column(MediaStore.Images.ImageColumns.DATA),            // index 1
            Column(MediaStore.Images.ImageColumns.SIZE),             // index 2
            Column(MediaStore.Images.ImageColumns.MIME_TYPE),       // index 3
            Column(MediaStore.Images.ImageColumns.BUCKET_ID),       // index 4
            Column(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME),    // index 5
            Column(MediaStore.Images.ImageColumns.DATE_TAKEN),      // index 6
            Column(MediaStore.Images.ImageColumns.LATITUDE),        // index 7
            Column(MediaStore.Images.ImageColumns.LONGITUDE),       // index 8
            Column(MediaStore.Images.ImageColumns.HEIGHT),          // index 9
            Column(MediaStore.Images.ImageColumns.WIDTH),           // index 10
            Column(MediaStore.Images.ImageColumns.ORIENTATION),     // index 11
            Column(MediaStore.Images.ImageColumns.DATE_ADDED)  // index 12
        )

        /**
         * Columns queried from the videos table
         */
        private val VIDEO_COLUMNS = arrayOf(
            Column(MediaStore.Video.VideoColumns._ID),    // index 0
            Column(MediaStore.Video.VideoColumns.DATA),            // index 1
            Column(MediaStore.Video.VideoColumns.SIZE),             // index 2
            Column(MediaStore.Video.VideoColumns.MIME_TYPE),       // index 3
            Column(MediaStore.Video.VideoColumns.BUCKET_ID),       // index 4
            Column(MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME),    // index 5
            Column(MediaStore.Video.VideoColumns.DATE_TAKEN),      // index 6
            Column(MediaStore.Video.VideoColumns.LATITUDE),        // index 7
            Column(MediaStore.Video.VideoColumns.LONGITUDE),       // index 8
            Column(MediaStore.Video.VideoColumns.DURATION),        // index 9
            Column(MediaStore.Video.VideoColumns.RESOLUTION),             // index 10
            Column(MediaStore.Video.VideoColumns.DATE_ADDED)  // index 11
        )

        /**
         * The getters return the stored objects themselves. Because an array is mutable, a caller
         * that writes into a returned column array changes it for every later caller.
         */
        val imageUri: Uri
            get() = IMAGE_URI

        val videoUri: Uri
            get() = VIDEO_URI

        val imageColumns: Array<Column>
            get() = IMAGE_COLUMNS

        /**
         * The video list has one column fewer than the image list. HEIGHT, WIDTH and ORIENTATION
         * at images 9 to 11 give way to DURATION and RESOLUTION at videos 9 and 10. As a result
         * DATE_ADDED sits at index 12 for images but 11 for videos.
         */
        val videoColumns: Array<Column>
            get() = VIDEO_COLUMNS
    }
}
