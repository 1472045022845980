/*
 * Builds ContentValues rows for the cloud media table from either a CloudFile or a server
 * CloudImageResponse, and deletes local media rows by path. Each builder first picks a single
 * creation time through its private fallback chain. It then derives YEAR, MONTH and DAY from that
 * time and copies the other fields column by column. Only the response builder fills the location,
 * orientation, face and recovery columns. The class keeps no state, so its methods can be called
 * in any order.
 */
package com.cyviren.compass.cloudimage.domain

import android.content.ContentValues
import android.content.Context
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.jaldevel.drive.cloudfile.utils.CloudFileUtils
import com.jaldevel.drive.kernel.util.DateFormatFactory
import com.torsavio.kotlin.database.extension.delete
import com.torsavio.kotlin.extension.ContentValues
import com.torsavio.kotlin.extension.Logger
import com.torsavio.kotlin.extension.Tag
import com.torsavio.united.core.debug.DevelopException
import com.cyviren.compass.cloudimage.domain.job.server.response.CloudImageResponse
import com.cyviren.compass.cloudimage.model.CloudMediaContract
import com.cyviren.compass.cloudimage.model.LocalMediaContract

@Tag("CloudImageProviderHelper")
internal class CloudImageProviderHelper {

    /**
     * 取创建时间：优先本地创建时间，其次服务端创建时间
     */
    private fun getCloudFileCreateTime(file: CloudFile?): Long {
        // A null file yields 0 instead of failing, so callers still get a row with zero time
        // columns.
        if (null == file) {
            return 0
        }

        // The first positive value wins, e.g. localCTime 0 and serverCTime 1600 gives 1600; zero
        // or negative values in both give 0.
        val time = when {
            file.localCTime > 0 -> file.localCTime
            file.serverCTime > 0 -> file.serverCTime
            else -> 0L
        }

        return time
    }

    /**
     * 取创建时间：优先拍摄时间，其次本地创建时间，最后服务端创建时间
     */
    private fun getResponseCreateTime(response: CloudImageResponse?): Long {
        // A null response gives 0, the same as a response with no usable times.
        if (null == response) {
            return 0
        }

        // The taken date goes first, so a photo's shooting time decides its YEAR/MONTH/DAY
        // grouping, e.g. dateTaken 0 with localCTime 500 yields 500.
        val time = when {
            response.getDateTaken() > 0 -> response.getDateTaken()
            response.localCTime > 0 -> response.localCTime
            response.serverCTime > 0 -> response.serverCTime
            else -> 0L
        }

        return time
    }

    fun deleteLocalPath(uid: String, context: Context, localUrl: String) {
        // The table is chosen per uid, and the rows removed are those whose LOCAL_PATH matches
        // localUrl.
        LocalMediaContract.LOCAL_MEDIA_URI(uid).delete(context).where(LocalMediaContract.LOCAL_PATH)
            .values(localUrl)
    }

