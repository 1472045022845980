package com.valnetec.drive.account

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
        button!!.performClick()
    }

    @Test
    fun changeUserName() {
        val name = SignIn.newName()
        val main = SignIn.signIn(name)
        val user = AppServer.store.userByName(name)!!
        // the user renames once the main screen has loaded the user's info (a refresh in flight would bring the old name back)
        SignIn.waitFor("the user's info loaded") { AppServer.area(server.AccountArea::class.java).infoAnswered.get() > 0 && Account.userId == name }
        main.findViewById<View>(R.id.nickname).performClick()
        val info = Screens.open("PersonalInfoActivity")
        info.findViewById<View>(R.id.ll_nickname).performClick()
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
        main.findViewById<View>(R.id.nickname).performClick()
        val reopened = Screens.open("PersonalInfoActivity")
        assertEquals("Ada Lovelace", reopened.findViewById<TextView>(R.id.tv_nickname).text.toString())
    }

    @Test
    fun avatarChangedFromTheAlbum() {
        // the user has let the app read the device's images
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_MEDIA_AUDIO,
            android.Manifest.permission.READ_MEDIA_IMAGES, android.Manifest.permission.READ_MEDIA_VIDEO)
        val name = SignIn.newName()
        val main = SignIn.signIn(name)
        val user = AppServer.store.userByName(name)!!
        main.findViewById<View>(R.id.nickname).performClick()
        val info = Screens.open("PersonalInfoActivity")
        info.findViewById<View>(R.id.fl_avatar_container).performClick()
        SignIn.idle()
        val options = Screens.views(ShadowDialog.getLatestDialog().window!!.decorView).filterIsInstance<ListView>().first()
        options.performItemClick(options.adapter.getView(1, null, options), 1, options.adapter.getItemId(1))
        SignIn.idle()

        // the system's part: the album hands back the picked image; the crop screen writes the image it was given to the output the app gave
        val picture = java.io.ByteArrayOutputStream().also {
            android.graphics.Bitmap.createBitmap(200, 100, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, it)
        }.toByteArray()
        val picked = File(info.cacheDir, "portrait.png").apply { writeBytes(picture) }
        val album = shadowOf(info).nextStartedActivityForResult
        shadowOf(info).receiveResult(album.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        SignIn.idle()
        val crop = shadowOf(info).nextStartedActivityForResult
        val output = crop.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        info.contentResolver.openInputStream(crop.intent.data!!)!!.use { image ->
            info.contentResolver.openOutputStream(output)!!.use { image.copyTo(it) }
        }
        shadowOf(info).receiveResult(crop.intent, Activity.RESULT_OK, Intent())

        SignIn.waitFor("the avatar on the server") { AppServer.area(server.ProfileArea::class.java).avatars[user.uk] != null }
        assertTrue(picture.contentEquals(AppServer.area(server.ProfileArea::class.java).avatars[user.uk]!!))
        // the page shows the new picture (200 x 100, as loaded for the view)
        val shown = { (info.findViewById<android.widget.ImageView>(R.id.avatar_image).drawable as? android.graphics.drawable.BitmapDrawable)?.bitmap }
        SignIn.waitFor("the new avatar shown") { shown()?.let { it.width == 2 * it.height } == true }
    }
}
