package com.cyviren.compass.config

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class RemoteConfigHolderTest {

    @After
    fun tearDown() {
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(emptyMap())
    }

    @Test
    fun valuesReadInTheirTypesAndMissingKeysReadEmpty() {
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(
            mapOf("switch_upload_toast_ad" to true, "threshold" to 1024, "ratio" to "0.5", "name" to "drive")
        )
        assertTrue(RemoteConfigHolder.instance.isSwitchOn("switch_upload_toast_ad"))
        assertTrue(com.cyviren.compass.switchconfig.RemoteConfigHolder.getBoolean("switch_upload_toast_ad"))
        assertEquals(1024L, com.cyviren.compass.remoteconfig.RemoteConfigHolder.ConfigStore.getLong("threshold"))
        assertEquals(1024, RemoteConfigHolder.getInt("threshold"))
        assertEquals(0.5, RemoteConfigHolder.getConfig("ratio") as Double, 0.0)
        assertEquals(1024L, RemoteConfigHolder.getConfig("threshold"))
        assertEquals("drive", RemoteConfigHolder.getConfig("name"))

        assertFalse(RemoteConfigHolder.getBoolean("absent"))
        assertEquals(0L, RemoteConfigHolder.getLong("absent"))
        assertEquals("", RemoteConfigHolder.getString("absent"))
    }

    @Test
    fun listsComeFromAJsonArrayOfStrings() {
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(
            mapOf("regs" to "[\"^https://a\\\\.com/.*\", \"\", \"b\"]", "broken" to "not json")
        )
        assertEquals(listOf("^https://a\\.com/.*", "b"), RemoteConfigHolder.getList("regs", false))
        assertEquals(listOf("^https://a\\.com/.*", "", "b"), RemoteConfigHolder.getList("regs", true))
        assertTrue(RemoteConfigHolder.getList("broken", false).isEmpty())
    }
}
