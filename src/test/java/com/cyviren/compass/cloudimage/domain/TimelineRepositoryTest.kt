package com.cyviren.compass.cloudimage.domain

import android.content.ContentValues
import com.cyviren.compass.business.widget.MediaTypes
import com.cyviren.compass.business.widget.TimelineFilter
import com.cyviren.compass.cloudimage.model.CloudMediaContract
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The timeline's pages of cloud media, read from the cloud-image provider of one user. */
@RunWith(RobolectricTestRunner::class)
class TimelineRepositoryTest {
    @Test
    fun aPageHoldsTheFilteredMediaNewestFirst() {
        val context = RuntimeEnvironment.getApplication()
        fun media(fsId: Long, path: String, category: Int, taken: Long) = ContentValues().apply {
            put("fs_id", fsId); put("server_path", path); put("file_name", path.substringAfterLast('/'))
            put("file_md5", "md5-$fsId"); put("category", category); put("date_taken", taken)
        }
        val image = MediaTypes.TYPE_IMAGE.mediaType
        context.contentResolver.bulkInsert(CloudMediaContract.CLOUD_MEDIA_URI("uid-1"), arrayOf(
            media(1, "/a.jpg", image, 100), media(2, "/b.mp4", MediaTypes.TYPE_VIDEO.mediaType, 300),
            media(3, "/c.jpg", image, 200)))
        // The server listing again: the file's row is replaced.
        context.contentResolver.bulkInsert(CloudMediaContract.CLOUD_MEDIA_URI("uid-1"), arrayOf(media(1, "/d.jpg", image, 400)))

        val repository = TimelineRepository(context)
        fun page(uid: String, limit: Int, offset: Int): List<String> =
            repository.queryCloudFilePage(uid, limit, offset, TimelineFilter(MediaTypes.TYPE_IMAGE))!!.use { c ->
                generateSequence { if (c.moveToNext()) c.getString(c.getColumnIndexOrThrow("server_path")) else null }.toList()
            }
        assertEquals(listOf("/d.jpg"), page("uid-1", 1, 0))
        assertEquals(listOf("/c.jpg"), page("uid-1", 1, 1))
        assertEquals(emptyList<String>(), page("uid-2", 10, 0))
    }
}
