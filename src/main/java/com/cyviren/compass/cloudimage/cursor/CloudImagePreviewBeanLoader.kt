/*
 * Loads cloud images for preview. It reuses the parent list loader with a start position and a
 * file list, but reads database rows through the cloud image wrapper.
 */
package com.cyviren.compass.cloudimage.cursor

import android.database.Cursor
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.jaldevel.drive.cloudfile.storage.db.CloudFileCursor
import com.jaldevel.drive.kernel.architecture.db.cursor.ModelCursor
import com.torsavio.kotlin.extension.Tag
import com.cyviren.compass.cloudimage.model.CloudImageFileWrapper
import com.cyviren.compass.preview.image.CloudFileListBeanLoader

/**
 * 云图片预览
 */
@Tag("CloudImagePreviewBeanLoader")
class CloudImagePreviewBeanLoader(
    position: Int,
    fileWrapers: ArrayList<CloudFile?>,
    isRemote: Boolean
) :
    CloudFileListBeanLoader(position, fileWrapers) {

    override fun wrapCursor(cursor: Cursor): ModelCursor<CloudFile?> {
        // Each cursor row is turned into a CloudFile by CloudImageFileWrapper.factory.
        return CloudFileCursor<CloudFile>(cursor, CloudImageFileWrapper.factory)
    }
}
