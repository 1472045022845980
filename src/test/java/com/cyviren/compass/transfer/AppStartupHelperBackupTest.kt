package com.cyviren.compass.transfer

import com.cyviren.compass.localfile.utility.FilterType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import java.io.File

class AppStartupHelperBackupTest {

    @get:Rule
    val folder = TemporaryFolder()

    @Test
    fun renameToBackup_movesTheFileAsideWithoutOverwritingAnEarlierBackup() {
        val file = File(folder.root, "a.txt").apply { writeText("new") }
        File(folder.root, "a_bak.txt").writeText("old")

        assertTrue(AppStartupHelper.renameToBackup(file.path))

        assertFalse(file.exists())
        assertEquals("old", File(folder.root, "a_bak.txt").readText())
        assertEquals("new", File(folder.root, "a_bak2.txt").readText())
        // nothing in the way: nothing to do
        assertTrue(AppStartupHelper.renameToBackup(file.path))
        assertFalse(AppStartupHelper.renameToBackup(""))
    }

    @Test
    fun filterType_keepsOnlyItsKind() {
        assertTrue(FilterType.EImage.accepts("/x/Photo.JPG", false))
        assertFalse(FilterType.EImage.accepts("/x/movie.mp4", false))
        assertFalse(FilterType.EImage.accepts("/x/pics.jpg", true))
        assertTrue(FilterType.EDirectory.accepts("/x/pics", true))
        assertFalse(FilterType.EDirectory.accepts("/x/a.txt", false))
        assertTrue(FilterType.EAllFiles.accepts("/x/anything", true))
    }
}
