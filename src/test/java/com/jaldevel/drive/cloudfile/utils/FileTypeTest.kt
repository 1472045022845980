package com.jaldevel.drive.cloudfile.utils

import com.cyviren.compass.util.isImageFile
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class FileTypeTest {

    @Test
    fun typeAndCategoryComeFromTheExtensionCaseInsensitively() {
        assertEquals(FileType.VIDEO, FileType.getType("/movies/Trip.MP4", false))
        assertEquals(1, FileType.getType("clip.mkv", false).getFileCategory())
        assertEquals(FileType.MUSIC, FileType.getType("song.flac", false))
        assertEquals(FileType.IMAGE, FileType.getType("/a.b/photo.HEIC", false))
        assertEquals(FileType.DOC, FileType.getType("report.docx", false))
        assertEquals(FileType.ZIP, FileType.getType("backup.7z", false))
        assertEquals(FileType.BT, FileType.getType("linux.torrent", false))
        assertEquals(FileType.OTHER, FileType.getType("README", false))
        // A directory is a folder whatever its name says.
        assertEquals(FileType.FOLDER, FileType.getType("holiday.mp4", true))
    }

    @Test
    fun predicatesRejectMissingOrMisleadingNames() {
        assertFalse(FileType.isVideo(null))
        assertFalse(FileType.isImage(""))
        // The extension is taken from the file name, not from a dotted directory.
        assertFalse(FileType.isVideo("/videos.mp4/readme"))
        assertTrue(FileType.isImageOrVideo("a.gif"))
        assertTrue(FileType.isZipOrRarFile("a.rar"))
        assertFalse(FileType.isZipFile("a.rar"))
        assertTrue(FileType.isCanPlayMusic("a.mp3"))
        assertFalse(FileType.isCanPlayMusic("a.wma"))
        assertTrue(FileType.isOther("notes.xyz"))
        assertFalse(FileType.isOther("notes.txt"))
    }

    @Test
    fun theImageMatcherTakesTheExtensionAtTheEndInAnyCase() {
        // A finished transfer opens in the image viewer when this says so.
        assertTrue(FileType.IMAGE.isImageFile("/DCIM/IMG_1.JPG"))
        assertFalse(FileType.IMAGE.isImageFile("/docs/notes.jpg.txt"))
    }

    @Test
    fun fileSelectionMatchesEverySuffixOfTheColumn() {
        assertEquals(
            "(server_path LIKE '%.mp4' OR server_path LIKE '%.mkv')",
            FileType.getFileSelection("server_path", "mp4", "mkv")
        )
        val all = FileType.getFileSelection("server_path", FileType.VIDEO_SUFFIX)
        assertEquals(FileType.VIDEO_SUFFIX.size, all.split(" OR ").size)
        assertEquals("0", FileType.getFileSelection("server_path"))
    }
}
