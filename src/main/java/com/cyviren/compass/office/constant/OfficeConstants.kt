package com.cyviren.compass.office.constant

import android.graphics.Point
import com.jaldevel.drive.kernel.BaseShellApplication
import com.jaldevel.drive.kernel.util.RFile
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.zip.ZipFile
import java.util.zip.ZipInputStream

/**
 * Paths, unit conversions and zip access of the office (xls/xlsx to html) preview.
 * Everything lives under "<cache dir>/office".
 */
object OfficeConstants {

    private fun officeDir(): String =
        BaseShellApplication.getAppContext().cacheDir.absolutePath + File.separator + "office"

    @JvmStatic
    fun getOfficeJsDir(): String = officeDir() + File.separator + "js"

    @JvmStatic
    fun getTinyConverterDir(): String = officeDir() + File.separator + "tiny"

    @JvmStatic
    fun getJsBaseUrl(): String = "file://" + getOfficeJsDir()

    @JvmStatic
    fun getResourceBaseUrl(): String = "file://" + getOfficeJsDir()

    /** Where an xlsx of the given extension is unpacked. */
    @JvmStatic
    fun getExtractDir(extension: String): String = officeDir() + File.separator + "extract_" + extension

    @JvmStatic
    fun getCacheDir(workDir: String): String =
        if (workDir.isEmpty()) officeDir() else officeDir() + File.separator + workDir

    @JvmStatic
    fun clearCache(workDir: String) {
        File(getCacheDir(workDir)).deleteRecursively()
    }

    private fun fileKey(path: String?): String =
        (path ?: "").substringAfterLast('/').ifEmpty { "file" }

    /** The html of sheet [index] of the document at [path] (a path or a uri: both name the same file). */
    @JvmStatic
    fun getHtmlPath(path: String?, index: Int, extension: String): String {
        val dir = File(officeDir() + File.separator + "html_" + extension)
        dir.mkdirs()
        return dir.absolutePath + File.separator + fileKey(path) + "_" + index + ".html"
    }

    @JvmStatic
    fun getConvertedFilePath(path: String?, index: Int, extension: String): String =
        getHtmlPath(path, index, extension)

    /** Unpacks the zip [source] into [destDir]; entries that leave destDir are refused. */
    @JvmStatic
    @Throws(IOException::class)
    fun unzip(source: String, destDir: String) {
        val root = File(destDir).canonicalFile
        root.mkdirs()
        ZipInputStream(File(source).inputStream().buffered()).use { zip ->
            while (true) {
                val entry = zip.nextEntry ?: break
                val out = File(root, entry.name).canonicalFile
                if (!out.path.startsWith(root.path + File.separator)) throw IOException("bad entry " + entry.name)
                if (entry.isDirectory) {
                    out.mkdirs()
                } else {
                    out.parentFile?.mkdirs()
                    FileOutputStream(out).use { zip.copyTo(it) }
                }
            }
        }
    }

    /** The entry [name] of the zip (xlsx) [file], or null when the file or the entry is missing. */
    @JvmStatic
    fun openEntry(file: RFile?, name: String): InputStream? {
        val path = file?.path() ?: return null
        return try {
            ZipFile(path).use { zip ->
                val entry = zip.getEntry(name) ?: return@use null
                zip.getInputStream(entry).use { it.readBytes() }.inputStream()
            }
        } catch (e: IOException) {
            null
        }
    }

    @JvmStatic
    @Throws(IOException::class)
    fun openEntryStream(file: RFile?, name: String): InputStream =
        openEntry(file, name) ?: throw IOException("no entry $name")

    /** "B3" -> Point(x = column 1, y = row 2), zero based; null when it is no cell reference. */
    @JvmStatic
    fun parseCellReference(ref: String?): Point? {
        val m = Regex("^\\$?([A-Za-z]+)\\$?(\\d+)$").find(ref?.trim() ?: return null) ?: return null
        var col = 0
        for (c in m.groupValues[1].uppercase()) col = col * 26 + (c - 'A' + 1)
        return Point(col - 1, m.groupValues[2].toInt() - 1)
    }

    /** The last cell of a dimension ("D10") as Point(x = row count, y = column count). */
    @JvmStatic
    fun parseCellPosition(ref: String?): Point? {
        val p = parseCellReference(ref) ?: return null
        return Point(p.y + 1, p.x + 1)
    }

    /** Points (1/72 inch) to pixels at 96 dpi. */
    @JvmStatic
    fun pointToPixel(points: Float): Float = points * 96f / 72f

    @JvmStatic
    fun parseRowHeight(points: Float): Float = pointToPixel(points)

    /** Column width in characters of the default font to pixels (7 px a character plus 5 px padding). */
    @JvmStatic
    fun toPixelWidth(chars: Float): Float = Math.round(chars * 7f + 5f).toFloat()

    /** EMU (914400 an inch) to pixels at 96 dpi. */
    @JvmStatic
    fun emuToPixel(emu: Int): Int = emu / 9525
}
