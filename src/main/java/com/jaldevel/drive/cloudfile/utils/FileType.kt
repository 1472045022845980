package com.jaldevel.drive.cloudfile.utils

import com.jaldevel.drive.R
import java.util.Locale

/**
 * The kind of a file, told from its name's extension. [fileCategory] is the server's category
 * number (1 video, 2 audio, 3 image, 4 document, 5 application, 6 other, 7 torrent);
 * [mResourceIdString] names the kind for display, after the extension ("mp4 video").
 */
enum class FileType(private val fileCategory: Int, @JvmField val mResourceIdString: Int) {
    FOLDER(6, R.string.folder),
    VIDEO(1, R.string.file_type_video),
    MUSIC(2, R.string.file_type_music),
    IMAGE(3, R.string.file_type_image),
    DOC(4, R.string.file_type_doc),
    ZIP(6, R.string.file_type_zip),
    APK(5, R.string.file_type_apk),
    BT(7, R.string.file_type_bt),
    OTHER(6, R.string.file_type_other);

    fun getFileCategory(): Int = fileCategory

    companion object {
        @JvmField
        val VIDEO_SUFFIX = arrayOf(
            "mp4", "mkv", "avi", "mov", "wmv", "flv", "rmvb", "rm", "3gp", "3g2", "m4v", "mpg",
            "mpeg", "ts", "webm", "vob", "asf", "f4v", "m3u8", "mts", "m2ts", "dat", "divx", "xvid"
        )

        @JvmField
        val MUSIC_SUFFIX = arrayOf(
            "mp3", "wav", "wma", "ogg", "ape", "flac", "aac", "m4a", "amr", "mid", "midi", "ra",
            "mp2", "opus", "m4r", "aiff"
        )

        private val PLAYABLE_MUSIC_SUFFIX = setOf(
            "mp3", "wav", "ogg", "flac", "aac", "m4a", "amr", "mid", "midi", "opus", "m4r"
        )
        private val IMAGE_SUFFIX = setOf(
            "jpg", "jpeg", "png", "gif", "bmp", "webp", "heic", "heif", "tif", "tiff", "ico",
            "jpe", "svg", "cur", "avci", "livp"
        )
        private val WORD_SUFFIX = setOf("doc", "docx", "wps", "rtf", "dot", "dotx", "docm")
        private val EXCEL_SUFFIX = setOf("xls", "xlsx", "csv", "et", "xlsm", "xlt", "xltx")
        private val PPT_SUFFIX = setOf("ppt", "pptx", "pps", "ppsx", "dps", "pot", "potx")
        private val TXT_SUFFIX = setOf("txt", "log", "ini", "md")
        private val HTML_SUFFIX = setOf("html", "htm", "xhtml", "mht", "mhtml")
        private val ZIP_SUFFIX = setOf("zip")
        private val ARCHIVE_SUFFIX = setOf("zip", "rar", "7z", "tar", "gz", "tgz", "bz2", "xz")
        private val APP_SUFFIX = setOf("apk", "ipa", "exe", "dmg", "msi", "xapk")

        /** The lower-case text after the last '.' of the name (or the whole name if it has none). */
        private fun ext(name: String?): String {
            if (name.isNullOrEmpty()) return ""
            val fileName = name.substringAfterLast('/')
            return fileName.substringAfterLast('.').lowercase(Locale.ROOT)
        }

        private fun isIn(name: String?, suffixes: Collection<String>): Boolean {
            val e = ext(name)
            return e.isNotEmpty() && e in suffixes
        }

        @JvmStatic
        fun isVideo(name: String?): Boolean = isIn(name, VIDEO_SUFFIX.asList())

        @JvmStatic
        fun isMusic(name: String?): Boolean = isIn(name, MUSIC_SUFFIX.asList())

        @JvmStatic
        fun isCanPlayMusic(name: String?): Boolean = isIn(name, PLAYABLE_MUSIC_SUFFIX)

        @JvmStatic
        fun isImage(name: String?): Boolean = isIn(name, IMAGE_SUFFIX)

        @JvmStatic
        fun isImageOrVideo(name: String?): Boolean = isImage(name) || isVideo(name)

        @JvmStatic
        fun isGif(name: String?): Boolean = ext(name) == "gif"

        /** A still-or-animated GIF told by its extension alone. */
        @JvmStatic
        fun isSimpleGif(name: String?): Boolean = isGif(name)

        @JvmStatic
        fun isLivp(name: String?): Boolean = ext(name) == "livp"

        @JvmStatic
        fun isPDF(name: String?): Boolean = ext(name) == "pdf"

        @JvmStatic
        fun isWord(name: String?): Boolean = isIn(name, WORD_SUFFIX)

        @JvmStatic
        fun isExcel(name: String?): Boolean = isIn(name, EXCEL_SUFFIX)

        @JvmStatic
        fun isPpt(name: String?): Boolean = isIn(name, PPT_SUFFIX)

        @JvmStatic
        fun isTxt(name: String?): Boolean = isIn(name, TXT_SUFFIX)

        @JvmStatic
        fun isEpub(name: String?): Boolean = ext(name) == "epub"

        @JvmStatic
        fun isNovel(name: String?): Boolean = isTxt(name) || isEpub(name) || ext(name) == "mobi" || ext(name) == "umd"

        @JvmStatic
        fun isHtml(name: String?): Boolean = isIn(name, HTML_SUFFIX)

        /** Any document: word, sheet, slides, pdf, plain text or e-book. */
        @JvmStatic
        fun isDoc(name: String?): Boolean =
            isWord(name) || isExcel(name) || isPpt(name) || isPDF(name) || isTxt(name) || isEpub(name)

        @JvmStatic
        fun isZipFile(name: String?): Boolean = isIn(name, ZIP_SUFFIX)

        @JvmStatic
        fun isZipOrRarFile(name: String?): Boolean = isIn(name, ARCHIVE_SUFFIX)

        @JvmStatic
        fun isApk(name: String?): Boolean = ext(name) == "apk"

        @JvmStatic
        fun isApp(name: String?): Boolean = isIn(name, APP_SUFFIX)

        @JvmStatic
        fun isBT(name: String?): Boolean = ext(name) == "torrent"

        @JvmStatic
        fun isOther(name: String?): Boolean = getType(name, false) == OTHER

        @JvmStatic
        fun getType(name: String?, isDir: Boolean): FileType = when {
            isDir -> FOLDER
            isVideo(name) -> VIDEO
            isMusic(name) -> MUSIC
            isImage(name) -> IMAGE
            isDoc(name) -> DOC
            isZipOrRarFile(name) -> ZIP
            isApk(name) -> APK
            isBT(name) -> BT
            else -> OTHER
        }

        /** The list icon of a file. */
        @JvmStatic
        fun getListDrawableId(name: String?): Int = getListDrawableId(name, false)

        @JvmStatic
        fun getListDrawableId(name: String?, isDir: Boolean): Int = when (getType(name, isDir)) {
            FOLDER -> R.drawable.icon_list_folder_n
            VIDEO -> R.drawable.icon_list_videofile_n
            MUSIC -> R.drawable.icon_list_audiofile_n
            IMAGE -> R.drawable.icon_list_image_n
            DOC -> R.drawable.icon_list_doc_n
            ZIP -> R.drawable.icon_list_compressfile_n
            APK -> R.drawable.icon_list_apk_n
            BT -> R.drawable.icon_list_bt_n
            OTHER -> R.drawable.icon_list_others_n
        }

        /** The square thumbnail-background icon of a file. */
        @JvmStatic
        fun getTsBgType(name: String?, isDir: Boolean): Int = when (getType(name, isDir)) {
            FOLDER -> R.drawable.fitype_icon_tsbg_folder_t
            VIDEO -> R.drawable.fitype_icon_tsbg_video_t
            MUSIC -> R.drawable.fitype_icon_tsbg_music_t
            IMAGE -> R.drawable.fitype_icon_tsbg_image_t
            else -> R.drawable.fitype_icon_tsbg_other_t
        }

        /**
         * A selection that keeps the rows whose [column] ends with one of the extensions, e.g.
         * `(server_path LIKE '%.mp4' OR server_path LIKE '%.mkv')`. The extensions are the app's
         * own constants; a quote in one is doubled.
         */
        @JvmStatic
        fun getFileSelection(column: String, vararg suffixes: String): String {
            if (suffixes.isEmpty()) return "0"
            return suffixes.joinToString(" OR ", "(", ")") {
                column + " LIKE '%." + it.replace("'", "''") + "'"
            }
        }

        @JvmStatic
        @JvmName("getFileSelectionOf")
        fun getFileSelection(column: String, suffixes: Array<String>): String =
            getFileSelection(column, *suffixes)
    }
}
