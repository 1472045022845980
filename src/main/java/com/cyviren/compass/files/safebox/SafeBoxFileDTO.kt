/*
 * Maps safe box cloud files to rows of a per-account table reached through a content URI, and
 * deletes those rows. Rows are written from getInsertValueFromCloudFile and read through the fixed
 * column projection. Each shard's URI comes from SHARD_URI applied to an account string, and the
 * delete helpers build it the same way.
 */
package com.cyviren.compass.files.safebox

import com.jaldevel.drive.files.safebox.SafeBoxFileDTOContract

import android.content.ContentValues
import android.net.Uri
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.jaldevel.drive.kernel.BaseShellApplication
import com.jaldevel.drive.kernel.system.util.file.PathUtils
import com.torsavio.kotlin.database.extension.delete
import com.torsavio.kotlin.extension.ContentValues
import com.cyviren.compass.account.Account
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Columns returned to readers: it includes _id but not S3_HANDLE or LOCAL_MTIME_SECOND, which the
 * insert values still write.
 */
private val columnProjection = arrayOf(
    "_id",
    SafeBoxFileDTOContract.FID.toString(),
    SafeBoxFileDTOContract.STATE.toString(),
    SafeBoxFileDTOContract.ISDIR.toString(),
    SafeBoxFileDTOContract.FILE_SIZE.toString(),
    SafeBoxFileDTOContract.SERVER_CTIME.toString(),
    SafeBoxFileDTOContract.SERVER_MTIME.toString(),
    SafeBoxFileDTOContract.CLIENT_CTIME.toString(),
    SafeBoxFileDTOContract.CLIENT_MTIME.toString(),
    SafeBoxFileDTOContract.SERVER_PATH.toString(),
    SafeBoxFileDTOContract.FILE_NAME.toString(),
    SafeBoxFileDTOContract.FILE_MD5.toString(),
    SafeBoxFileDTOContract.FILE_PROPERTY.toString(),
    SafeBoxFileDTOContract.PARENT_PATH.toString(),
    SafeBoxFileDTOContract.FILE_CATEGORY.toString()
)

internal fun getInsertValueFromCloudFile(cloudFile: CloudFile): ContentValues = ContentValues {
    SafeBoxFileDTOContract.FID - cloudFile.id
    SafeBoxFileDTOContract.SERVER_PATH - cloudFile.path
    SafeBoxFileDTOContract.FILE_NAME - cloudFile.getFileName()
    SafeBoxFileDTOContract.ISDIR - cloudFile.isDir
    SafeBoxFileDTOContract.FILE_CATEGORY - cloudFile.category
    SafeBoxFileDTOContract.FILE_PROPERTY - cloudFile.property
    // The parent path comes from the server path, so deleteByParentPath can match every row of one
    // folder.
    SafeBoxFileDTOContract.PARENT_PATH - PathUtils.getParentPath(cloudFile.path)
    SafeBoxFileDTOContract.FILE_MD5 - cloudFile.md5
    SafeBoxFileDTOContract.S3_HANDLE - cloudFile.s3Handle
    SafeBoxFileDTOContract.FILE_SIZE - cloudFile.size
    SafeBoxFileDTOContract.SERVER_CTIME - cloudFile.serverCTime
    // localMTime fills both this column and CLIENT_MTIME below.
    SafeBoxFileDTOContract.LOCAL_MTIME_SECOND - cloudFile.localMTime
    SafeBoxFileDTOContract.SERVER_MTIME - cloudFile.serverMTime
    SafeBoxFileDTOContract.CLIENT_CTIME - cloudFile.localCTime
    SafeBoxFileDTOContract.CLIENT_MTIME - cloudFile.localMTime
}

internal fun buildUri(uid: String): Uri = SafeBoxFileDTOContract.SHARD_URI.invoke(uid)

/** [buildUri] of this account id. */
@JvmName("buildUriOf")
internal fun String.buildUri(): Uri = buildUri(this)

/**
 * Returns the shared array itself, so a caller that writes into it changes the projection for
 * every later query.
 */
internal fun getProjection(): Array<String> = columnProjection

internal fun deleteSafeBoxFileAsync(
    cloudFile: CloudFile
) {
    // Fire-and-forget: the coroutine is tied to no lifecycle, so the caller cannot wait for the
    // delete or see whether it failed.
    GlobalScope.launch {
        // The account's access token is passed as the uid that selects the shard.
        deleteByFileName(Account.getAccessToken(), cloudFile)
    }
}

internal fun deleteByFileName(
    uid: String,
    cloudFile: CloudFile
) {
    SafeBoxFileDTOContract.SHARD_URI.invoke(uid).delete(
        BaseShellApplication.getContext()
    ).where(SafeBoxFileDTOContract.FILE_NAME).values(cloudFile.filename)
}

internal fun deleteByParentPath(
    path: String
) {
    // Only direct children match, since PARENT_PATH holds the immediate parent; rows in deeper
    // subfolders stay.
    SafeBoxFileDTOContract.SHARD_URI.invoke(Account.getAccessToken()).delete(
        BaseShellApplication.getContext()
    ).where(SafeBoxFileDTOContract.PARENT_PATH).values(path)
}
