/*
 * Holds one shared-resource record: who shared it, the shared file, the resource metadata and
 * optional YouTube details, with Gson field names given by each SerializedName. The record also
 * moves through three other forms. writeToParcel and parseFromParcel pass it field by field in one
 * fixed order across a Parcel. The four get...ContentValues methods split it into rows for
 * separate share tables, and fromCursor rebuilds it from a cursor row that reads columns named by
 * the resource, file and YouTube contracts. Derived properties such as channelName and fromName
 * turn numeric codes into labels by indexing AdultChannelRegistry lists, falling back to an empty
 * string.
 */
package com.jaldevel.drive.shareresource.model

import android.content.ContentValues
import android.database.Cursor
import android.os.Parcel
import android.os.Parcelable
import com.jaldevel.drive.dynamic.business.db.shareresource.model.ShareFileContract
import com.jaldevel.drive.dynamic.business.db.shareresource.model.ShareResourceContract
import com.jaldevel.drive.dynamic.business.db.shareresource.model.ShareResourceFileContract
import com.jaldevel.drive.dynamic.business.db.shareresource.model.ShareYoutubeInfoContract
import com.google.gson.annotations.SerializedName
import com.torsavio.kotlin.extension.ContentValues
import com.lanbevo.annotations.route.RValue
import java.io.Serializable

/**
 * The root record. shareUser and shareInfo have no defaults and must be supplied. resourceInfo
 * defaults to a ResourceInfo of type 0, and youtubeInfo to an all-default YoutubeInfo, which stays
 * non-null unless null is passed or a parcel carries the absent flag.
 */
