package com.cyviren.compass.shareresource.model

import android.content.ContentValues
import android.database.MatrixCursor
import android.os.Parcel
import com.cyviren.compass.shareresource.isExcludedFromOptimize
import com.cyviren.compass.shareresource.isPlayableResource
import com.cyviren.compass.shareresource.isSeriesData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ShareResourceDataItemTest {

    private fun item(
        from: Int = 1,
        type: Int = 102,
        tvCnt: Int = 0,
        adult: Int = 0,
        duration: Long = 3600L,
        youtubeInfo: ShareResourceDataItem.YoutubeInfo? = ShareResourceDataItem.YoutubeInfo()
    ) = ShareResourceDataItem(
        from = from,
        shareUser = ShareResourceDataItem.ShareUser("https://h/u.png", "uploader", 12L, 1),
        shareInfo = ShareResourceDataItem.ShareInfo(
            uk = 7L, fileName = "Movie.mp4", fsId = 99L, shareId = 5L, path = "/a/Movie.mp4",
            link = "https://s/x", serverCTime = 1L, serverTime = 2L, duration = duration,
            fileSize = 1024L,
            shareThumbs = ShareResourceDataItem.ShareThumbs("i", "t1", "t2", "t3"),
            shareCover = ShareResourceDataItem.ShareCover("c", "c1", "c2", "c3"),
            md5 = "abc", likeNum = 3L
        ),
        resourceInfo = ShareResourceDataItem.ResourceInfo(
            id = 42L, likeNum = 4, likeState = 1, name = "Movie", type = type, kind = 2, weight = 3,
            categoryId = 101L, productYear = "2024", tvCnt = tvCnt,
            picSize = ShareResourceDataItem.PicSize(320, 180), adult = adult, recentlyUpdate = 1,
            from = from, viewsCnt = 8, tag = "hot"
        ),
        youtubeInfo = youtubeInfo
    )

    /** The three tables' values in one row, as the joined query of the content provider reads it. */
    private fun joinedRow(vararg values: ContentValues?): MatrixCursor {
        val row = LinkedHashMap<String, Any?>()
        values.filterNotNull().forEach { v -> v.keySet().forEach { row[it] = v.get(it) } }
        return MatrixCursor(row.keys.toTypedArray()).apply {
            addRow(row.values.toTypedArray())
            moveToFirst()
        }
    }

    @Test
    fun storedRowReadsBackAsTheSameResource() {
        val original = item(from = 3, youtubeInfo = ShareResourceDataItem.YoutubeInfo(24L, "ch", "yt1", 1))
        val read = ShareResourceDataItem.fromCursor(
            joinedRow(
                original.getShareResourceContentValues(),
                original.shareFileContentValues,
                original.shareYoutubeInfoContentValues
            )
        )
        assertEquals(original.from, read.from)
        assertEquals(original.shareUser, read.shareUser)
        assertEquals(original.shareInfo, read.shareInfo)
        // The stored row is stamped with the time it was written, not with the item's own value.
        assertEquals(original.resourceInfo.copy(localCTimeNano = read.resourceInfo.localCTimeNano), read.resourceInfo)
        assertEquals(original.youtubeInfo, read.youtubeInfo)
    }

    @Test
    fun missingColumnsAndNoDurationFallBackToDefaults() {
        val values = item(duration = 0L).shareFileContentValues!!
        assertFalse(values.containsKey("duration"))
        val read = ShareResourceDataItem.fromCursor(joinedRow(values))
        assertEquals(0L, read.shareInfo.duration)
        // Without the resource table's columns, type and kind read as 1 and the name comes from the file table.
        assertEquals(1, read.resourceInfo.type)
        assertEquals(1, read.resourceInfo.kind)
        assertEquals("Movie", read.resourceInfo.name)
        assertEquals("", read.shareUser.userName)
    }

    @Test
    fun parcelRoundTripKeepsEveryPart() {
        for (original in listOf(item(), item(youtubeInfo = null))) {
            val parcel = Parcel.obtain()
            try {
                original.writeToParcel(parcel, 0)
                parcel.setDataPosition(0)
                val read = ShareResourceDataItem.CREATOR.createFromParcel(parcel)
                assertEquals(original, read)
                if (original.youtubeInfo == null) assertNull(read.youtubeInfo)
            } finally {
                parcel.recycle()
            }
        }
    }

    @Test
    fun namesAndKindsFollowTheResourceFields() {
        assertEquals("Movies", item(type = 101).getChannelName())
        assertEquals("NSFW", item(type = 101, adult = 1).getChannelName())
        assertEquals("", item(type = 9999).getChannelName())
        // A YouTube resource needs from 3 and a category (or the crack flag).
        assertTrue(item(from = 3, youtubeInfo = ShareResourceDataItem.YoutubeInfo(24L)).isYoutubeResource())
        assertFalse(item(from = 3, youtubeInfo = ShareResourceDataItem.YoutubeInfo(0L)).isYoutubeResource())
        assertEquals("youtube", item(from = 3, youtubeInfo = ShareResourceDataItem.YoutubeInfo(24L)).getFromName())
        assertEquals("yt1", item(from = 3, youtubeInfo = ShareResourceDataItem.YoutubeInfo(24L, origin_res_id = "yt1")).reportServerShortUrl)
        assertEquals("https://s/x", item().reportServerShortUrl)

        assertTrue(item(type = 102).isPlayableResource())
        assertFalse(item(type = 105, tvCnt = 0).isPlayableResource())
        assertTrue(item(type = 105, tvCnt = 12).isPlayableResource())
        assertTrue(item(tvCnt = 12).isSeriesData())
        assertFalse(isExcludedFromOptimize(item(type = 101)))
    }
}
