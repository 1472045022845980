/*
 * Models one shared resource in three forms: a server JSON object (via the Gson key names), a row
 * read back from a local database, and an Android Parcelable. Nested types hold the resource, the
 * file, the sharer, the thumbnails, the cover and the video-site data. fromCursor builds an item
 * from a cursor over share-resource, share-file and YouTube-info columns, and any missing or
 * unreadable column gets a default. The four ContentValues getters split an item back into rows
 * for those tables plus a file-to-resource link. Each nested type writes its fields to a Parcel,
 * and its Creator reads them back in the same order; each nullable nested object is preceded by an
 * int flag of 0 or 1.
 */
package com.cyviren.compass.shareresource.model

import android.annotation.SuppressLint
import android.content.ContentValues
import android.database.Cursor
import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import com.torsavio.kotlin.database.Column
import com.torsavio.kotlin.extension.ContentValues
import com.cyviren.compass.dynamic.business.db.shareresource.model.ShareFileContract
import com.cyviren.compass.dynamic.business.db.shareresource.model.ShareResourceContract
import com.cyviren.compass.dynamic.business.db.shareresource.model.ShareResourceFileContract
import com.cyviren.compass.dynamic.business.db.shareresource.model.ShareYoutubeInfoContract
import debug.tools.logging.annotation.Logger
import java.io.Serializable

/**
 * Top-level item. The code from, with the value 3, is one of the tests in isYoutubeResource. When
 * a caller leaves youtubeInfo out, it defaults to an empty YoutubeInfo rather than null, and
 * resourceInfo defaults to one with type 0.
 */
