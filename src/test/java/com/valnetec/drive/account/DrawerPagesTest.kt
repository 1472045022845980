package com.valnetec.drive.account

import android.Manifest
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.valnetec.drive.R
import com.valnetec.drive.host.SignIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.AppServer
import server.ProfileArea

/** The drawer's pages of a signed-in user: settings and about, version, storage, feedback. */
@RunWith(RobolectricTestRunner::class)
class DrawerPagesTest {

    @Test
    fun settingsTogglePersistAndAboutShowsVersion() {
        val main = SignIn.signIn()
        main.findViewById<View>(R.id.ll_setting).performClick()
        val settings = Screens.open("SettingActivity")
        val fullName = settings.findViewById<CheckBox>(R.id.cb_setting_full_name).isChecked
        settings.findViewById<View>(R.id.ll_setting_full_name).performClick()
        settings.findViewById<View>(R.id.tv_about).performClick()
        val about = Screens.open("AboutActivity")
        assertTrue(about.findViewById<TextView>(R.id.tv_version).text.isNotBlank())
        Screens.leave(about)
        Screens.leave(settings)

        main.findViewById<View>(R.id.ll_setting).performClick()
        val again = Screens.open("SettingActivity")
        assertEquals("the switch kept", !fullName, again.findViewById<CheckBox>(R.id.cb_setting_full_name).isChecked)
    }

    @Test
    fun versionEntryChecksForUpdate() {
        val main = SignIn.signIn()
        main.findViewById<View>(R.id.jaldevel_version).performClick()
        val version = Screens.open("NewVersionInfoActivity")
        SignIn.waitFor("the update check's answer") {
            version.findViewById<View>(R.id.tv_not_new_version).visibility == View.VISIBLE
        }
        assertEquals(View.GONE, version.findViewById<View>(R.id.tv_download).visibility)
    }

    @Test
    fun storageAnalyzerShowsTheDevicesStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
        val main = SignIn.signIn()
        main.findViewById<View>(R.id.storage_analyzer).performClick()
        val analyzer = Screens.open("StorageAnalyzerActivity")
        val shown = analyzer.findViewById<TextView>(R.id.tv_storage_num).text.toString()
        assertTrue(shown, Regex(".+/.+").matches(shown))
    }

    @Test
    fun feedbackSent() {
        val name = SignIn.newName()
        val main = SignIn.signIn(name)
        main.findViewById<View>(R.id.setting_feedback).performClick()
        val help = Screens.open("FeedbackActivity")
        help.findViewById<View>(R.id.tv_suggestions).performClick()
        val form = Screens.open("UserFeedbackActivity")
        form.findViewById<EditText>(R.id.et_feedback_content).setText("The list could sort by size")
        form.findViewById<EditText>(R.id.et_feedback_email).setText("ada@example.org")
        form.findViewById<View>(R.id.tv_feedback_submit).performClick()
        Screens.open("FeedbackResultActivity")
        val sent = AppServer.area(ProfileArea::class.java).feedback.single { it.uk == AppServer.store.userByName(name)!!.uk }
        assertEquals("The list could sort by size", sent.message)
        assertEquals("ada@example.org", sent.email)
    }
}
