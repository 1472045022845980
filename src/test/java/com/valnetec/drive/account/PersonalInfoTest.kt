package com.valnetec.drive.account

import com.valnetec.drive.host.tap
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.ListView
import android.widget.Button
import android.widget.TextView
import com.cyviren.compass.business.widget.dialog.AboveInputDialog
import com.valnetec.drive.R
import com.cyviren.compass.account.Account
import com.valnetec.drive.host.SignIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import server.AppServer

/** Personal info from the drawer: the user name is changed there; an empty one is refused. */
@RunWith(RobolectricTestRunner::class)
class PersonalInfoTest {

    private fun save(dialog: AboveInputDialog, name: String) {
        dialog.editText.setText(name)
        var button: Button? = null
        fun find(v: View) {
            if (v is Button) button = v
            if (v is android.view.ViewGroup) (0 until v.childCount).forEach { find(v.getChildAt(it)) }
        }
        find(dialog.window!!.decorView)
        button!!.tap()
    }

    @Test
    fun changeUserName() {
        val name = SignIn.newName()
        val main = SignIn.signIn(name)
        val user = AppServer.store.userByName(name)!!
        // the user renames once the main screen has loaded the user's info (a refresh in flight would bring the old name back)
        SignIn.waitFor("the user's info loaded") { AppServer.area(server.AccountArea::class.java).infoAnswered.get() > 0 && Account.userId == name }
        SignIn.openDrawer(main)
        main.findViewById<View>(R.id.nickname).tap()
        val info = Screens.open("PersonalInfoActivity")
        info.findViewById<View>(R.id.ll_nickname).tap()
        SignIn.idle()
        val dialog = ShadowDialog.getLatestDialog() as AboveInputDialog

        save(dialog, "  ")
        val refused = info.getString(R.string.personal_uname_txt_err_other)
        SignIn.waitFor("the empty name refused") { refused in Screens.texts(dialog.window!!.decorView) }
        assertEquals(name, user.displayName)

        save(dialog, "Ada Lovelace")
        SignIn.waitFor("the name saved") { !dialog.isShowing }
        assertEquals("Ada Lovelace", user.displayName)
        SignIn.waitFor("the account holds the new name") { Account.userId == "Ada Lovelace" }
        Screens.leave(info)
        SignIn.openDrawer(main)
        main.findViewById<View>(R.id.nickname).tap()
        val reopened = Screens.open("PersonalInfoActivity")
        assertEquals("Ada Lovelace", reopened.findViewById<TextView>(R.id.tv_nickname).text.toString())
    }

    @Test
    fun avatarChangedFromACameraPhoto() {
        // the user has let the app read the device's images and use the camera
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_MEDIA_AUDIO,
            android.Manifest.permission.READ_MEDIA_IMAGES, android.Manifest.permission.READ_MEDIA_VIDEO, android.Manifest.permission.CAMERA)
        val name = SignIn.newName()
        val main = SignIn.signIn(name)
        val user = AppServer.store.userByName(name)!!
        // the drawer shows the user's name (read as it opens) once the main screen has loaded the user's info
        SignIn.waitFor("the user's info loaded") { AppServer.area(server.AccountArea::class.java).infoAnswered.get() > 0 && Account.userId == name }
        SignIn.openDrawer(main)
        main.findViewById<View>(R.id.nickname).tap()
        val info = Screens.open("PersonalInfoActivity")
        info.findViewById<View>(R.id.fl_avatar_container).tap()
        SignIn.idle()
        val options = Screens.views(ShadowDialog.getLatestDialog().window!!.decorView).filterIsInstance<ListView>().first()
        SignIn.tapItem(options, 0)
        SignIn.idle()

        // the system's part: the camera writes its photo to the output the app gave, the crop screen the image it was given to its output
        val picture = java.io.ByteArrayOutputStream().also {
            android.graphics.Bitmap.createBitmap(200, 100, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, it)
        }.toByteArray()
        val camera = shadowOf(info).nextStartedActivityForResult
        file(info, camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)!!).writeBytes(picture)
        shadowOf(info).receiveResult(camera.intent, Activity.RESULT_OK, null)
        SignIn.idle()
        val crop = shadowOf(info).nextStartedActivityForResult
        file(info, crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)!!).writeBytes(file(info, crop.intent.data!!).readBytes())
        shadowOf(info).receiveResult(crop.intent, Activity.RESULT_OK, Intent())

        SignIn.waitFor("the avatar on the server") { AppServer.area(server.ProfileArea::class.java).avatars[user.uk] != null }
        assertTrue(picture.contentEquals(AppServer.area(server.ProfileArea::class.java).avatars[user.uk]!!))
        // the page closes its upload dialog with no failure message (the picture itself, a media entry, can't be
        // decoded for the view here: Robolectric can't close a content URI's descriptor without java.io opened to it)
        SignIn.waitFor("the upload dialog closed") { ShadowDialog.getLatestDialog()?.isShowing != true }
        assertFalse(org.robolectric.shadows.ShadowToast.showedToast(info.getString(R.string.upload_failed)))
    }

    /** The device file behind a media entry. */
    private fun file(screen: Activity, uri: Uri): File =
        screen.contentResolver.query(uri, arrayOf(MediaStore.MediaColumns.DATA), null, null, null)!!.use { it.moveToFirst(); File(it.getString(0)).apply { parentFile!!.mkdirs() } }
}
