package com.cyviren.compass.backup.domain

import android.content.ContentValues
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.os.ResultReceiver
import android.provider.MediaStore
import com.cyviren.compass.ui.preview.AlbumBackupTest
import com.torsavio.kotlin.service.Result
import com.valnetec.drive.host.SignIn
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.io.File

/** The backup component's count of the photos, or of the videos, that wait for album backup (asked through the app's Service). */
@RunWith(RobolectricTestRunner::class)
class BackupInfoRequestTest {

    @Test
    fun photoAndVideoRequestsCountTheirOwnMedia() {
        Robolectric.buildContentProvider(AlbumBackupTest.MediaStandIn::class.java).create("media")
        val main = SignIn.signIn()
        // One photo in the camera folder and no video.
        val photo = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera/p1.jpg")
            .apply { parentFile!!.mkdirs(); writeBytes(ByteArray(3000)) }
        main.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentValues().apply {
            put("_data", photo.path); put("_display_name", "p1.jpg"); put("_size", 3000); put("mime_type", "image/jpeg")
        })
        val requester = RemoteBackupRequester(main.applicationContext)
        val photos = Counts().also { requester.requestPhotoBackupInfo(it) }
        val videos = Counts().also { requester.requestVideoBackupInfo(it) }
        SignIn.waitFor("both counts") { photos.count != null && videos.count != null }
        assertEquals(1, photos.count)
        assertEquals(0, videos.count)
    }

    private class Counts : ResultReceiver(Handler(Looper.getMainLooper())) {
        var count: Int? = null
        @Suppress("DEPRECATION")
        override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {
            count = (resultData?.get(Result.RESULT) as Pair<*, *>?)?.first as Int?
        }
    }
}
