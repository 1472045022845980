package com.valnetec.drive.account

import com.valnetec.drive.host.tap
import android.Manifest
import android.view.MotionEvent
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.valnetec.drive.R
import com.valnetec.drive.host.SignIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.json.JSONArray
import org.json.JSONObject
import server.AppServer
import server.ConfigArea
import server.ProfileArea

/** The drawer's pages of a signed-in user: settings and about, version, storage, feedback. */
@RunWith(RobolectricTestRunner::class)
class DrawerPagesTest {

    @Test
    fun settingsTogglePersistAndAboutShowsVersion() {
        val main = SignIn.signIn()
        SignIn.openDrawer(main)
        main.findViewById<View>(R.id.ll_setting).tap()
        val settings = Screens.open("SettingActivity")
        val fullName = settings.findViewById<CheckBox>(R.id.cb_setting_full_name).isChecked
        settings.findViewById<View>(R.id.ll_setting_full_name).tap()
        settings.findViewById<View>(R.id.tv_about).tap()
        val about = Screens.open("AboutActivity")
        assertTrue(about.findViewById<TextView>(R.id.tv_version).text.isNotBlank())
        Screens.leave(about)
        Screens.leave(settings)

        SignIn.openDrawer(main)
        main.findViewById<View>(R.id.ll_setting).tap()
        val again = Screens.open("SettingActivity")
        assertEquals("the switch kept", !fullName, again.findViewById<CheckBox>(R.id.cb_setting_full_name).isChecked)
    }

    /** The digits typed on a lock screen's own keyboard. */
    private fun type(screen: android.app.Activity, code: String) {
        val keys = listOf(R.id.numeric_zero, R.id.numeric_one, R.id.numeric_two, R.id.numeric_three, R.id.numeric_four,
            R.id.numeric_five, R.id.numeric_six, R.id.numeric_seven, R.id.numeric_eight, R.id.numeric_nine)
        code.forEach { screen.findViewById<View>(keys[it - '0']).tap() }
        SignIn.idle()
    }

    @Test
    fun screenLockSetInTheSecurityCenterAsksForTheCodeOnReturn() {
        val main = SignIn.signIn()
        SignIn.openDrawer(main)
        main.findViewById<View>(R.id.setting_screen_lock).tap()
        val center = Screens.open("SecurityCenterActivity")
        val switch = center.findViewById<CheckBox>(R.id.cb_setting_screen_lock)
        assertFalse(switch.isChecked)
        switch.dispatchTouchEvent(MotionEvent.obtain(0L, 0L, MotionEvent.ACTION_UP, 0f, 0f, 0))
        val setting = Screens.open("CodedLockManagerkActivity")
        type(setting, "1379")
        type(setting, "1379")
        SignIn.waitFor("the lock set") { setting.isFinishing }
        Screens.leave(setting)
        Screens.comeBack(center)
        assertTrue("the switch shows the lock on", switch.isChecked)

        // the user is away for a few seconds (the lock's threshold is 2 s), then back: the code is asked
        val controller = SignIn.controllerOf(center)
        controller.pause().stop()
        Thread.sleep(2100)
        controller.restart().start().resume()
        val verify = Screens.open("VerifyCodedLockActivity")
        type(verify, "0000")
        assertEquals(View.VISIBLE, verify.findViewById<View>(R.id.verify_codedlock_tv_prompt_error).visibility)
        assertFalse("a wrong code does not open", verify.isFinishing)
        type(verify, "1379")
        assertTrue("the right code opens", verify.isFinishing)
    }

    @Test
    fun versionEntryChecksForUpdate() {
        val main = SignIn.signIn()
        SignIn.openDrawer(main)
        main.findViewById<View>(R.id.jaldevel_version).tap()
        val version = Screens.open("NewVersionInfoActivity")
        SignIn.waitFor("the update check's answer") {
            version.findViewById<View>(R.id.tv_not_new_version).visibility == View.VISIBLE
        }
        assertEquals(View.GONE, version.findViewById<View>(R.id.tv_download).visibility)
    }

    @Test
    fun versionEntryShowsTheNewerVersionTheServerOffers() {
        val config = AppServer.area(ConfigArea::class.java).values
        val current = config.getValue("upgrade_version")
        config["upgrade_version"] = JSONObject().put("version", "0.2").put("version_code", 2).toString()
        config["new_version_info"] = JSONObject().put("version", "0.2").put("url", "")
            .put("update_content", JSONArray().put("Sort by size")).put("update_content_en", JSONArray().put("Sort by size")).toString()
        try {
            val main = SignIn.signIn()
            SignIn.openDrawer(main)
            main.findViewById<View>(R.id.jaldevel_version).tap()
            val version = Screens.open("NewVersionInfoActivity")
            SignIn.waitFor("the update check's answer") {
                version.findViewById<View>(R.id.tv_version_new).visibility == View.VISIBLE
            }
            assertEquals(View.GONE, version.findViewById<View>(R.id.tv_not_new_version).visibility)
            assertEquals(View.VISIBLE, version.findViewById<View>(R.id.tv_download).visibility)
            assertEquals("Sort by size", version.findViewById<TextView>(R.id.tv_content).text.toString())
        } finally {
            config["upgrade_version"] = current
            config.remove("new_version_info")
        }
    }

    @Test
    fun storageAnalyzerShowsTheDevicesStorage() {
        // The user has allowed what the app asks for on this SDK (the media permissions).
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO
        )
        val main = SignIn.signIn()
        SignIn.openDrawer(main)
        main.findViewById<View>(R.id.storage_analyzer).tap()
        val analyzer = Screens.open("StorageAnalyzerActivity")
        val shown = analyzer.findViewById<TextView>(R.id.tv_storage_num).text.toString()
        assertTrue(shown, Regex(".+/.+").matches(shown))
    }

    @Test
    fun feedbackSent() {
        val name = SignIn.newName()
        val main = SignIn.signIn(name)
        SignIn.openDrawer(main)
        main.findViewById<View>(R.id.setting_feedback).tap()
        val help = Screens.open("FeedbackActivity")
        help.findViewById<View>(R.id.tv_suggestions).tap()
        val form = Screens.open("UserFeedbackActivity")
        form.findViewById<EditText>(R.id.et_feedback_content).setText("The list could sort by size")
        form.findViewById<EditText>(R.id.et_feedback_email).setText("ada@example.org")
        form.findViewById<View>(R.id.tv_feedback_submit).tap()
        Screens.open("FeedbackResultActivity")
        val sent = AppServer.area(ProfileArea::class.java).feedback.single { it.uk == AppServer.store.userByName(name)!!.uk }
        assertEquals("The list could sort by size", sent.message)
        assertEquals("ada@example.org", sent.email)
    }
}
