package com.jaldevel.drive.kernel.architecture.config

import com.jaldevel.drive.kernel.BaseShellApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The settings stores behind the app's get/put calls. */
@RunWith(RobolectricTestRunner::class)
@Config(application = ConfigStoreTest.ShellApp::class)
class ConfigStoreTest {

    class ShellApp : BaseShellApplication()

    @Test
    fun valuesRoundTripWithDefaultsForMissingKeys() {
        val store = ConfigManager3.getInstance()
        store.putString("s", "text")
        store.putInt("i", 7)
        store.putLong("l", 1L shl 40)
        store.putBoolean("b", true)
        store.putFloat("f", 1.5f)
        store.put("o", 3L)
        store.commit()

        assertEquals("text", store.getString("s"))
        assertEquals(7, store.getInt("i"))
        assertEquals(1L shl 40, store.getLong("l"))
        assertTrue(store.getBoolean("b"))
        assertEquals(1.5f, store.getFloat("f", 0f), 0f)
        assertEquals(3L, store.getLong("o"))
        // Missing keys, and a key read as another type, give the defaults.
        assertEquals("", store.getString("missing"))
        assertEquals(0, store.getInt("missing"))
        assertEquals(9, store.getInt("s", 9))
        assertFalse(store.getBoolean("missing"))
        assertFalse(store.has("missing"))

        store.remove("s")
        assertFalse(store.contains("s"))
    }

    @Test
    fun accountStoreIsSharedByItsNamesAndClearedApartFromTheGlobalOne() {
        ConfigManager.getInstance().putBoolean("need_sync_photos", true)
        PersonalConfig.getInstance().putString("setting_full_filename", "yes")
        GlobalConfig.getInstance().putBoolean("is_login_for_dual_process", true)

        assertTrue(ConfigManager3.getInstance().getBoolean("need_sync_photos"))
        assertEquals("yes", AppConfig.getPrefs().getString("setting_full_filename"))
        assertTrue(ConfigManager2.getInstance().getBoolean("is_login_for_dual_process"))
        assertFalse(ConfigManager2.getInstance().has("need_sync_photos"))

        // An account change clears the account's settings only.
        ConfigManager3.getInstance().clear()
        assertFalse(ConfigManager.getInstance().loadBoolean("need_sync_photos", false))
        assertTrue(ConfigStore2.prefs.getBoolean("is_login_for_dual_process"))
    }

    @Test
    fun serverConfigScopesEveryKeyToTheCurrentAccount() {
        var account = "a1"
        ServerConfig.init(RuntimeEnvironment.getApplication()) { account }
        ServerConfig.putString("token", "first")
        assertEquals("first", ServerConfig.getString("token"))

        account = "a2"
        assertFalse(ServerConfig.hasValue("token"))
        assertEquals("", ServerConfig.getString("token"))

        account = "a1"
        assertEquals("first", ServerConfig.getString("token"))
    }
}