    /**
     * 从 CloudFile 中读取出来
     */
    fun getInsertValuesFromCloudFile(image: CloudFile): ContentValues {
        // 仅支持图片(3)和视频(1)
        if (image.category != 3 && image.category != 1 && Logger.enable) {
            // The exception is thrown only when Logger.enable is on; otherwise other categories go
            // through and are stored as they are.
            val message = "must be image or video $image"
            if (Logger.enable) {
                throw DevelopException(message)
            }
        }

        // The CloudFile chain has no taken-date step, so local creation time comes first here.
        val createTime = getCloudFileCreateTime(image)

        return ContentValues {
            // 标识
            CloudMediaContract.FS_ID - image.id
            // 媒体数据信息
            CloudMediaContract.YEAR - DateFormatFactory.getYear(createTime * 1000)
            // createTime is multiplied by 1000 before the date split, matching the seconds-named
            // time columns; a createTime of 0 still reaches these calls as 0.
            CloudMediaContract.MONTH - DateFormatFactory.getMonth(createTime * 1000)
            CloudMediaContract.DAY - DateFormatFactory.getDay(createTime * 1000)
            CloudMediaContract.DATE_TAKEN - image.localCTime

            CloudMediaContract.LOCAL_CTIME_SECOND - image.localCTime
            CloudMediaContract.LOCAL_MTIME_SECOND - image.localMTime
            // Both builders pass md5 through formatMd5, so rows from either source store it in the
            // same form.
            CloudMediaContract.FILE_MD5 - CloudFileUtils.formatMd5(image.md5)

            // 文件信息
            CloudMediaContract.FILE_NAME - image.filename
            CloudMediaContract.SERVER_CTIME_SECOND - image.serverCTime
            CloudMediaContract.SERVER_MTIME_SECOND - image.serverMTime
            CloudMediaContract.SERVER_PATH - image.path
            CloudMediaContract.FILE_SIZE - image.size

            CloudMediaContract.IMAGE_WIDTH - image.mImageWidth
            CloudMediaContract.IMAGE_HEIGHT - image.mImageHeight
            // A file without a parent stores null in PARENT_PATH.
            CloudMediaContract.PARENT_PATH - image.parent?.path
            CloudMediaContract.CATEGORY - image.category
            CloudMediaContract.DURATION - image.duration

            CloudMediaContract.FROM_TYPE - image.fromType
        }
    }

    /**
     * 从 Response 中读取出来
     */
    fun getInsertValuesFromResponse(response: CloudImageResponse): ContentValues {
        // DATE_TAKEN below stores this chosen time, not the raw taken date, so it is filled
        // whenever any of the three times is positive.
        val createTime = getResponseCreateTime(response)
        return ContentValues {
            // 标识
            CloudMediaContract.FS_ID - response.fsId
            // 地址信息
            CloudMediaContract.COUNTRY - response.getCountry()
            CloudMediaContract.PROVINCE - response.getProvince()
            CloudMediaContract.CITY - response.getCity()
            CloudMediaContract.DISTRICT - response.getDistrict()
            CloudMediaContract.STREET - response.getStreet()
            // 媒体数据信息
            CloudMediaContract.YEAR - DateFormatFactory.getYear(createTime * 1000)
            CloudMediaContract.MONTH - DateFormatFactory.getMonth(createTime * 1000)
            CloudMediaContract.DAY - DateFormatFactory.getDay(createTime * 1000)

            CloudMediaContract.DATE_TAKEN - createTime
            CloudMediaContract.LATITUDE - response.latitude
            CloudMediaContract.LONGITUDE - response.longitude

            CloudMediaContract.RECOVERY - response.recovery
            CloudMediaContract.LOCAL_CTIME_SECOND - response.localCTime
            CloudMediaContract.LOCAL_MTIME_SECOND - response.localMTime
            // formatMd5 is applied here as well, so response rows match CloudFile rows for the
            // same file.
            CloudMediaContract.FILE_MD5 - CloudFileUtils.formatMd5(response.md5)
            // 文件信息
            CloudMediaContract.FILE_NAME - response.serverFileName
            CloudMediaContract.SERVER_CTIME_SECOND - response.serverCTime
            CloudMediaContract.SERVER_MTIME_SECOND - response.serverMTime
            CloudMediaContract.SERVER_PATH - response.path

            CloudMediaContract.FILE_SIZE - response.size
            CloudMediaContract.IMAGE_WIDTH - response.resolutionWidth
            CloudMediaContract.IMAGE_HEIGHT - response.resolutionHeight

            CloudMediaContract.PARENT_PATH - response.pathSize
            CloudMediaContract.CATEGORY - response.categoryInfo
            CloudMediaContract.DURATION - response.duration

            CloudMediaContract.IMAGE_ORIENTATION - response.orientation
            CloudMediaContract.FACE_INFO - response.faceInfo

            CloudMediaContract.FROM_TYPE - response.fromType
        }
    }
}