@Keep
@Logger
data class ShareResourceDataItem constructor(
    @SerializedName("from")
    val from: Int = 0,
    @SerializedName("share_user")
    val shareUser: ShareUser,
    @SerializedName("share_info")
    val shareInfo: ShareInfo,
    @SerializedName("resource_info")
    val resourceInfo: ResourceInfo = ResourceInfo(type = 0),
    @SerializedName("youtube_info")
    val youtubeInfo: YoutubeInfo? = YoutubeInfo(),
) : Parcelable, Serializable {

    /**
     * Holds the cursor readers and the CREATOR, so fromCursor is called on the class rather than
     * on an instance.
     */
    companion object {

        // Missing column or a failed read yields null
        private fun Cursor.stringOrNull(column: Column): String? {
            val index = getColumnIndex(column.toString())
            return if (index < 0) null else {
                try {
                    this.getString(index)
                } catch (e: Exception) {
                    null
                }
            }
        }

        /**
         * Parses the column text, so a value of 42 gives 42. An empty string, text such as 4.5, or
         * a number beyond Int range gives null, and the caller's default applies instead.
         */
        private fun Cursor.intOrNull(column: Column): Int? {
            return stringOrNull(column)?.takeIf { it.isNotEmpty() }?.toIntOrNull()
        }

        /**
         * Same as intOrNull but with Long range; used for ids, times, counts and sizes.
         */
        private fun Cursor.longOrNull(column: Column): Long? {
            return stringOrNull(column)?.takeIf { it.isNotEmpty() }?.toLongOrNull()
        }

        /**
         * Reads one cursor row whose columns come from the share-resource, share-file and
         * YouTube-info contracts. Any column absent from the projection falls back to a default,
         * so a narrower query still yields an item. Here type falls back to 1, while the top-level
         * default ResourceInfo uses 0. originDomain, originUrl and fromYoutubeCrackStatus are
         * never read, so they come back empty or 0.
         */
        fun fromCursor(cursor: Cursor): ShareResourceDataItem {
            val resourceInfo = ResourceInfo(
                id = cursor.longOrNull(ShareResourceContract.ID) ?: 0,
                likeNum = cursor.intOrNull(ShareResourceContract.LIKED_COUNT) ?: 0,
                likeState = cursor.intOrNull(ShareResourceContract.LIKED) ?: 0,
                name = cursor.stringOrNull(ShareFileContract.NAME) ?: "",
                type = cursor.intOrNull(ShareResourceContract.TYPE) ?: 1,
                shared = cursor.intOrNull(ShareResourceContract.SHARED) ?: 0,
                kind = cursor.intOrNull(ShareResourceContract.KIND) ?: 1,
                weight = cursor.intOrNull(ShareResourceContract.WEIGHT) ?: 0,
                localCTimeNano = cursor.longOrNull(ShareResourceContract.LOCAL_CTIME_NANO) ?: 0,
                categoryId = cursor.longOrNull(ShareResourceContract.CATEGORY_ID) ?: 0L,
                productYear = cursor.stringOrNull(ShareResourceContract.PRODUCT_YEAR) ?: "",
                tvCnt = cursor.intOrNull(ShareResourceContract.TV_CNT) ?: 0,
                picSize = PicSize(
                    width = cursor.intOrNull(ShareResourceContract.PIC_SIZE_WIDTH) ?: 0,
                    height = cursor.intOrNull(ShareResourceContract.PIC_SIZE_HEIGHT) ?: 0,
                ),
                from = cursor.longOrNull(ShareFileContract.FROM_TYPE)?.toInt() ?: 0,
                adult = cursor.intOrNull(ShareFileContract.ADULT) ?: 0,
                recentlyUpdate = cursor.intOrNull(ShareFileContract.RECENTLY_UPDATE) ?: 0,
                viewsCnt = cursor.intOrNull(ShareFileContract.VIEWS_CNT) ?: 0,
                tag = cursor.stringOrNull(ShareResourceContract.TAG) ?: "",
            )
            // fileName comes from SERVER_FILENAME, while resourceInfo.name comes from NAME. Both
            // are file-table columns that shareFileContentValues writes.
            val shareInfo = ShareInfo(
                uk = cursor.longOrNull(ShareFileContract.UK) ?: 0,
                fileName = cursor.stringOrNull(ShareFileContract.SERVER_FILENAME) ?: "",
                fsId = cursor.longOrNull(ShareFileContract.FS_ID) ?: 0,
                shareId = cursor.longOrNull(ShareFileContract.SHARE_ID) ?: 0,
                path = cursor.stringOrNull(ShareFileContract.PATH) ?: "",
                link = cursor.stringOrNull(ShareResourceContract.LINK) ?: "",
                serverCTime = cursor.longOrNull(ShareFileContract.SERVER_CTIME) ?: 0,
                serverTime = cursor.longOrNull(ShareFileContract.SERVER_TIME) ?: 0,
                duration = cursor.longOrNull(ShareFileContract.DURATION) ?: 0,
                fileSize = cursor.longOrNull(ShareFileContract.SIZE) ?: 0,
                shareThumbs = ShareThumbs(
                    icon = cursor.stringOrNull(ShareFileContract.THUMBS_ICON) ?: "",
                    thumbUrl1 = cursor.stringOrNull(ShareFileContract.THUMBS_URL1) ?: "",
                    thumbUrl2 = cursor.stringOrNull(ShareFileContract.THUMBS_URL2) ?: "",
                    thumbUrl3 = cursor.stringOrNull(ShareFileContract.THUMBS_URL3) ?: "",
                ),
                shareCover = ShareCover(
                    coverIcon = cursor.stringOrNull(ShareFileContract.COVER_ICON) ?: "",
                    coverUrl1 = cursor.stringOrNull(ShareFileContract.COVER_URL1) ?: "",
                    coverUrl2 = cursor.stringOrNull(ShareFileContract.COVER_URL2) ?: "",
                    coverUrl3 = cursor.stringOrNull(ShareFileContract.COVER_URL3) ?: "",
                ),
                md5 = cursor.stringOrNull(ShareFileContract.MD5) ?: "",
                likeNum = cursor.longOrNull(ShareFileContract.LIKE_NUM) ?: 0,
            )
            // Name and head URL come from resource-table columns, and follower count and follow
            // status from file-table columns. This matches where getShareResourceContentValues and
            // shareFileContentValues store them.
            var shareUser = ShareUser(
                userHeadUrl = cursor.stringOrNull(ShareResourceContract.USER_HEAD_URL) ?: "",
                userName = cursor.stringOrNull(ShareResourceContract.USER_NAME) ?: "",
                followerNum = cursor.longOrNull(ShareFileContract.FOLLOWER_CNT) ?: 0,
                followStatus = cursor.intOrNull(ShareFileContract.FOLLOW_STATUS) ?: 0,
            )
            // Always built, so an item read from the cursor never has a null youtubeInfo. Its
            // crack flag stays 0, so for such an item isYoutubeResource depends on from being 3
            // and the stored category id being non-zero.
            val youtubeInfo = YoutubeInfo(
                categoryId = cursor.longOrNull(ShareYoutubeInfoContract.YOUTUBE_CATEGORY_ID) ?: 0,
                channelId = cursor.stringOrNull(ShareYoutubeInfoContract.CHANNEL_ID) ?: "",
                origin_res_id = cursor.stringOrNull(ShareYoutubeInfoContract.ORIGIN_RES_ID) ?: "",
                shortsStatus = cursor.intOrNull(ShareYoutubeInfoContract.SHORTS_STATUS) ?: 0,
            )
            // FROM_TYPE feeds both this top-level from and resourceInfo.from, and only the
            // top-level value is written back. So an item with from 3 and resourceInfo.from 1,
            // once stored and read back, has both equal to 3.
            return ShareResourceDataItem(
                from = cursor.intOrNull(ShareFileContract.FROM_TYPE) ?: 0,
                shareUser = shareUser,
                shareInfo = shareInfo,
                resourceInfo = resourceInfo,
                youtubeInfo = youtubeInfo,
            )
        }

        @JvmField
        val CREATOR: Parcelable.Creator<ShareResourceDataItem> = ShareResourceDataItemCreator()
    }

    /**
     * Identifier reported for the item. A YouTube resource gives its origin_res_id, or an empty
     * string when youtubeInfo is null; any other resource gives the share link.
     */
    val reportServerShortUrl: String
        get() = if (isYoutubeResource()) youtubeInfo?.origin_res_id ?: "" else getShareUrl()

    @Keep
    @Logger
    data class PicSize(@SerializedName("width") val width: Int = 0, @SerializedName("height") val height: Int = 0) :
        Parcelable, Serializable {
        override fun describeContents(): Int = 0

        // Writes width, then height; PicSizeCreator reads the two ints back in that order.
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(width)
            parcel.writeInt(height)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<PicSize> = PicSizeCreator()
        }
    }

    /**
     * 资源信息
     */
    @Keep
    @Logger
    @SuppressLint("ParcelClassLoader")
    data class ResourceInfo constructor(
        @SerializedName("id")
        val id: Long = 0,
        @SerializedName("liked_count")
        var likeNum: Int = 0,
        @SerializedName("liked")
        var likeState: Int = 0,
        @SerializedName("name")
        var name: String = "",
        @SerializedName("type")
        val type: Int,
        @SerializedName("shared")
        var shared: Int = 0,
        @SerializedName("kind")
        var kind: Int = 1,
        @SerializedName("weight")
        var weight: Int = 0,
        @SerializedName("local_ctime_nano")
        val localCTimeNano: Long = 0,
        @SerializedName("category_id")
        var categoryId: Long = 0L,
        @SerializedName("product_year")
        val productYear: String? = "",
        @SerializedName("tv_cnt")
        val tvCnt: Int = 0,
        @SerializedName("pic_size")
        val picSize: PicSize? = null,
        @SerializedName("from")
        var from: Int = 0,
        @SerializedName("adult")
        var adult: Int = 0,
        @SerializedName("is_recently_update")
        val recentlyUpdate: Int = 0,
        @SerializedName("views_cnt")
        var viewsCnt: Int = 0,
        @SerializedName("origin_domain")
        var originDomain: String? = "",
        @SerializedName("origin_url")
        var originUrl: String? = "",
        @SerializedName("tag_words")
        var tag: String? = "",
    ) : Parcelable, Serializable {

        /**
         * Only the code 1 counts as adult; 0, 2 or any other value is not adult. mapChannel2Name
         * checks this before it looks up a label.
         */
        fun isAdult() = adult == 1

        /**
         * Same 1-only rule for the recently-updated code.
         */
        val isRecentlyUpdate: Boolean
            get() = recentlyUpdate == 1

        override fun describeContents(): Int = 0

        /**
         * This write order is the contract with ResourceInfoCreator, which passes its reads to the
         * constructor by position. Adding, removing or reordering a field on only one side shifts
         * every later read onto the wrong parameter.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeLong(id)
            parcel.writeInt(likeNum)
            parcel.writeInt(likeState)
            parcel.writeString(name)
            parcel.writeInt(type)
            parcel.writeInt(shared)
            parcel.writeInt(kind)
            parcel.writeInt(weight)
            parcel.writeLong(localCTimeNano)
            parcel.writeLong(categoryId)
            parcel.writeString(productYear)
            parcel.writeInt(tvCnt)
            // A leading 0 or 1 tells the reader whether the two PicSize ints follow.
            if (picSize == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                picSize.writeToParcel(parcel, flags)
            }
            parcel.writeInt(from)
            parcel.writeInt(adult)
            parcel.writeInt(recentlyUpdate)
            parcel.writeInt(viewsCnt)
            parcel.writeString(originDomain)
            parcel.writeString(originUrl)
            parcel.writeString(tag)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<ResourceInfo> = ResourceInfoCreator()
        }
    }

    /**
     * 网盘文件信息
     */
    @Keep
    @Logger
    @SuppressLint("ParcelClassLoader")
    data class ShareInfo constructor(
        @SerializedName("uk")
        val uk: Long = 0,
        @SerializedName("server_filename")
        val fileName: String = "",
        @SerializedName("fs_id")
        var fsId: Long = 0,
        @SerializedName("share_id")
        val shareId: Long = 0,
        @SerializedName("path")
        val path: String = "",
        @SerializedName("link")
        val link: String = "",
        @SerializedName("server_ctime")
        val serverCTime: Long = 0,
        @SerializedName("server_time")
        val serverTime: Long = 0,
        @SerializedName("duration")
        val duration: Long = 0,
        @SerializedName("size")
        val fileSize: Long = 0,
        @SerializedName("thumbs")
        val shareThumbs: ShareThumbs?,
        @SerializedName("cover")
        val shareCover: ShareCover?,
        @SerializedName("md5")
        val md5: String = "",
        @SerializedName("like_num")
        val likeNum: Long = 0,

        ) :
        Parcelable,
        Serializable {
        override fun describeContents(): Int = 0

        /**
         * Mirrors ShareInfoCreator field for field, and thumbs and cover each get their own
         * presence flag. For example, a ShareInfo with only a cover writes flag 0, then flag 1
         * followed by the four cover strings.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeLong(uk)
            parcel.writeString(fileName)
            parcel.writeLong(fsId)
            parcel.writeLong(shareId)
            parcel.writeString(path)
            parcel.writeString(link)
            parcel.writeLong(serverCTime)
            parcel.writeLong(serverTime)
            parcel.writeLong(duration)
            parcel.writeLong(fileSize)
            if (shareThumbs == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                shareThumbs.writeToParcel(parcel, flags)
            }
            if (shareCover == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                shareCover.writeToParcel(parcel, flags)
            }
            parcel.writeString(md5)
            parcel.writeLong(likeNum)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<ShareInfo> = ShareInfoCreator()
        }
    }

    @Keep
    @Logger
    data class ShareUser constructor(
        @SerializedName("head_url")
        var userHeadUrl: String = "",
        @SerializedName("name")
        var userName: String = "",
        @SerializedName("follower_cnt")
        var followerNum: Long = 0,
        @SerializedName("follow_status")
        var followStatus: Int = 0,
    ) : Parcelable, Serializable {

        override fun describeContents(): Int = 0

        @SuppressLint("WriteToParcelMethodDetector")
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // The order head URL, name, follower count, follow status is the order
            // ShareUserCreator reads.
            parcel.writeString(userHeadUrl)
            parcel.writeString(userName)
            parcel.writeLong(followerNum)
            parcel.writeInt(followStatus)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<ShareUser> = ShareUserCreator()
        }
    }

    /**
     * 缩略图
     */
    @Keep
    @Logger
    @SuppressLint("ParcelClassLoader")
    data class ShareThumbs constructor(
        @SerializedName("icon")
        val icon: String = "",
        @SerializedName("url1")
        val thumbUrl1: String = "",
        @SerializedName("url2")
        val thumbUrl2: String = "",
        @SerializedName("url3")
        val thumbUrl3: String = "",
    ) : Parcelable,
        Serializable {
        override fun describeContents(): Int = 0

        /**
         * Four strings in constructor order, read back by ShareThumbsCreator.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(icon)
            parcel.writeString(thumbUrl1)
            parcel.writeString(thumbUrl2)
            parcel.writeString(thumbUrl3)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<ShareThumbs> = ShareThumbsCreator()
        }
    }

    /**
     * 图片封面
     */
    @Keep
    @Logger
    @SuppressLint("ParcelClassLoader")
    data class ShareCover constructor(
        @SerializedName("icon")
        val coverIcon: String = "",
        @SerializedName("url1")
        val coverUrl1: String = "",
        @SerializedName("url2")
        val coverUrl2: String = "",
        @SerializedName("url3")
        val coverUrl3: String = "",
    ) : Parcelable,
        Serializable {
        override fun describeContents(): Int = 0

        /**
         * Four strings in constructor order, read back by ShareCoverCreator.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(coverIcon)
            parcel.writeString(coverUrl1)
            parcel.writeString(coverUrl2)
            parcel.writeString(coverUrl3)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<ShareCover> = ShareCoverCreator()
        }
    }

    /**
     * 资源喜欢状态
     */
    enum class LikeStatus(@SerializedName("type") val status: Int) {
        /**
         * Like-state codes: 1 for liked, 0 for not liked.
         */
        LIKE(1),
        UNLIKE(0);

        companion object
    }

    enum class ShareResourceType(@SerializedName("type") val type: Int) {
        IMAGE(1),
        VIDEO(2),
        MIX_MOVIE_SERIES(99),
        MIX_NORMAL_ADULT(0);

        companion object
    }

    /**
     * Gives youtube for a YouTube resource; otherwise the icon name at index from, or an empty
     * string when there is no entry.
     */
    fun getFromName() = if (isYoutubeResource()) "youtube" else mapFrom2Name(from)

    /**
     * Uses resourceInfo.type as an index into the category names. A type code such as 99 gets a
     * label only if that list has an entry at 99. Adult resources return NSFW whatever their type.
     */
    fun getChannelName() = mapChannel2Name(resourceInfo.type)

    fun getYoutubeCategoryName() = mapYoutubeCategory2Name(youtubeInfo?.categoryId)

    /**
     * The adult check comes first. After it, runCatching turns any failed lookup, such as an index
     * past the end, into an empty string.
     */
    private fun mapChannel2Name(channelIndex: Number): String {
        return if (resourceInfo.isAdult()) "NSFW"
        else runCatching {
            VideoCategories.getCategoryNames()[channelIndex.toInt()]
        }.getOrNull() ?: ""
    }

    /**
     * Public, unlike the other two mappers, and uses the same catch-all lookup over the icon
     * names. For example, from 5 with a five-entry list gives an empty string.
     */
    fun mapFrom2Name(fromIndex: Number): String {
        return runCatching {
            VideoCategories.getCategoryIconNames()[fromIndex.toInt()]
        }.getOrNull() ?: ""
    }

    /**
     * A null category gives an empty string. Otherwise a shorts status of 1 outranks the category,
     * so a short with categoryId 10 is labelled Shorts. The Long id is narrowed with toInt before
     * it is used as an index.
     */
    private fun mapYoutubeCategory2Name(categoryIndex: Number?): String {
        if (categoryIndex == null) return ""
        return if (isShortsVideo()) "Shorts"
        else runCatching { VideoCategories.getYoutubeCategoryNames()[categoryIndex.toInt()] }.getOrNull() ?: ""
    }

    /**
     * True only when from is 3, youtubeInfo is present, and either categoryId is non-zero or the
     * crack flag is 1. For example, from 3 with categoryId 0 and flag 0 gives false, so the item
     * is labelled through mapFrom2Name and reportServerShortUrl gives its share link.
     */
    fun isYoutubeResource(): Boolean {
        if (from == 3) {
            if (youtubeInfo != null) {
                if (youtubeInfo.categoryId != 0L || youtubeInfo.isFromYoutubeCrack()) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * Only shortsStatus 1 counts; a null youtubeInfo gives false.
     */
    fun isShortsVideo(): Boolean {
        return youtubeInfo != null && youtubeInfo.shortsStatus == 1
    }

    /**
     * The same link that getShareResourceContentValues stores under LINK and fromCursor reads
     * back.
     */
    fun getShareUrl() = shareInfo.link


    /**
     * yuotube 数据
     */
    @Keep
    @Logger
    @SuppressLint("ParcelClassLoader")
    data class YoutubeInfo constructor(
        @SerializedName("category_id")
        val categoryId: Long = 0L,
        @SerializedName("channel_id")
        var channelId: String = "",
        @SerializedName("origin_res_id")
        var origin_res_id: String = "",
        @SerializedName("shorts_status")
        val shortsStatus: Int = 0,
        @SerializedName("from_youtube_crack")
        val fromYoutubeCrackStatus: Int = 0
    ) : Parcelable, Serializable {
        override fun describeContents(): Int = 0

        /**
         * Declared in the body, so like amplitude it is not part of the data class's equals,
         * hashCode, copy or toString. A copy, or a parcel round trip, starts it at null.
         */
        var viewCountText: String? = null

        /**
         * The analytics properties of this hit as the search server sends them (a JSON object),
         * reported with a click on it. Like viewCountText it lives in the body, so it is not
         * parcelled or stored.
         */
        @SerializedName("amplitude")
        var amplitude: String? = null

        /**
         * Only status 1 counts; any other value is false.
         */
        fun isFromYoutubeCrack(): Boolean = fromYoutubeCrackStatus == 1

        /** The same flag, for callers that read it as a property. */
        val isFromYoutubeCrack: Boolean
            /**
             * The JVM name is changed because a property named isFromYoutubeCrack would get a
             * getter named isFromYoutubeCrack(), which would clash with the function of the same
             * signature above.
             */
            @JvmName("fromYoutubeCrack") get() = isFromYoutubeCrack()

        /**
         * Writes the five constructor fields in order for YoutubeInfoCreator; viewCountText and
         * amplitude are not written.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeLong(categoryId)
            parcel.writeString(channelId)
            parcel.writeString(origin_res_id)
            parcel.writeInt(shortsStatus)
            parcel.writeInt(fromYoutubeCrackStatus)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<YoutubeInfo> = YoutubeInfoCreator()
        }
    }

    /**
     * Builds the resource-table row, keyed by resourceInfo.id. It also carries the sharer's name
     * and head URL and the share link, which is where fromCursor reads them from.
     */
    fun getShareResourceContentValues(): ContentValues? {
        if (resourceInfo == null) return null
        return ContentValues {
            ShareResourceContract.ID - resourceInfo.id
            ShareResourceContract.USER_NAME - shareUser.userName
            ShareResourceContract.USER_HEAD_URL - shareUser.userHeadUrl
            ShareResourceContract.LIKED - resourceInfo.likeState
            ShareResourceContract.LIKED_COUNT - resourceInfo.likeNum
            ShareResourceContract.LINK - shareInfo.link
            ShareResourceContract.TYPE - resourceInfo.type
            ShareResourceContract.SHARED - resourceInfo.shared
            ShareResourceContract.KIND - resourceInfo.kind
            ShareResourceContract.WEIGHT - resourceInfo.weight
            // Stores System.nanoTime() at the moment the values are built, not
            // resourceInfo.localCTimeNano, so building the values twice gives two different
            // stamps. nanoTime counts from an arbitrary origin, so the stamps only compare within
            // one process.
            ShareResourceContract.LOCAL_CTIME_NANO - System.nanoTime()
            ShareResourceContract.CATEGORY_ID - resourceInfo.categoryId
            ShareResourceContract.PRODUCT_YEAR - resourceInfo.productYear
            ShareResourceContract.TV_CNT - resourceInfo.tvCnt
            // Width and height are null when picSize is null; fromCursor turns a null or missing
            // column into 0.
            ShareResourceContract.PIC_SIZE_WIDTH - resourceInfo.picSize?.width
            ShareResourceContract.PIC_SIZE_HEIGHT - resourceInfo.picSize?.height
            ShareResourceContract.TAG - resourceInfo.tag
        }
    }

    /**
     * Builds the file-table row, tied to the resource by FILE_RES_ID. Besides the file fields, it
     * carries the sharer's follower data and the resource's name, adult, recently-updated and
     * view-count values, all of which fromCursor reads from file-table columns.
     */
    val shareFileContentValues: ContentValues?
        get() {
            if (resourceInfo == null) return null
            return ContentValues {
                ShareFileContract.FILE_RES_ID - resourceInfo.id
                ShareFileContract.FS_ID - shareInfo.fsId
                ShareFileContract.SERVER_FILENAME - shareInfo.fileName
                ShareFileContract.SHARE_ID - shareInfo.shareId
                ShareFileContract.PATH - shareInfo.path
                ShareFileContract.UK - shareInfo.uk
                ShareFileContract.THUMBS_ICON - shareInfo.shareThumbs?.icon
                ShareFileContract.THUMBS_URL1 - shareInfo.shareThumbs?.thumbUrl1
                ShareFileContract.THUMBS_URL2 - shareInfo.shareThumbs?.thumbUrl2
                ShareFileContract.THUMBS_URL3 - shareInfo.shareThumbs?.thumbUrl3
                ShareFileContract.COVER_ICON - shareInfo.shareCover?.coverIcon
                ShareFileContract.COVER_URL1 - shareInfo.shareCover?.coverUrl1
                ShareFileContract.COVER_URL2 - shareInfo.shareCover?.coverUrl2
                ShareFileContract.COVER_URL3 - shareInfo.shareCover?.coverUrl3
                ShareFileContract.SERVER_CTIME - shareInfo.serverCTime
                ShareFileContract.SERVER_TIME - shareInfo.serverTime
                // Duration is added only when it is positive, so for 0 or a negative value the
                // column is left out of the values. An insert then takes the table default, and an
                // update keeps the stored duration.
                if (shareInfo.duration > 0) {
                    ShareFileContract.DURATION - shareInfo.duration
                }
                ShareFileContract.SIZE - shareInfo.fileSize
                ShareFileContract.MD5 - shareInfo.md5
                ShareFileContract.LIKE_NUM - shareInfo.likeNum
                // Only the top-level from is stored, and fromCursor loads it into both from
                // fields.
                ShareFileContract.FROM_TYPE - from
                ShareFileContract.NAME - resourceInfo.name
                ShareFileContract.ADULT - resourceInfo.adult
                ShareFileContract.RECENTLY_UPDATE - resourceInfo.recentlyUpdate
                ShareFileContract.VIEWS_CNT - resourceInfo.viewsCnt
                ShareFileContract.FOLLOWER_CNT - shareUser.followerNum
                ShareFileContract.FOLLOW_STATUS - shareUser.followStatus
            }
        }

    /**
     * Keyed by the resource id under the resource-table ID column. All four YouTube columns are
     * null when youtubeInfo is null. The crack flag, viewCountText and amplitude are not stored.
     */
    val shareYoutubeInfoContentValues: ContentValues?
        get() {
            if (resourceInfo == null) return null
            return ContentValues {
                ShareResourceContract.ID - resourceInfo.id
                ShareYoutubeInfoContract.YOUTUBE_CATEGORY_ID - youtubeInfo?.categoryId
                ShareYoutubeInfoContract.CHANNEL_ID - youtubeInfo?.channelId
                ShareYoutubeInfoContract.ORIGIN_RES_ID - youtubeInfo?.origin_res_id
                ShareYoutubeInfoContract.SHORTS_STATUS - youtubeInfo?.shortsStatus
            }
        }

    /**
     * Link row that pairs the file's fsId with the resource id.
     */
    val shareResourceFileContentValues: ContentValues?
        get() {
            if (resourceInfo == null) return null
            return ContentValues {
                ShareResourceFileContract.FS_ID - shareInfo.fsId
                ShareResourceFileContract.SHARE_RES_ID - resourceInfo.id
            }
        }

    override fun describeContents(): Int = 0

    /**
     * Writes from, the user, the file info and the resource info, then a 0/1 flag and the optional
     * YouTube data; ShareResourceDataItemCreator reads in this order. The first three nested
     * objects are non-null properties, so they carry no flag.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(from)
        shareUser.writeToParcel(parcel, flags)
        shareInfo.writeToParcel(parcel, flags)
        resourceInfo.writeToParcel(parcel, flags)
        if (youtubeInfo == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            youtubeInfo.writeToParcel(parcel, flags)
        }
    }

    class ShareResourceDataItemCreator : Parcelable.Creator<ShareResourceDataItem> {

        /**
         * Each nested CREATOR reads exactly what its writeToParcel wrote, starting at the parcel's
         * current position. So these arguments must follow the write order above.
         */
        override fun createFromParcel(parcel: Parcel): ShareResourceDataItem {
            return ShareResourceDataItem(
                parcel.readInt(),
                ShareUser.CREATOR.createFromParcel(parcel),
                ShareInfo.CREATOR.createFromParcel(parcel),
                ResourceInfo.CREATOR.createFromParcel(parcel),
                if (parcel.readInt() == 0) null else YoutubeInfo.CREATOR.createFromParcel(parcel)
            )
        }

        /**
         * Array factory required by Parcelable.Creator; every entry starts as null.
         */
        override fun newArray(size: Int): Array<ShareResourceDataItem?> = arrayOfNulls(size)
    }

    class PicSizeCreator : Parcelable.Creator<PicSize> {
        override fun createFromParcel(parcel: Parcel): PicSize =
            PicSize(
                parcel.readInt(),
                parcel.readInt()
            )

        override fun newArray(size: Int): Array<PicSize?> = arrayOfNulls(size)
    }

    class ResourceInfoCreator : Parcelable.Creator<ResourceInfo> {
        /**
         * Twenty positional reads that match both the constructor's parameter order and
         * ResourceInfo.writeToParcel. name uses !! because it is written from a non-null property,
         * while the nullable strings are passed through as read.
         */
        override fun createFromParcel(parcel: Parcel): ResourceInfo =
            ResourceInfo(
                parcel.readLong(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readLong(),
                parcel.readLong(),
                parcel.readString(),
                parcel.readInt(),
                if (parcel.readInt() == 0) null else PicSize.CREATOR.createFromParcel(parcel),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )

        override fun newArray(size: Int): Array<ResourceInfo?> = arrayOfNulls(size)
    }

    class ShareInfoCreator : Parcelable.Creator<ShareInfo> {
        /**
         * The !! reads rely on the writer, which takes these strings from non-null properties. A
         * parcel holding null in one of those slots throws NullPointerException here.
         */
        override fun createFromParcel(parcel: Parcel): ShareInfo =
            ShareInfo(
                parcel.readLong(),
                parcel.readString()!!,
                parcel.readLong(),
                parcel.readLong(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readLong(),
                parcel.readLong(),
                parcel.readLong(),
                parcel.readLong(),
                if (parcel.readInt() == 0) null else ShareThumbs.CREATOR.createFromParcel(parcel),
                if (parcel.readInt() == 0) null else ShareCover.CREATOR.createFromParcel(parcel),
                parcel.readString()!!,
                parcel.readLong()
            )

        override fun newArray(size: Int): Array<ShareInfo?> = arrayOfNulls(size)
    }

    class ShareUserCreator : Parcelable.Creator<ShareUser> {
        /**
         * Reads head URL, name, follower count and follow status in write order; the two strings
         * use !! for the same reason as in ShareInfoCreator.
         */
        override fun createFromParcel(parcel: Parcel): ShareUser =
            ShareUser(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readLong(),
                parcel.readInt()
            )

        override fun newArray(size: Int): Array<ShareUser?> = arrayOfNulls(size)
    }

    class ShareThumbsCreator : Parcelable.Creator<ShareThumbs> {
        /**
         * Reads the four strings in write order.
         */
        override fun createFromParcel(parcel: Parcel): ShareThumbs =
            ShareThumbs(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!
            )

        override fun newArray(size: Int): Array<ShareThumbs?> = arrayOfNulls(size)
    }

    class ShareCoverCreator : Parcelable.Creator<ShareCover> {
        /**
         * Reads the four strings in write order.
         */
        override fun createFromParcel(parcel: Parcel): ShareCover =
            ShareCover(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!
            )

        override fun newArray(size: Int): Array<ShareCover?> = arrayOfNulls(size)
    }

    class YoutubeInfoCreator : Parcelable.Creator<YoutubeInfo> {
        /**
         * Reads the five written fields in order; viewCountText and amplitude are not in the
         * parcel, so they start as null.
         */
        override fun createFromParcel(parcel: Parcel): YoutubeInfo =
            YoutubeInfo(
                parcel.readLong(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readInt()
            )

        override fun newArray(size: Int): Array<YoutubeInfo?> = arrayOfNulls(size)
    }

}
