package com.cyviren.compass.ui.preview

import com.valnetec.drive.host.tap
import android.content.ContentProvider
import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.widget.TextView
import com.cyviren.compass.R
import com.cyviren.compass.backup.albumbackup.AlbumBackupConfig
import com.cyviren.compass.backup.ui.CommonBackupSettingActivity
import com.cyviren.compass.business.widget.common.SettingsItemView
import com.cyviren.compass.ui.MainActivity
import com.valnetec.drive.host.SignIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.AppServer
import java.io.File
import kotlin.random.Random

/** Album backup: switched on from the drawer's Backup page, the device's photos go to the user's drive. */
@RunWith(RobolectricTestRunner::class)
class AlbumBackupTest {

    /** The device's media store (the system's part): the images and videos the test adds, with their files. */
    class MediaStandIn : ContentProvider() {
        private lateinit var db: SQLiteDatabase
        override fun onCreate(): Boolean {
            db = SQLiteDatabase.create(null)
            for (table in listOf("images", "video")) db.execSQL("CREATE TABLE $table (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "_data TEXT, _display_name TEXT, _size INTEGER, mime_type TEXT, bucket_id TEXT, bucket_display_name TEXT, " +
                "datetaken INTEGER, latitude REAL, longitude REAL, height INTEGER, width INTEGER, orientation INTEGER, " +
                "duration INTEGER, resolution TEXT, date_added INTEGER, date_modified INTEGER)")
            return true
        }
        private fun table(uri: Uri) = if (uri.pathSegments.contains("video")) "video" else "images"
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?) =
            db.query(table(uri), projection, selection, args, null, null, sort)
        override fun insert(uri: Uri, values: ContentValues?): Uri {
            val id = db.insert(table(uri), null, values)
            context!!.contentResolver.notifyChange(uri, null)
            return android.content.ContentUris.withAppendedId(uri, id)
        }
        override fun getType(uri: Uri): String? = null
        override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = db.delete(table(uri), selection, args)
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) =
            db.update(table(uri), values, selection, args)
    }

    /** A photo taken with the device's camera: its file under DCIM/Camera and its media store row. */
    private fun takePhoto(main: MainActivity, name: String, bytes: ByteArray): File {
        val file = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera/$name").apply { parentFile!!.mkdirs(); writeBytes(bytes) }
        val now = System.currentTimeMillis()
        main.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentValues().apply {
            put("_data", file.path); put("_display_name", name); put("_size", bytes.size); put("mime_type", "image/jpeg")
            put("bucket_id", "camera"); put("bucket_display_name", "Camera"); put("datetaken", now)
            put("height", 1); put("width", 1); put("orientation", 0); put("date_added", now / 1000); put("date_modified", now / 1000)
        })
        return file
    }

    /** A new user signed in on a device on Wi-Fi whose storage is mounted and readable by the app. */
    private fun signIn(): Pair<String, MainActivity> {
        val name = SignIn.newName()
        AppServer.store.signIn(name, "secret")!!
        Robolectric.buildContentProvider(MediaStandIn::class.java).create("media")
        val main = SignIn.signIn(name, "secret")
        shadowOf(main.application).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_MEDIA_IMAGES,
            android.Manifest.permission.READ_MEDIA_VIDEO, android.Manifest.permission.READ_MEDIA_AUDIO)
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        org.robolectric.shadows.ShadowStatFs.registerStats("/", 1 shl 20, 1 shl 19, 1 shl 19)
        val cm = main.getSystemService(android.net.ConnectivityManager::class.java)
        val caps = org.robolectric.shadows.ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addTransportType(android.net.NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(caps).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
        return name to main
    }

    /** The photo's bytes in the user's album backup folder, under the camera folder's name. */
    private fun stored(user: server.Store.User, name: String, bytes: ByteArray) = user.files.get("/album_backup/Camera/$name")?.md5 == server.md5(bytes)

    /** The paths that the app recorded in the user's config as backed up. */
    private fun recorded(user: server.Store.User): List<String> =
        AppServer.area(server.MediaArea::class.java).userConf[user.uk]?.get("albumbackup_photos_1").orEmpty().toList()

    /** The drawer's Backup page, its photo switch tapped on. */
    private fun switchPhotoBackupOn(main: MainActivity): SettingsItemView {
        SignIn.openDrawer(main)
        main.findViewById<View>(R.id.setting_buckup).tap()
        SignIn.waitFor("the backup page") { SignIn.top() is CommonBackupSettingActivity }
        val switch = SignIn.top().window.decorView.findViewById<SettingsItemView>(R.id.backup_photo_check)
        switch.tap()
        SignIn.idle()
        return switch
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    fun photosOfTheDeviceAreBackedUp() {
        val (name, main) = signIn()
        val first = Random(32).nextBytes(3000)
        takePhoto(main, "p1.jpg", first)
        val switch = switchPhotoBackupOn(main)
        SignIn.waitFor("photo backup on") { switch.isChecked && AlbumBackupConfig().isPhotoAutoBackup }
        // every switch of the page is labelled with its own setting
        for ((row, label) in listOf(R.id.photo_internet_backup_check to R.string.backup_photo_mobile_data_title,
                R.id.backup_video_check to R.string.backup_video_switch_title, R.id.auto_folder_backup to R.string.backup_folder_switch_title)) {
            val title = SignIn.top().findViewById<View>(row).findViewById<TextView>(R.id.item_title)
            assertTrue(title.isShown)
            assertEquals(main.getString(label), title.text.toString())
        }
        SignIn.draw(SignIn.top(), "target/album-backup.png")
        val user = AppServer.store.userByName(name)!!
        SignIn.waitFor("p1.jpg uploaded and recorded") { stored(user, "p1.jpg", first) && recorded(user).any { it.endsWith("/p1.jpg") } }
        assertTrue(switch.isChecked)
        val p1 = user.files.all().single { it.md5 == server.md5(first) }
        // A new photo: the next run uploads it alone.
        val second = Random(33).nextBytes(2000)
        takePhoto(main, "p2.jpg", second)
        SignIn.waitFor("p2.jpg uploaded and recorded") { stored(user, "p2.jpg", second) && recorded(user).any { it.endsWith("/p2.jpg") } }
        assertSame("p1.jpg is not uploaded again", p1, user.files.all().single { it.md5 == server.md5(first) })
    }

    @Test
    fun backupWithNoPhotosUploadsNothing() {
        val (name, main) = signIn()
        val switch = switchPhotoBackupOn(main)
        // The run ends with "nothing to back up" (7); the switch stays on for the photos to come.
        SignIn.waitFor("the backup run ended") { com.cyviren.compass.backup.CompressManager.getInstance().photoErrorCode == 7 }
        assertTrue(switch.isChecked)
        val user = AppServer.store.userByName(name)!!
        assertTrue(user.files.all().none { !it.isDir })
        assertTrue(recorded(user).isEmpty())
    }
}
