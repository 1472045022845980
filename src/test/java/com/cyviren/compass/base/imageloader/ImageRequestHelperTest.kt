package com.cyviren.compass.base.imageloader

import android.net.Uri
import com.jaldevel.drive.base.imageloader.SimpleFileInfo
import com.jaldevel.drive.base.imageloader.ThumbnailSizeType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** Thumbnail URLs: the server reads path and size from them, the loader its cache signature (md5). */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ImageRequestHelperTest {

    private val helper = ImageRequestHelper(RuntimeEnvironment.getApplication())

    @Test
    fun thumbnailUrlCarriesPathSizeAndMd5() {
        val url = helper.getThumbnailUrl(SimpleFileInfo("/photos/a b.jpg", "abc123"), ThumbnailSizeType.THUMBNAIL_SIZE_96)
        val uri = Uri.parse(url)
        assertEquals("/photos/a b.jpg", uri.getQueryParameter("path"))
        assertEquals("c96_u96", uri.getQueryParameter("size"))
        assertEquals("abc123", uri.getQueryParameter("md5"))
        // Without md5 there is no signature, and the size parameter reads back as the size.
        val plain = helper.getThumbnailUrl(SimpleFileInfo("/a.jpg", null), ThumbnailSizeType.THUMBNAIL_SIZE_300)
        assertNull(Uri.parse(plain).getQueryParameter("md5"))
        val size = helper.parseThumbnailSize(Uri.parse(plain).getQueryParameter("size"))!!
        assertEquals(300, size.width)
        assertEquals(300, size.height)
        // A file with no path has no thumbnail; an http path is loaded as it is.
        assertNull(helper.getThumbnailUrl(SimpleFileInfo("", "m"), ThumbnailSizeType.THUMBNAIL_SIZE_96))
        assertEquals("https://h/x.png", helper.getThumbnailUrl(SimpleFileInfo("https://h/x.png", "m"), ThumbnailSizeType.THUMBNAIL_SIZE_48))
    }

    @Test
    fun malformedSizeParametersGiveNoSize() {
        assertNull(helper.parseThumbnailSize("c300"))
        assertNull(helper.parseThumbnailSize("cx_u4"))
        assertNull(helper.parseThumbnailSize("c1_"))
        assertEquals(400, helper.parseThumbnailSize("c300_u400")!!.height)
    }
}
