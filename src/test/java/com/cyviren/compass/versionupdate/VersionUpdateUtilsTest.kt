package com.cyviren.compass.versionupdate

import com.jaldevel.drive.kernel.config.AppConstants
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class VersionUpdateUtilsTest {

    @Test
    fun versionsCompareByNumberPartByPart() {
        assertTrue(VersionUpdateUtils.compareVersions("1.10.0", "1.9.9") > 0)
        assertTrue(VersionUpdateUtils.compareVersions("2.0", "2.0.1") < 0)
        assertEquals(0, VersionUpdateUtils.compareVersions("3.1", "3.1.0"))
        assertEquals(0, VersionUpdateUtils.compareVersions("1.x", "1.0"))
    }

    @Test
    fun aNewerServerVersionIsNewByNameOrCode() {
        assertTrue(VersionUpdateUtils.isNewVersion("99.0", 0))
        assertTrue(VersionUpdateUtils.isNewVersion(null, AppConstants.VERSION_CODE + 1))
        assertFalse(VersionUpdateUtils.isNewVersion(AppConstants.VERSION_NAME, AppConstants.VERSION_CODE))
        assertFalse(VersionUpdateUtils.isNewVersion("", 0))
    }

    @Test
    fun anEmptyMinimumNeverBlocks() {
        assertFalse(VersionUpdateUtils.isCurrentVersionBelow(""))
        assertFalse(VersionUpdateUtils.isCurrentVersionBelow(null))
        assertTrue(VersionUpdateUtils.isCurrentVersionBelow("99.0"))
        assertFalse(VersionUpdateUtils.isCurrentVersionBelow(AppConstants.VERSION_NAME))
    }
}
