package com.cyviren.compass.ui.preview

import com.valnetec.drive.host.tap
import android.view.View
import android.view.ViewGroup
import android.widget.HeaderViewListAdapter
import android.widget.ListView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.cyviren.compass.R
import com.cyviren.compass.files.ui.cloudfile.NewBaseFileFragment
import com.cyviren.compass.ui.MainActivity
import com.cyviren.compass.ui.preview.audio.ui.AudioPlayActivity
import com.cyviren.compass.ui.preview.video.VideoPlayerActivity
import com.valnetec.drive.host.SignIn
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import server.AppServer
import server.MediaArea
import com.cyviren.compass.ui.preview.image.ImagePagerActivity

/** Cloud files opened from the Files tab: videos and audio in the players. */
@RunWith(RobolectricTestRunner::class)
class CloudPreviewTest {

    private lateinit var main: MainActivity

    /** A new user whose drive holds the files, signed in on the Files tab. */
    private fun onFilesTab(vararg files: Pair<String, ByteArray>): server.Store.User {
        val name = SignIn.newName()
        val user = AppServer.store.signIn(name, "secret")!!
        // Stored a minute apart, the first newest (the lists sort by time).
        files.forEachIndexed { i, (path, bytes) -> user.files.put(path, bytes).mtime -= i * 60L }
        main = SignIn.signIn(name, "secret")
        // The user allows the app to read the device's media (the viewer asks for it).
        org.robolectric.Shadows.shadowOf(main.application).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_MEDIA_IMAGES,
            android.Manifest.permission.READ_MEDIA_VIDEO, android.Manifest.permission.READ_MEDIA_AUDIO)
        // The device's shared storage is mounted (the previews keep their copies there).
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED)
        // It has room (2 GB free).
        org.robolectric.shadows.ShadowStatFs.registerStats("/", 1 shl 20, 1 shl 19, 1 shl 19)
        views(main.window.decorView).first { it.tag?.javaClass?.simpleName == "TabItem" && it.tag.toString() == "File" }.tap()
        SignIn.waitFor("the files listed") { names().size == files.size }
        return user
    }

    /** The device is on Wi-Fi with internet (the system's part). */
    private fun onWifi() {
        val cm = main.getSystemService(android.net.ConnectivityManager::class.java)
        val caps = org.robolectric.shadows.ShadowNetworkCapabilities.newInstance()
        org.robolectric.Shadows.shadowOf(caps).addTransportType(android.net.NetworkCapabilities.TRANSPORT_WIFI)
        org.robolectric.Shadows.shadowOf(caps).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET)
        org.robolectric.Shadows.shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
    }

    private fun views(root: View): List<View> =
        listOf(root) + if (root is ViewGroup) (0 until root.childCount).flatMap { views(root.getChildAt(it)) } else emptyList()

    private fun fragments(fm: FragmentManager): List<Fragment> = fm.fragments.flatMap { listOf(it) + fragments(it.childFragmentManager) }

    private fun fileList(): ListView? = fragments(main.supportFragmentManager).filterIsInstance<NewBaseFileFragment>()
        .lastOrNull { it.isResumed && it.view?.isShown == true }?.view?.findViewById(R.id.listview)

    /** The names of the list's rows (its cursor's file names, in the rows' order). */
    private fun names(): List<String> {
        val list = fileList() ?: return emptyList()
        val cursor = ((list.adapter as HeaderViewListAdapter).wrappedAdapter as android.widget.CursorAdapter).cursor
            ?: return emptyList()
        return (0 until cursor.count).map { cursor.moveToPosition(it); cursor.getString(cursor.getColumnIndexOrThrow("file_name")) }
    }

    /** Taps the row that shows the name. */
    private fun tapRow(name: String) {
        val list = fileList()!!
        val position = names().indexOf(name) + list.headerViewsCount
        SignIn.tapItem(list, position)
    }

    /** An image of the given size in one colour, as PNG bytes. */
    private fun png(width: Int, height: Int, rgb: Int): ByteArray {
        val image = java.awt.image.BufferedImage(width, height, java.awt.image.BufferedImage.TYPE_INT_RGB)
        for (x in 0 until width) for (y in 0 until height) image.setRGB(x, y, rgb)
        return java.io.ByteArrayOutputStream().also { javax.imageio.ImageIO.write(image, "png", it) }.toByteArray()
    }

    /** The shapes (width/height) of the pictures that the viewer's pages show on the screen, fitted to it. */
    private fun shownShapes(viewer: ImagePagerActivity): List<Double> =
        views(viewer.findViewById(com.valnetec.drive.R.id.pager)).filterIsInstance<android.widget.ImageView>()
            .filter { SignIn.unreachable(it) == null }
            .mapNotNull { (it.drawable as? android.graphics.drawable.BitmapDrawable)?.bitmap }.map { it.width.toDouble() / it.height }

    private fun shows(viewer: ImagePagerActivity, width: Int, height: Int) =
        shownShapes(viewer).any { Math.abs(it - width.toDouble() / height) < 0.01 }

    private fun title(viewer: ImagePagerActivity) =
        viewer.findViewById<android.widget.TextView>(com.valnetec.drive.R.id.imagepage_title).text.toString()

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    fun aCloudImageOpensFullScreenAndSwipesToTheNext() {
        val user = onFilesTab("/beach.png" to png(64, 48, 0x3366cc), "/forest.png" to png(48, 64, 0x33aa33))
        tapRow("beach.png")
        SignIn.waitFor("the image viewer") { SignIn.top() is ImagePagerActivity }
        val viewer = SignIn.top() as ImagePagerActivity
        SignIn.waitFor("the image fetched from the server") {
            MediaArea.served.any { it.startsWith("thumbnail /beach.png ") } && shows(viewer, 64, 48) &&
                title(viewer) == "beach.png"
        }
        val beach = user.files.get("/beach.png")!!.fsId
        SignIn.waitFor("the view recorded on the server") {
            val records = AppServer.area(MediaArea::class.java).records
            synchronized(records) { records[user.uk].orEmpty().any { it.type == 2 && beach in it.fsIds } }
        }
        SignIn.draw(viewer, "target/image-pager.png")
        // the user swipes to the next image
        SignIn.swipeLeft(viewer.findViewById(com.valnetec.drive.R.id.pager))
        SignIn.waitFor("the next image") {
            MediaArea.served.any { it.startsWith("thumbnail /forest.png ") } && shows(viewer, 48, 64) &&
                title(viewer) == "forest.png"
        }
        SignIn.draw(viewer, "target/image-pager-next.png")
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    fun aFileThatIsNotAnImageShowsTheFailureOnItsPage() {
        onFilesTab("/glacier.png" to png(64, 48, 0x99ccee), "/scan_broken.jpg" to "this scan was never saved as a picture, only text".toByteArray(),
            "/meadow.png" to png(48, 64, 0x66aa33))
        tapRow("glacier.png")
        SignIn.waitFor("the image viewer") { SignIn.top() is ImagePagerActivity }
        val viewer = SignIn.top() as ImagePagerActivity
        SignIn.waitFor("the first image") { shows(viewer, 64, 48) && title(viewer) == "glacier.png" }
        // the user swipes to the file named .jpg that holds text: the server can't make its thumbnail
        SignIn.swipeLeft(viewer.findViewById(com.valnetec.drive.R.id.pager))
        val failed = viewer.getString(com.valnetec.drive.R.string.preview_image_load_failed)
        SignIn.waitFor("the failure shown on its page") {
            MediaArea.served.any { it.startsWith("thumbnail /scan_broken.jpg ") } && title(viewer) == "scan_broken.jpg" &&
                views(viewer.findViewById(com.valnetec.drive.R.id.pager)).filterIsInstance<android.widget.TextView>()
                    .any { it.text.toString() == failed && SignIn.unreachable(it) == null }
        }
        SignIn.draw(viewer, "target/broken-image.png")
    }

    /** A finger's tap on the middle of the view (a picture hears touches, not clicks): only a view that SignIn.reach finds. */
    private fun touch(view: View) {
        SignIn.reach(view)
        val at = IntArray(2).also { view.getLocationInWindow(it) }
        val start = android.os.SystemClock.uptimeMillis()
        for ((action, time) in listOf(android.view.MotionEvent.ACTION_DOWN to 0L, android.view.MotionEvent.ACTION_UP to 50L)) {
            val event = android.view.MotionEvent.obtain(start, start + time, action, at[0] + view.width / 2f, at[1] + view.height / 2f, 0)
            view.rootView.dispatchTouchEvent(event)
            event.recycle()
        }
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    fun tappingACloudImageShowsTheOriginalImagePanelWithTheBars() {
        onFilesTab("/beach.png" to png(64, 48, 0x3366cc))
        tapRow("beach.png")
        SignIn.waitFor("the image viewer") { SignIn.top() is ImagePagerActivity }
        val viewer = SignIn.top() as ImagePagerActivity
        val pager = viewer.findViewById<View>(com.valnetec.drive.R.id.pager)
        val bars = viewer.findViewById<View>(com.valnetec.drive.R.id.imagepage_title_layout)
        fun panel() = views(pager).first { it.id == com.valnetec.drive.R.id.original_image_panel }
        SignIn.waitFor("the image shown full screen") { shows(viewer, 64, 48) && !bars.isShown && !panel().isShown }
        val image = views(pager).first { it.id == com.valnetec.drive.R.id.image && it.isShown }
        // The user taps the picture: the bars come back with the panel that offers the original image; tapped again, both go.
        touch(image)
        SignIn.waitFor("the bars shown") { bars.isShown }
        SignIn.waitFor("the original image's panel shown with the bars") { SignIn.unreachable(panel()) == null }
        touch(image)
        SignIn.waitFor("the bars and the panel hidden again") { !bars.isShown && !panel().isShown }
    }

    private fun texts(screen: android.app.Activity) =
        views(screen.window.decorView).filterIsInstance<android.widget.TextView>().filter { it.isShown }.map { it.text.toString() }

    private fun text(screen: android.app.Activity, id: Int) = screen.findViewById<android.widget.TextView>(id).text.toString()

    /** Taps the cloud video in the Files tab and waits until the player has played its stream from the server a while. */
    private fun play(name: String): VideoPlayerActivity {
        onWifi()
        tapRow(name)
        SignIn.waitFor("the video player") { SignIn.top() is VideoPlayerActivity }
        val player = SignIn.top() as VideoPlayerActivity
        SignIn.waitFor("the playlist and its segment fetched from the server, the video playing") {
            MediaArea.served.any { it.startsWith("streaming /$name ") } && MediaArea.served.contains("segment /$name") &&
                texts(player).contains(name.substringBeforeLast('.')) &&
                text(player, com.valnetec.drive.R.id.time_current) !in listOf("", "00:00")
        }
        return player
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    fun aCloudVideoPlaysInThePlayer() {
        // The clip holds 5 s of sound only (no video encoder here); the player reads its stream whatever the name.
        // broken.mp4 holds text, which no player can read; it is listed first (newest), so the clip is the last video.
        onFilesTab("/broken.mp4" to "this recording was never saved as a video".toByteArray(), "/clip.mp4" to wav(5))
        onWifi()
        tapRow("broken.mp4")
        SignIn.waitFor("the player's toast that the video could not be played") {
            MediaArea.served.contains("segment /broken.mp4") &&
                org.robolectric.shadows.ShadowToast.getTextOfLatestToast() == main.getString(com.valnetec.drive.R.string.play_video_fail_message)
        }
        // The user leaves the player with its title bar's back arrow.
        (SignIn.top() as VideoPlayerActivity).findViewById<View>(com.valnetec.drive.R.id.image_title8_arrow).tap()
        SignIn.waitFor("the Files tab again") { SignIn.top() === main }
        val player = play("clip.mp4")
        // The length the player read from the stored bytes; on Wi-Fi the player starts at 1080P.
        org.junit.Assert.assertEquals("00:05", text(player, androidx.media.R.id.time))
        val resolution = player.findViewById<android.widget.TextView>(com.valnetec.drive.R.id.resolution_btn)
        org.junit.Assert.assertEquals(player.getString(com.valnetec.drive.R.string.resolution_1080_text), resolution.text.toString())
        org.junit.Assert.assertNull(SignIn.unreachable(resolution))
        SignIn.draw(player, "target/video-player.png")
        // The user turns the player to landscape with its button (the system turns the screen) and opens the
        // video's info with the title bar's more button.
        player.findViewById<View>(com.valnetec.drive.R.id.switch_orientation_btn).tap()
        org.robolectric.RuntimeEnvironment.setQualifiers("+land")
        player.findViewById<View>(com.valnetec.drive.R.id.imv_more).tap()
        val name = player.getString(com.valnetec.drive.R.string.name_format, "clip.mp4")
        val size = player.getString(com.valnetec.drive.R.string.file_size_format,
            com.cyviren.compass.util.FileSizeFormatter.format(wav(5).size.toLong()))
        SignIn.waitFor("the info panel showing the video's name and size") {
            listOf(name, size).all { word -> SignIn.findText(player.window.decorView, word).let { it != null && SignIn.unreachable(it) == null } }
        }
        SignIn.draw(player, "target/video-player-info.png")
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    fun aPlayedVideoTurnedToLandscapeStaysOnTheSameScreen() {
        onFilesTab("/clip.mp4" to wav(5))
        // (Robolectric's sound track takes the samples at once: the clip is played through to 00:05.)
        val player = play("clip.mp4")
        val position = text(player, com.valnetec.drive.R.id.time_current)
        fun fetched() = MediaArea.served.count { it.startsWith("streaming /clip.mp4 ") || it == "segment /clip.mp4" }
        val fetches = fetched()
        // The user turns the player to landscape with its full-screen button; the system turns the screen and hands
        // the screen its new configuration.
        player.findViewById<View>(com.valnetec.drive.R.id.switch_orientation_btn).tap()
        org.robolectric.RuntimeEnvironment.setQualifiers("+land")
        val controller = SignIn.controllerOf(player)
        controller.configurationChange(android.content.res.Configuration(player.application.resources.configuration))
        org.junit.Assert.assertSame("the player screen itself, not a new one", player, controller.get())
        // The landscape bar: the fast back/play/forward buttons, the speed button and the title bar's more button.
        val bar = listOf(com.valnetec.drive.R.id.fast_click_layout, com.valnetec.drive.R.id.speed_btn, com.valnetec.drive.R.id.imv_more)
        SignIn.waitFor("the landscape bar") { bar.all { SignIn.unreachable(player.findViewById(it)) == null } }
        // The player is where it was (not back at 00:00) and has not fetched the stream again.
        org.junit.Assert.assertEquals(position, text(player, com.valnetec.drive.R.id.time_current))
        org.junit.Assert.assertEquals(fetches, fetched())
        SignIn.draw(player, "target/video-player-landscape.png")
    }

    @Test
    fun aPlayedVideoIsListedInTheViewingHistory() {
        val user = onFilesTab("/clip.mp4" to wav(5))
        play("clip.mp4").onBackPressed()
        val clip = user.files.get("/clip.mp4")!!.fsId
        SignIn.waitFor("the play recorded on the server") {
            val records = AppServer.area(MediaArea::class.java).records
            synchronized(records) { records[user.uk].orEmpty().any { it.type == 1 && clip in it.fsIds } }
        }
        SignIn.openDrawer(main)
        main.findViewById<View>(com.valnetec.drive.R.id.settingViewingHistory).tap()
        // The history screen reads the records from the server and lists the video.
        SignIn.waitFor("the viewing history listing the video") {
            SignIn.top() is com.torsavio.united.record.ui.activity.VideoRecentlyWatchedActivity && texts(SignIn.top()).contains("clip.mp4")
        }
    }

    /** A WAV file of the given seconds of silence (16-bit mono, 8 kHz). */
    private fun wav(seconds: Int): ByteArray {
        val data = 8000 * 2 * seconds
        return java.nio.ByteBuffer.allocate(44 + data).order(java.nio.ByteOrder.LITTLE_ENDIAN).apply {
            put("RIFF".toByteArray()); putInt(36 + data); put("WAVEfmt ".toByteArray()); putInt(16)
            putShort(1); putShort(1); putInt(8000); putInt(16000); putShort(2); putShort(16)
            put("data".toByteArray()); putInt(data)
        }.array()
    }

    @Test
    fun aCloudAudioFilePlaysInTheAudioPlayer() {
        onFilesTab("/song.wav" to wav(3))
        onWifi()
        tapRow("song.wav")
        SignIn.waitFor("the audio player") { SignIn.top() is AudioPlayActivity }
        val player = SignIn.top()
        fun text(id: Int) = player.findViewById<android.widget.TextView>(id).text.toString()
        // The player streams the file's bytes from the server, shows its name and the length read from them, and plays.
        SignIn.waitFor("the song streamed from the server and playing") {
            MediaArea.served.any { it.startsWith("streaming /song.wav ") } &&
                text(com.valnetec.drive.R.id.audio_file_name) == "song.wav" && text(com.valnetec.drive.R.id.tv_total_time) == "00:03" &&
                org.robolectric.Shadows.shadowOf(player.findViewById<android.widget.ImageView>(com.valnetec.drive.R.id.iv_play_switch).drawable)
                    .createdFromResId == com.valnetec.drive.R.drawable.audio_playing_icon
        }
    }

    /** A PDF of pages 300 x 120 points, each with a square of its colour at the left and its number. */
    private fun pdf(vararg colours: java.awt.Color): ByteArray = org.apache.pdfbox.pdmodel.PDDocument().use { doc ->
        colours.forEachIndexed { i, colour ->
            val page = org.apache.pdfbox.pdmodel.PDPage(org.apache.pdfbox.pdmodel.common.PDRectangle(300f, 120f))
            doc.addPage(page)
            org.apache.pdfbox.pdmodel.PDPageContentStream(doc, page).use {
                it.setNonStrokingColor(colour)
                it.addRect(20f, 20f, 80f, 80f)
                it.fill()
                it.beginText()
                it.setFont(org.apache.pdfbox.pdmodel.font.PDType1Font(org.apache.pdfbox.pdmodel.font.Standard14Fonts.FontName.HELVETICA), 28f)
                it.setNonStrokingColor(java.awt.Color.BLACK)
                it.newLineAtOffset(140f, 50f)
                it.showText("Page ${i + 1}")
                it.endText()
            }
        }
        java.io.ByteArrayOutputStream().also { doc.save(it) }.toByteArray()
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    fun aCloudPdfOpensInTheDocumentViewerWithItsPages() {
        val user = onFilesTab("/guide.pdf" to pdf(java.awt.Color.RED, java.awt.Color.BLUE))
        onWifi()
        tapRow("guide.pdf")
        SignIn.waitFor("the document viewer") { SignIn.top() is com.cyviren.compass.document.ui.DocumentViewerActivity }
        val viewer = SignIn.top()
        // The viewer shows the name and reads the copy downloaded from the server (the stored bytes).
        SignIn.waitFor("the name shown") {
            views(viewer.window.decorView).filterIsInstance<android.widget.TextView>().any { it.text.toString() == "guide.pdf" }
        }
        val copy = java.io.File(android.net.Uri.parse(viewer.intent.getStringExtra("key_local_path")).path!!)
        org.junit.Assert.assertEquals(user.files.get("/guide.pdf")!!.md5, server.md5(copy.readBytes()))
        // Its two pages are shown one under the other, each drawn from the file: the square of its colour at the left.
        fun pages() = views(viewer.window.decorView).filterIsInstance<com.github.barteksc.pdfviewer.PDFView>().filter { it.isShown }
            .flatMap { views(it) }.filterIsInstance<android.widget.ImageView>().filter { it.isShown && it.height > 0 }
            .mapNotNull { (it.drawable as? android.graphics.drawable.BitmapDrawable)?.bitmap }
        // the colour at the square's middle (60 of 300 points across, 60 of 120 down)
        fun middle(page: android.graphics.Bitmap) = page.getPixel(page.width / 5, page.height / 2)
        SignIn.waitFor("the two pages shown") {
            pages().map { middle(it) } == listOf(android.graphics.Color.RED, android.graphics.Color.BLUE)
        }
        val decor = viewer.window.decorView
        val picture = android.graphics.Bitmap.createBitmap(decor.width, decor.height, android.graphics.Bitmap.Config.ARGB_8888)
        decor.draw(android.graphics.Canvas(picture))
        java.io.File("target").mkdirs()
        java.io.FileOutputStream("target/pdf-viewer.png").use { picture.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, it) }
    }

    /** The device has an app that views text, "Notes" (the system's part). */
    private fun installATextApp() {
        val editor = android.content.ComponentName("org.example.notes", "org.example.notes.Editor")
        org.robolectric.Shadows.shadowOf(main.packageManager).apply {
            installPackage(android.content.pm.PackageInfo().apply {
                packageName = editor.packageName
                applicationInfo = android.content.pm.ApplicationInfo().apply { packageName = editor.packageName; nonLocalizedLabel = "Notes" }
            })
            addActivityIfNotPresent(editor).exported = true
            addIntentFilterForActivity(editor, android.content.IntentFilter(android.content.Intent.ACTION_VIEW).apply {
                addCategory(android.content.Intent.CATEGORY_DEFAULT); addDataType("text/plain")
            })
        }
    }

    private fun waitForTheChooserListingTheTextApp() =
        SignIn.waitFor("the app chooser listing the text app") {
            SignIn.top() is com.cyviren.compass.preview.apprecommend.ui.AppRecommendDialog &&
                org.robolectric.shadows.ShadowDialog.getLatestDialog()?.window?.decorView?.let { d ->
                    views(d).filterIsInstance<android.widget.TextView>().any { it.text.toString() == "Notes" } } == true
        }

    @Test
    fun aCloudTextFileIsOfferedToTheDevicesApps() {
        val user = onFilesTab("/notes.txt" to "first line\nsecond line\n".toByteArray())
        onWifi()
        installATextApp()
        tapRow("notes.txt")
        // No viewer of the app reads text: the downloaded copy is offered to the device's apps that open it.
        waitForTheChooserListingTheTextApp()
        val copy = SignIn.top().intent.getStringExtra("file_path")!!.let { java.io.File(android.net.Uri.parse(it).path ?: it) }
        org.junit.Assert.assertEquals(user.files.get("/notes.txt")!!.md5, server.md5(copy.readBytes()))
    }

    @Test
    fun aCloudTextFileIsOfferedToTheDevicesAppsWhenTheDocumentLibraryIsBroken() {
        // The document viewer's library that the device downloaded is broken: it can't be loaded.
        val library = java.io.File(org.robolectric.RuntimeEnvironment.getApplication().filesDir, "dynamic_so/document")
        library.mkdirs()
        java.io.File(library, "libbroken.so").writeText("not a library")
        onFilesTab("/notes.txt" to "first line\nsecond line\n".toByteArray())
        onWifi()
        installATextApp()
        tapRow("notes.txt")
        // Without the library the file is still downloaded and offered to the device's apps.
        waitForTheChooserListingTheTextApp()
    }
}
