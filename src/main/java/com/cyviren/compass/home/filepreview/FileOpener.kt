/*
 * Opens a cloud file with the DriveContext screen chosen by its file name and category; a null
 * activity opens nothing.
 */
@file:JvmName("FileOpener")

package com.cyviren.compass.home.filepreview

import androidx.fragment.app.FragmentActivity
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.jaldevel.drive.cloudfile.utils.FileType
import rubik.generate.context.jaldevel_com_synetor_drive.DriveContext

fun openCloudFile(cloudFile: CloudFile, activity: FragmentActivity?) {
    if (activity != null) {
        // The checks run in order, so an image name wins over category 1, and anything unmatched
        // goes to the generic opener.
        if (FileType.isImage(cloudFile.fileName)) {
            DriveContext.openTimelinePhotoPreview(activity, arrayListOf(cloudFile), 0)
        } else if (cloudFile.category == 1 || FileType.isVideo(cloudFile.fileName)) {
            DriveContext.openNormalMedia(activity, arrayListOf(cloudFile))
        } else if (FileType.isZipOrRarFile(cloudFile.fileName)) {
            DriveContext.openUnzipActivity(activity, cloudFile, cloudFile.path)
        } else {
            DriveContext.openFile(activity, activity, cloudFile, "file_form_netdisk")
        }
    }
}