@RValue
data class ShareResourceDataItem(
    @SerializedName("from")
    val from: Int = 0,
    @SerializedName("share_user")
    val shareUser: ShareUser,
    @SerializedName("share_info")
    val shareInfo: ShareInfo,
    @SerializedName("resource_info")
    val resourceInfo: ResourceInfo = ResourceInfo(type = 0),
    @SerializedName("youtube_info")
    val youtubeInfo: YoutubeInfo? = YoutubeInfo()
) : Parcelable, Serializable {

    /**
     * Alias for shareInfo.link, which is also the value stored in the LINK column of the resource
     * row.
     */
    val shareUrl: String
        get() = shareInfo.link

    /**
     * A YouTube resource reports its origin_res_id and any other resource its share link. For
     * example, from 3 with categoryId 10 and origin_res_id "a" gives "a", while from 0 gives
     * shareInfo.link.
     */
    val reportServerShortUrl: String
        get() = if (isYoutubeResource) youtubeInfo?.origin_res_id ?: "" else shareUrl

    /**
     * YouTube resources are labelled "youtube" without a lookup. Others map the numeric from
     * through mapFrom2Name, so an index with no entry yields "".
     */
    val fromName: String
        get() = if (isYoutubeResource) "youtube" else from.mapFrom2Name()

    /**
     * Label for resourceInfo.type via mapChannel2Name, which returns "NSFW" for any adult resource
     * before it looks at the type.
     */
    val channelName: String
        get() = mapChannel2Name(resourceInfo.type)

    /**
     * A null youtubeInfo passes null here, which mapYoutubeCategory2Name turns into "". Shorts
     * take precedence over the category id.
     */
    val youtubeCategoryName: String
        get() = mapYoutubeCategory2Name(youtubeInfo?.categoryId)

    /**
     * True only when from is 3, youtubeInfo is present, and it has either a nonzero categoryId or
     * a fromYoutubeCrackStatus of 1. Example: from 3, categoryId 0, status 1 gives true; from 3,
     * categoryId 0, status 0 gives false; from 2 is false whatever youtubeInfo holds.
     * reportServerShortUrl and fromName branch on this value.
     */
    val isYoutubeResource: Boolean
        get() = from == 3 &&
                (youtubeInfo != null && (youtubeInfo.categoryId != 0L || youtubeInfo.isFromYoutubeCrack))

    /**
     * A missing youtubeInfo makes the left side null, which is not equal to 1, so the result is
     * false rather than an error.
     */
    val isShortsVideo: Boolean
        get() = youtubeInfo?.shortsStatus == 1

    override fun describeContents(): Int = 0

    /**
     * Writes from, the three nested objects, then the optional YouTube info. parseFromParcel reads
     * in exactly this order, so adding, removing or reordering a field here without the same
     * change there shifts every later read.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(from)
        shareUser.writeToParcel(out, flags)
        shareInfo.writeToParcel(out, flags)
        resourceInfo.writeToParcel(out, flags)
        // A 0 or 1 flag precedes the optional object so the reader knows whether to read one.
        // parseFromParcel treats any value other than 0 as present.
        if (youtubeInfo == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            youtubeInfo.writeToParcel(out, flags)
        }
    }

    /**
     * Builds the row for the shared-resource table from resourceInfo, shareUser and
     * shareInfo.link. Each key - value line in the block sets one column named by
     * ShareResourceContract.
     */
    fun getShareResourceContentValues(): ContentValues? {
        resourceInfo ?: return null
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
            // Stamped at build time from System.nanoTime(), a monotonic counter with an arbitrary
            // origin. Stored values therefore order rows written within one device boot, but they
            // are not wall-clock times and cannot be compared across reboots.
            ShareResourceContract.LOCAL_CTIME_NANO - System.nanoTime()
            ShareResourceContract.CATEGORY_ID - resourceInfo.categoryId
            ShareResourceContract.PRODUCT_YEAR - resourceInfo.productYear
            ShareResourceContract.TV_CNT - resourceInfo.tvCnt
            // picSize is nullable, so both dimensions are written as null when it is absent.
            // fromCursor later reads a null or empty value back as 0.
            ShareResourceContract.PIC_SIZE_WIDTH - resourceInfo.picSize?.width
            ShareResourceContract.PIC_SIZE_HEIGHT - resourceInfo.picSize?.height
        }
    }

    /**
     * Builds the row for the share-file table, keyed by the resource id in FILE_RES_ID. It
     * combines file fields from shareInfo, labels and counts from resourceInfo, the from code, and
     * follower data from shareUser.
     */
    fun getShareFileContentValues(): ContentValues? {
        resourceInfo ?: return null
        return ContentValues {
            ShareFileContract.FILE_RES_ID - resourceInfo.id
            ShareFileContract.FS_ID - shareInfo.fsId
            ShareFileContract.SERVER_FILENAME - shareInfo.fileName
            ShareFileContract.SHARE_ID - shareInfo.shareId
            ShareFileContract.PATH - shareInfo.path
            ShareFileContract.UK - shareInfo.uk
            // Thumbs and cover are optional, so each URL column holds null when its parent object
            // is missing. fromCursor reads null back as an empty string and always rebuilds
            // non-null ShareThumbs and ShareCover.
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
            // DURATION is added only for a positive duration, so 0 or a negative value leaves the
            // column out of these values entirely rather than writing 0. fromCursor reads a null
            // or missing duration as 0.
            if (shareInfo.duration > 0) {
                ShareFileContract.DURATION - shareInfo.duration
            }
            ShareFileContract.SIZE - shareInfo.fileSize
            ShareFileContract.MD5 - shareInfo.md5
            ShareFileContract.LIKE_NUM - shareInfo.likeNum
            // The from code is stored once here. fromCursor reads FROM_TYPE twice, into
            // ResourceInfo.from and into the outer from.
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
     * Builds the link row pairing a share file, by fsId, with its resource id; these are the only
     * two columns written for this table.
     */
    fun getShareResourceFileContentValues(): ContentValues? {
        resourceInfo ?: return null
        return ContentValues {
            ShareResourceFileContract.FS_ID - shareInfo.fsId
            ShareResourceFileContract.SHARE_RES_ID - resourceInfo.id
        }
    }

    /**
     * Builds the YouTube-info row, carrying the resource id under ShareResourceContract.ID. When
     * youtubeInfo is null, every YouTube column is null, and fromCursor reads them back as 0 or
     * "". fromYoutubeCrackStatus has no column here, so a record read back by fromCursor counts as
     * a YouTube resource only through a nonzero categoryId.
     */
    fun getShareYoutubeInfoContentValues(): ContentValues? {
        resourceInfo ?: return null
        return ContentValues {
            ShareResourceContract.ID - resourceInfo.id
            ShareYoutubeInfoContract.YOUTUBE_CATEGORY_ID - youtubeInfo?.categoryId
            ShareYoutubeInfoContract.CHANNEL_ID - youtubeInfo?.channelId
            ShareYoutubeInfoContract.ORIGIN_RES_ID - youtubeInfo?.origin_res_id
            ShareYoutubeInfoContract.SHORTS_STATUS - youtubeInfo?.shortsStatus
        }
    }

    /**
     * Adult resources short-circuit to "NSFW" regardless of the number. Otherwise the number is
     * truncated to Int and used as an index into AdultChannelRegistry.channelNames().
     */
    private fun mapChannel2Name(number: Number): String {
        if (resourceInfo.isAdult) return "NSFW"

        // runCatching turns any exception from the lookup, such as an out-of-range or negative
        // index, into null and then into "", so an unknown type shows no label instead of
        // crashing. Example: type 2 with three names yields the third name, and type 7 yields "".
        return kotlin.runCatching {
            AdultChannelRegistry.channelNames()[number.toInt()]
        }.getOrNull() ?: ""
    }

    /**
     * Returns "" for a null category, "Shorts" for any Shorts video whatever its category, and
     * otherwise the entry at the category index, with a failed lookup giving "". The Long id is
     * truncated by toInt(), so 4294967297 indexes entry 1.
     */
    private fun mapYoutubeCategory2Name(number: Number?): String {
        if (number == null) return ""
        return if (isShortsVideo) "Shorts" else kotlin.runCatching {
            AdultChannelRegistry.youtubeCategoryNames()[number.toInt()]
        }.getOrNull() ?: ""
    }

    /**
     * Extension on Number declared inside the class, so it can be called only where a
     * ShareResourceDataItem is the dispatch receiver, as in fromName. It indexes
     * AdultChannelRegistry.fromNames() by the number and yields "" when the lookup throws.
     */
    fun Number.mapFrom2Name(): String {
        return kotlin.runCatching {
            AdultChannelRegistry.fromNames()[toInt()]
        }.getOrNull() ?: ""
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<ShareResourceDataItem> = object : Parcelable.Creator<ShareResourceDataItem> {

            override fun createFromParcel(input: Parcel): ShareResourceDataItem = parseFromParcel(input)

            override fun newArray(size: Int): Array<ShareResourceDataItem?> = newItemArray(size)
        }

        /**
         * Mirror of writeToParcel: from, then user, share info and resource info through their own
         * CREATORs, then the optional YouTube info. It consumes exactly what writeToParcel wrote,
         * leaving the parcel positioned after this item.
         */
        fun parseFromParcel(input: Parcel): ShareResourceDataItem {
            val from = input.readInt()
            val shareUser = ShareUser.CREATOR.createFromParcel(input)
            val shareInfo = ShareInfo.CREATOR.createFromParcel(input)
            val resourceInfo = ResourceInfo.CREATOR.createFromParcel(input)
            // The flag written before the optional YouTube info decides whether the next values
            // form a YoutubeInfo; dropping this read would misalign everything after it.
            val youtubeInfo = if (input.readInt() == 0) null else YoutubeInfo.CREATOR.createFromParcel(input)
            return ShareResourceDataItem(from, shareUser, shareInfo, resourceInfo, youtubeInfo)
        }

        /**
         * Returns an array of nulls of the requested size, as Parcelable.Creator.newArray expects.
         */
        fun newItemArray(size: Int): Array<ShareResourceDataItem?> = kotlin.arrayOfNulls(size)

        // Columns that are missing, empty or unparsable fall back to default values
        fun fromCursor(cursor: Cursor): ShareResourceDataItem {
            // Every column follows the same pattern. Its name comes from the contract constant's
            // toString(), and getColumnIndex gives -1 when that name is absent. The value is read
            // as text, an empty string counts as missing, and the parse runs inside runCatching.
            // For example, a LIKED_COUNT of "12" gives 12, "" or null gives 0, and "abc" throws
            // NumberFormatException, which getOrElse turns into 0. Text columns only map null to
            // "", so an empty string stays empty.
            val resourceId = cursor.getColumnIndex(ShareResourceContract.ID.toString()).let { index ->
                if (index < 0) 0L else kotlin.runCatching {
                    cursor.getString(index)?.takeIf { it.isNotEmpty() }?.toLong() ?: 0L
                }.getOrElse { 0L }
            }

            val likedCount = cursor.getColumnIndex(ShareResourceContract.LIKED_COUNT.toString()).let { index ->
                if (index < 0) 0 else kotlin.runCatching {
                    cursor.getString(index)?.takeIf { it.isNotEmpty() }?.toInt() ?: 0
                }.getOrElse { 0 }
            }

            val likeState = cursor.getColumnIndex(ShareResourceContract.LIKED.toString()).let { index ->
                if (index < 0) 0 else kotlin.runCatching {
                    cursor.getString(index)?.takeIf { it.isNotEmpty() }?.toInt() ?: 0
                }.getOrElse { 0 }
            }

            val resourceName = cursor.getColumnIndex(ShareFileContract.NAME.toString()).let { index ->
                if (index < 0) "" else kotlin.runCatching {
                    cursor.getString(index) ?: ""
                }.getOrElse { "" }
            }

            // Type falls back to 1 here, unlike most numeric columns and unlike the outer
            // constructor's ResourceInfo(type = 0). Kind below also falls back to 1, matching
            // ResourceInfo's own kind default.
            val type = cursor.getColumnIndex(ShareResourceContract.TYPE.toString()).let { index ->
                if (index < 0) 1 else kotlin.runCatching {
                    cursor.getString(index)?.takeIf { it.isNotEmpty() }?.toInt() ?: 1
                }.getOrElse { 1 }
            }

            val shared = cursor.getColumnIndex(ShareResourceContract.SHARED.toString()).let { index ->
                if (index < 0) 0 else kotlin.runCatching {
                    cursor.getString(index)?.takeIf { it.isNotEmpty() }?.toInt() ?: 0
                }.getOrElse { 0 }
            }

            val kind = cursor.getColumnIndex(ShareResourceContract.KIND.toString()).let { index ->
                if (index < 0) 1 else kotlin.runCatching {
                    cursor.getString(index)?.takeIf { it.isNotEmpty() }?.toInt()?: 1
                }.getOrElse { 1 }
            }

            val weight = cursor.getColumnIndex(ShareResourceContract.WEIGHT.toString()).let { index ->
                if (index < 0) 0 else kotlin.runCatching {
                    cursor.getString(index)?.takeIf { it.isNotEmpty() }?.toInt()?: 0
                }.getOrElse { 0 }
            }

            // Read back as stored, so it keeps the System.nanoTime() value taken when the row was
            // built rather than a fresh one.
            val localCTimeNano = cursor.getColumnIndex(ShareResourceContract.LOCAL_CTIME_NANO.toString()).let { index ->
                if (index < 0) 0L else kotlin.runCatching {
                    cursor.getString(index)?.takeIf { it.isNotEmpty() }?.toLong() ?: 0L
                }.getOrElse { 0L }
            }

            val categoryId = cursor.getColumnIndex(ShareResourceContract.CATEGORY_ID.toString()).let { index ->
                if (index < 0) 0L else kotlin.runCatching {
                    cursor.getString(index)?.takeIf { it.isNotEmpty() }?.toLong() ?: 0L
                }.getOrElse { 0L }
            }

            val productYear = cursor.getColumnIndex(ShareResourceContract.PRODUCT_YEAR.toString()).let { index ->
                if (index < 0) "" else kotlin.runCatching {
                    cursor.getString(index) ?: ""
                }.getOrElse { "" }
            }

            val tvCnt = cursor.getColumnIndex(ShareResourceContract.TV_CNT.toString()).let { index ->
                if (index < 0) 0 else kotlin.runCatching {
                    cursor.getString(index)?.takeIf { it.isNotEmpty() }?.toInt() ?: 0
                }.getOrElse { 0 }
            }

            val picSizeWidth = cursor.getColumnIndex(ShareResourceContract.PIC_SIZE_WIDTH.toString()).let { index ->
                if (index < 0) 0 else kotlin.runCatching {
                    cursor.getString(index)?.takeIf { it.isNotEmpty() }?.toInt() ?: 0
                }.getOrElse { 0 }
            }

            val picSizeHeight = cursor.getColumnIndex(ShareResourceContract.PIC_SIZE_HEIGHT.toString()).let { index ->
                if (index < 0) 0 else kotlin.runCatching {
                    cursor.getString(index)?.takeIf { it.isNotEmpty() }?.toInt() ?: 0
                }.getOrElse { 0 }
            }

            // PicSize is always created, so a cursor row with no size gives 0 x 0 instead of the
            // null picSize that constructor or parcel data may carry.
            val picSize = PicSize(picSizeWidth, picSizeHeight)

            // Parsed through Long and then truncated to Int, so a value beyond Int range wraps
            // instead of falling back. For example, "4294967299" becomes 3 here, while the outer
            // from, read from the same column with toInt(), falls back to 0.
            val resourceFrom = cursor.getColumnIndex(ShareFileContract.FROM_TYPE.toString()).let { index ->
                if (index < 0) 0 else kotlin.runCatching {
                    cursor.getString(index)?.takeIf { it.isNotEmpty() }?.toLong()?.toInt() ?: 0
                }.getOrElse { 0 }
            }

            val adult = cursor.getColumnIndex(ShareFileContract.ADULT.toString()).let { index ->
                if (index < 0) 0 else kotlin.runCatching {
                    cursor.getString(index)?.takeIf { it.isNotEmpty() }?.toInt() ?: 0
                }.getOrElse { 0 }
            }

            val recentlyUpdate = cursor.getColumnIndex(ShareFileContract.RECENTLY_UPDATE.toString()).let { index ->
                if (index < 0) 0 else kotlin.runCatching {
                    cursor.getString(index)?.takeIf { it.isNotEmpty() }?.toInt() ?: 0
                }.getOrElse { 0 }
            }

            val viewsCnt = cursor.getColumnIndex(ShareFileContract.VIEWS_CNT.toString()).let { index ->
                if (index < 0) 0 else kotlin.runCatching {
                    cursor.getString(index)?.takeIf { it.isNotEmpty() }?.toInt() ?: 0
                }.getOrElse { 0 }
            }

            // originDomain and originUrl have no columns read here and keep their "" defaults.
            val resourceInfo = ResourceInfo(
                id = resourceId,
                likeNum = likedCount,
                likeState = likeState,
                name = resourceName,
                type = type,
                shared = shared,
                kind = kind,
                weight = weight,
                localCTimeNano = localCTimeNano,
                categoryId = categoryId,
                productYear = productYear,
                tvCnt = tvCnt,
                picSize = picSize,
                from = resourceFrom,
                adult = adult,
                recentlyUpdate = recentlyUpdate,
                viewsCnt = viewsCnt
            )

            val uk = cursor.getColumnIndex(ShareFileContract.UK.toString()).let { index ->
                if (index < 0) 0L else kotlin.runCatching {
                    cursor.getString(index)?.takeIf { it.isNotEmpty() }?.toLong() ?: 0L
                }.getOrElse { 0L }
            }

            val serverFilename = cursor.getColumnIndex(ShareFileContract.SERVER_FILENAME.toString()).let { index ->
                if (index < 0) "" else kotlin.runCatching {
                    cursor.getString(index) ?: ""
                }.getOrElse { "" }
            }

            val fsId = cursor.getColumnIndex(ShareFileContract.FS_ID.toString()).let { index ->
                if (index < 0) 0L else kotlin.runCatching {
                    cursor.getString(index)?.takeIf { it.isNotEmpty() }?.toLong() ?: 0L
                }.getOrElse { 0L }
            }

            val shareId = cursor.getColumnIndex(ShareFileContract.SHARE_ID.toString()).let { index ->
                if (index < 0) 0L else kotlin.runCatching {
                    cursor.getString(index)?.takeIf { it.isNotEmpty() }?.toLong() ?: 0L
                }.getOrElse { 0L }
            }

            val path = cursor.getColumnIndex(ShareFileContract.PATH.toString()).let { index ->
                if (index < 0) "" else kotlin.runCatching {
                    cursor.getString(index) ?: ""
                }.getOrElse { "" }
            }

            val link = cursor.getColumnIndex(ShareResourceContract.LINK.toString()).let { index ->
                if (index < 0) "" else kotlin.runCatching {
                    cursor.getString(index) ?: ""
                }.getOrElse { "" }
            }

            val serverCTme = cursor.getColumnIndex(ShareFileContract.SERVER_CTIME.toString()).let { index ->
                if (index < 0) 0L else kotlin.runCatching {
                    cursor.getString(index)?.takeIf { it.isNotEmpty() }?.toLong() ?: 0L
                }.getOrElse { 0L }
            }

            val serverTime = cursor.getColumnIndex(ShareFileContract.SERVER_TIME.toString()).let { index ->
                if (index < 0) 0L else kotlin.runCatching {
                    cursor.getString(index)?.takeIf { it.isNotEmpty() }?.toLong() ?: 0L
                }.getOrElse { 0L }
            }

            val duration = cursor.getColumnIndex(ShareFileContract.DURATION.toString()).let { index ->
                if (index < 0) 0L else kotlin.runCatching {
                    cursor.getString(index)?.takeIf { it.isNotEmpty() }?.toLong() ?: 0L
                }.getOrElse { 0L }
            }

            val fileSize = cursor.getColumnIndex(ShareFileContract.SIZE.toString()).let { index ->
                if (index < 0) 0L else kotlin.runCatching {
                    cursor.getString(index)?.takeIf { it.isNotEmpty() }?.toLong() ?: 0L
                }.getOrElse { 0L }
            }

            val thumbsIcon = cursor.getColumnIndex(ShareFileContract.THUMBS_ICON.toString()).let { index ->
                if (index < 0) "" else kotlin.runCatching {
                    cursor.getString(index) ?: ""
                }.getOrElse { "" }
            }

            val thumbsUrl1 = cursor.getColumnIndex(ShareFileContract.THUMBS_URL1.toString()).let { index ->
                if (index < 0) "" else kotlin.runCatching {
                    cursor.getString(index) ?: ""
                }.getOrElse { "" }
            }

            val thumbsUrl2 = cursor.getColumnIndex(ShareFileContract.THUMBS_URL2.toString()).let { index ->
                if (index < 0) "" else kotlin.runCatching {
                    cursor.getString(index) ?: ""
                }.getOrElse { "" }
            }

            val thumbsUrl3 = cursor.getColumnIndex(ShareFileContract.THUMBS_URL3.toString()).let { index ->
                if (index < 0) "" else kotlin.runCatching {
                    cursor.getString(index) ?: ""
                }.getOrElse { "" }
            }

            val shareThumbs = ShareThumbs(thumbsIcon, thumbsUrl1, thumbsUrl2, thumbsUrl3)

            val coverIcon = cursor.getColumnIndex(ShareFileContract.COVER_ICON.toString()).let { index ->
                if (index < 0) "" else kotlin.runCatching {
                    cursor.getString(index) ?: ""
                }.getOrElse { "" }
            }

            val coverUrl1 = cursor.getColumnIndex(ShareFileContract.COVER_URL1.toString()).let { index ->
                if (index < 0) "" else kotlin.runCatching {
                    cursor.getString(index) ?: ""
                }.getOrElse { "" }
            }

            val coverUrl2 = cursor.getColumnIndex(ShareFileContract.COVER_URL2.toString()).let { index ->
                if (index < 0) "" else kotlin.runCatching {
                    cursor.getString(index) ?: ""
                }.getOrElse { "" }
            }

            val coverUrl3 = cursor.getColumnIndex(ShareFileContract.COVER_URL3.toString()).let { index ->
                if (index < 0) "" else kotlin.runCatching {
                    cursor.getString(index) ?: ""
                }.getOrElse { "" }
            }

            val shareCover = ShareCover(coverIcon, coverUrl1, coverUrl2, coverUrl3)

            val md5 = cursor.getColumnIndex(ShareFileContract.MD5.toString()).let { index ->
                if (index < 0) "" else kotlin.runCatching {
                    cursor.getString(index) ?: ""
                }.getOrElse { "" }
            }

            val shareLikeNum = cursor.getColumnIndex(ShareFileContract.LIKE_NUM.toString()).let { index ->
                if (index < 0) 0L else kotlin.runCatching {
                    cursor.getString(index)?.takeIf { it.isNotEmpty() }?.toLong() ?: 0L
                }.getOrElse { 0L }
            }

            // Arguments are positional, so they must follow ShareInfo's constructor order exactly.
            // Swapping two Long values such as fsId and shareId would still compile and silently
            // mix them.
            val shareInfo = ShareInfo(
                uk,
                serverFilename,
                fsId,
                shareId,
                path,
                link,
                serverCTme,
                serverTime,
                duration,
                fileSize,
                shareThumbs,
                shareCover,
                md5,
                shareLikeNum
            )

            val userHeadUrl = cursor.getColumnIndex(ShareResourceContract.USER_HEAD_URL.toString()).let { index ->
                if (index < 0) "" else kotlin.runCatching {
                    cursor.getString(index) ?: ""
                }.getOrElse { "" }
            }

            val userName = cursor.getColumnIndex(ShareResourceContract.USER_NAME.toString()).let { index ->
                if (index < 0) "" else kotlin.runCatching {
                    cursor.getString(index) ?: ""
                }.getOrElse { "" }
            }

            val followerNum = cursor.getColumnIndex(ShareFileContract.FOLLOWER_CNT.toString()).let { index ->
                if (index < 0) 0L else kotlin.runCatching {
                    cursor.getString(index)?.takeIf { it.isNotEmpty() }?.toLong() ?: 0L
                }.getOrElse { 0L }
            }

            val followStatus = cursor.getColumnIndex(ShareFileContract.FOLLOW_STATUS.toString()).let { index ->
                if (index < 0) 0 else kotlin.runCatching {
                    cursor.getString(index)?.takeIf { it.isNotEmpty() }?.toInt() ?: 0
                }.getOrElse { 0 }
            }

            // Positional in ShareUser's order: head URL, name, follower count, follow status.
            val shareUser = ShareUser(userHeadUrl, userName, followerNum, followStatus)

            val youtubeCategoryId = cursor.getColumnIndex(ShareYoutubeInfoContract.YOUTUBE_CATEGORY_ID.toString())
                .let { index ->
                    if (index < 0) 0L else kotlin.runCatching {
                        cursor.getString(index)?.takeIf { it.isNotEmpty() }?.toLong() ?: 0L
                    }.getOrElse { 0L }
                }

            val channelId = cursor.getColumnIndex(ShareYoutubeInfoContract.CHANNEL_ID.toString()).let { index ->
                if (index < 0) "" else kotlin.runCatching {
                    cursor.getString(index) ?: ""
                }.getOrElse { "" }
            }

            val originResId = cursor.getColumnIndex(ShareYoutubeInfoContract.ORIGIN_RES_ID.toString()).let { index ->
                if (index < 0) "" else kotlin.runCatching {
                    cursor.getString(index) ?: ""
                }.getOrElse { "" }
            }

            val shortsStatus = cursor.getColumnIndex(ShareYoutubeInfoContract.SHORTS_STATUS.toString()).let { index ->
                if (index < 0) 0 else kotlin.runCatching {
                    cursor.getString(index)?.takeIf { it.isNotEmpty() }?.toInt() ?: 0
                }.getOrElse { 0 }
            }

            // Always non-null, with fromYoutubeCrackStatus left at its default 0 because no column
            // for it is read. isYoutubeResource then depends only on from being 3 and a nonzero
            // category id.
            val youtubeInfo = YoutubeInfo(youtubeCategoryId, channelId, originResId, shortsStatus)

            // The outer from comes from the same FROM_TYPE column as ResourceInfo.from but is
            // parsed directly with toInt().
            val from = cursor.getColumnIndex(ShareFileContract.FROM_TYPE.toString()).let { index ->
                if (index < 0) 0 else kotlin.runCatching {
                    cursor.getString(index)?.takeIf { it.isNotEmpty() }?.toInt() ?: 0
                }.getOrElse { 0 }
            }

            // Named arguments keep this call independent of the primary constructor's parameter
            // order.
            return ShareResourceDataItem(
                from = from,
                shareUser = shareUser,
                shareInfo = shareInfo,
                resourceInfo = resourceInfo,
                youtubeInfo = youtubeInfo
            )
        }
    }

    /**
     * Sharer profile. followerNum and followStatus are var, and because this is a data class,
     * changing them changes equals and hashCode. A mutated instance can no longer be found in a
     * hash-based set or map it was added to.
     */
    @RValue
    data class ShareUser(
        @SerializedName("head_url")
        val userHeadUrl: String = "",
        @SerializedName("name")
        val userName: String = "",
        @SerializedName("follower_cnt")
        var followerNum: Long = 0,
        @SerializedName("follow_status")
        var followStatus: Int = 0
    ) : Parcelable, Serializable {

        override fun describeContents(): Int = 0

        /**
         * Field order here is the read order in parseFromParcel.
         */
        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeString(userHeadUrl)
            out.writeString(userName)
            out.writeLong(followerNum)
            out.writeInt(followStatus)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<ShareUser> = object : Parcelable.Creator<ShareUser> {

                override fun createFromParcel(input: Parcel): ShareUser = parseFromParcel(input)

                override fun newArray(size: Int): Array<ShareUser?> = newShareUserArray(size)
            }

            /**
             * Kotlin evaluates arguments left to right, which is what makes these sequential reads
             * line up with the writes. The !! calls throw if a string slot reads as null, which
             * the non-null fields written by writeToParcel do not produce.
             */
            private fun parseFromParcel(input: Parcel): ShareUser =
                ShareUser(input.readString()!!, input.readString()!!, input.readLong(), input.readInt())

            fun newShareUserArray(size: Int): Array<ShareUser?> = kotlin.arrayOfNulls(size)
        }
    }

    /**
     * Share-file details. shareThumbs and shareCover are nullable without defaults, so every
     * construction must pass them, possibly as null. fsId is var, with the same equals and
     * hashCode effect as in ShareUser.
     */
    @RValue
    data class ShareInfo(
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
        val likeNum: Long = 0
    ) : Parcelable, Serializable {

        override fun describeContents(): Int = 0

        /**
         * Writes ten scalar fields, then thumbs and cover each behind a 0/1 presence flag, then
         * md5 and likeNum. parseFromParcel follows the same sequence.
         */
        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeLong(uk)
            out.writeString(fileName)
            out.writeLong(fsId)
            out.writeLong(shareId)
            out.writeString(path)
            out.writeString(link)
            out.writeLong(serverCTime)
            out.writeLong(serverTime)
            out.writeLong(duration)
            out.writeLong(fileSize)
            if (shareThumbs == null) {
                out.writeInt(0)
            } else {
                out.writeInt(1)
                shareThumbs.writeToParcel(out, flags)
            }
            if (shareCover == null) {
                out.writeInt(0)
            } else {
                out.writeInt(1)
                shareCover.writeToParcel(out, flags)
            }
            out.writeString(md5)
            out.writeLong(likeNum)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<ShareInfo> = object : Parcelable.Creator<ShareInfo> {

                override fun createFromParcel(input: Parcel): ShareInfo = parseFromParcel(input)

                override fun newArray(size: Int): Array<ShareInfo?> = newShareInfoArray(size)
            }

            /**
             * Reads in writeToParcel's order. The thumbs check tests == 0 and the cover check
             * tests != 0; these select the same cases because only 0 or 1 is written.
             */
            private fun parseFromParcel(input: Parcel) = ShareInfo(
                input.readLong(),
                input.readString()!!,
                input.readLong(),
                input.readLong(),
                input.readString()!!,
                input.readString()!!,
                input.readLong(),
                input.readLong(),
                input.readLong(),
                input.readLong(),
                if (input.readInt() == 0) null else ShareThumbs.CREATOR.createFromParcel(input),
                if (input.readInt() != 0) ShareCover.CREATOR.createFromParcel(input) else null,
                input.readString()!!,
                input.readLong()
            )

            fun newShareInfoArray(size: Int): Array<ShareInfo?> = kotlin.arrayOfNulls(size)
        }
    }

    /**
     * YouTube metadata. fromYoutubeCrackStatus travels through parcels but has no column in
     * getShareYoutubeInfoContentValues or fromCursor.
     */
    @RValue
    data class YoutubeInfo(
        @SerializedName("category_id")
        val categoryId: Long = 0,
        @SerializedName("channel_id")
        val channelId: String = "",
        @SerializedName("origin_res_id")
        val origin_res_id: String = "",
        @SerializedName("shorts_status")
        val shortsStatus: Int = 0,
        @SerializedName("from_youtube_crack")
        val fromYoutubeCrackStatus: Int = 0
    ) : Parcelable, Serializable {

        /**
         * Only the value 1 counts; any other status, including 0, gives false.
         */
        val isFromYoutubeCrack: Boolean
            get() = fromYoutubeCrackStatus == 1

        override fun describeContents(): Int = 0

        /**
         * Five fields, read back in this order by parseFromParcel below.
         */
        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeLong(categoryId)
            out.writeString(channelId)
            out.writeString(origin_res_id)
            out.writeInt(shortsStatus)
            out.writeInt(fromYoutubeCrackStatus)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<YoutubeInfo> = object : Parcelable.Creator<YoutubeInfo> {

                override fun createFromParcel(input: Parcel): YoutubeInfo = parseFromParcel(input)

                override fun newArray(size: Int) = newYoutubeInfoArray(size)
            }

            private fun parseFromParcel(input: Parcel): YoutubeInfo =
                YoutubeInfo(input.readLong(), input.readString()!!, input.readString()!!, input.readInt(), input.readInt())

            fun newYoutubeInfoArray(size: Int): Array<YoutubeInfo?> = kotlin.arrayOfNulls(size)
        }
    }

    /**
     * Resource metadata. type is the only parameter without a default, so every construction must
     * give it. The many var fields carry the same equals and hashCode effect as in ShareUser.
     */
    @RValue
    data class ResourceInfo(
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
        var originUrl: String? = ""
    ) : Parcelable, Serializable {

        /**
         * Only adult == 1 counts as adult; this flag makes mapChannel2Name return "NSFW".
         */
        val isAdult: Boolean
            get() = adult == 1

        /**
         * Likewise, only recentlyUpdate == 1 is true.
         */
        val isRecentlyUpdate: Boolean
            get() = recentlyUpdate == 1

        override fun describeContents(): Int = 0

        /**
         * Nineteen fields in constructor order, with picSize behind a 0/1 presence flag.
         * productYear, originDomain and originUrl are nullable and may be written as null strings.
         */
        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeLong(id)
            out.writeInt(likeNum)
            out.writeInt(likeState)
            out.writeString(name)
            out.writeInt(type)
            out.writeInt(shared)
            out.writeInt(kind)
            out.writeInt(weight)
            out.writeLong(localCTimeNano)
            out.writeLong(categoryId)
            out.writeString(productYear)
            out.writeInt(tvCnt)
            if (picSize == null) {
                out.writeInt(0)
            } else {
                out.writeInt(1)
                picSize.writeToParcel(out, flags)
            }
            out.writeInt(from)
            out.writeInt(adult)
            out.writeInt(recentlyUpdate)
            out.writeInt(viewsCnt)
            out.writeString(originDomain)
            out.writeString(originUrl)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<ResourceInfo> = object : Parcelable.Creator<ResourceInfo> {

                override fun createFromParcel(input: Parcel): ResourceInfo = parseFromParcel(input)

                override fun newArray(size: Int) = newResourceInfoArray(size)
            }

            /**
             * Positional reads in the write order. Only name uses !!, while productYear,
             * originDomain and originUrl accept null because their parameters are nullable.
             */
            private fun parseFromParcel(input: Parcel) = ResourceInfo(
                input.readLong(),
                input.readInt(),
                input.readInt(),
                input.readString()!!,
                input.readInt(),
                input.readInt(),
                input.readInt(),
                input.readInt(),
                input.readLong(),
                input.readLong(),
                input.readString(),
                input.readInt(),
                if (input.readInt() == 0) null else PicSize.CREATOR.createFromParcel(input),
                input.readInt(),
                input.readInt(),
                input.readInt(),
                input.readInt(),
                input.readString(),
                input.readString()
            )

            fun newResourceInfoArray(size: Int): Array<ResourceInfo?> = kotlin.arrayOfNulls(size)
        }
    }

    /**
     * Thumbnail URLs; all four are written and read as non-null strings in declaration order.
     */
    @RValue
    data class ShareThumbs(
        @SerializedName("icon")
        val icon: String = "",
        @SerializedName("url1")
        val thumbUrl1: String = "",
        @SerializedName("url2")
        val thumbUrl2: String = "",
        @SerializedName("url3")
        val thumbUrl3: String = ""
    ) : Parcelable, Serializable {

        override fun describeContents(): Int = 0

        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeString(icon)
            out.writeString(thumbUrl1)
            out.writeString(thumbUrl2)
            out.writeString(thumbUrl3)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<ShareThumbs> = object : Parcelable.Creator<ShareThumbs> {

                override fun createFromParcel(input: Parcel): ShareThumbs = parseFromParcel(input)

                override fun newArray(size: Int): Array<ShareThumbs?> = newShareThumbsArray(size)
            }

            private fun parseFromParcel(input: Parcel): ShareThumbs =
                ShareThumbs(input.readString()!!, input.readString()!!, input.readString()!!, input.readString()!!)

            fun newShareThumbsArray(size: Int): Array<ShareThumbs?> = kotlin.arrayOfNulls(size)
        }
    }

    /**
     * Cover image URLs, mirroring ShareThumbs field for field. Both map the JSON keys icon, url1,
     * url2 and url3, but they occupy different fields of ShareInfo.
     */
    @RValue
    data class ShareCover(
        @SerializedName("icon")
        val coverIcon: String = "",
        @SerializedName("url1")
        val coverUrl1: String = "",
        @SerializedName("url2")
        val coverUrl2: String = "",
        @SerializedName("url3")
        val coverUrl3: String = ""
    ) : Parcelable, Serializable {

        override fun describeContents(): Int = 0

        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeString(coverIcon)
            out.writeString(coverUrl1)
            out.writeString(coverUrl2)
            out.writeString(coverUrl3)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<ShareCover> = object : Parcelable.Creator<ShareCover> {

                override fun createFromParcel(input: Parcel): ShareCover = parseFromParcel(input)

                override fun newArray(size: Int): Array<ShareCover?> = newShareCoverArray(size)
            }

            private fun parseFromParcel(input: Parcel): ShareCover =
                ShareCover(input.readString()!!, input.readString()!!, input.readString()!!, input.readString()!!)

            fun newShareCoverArray(size: Int): Array<ShareCover?> = kotlin.arrayOfNulls(size)
        }
    }

    /**
     * Image dimensions as two ints, written and read width first.
     */
    @RValue
    data class PicSize(
        @SerializedName("width")
        val width: Int = 0,
        @SerializedName("height")
        val height: Int = 0
    ) : Parcelable, Serializable {

        override fun describeContents(): Int = 0

        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeInt(width)
            out.writeInt(height)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<PicSize> = object : Parcelable.Creator<PicSize> {

                override fun createFromParcel(input: Parcel): PicSize = parseFromParcel(input)

                override fun newArray(size: Int): Array<PicSize?> = newPicSizeArray(size)
            }

            private fun parseFromParcel(input: Parcel): PicSize = PicSize(input.readInt(), input.readInt())

            fun newPicSizeArray(size: Int): Array<PicSize?> = kotlin.arrayOfNulls(size)
        }
    }

    /**
     * Like states with their int codes: LIKE is 1 and UNLIKE is 0.
     */
    enum class LikeStatus(
        @SerializedName("type")
        val status: Int
    ) {
        LIKE(1),
        UNLIKE(0);

        companion object
    }

    /**
     * Resource types with their int codes. MIX_NORMAL_ADULT carries 0, the same value as the type
     * default the outer class gives ResourceInfo. fromCursor's fallback type of 1 equals IMAGE's
     * code.
     */
    enum class ShareResourceType(
        @SerializedName("type")
        val type: Int
    ) {
        IMAGE(1),
        VIDEO(2),
        MIX_MOVIE_SERIES(99),
        MIX_NORMAL_ADULT(0);

        companion object
    }
}
