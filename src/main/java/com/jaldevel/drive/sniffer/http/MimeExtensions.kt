/*
 * Maps bare MIME type strings to file extensions and classifies them, using four private lookup
 * tables keyed by lowercase type: image, video, audio and streaming playlist. getExtension
 * consults only the image, video and audio tables, in that order. isStreamingPlaylist reads only
 * the playlist table, isImageMimeType only the image table, and getVideoExtensions hands out the
 * video table itself, typed as a read-only Map. Each lookup lowercases its input but does not trim
 * it or strip parameters, so a value such as "video/mp4; codecs=avc1" matches nothing. The tables
 * are built once with mapOf, and where a key is listed twice the later pair wins, so
 * "video/vnd.mpegurl" resolves to "mxu".
 */
package com.jaldevel.drive.sniffer.http

/**
 * 根据MIME类型获取文件扩展名
 * 依次查找图片、视频、音频格式映射，均未找到时返回空字符串
 */
fun getExtension(mimeType: String): String {
    // The input is lowercased again for each table. The three tables use distinct image/, video/
    // and audio/ prefixes, so at most one of them can match, and the order only decides which
    // lookups run before the hit. takeIf treats a blank mapped value like a miss and falls through
    // to the next table, ending at the empty string. For example, "Video/MP4" becomes "video/mp4",
    // misses the image table and returns "mp4". "application/x-mpegurl" is absent from all three
    // tables and returns the empty string, even though the playlist table lists it.
    return imageExtensions[mimeType.lowercase()]?.takeIf { it.isNotBlank() }
        ?: videoExtensions[mimeType.lowercase()]?.takeIf { it.isNotBlank() }
        ?: audioExtensions[mimeType.lowercase()]?.takeIf { it.isNotBlank() }
        ?: ""
}

/**
 * 视频格式MIME类型到扩展名的映射
 */
fun getVideoExtensions(): Map<String, String> = videoExtensions

/**
 * 判断是否为已知的图片MIME类型
 */
fun String.isImageMimeType(): Boolean =
    imageExtensions.containsKey(this.lowercase())

/**
 * 根据MIME类型判断是否为M3U8流媒体播放列表
 */
fun isStreamingPlaylist(mimeType: String): Boolean {
    // The result is true only when the lowercased type maps to "m3u8". Types the table knows under
    // other extensions still give false, such as "application/dash+xml", which maps to "mpd", or
    // the Smooth Streaming entries mapped to "ism". An unknown type stops at containsKey. For
    // example, "Application/Vnd.Apple.MpegURL" lowercases to "application/vnd.apple.mpegurl",
    // whose value is "m3u8", so it returns true.
    return streamingPlaylistExtensions.containsKey(mimeType.lowercase()) &&
           streamingPlaylistExtensions[mimeType.lowercase()] == "m3u8"
}

/**
 * 流媒体播放列表MIME类型映射
 */
private val streamingPlaylistExtensions = mapOf(
    // HLS格式
    "application/vnd.apple.mpegurl" to "m3u8",
    "application/x-mpegurl" to "m3u8",
    // DASH格式
    "application/dash+xml" to "mpd",
    // Microsoft Smooth Streaming
    "application/x-mms-framed" to "asf",
    "application/vnd.ms-sstr+xml" to "ism",
    // Adobe HDS
    "application/f4m+xml" to "f4m",
    "application/x-f4m+xml" to "f4m",
    "application/x-mpegURL" to "m3u8",
    "application/vnd.apple.mpegurl.audio" to "m3u8",
    "application/vnd.apple.mpegurl.video" to "m3u8",
    "application/x-nsv-vp3-mp3" to "nsv",
    "application/x-nsv-vp3-mp3-encrypted" to "nsv",
    "application/x-vlc-plugin" to "vlc",
    "application/x-ms-wmd" to "wmd",
    "application/x-ms-asf-plugin" to "asx",
    "application/x-mpegurl-udp" to "m3u8",
    "application/x-mpegurl-udp-pmt" to "m3u8",
    "application/vnd.ms-sstr+xml-v4" to "ism",
    "application/x-netcast-av" to "nsc",
    "application/vnd.apple.mpegurl.vod" to "m3u8",
    "application/vnd.apple.mpegurl.vod+mp4" to "m3u8",
    "application/vnd.apple.mpegurl.vod+mp4+url" to "m3u8",
    "application/vnd.apple.mpegurl.vod+url" to "m3u8",
    "application/x-mpegurl-3gpp" to "m3u8",
    "application/x-mpegurl-3gpp-pmt" to "m3u8",
    "application/vnd.apple.mpegurl-3gpp" to "m3u8",
    "application/vnd.apple.mpegurl-3gpp-pmt" to "m3u8",
    "application/vnd.apple.mpegurl-3gpp2" to "m3u8",
    "application/vnd.apple.mpegurl-3gpp2-pmt" to "m3u8",
    "application/vnd.apple.mpegurl.mlx" to "m3u8",
    "application/vnd.apple.mpegurl.mlv" to "m3u8",
    "application/vnd.apple.mpegurl.mlx+mp4" to "m3u8",
    "application/vnd.apple.mpegurl.mlv+mp4" to "m3u8",
    "application/vnd.apple.mpegurl.mlx+mp4+url" to "m3u8",
    "application/vnd.apple.mpegurl.mlv+mp4+url" to "m3u8"
)

/**
 * 视频格式MIME类型映射
 */
private val videoExtensions = mapOf(
    "video/mp4" to "mp4",
    "video/webm" to "webm",
    "video/x-ms-wmv" to "wmv",
    "video/quicktime" to "mov",
    "video/x-matroska" to "mkv",
    "video/x-flv" to "flv",
    "video/3gpp" to "3gp",
    "video/3gpp2" to "3g2",
    "video/x-msvideo" to "avi",
    "video/x-ms-asf" to "asf",
    "video/vnd.avi" to "avi",
    "video/vnd.mpegurl" to "m4u",
    "video/vnd.mts" to "mts",
    "video/vnd.dlna.mpeg-tts" to "m2t",
    "video/vnd.dlna.mpeg-tts-protected" to "m2ts",
    "video/vnd.vivo" to "viv",
    "video/vnd.dece.hd" to "uvh",
    "video/vnd.dece.mobile" to "uvm",
    "video/vnd.dece.pd" to "uvp",
    "video/vnd.dece.sd" to "uvs",
    "video/vnd.dece.video" to "uvv",
    "video/vnd.fvt" to "fvt",
    "video/vnd.mpegurl" to "mxu",
    "video/vnd.ms-playready.media.pyv" to "pyv",
    "video/vnd.uvvu.mp4" to "uvu",
    "video/vnd.youtube.yt" to "yt",
    "video/ogg" to "ogv",
    "video/dv" to "dv",
    "video/x-f4v" to "f4v",
    "video/x-fli" to "fli",
    "video/x-m4v" to "m4v",
    "video/x-mng" to "mng",
    "video/x-ms-asf-plugin" to "asx",
    "video/x-ms-wmx" to "wmx",
    "video/x-ms-wvx" to "wvx",
    "video/x-sgi-movie" to "movie",
    "video/x-smv" to "smv",
    "video/x-ms-wmd" to "wmd"
)

/**
 * 音频格式MIME类型映射
 */
private val audioExtensions = mapOf(
    "audio/mpeg" to "mp3",
    "audio/wav" to "wav",
    "audio/ogg" to "ogg",
    "audio/aac" to "aac",
    "audio/flac" to "flac",
    "audio/x-matroska" to "mka",
    "audio/x-ms-wma" to "wma",
    "audio/x-ms-wax" to "wax",
    "audio/vnd.rn-realaudio" to "ra",
    "audio/x-aiff" to "aif",
    "audio/x-au" to "au",
    "audio/x-pn-wav" to "wav",
    "audio/x-pn-realaudio" to "ram",
    "audio/x-pn-realaudio-plugin" to "rmp",
    "audio/x-pn-realaudio-encrypted" to "ra",
    "audio/basic" to "au",
    "audio/it" to "it",
    "audio/mid" to "mid",
    "audio/midi" to "midi",
    "audio/mod" to "mod",
    "audio/x-mod" to "mod",
    "audio/xm" to "xm",
    "audio/ulaw" to "au",
    "audio/s3m" to "s3m",
    "audio/x-s3m" to "s3m",
    "audio/imelody" to "ime",
    "audio/m4a" to "m4a",
    "audio/x-realaudio" to "ra",
    "audio/x-pn-au" to "au",
    "audio/x-pn-aiff" to "aif",
    "audio/x-mpegurl" to "m3u",
    "audio/mp4" to "mp4",
    "audio/x-ms-wvx" to "wvx",
    "audio/x-ms-wma" to "wma",
    "audio/x-ms-wax" to "wax",
    "audio/x-ms-wm" to "wm",
    "audio/x-pn-windows-pcm" to "wav"
)

/**
 * 图片格式MIME类型映射
 */
private val imageExtensions = mapOf(
    "image/jpeg" to "jpg",
    "image/png" to "png",
    "image/gif" to "gif",
    "image/bmp" to "bmp",
    "image/webp" to "webp",
    "image/tiff" to "tiff",
    "image/x-icon" to "ico",
    "image/vnd.wap.wbmp" to "wbmp",
    "image/heic" to "heic",
    "image/heif" to "heif",
    "image/vnd.adobe.photoshop" to "psd",
    "image/x-xcf" to "xcf",
    "image/x-pcx" to "pcx",
    "image/x-pict" to "pict",
    "image/x-portable-anymap" to "pnm",
    "image/x-portable-bitmap" to "pbm",
    "image/x-portable-graymap" to "pgm",
    "image/x-portable-pixmap" to "ppm",
    "image/x-rgb" to "rgb",
    "image/x-xbitmap" to "xbm",
    "image/x-xpixmap" to "xpm",
    "image/x-xwindowdump" to "xwd",
    "image/x-canon-cr2" to "cr2",
    "image/x-canon-crw" to "crw",
    "image/x-3fr" to "3fr",
    "image/x-ari" to "ari",
    "image/x-arw" to "arw",
    "image/x-bay" to "bay",
    "image/x-crw" to "crw",
    "image/x-cs1" to "cs1",
    "image/x-dc2" to "dc2",
    "image/x-dcr" to "dcr",
    "image/x-dcraw" to "dcraw",
    "image/x-dcs" to "dcs",
    "image/x-dng" to "dng",
    "image/x-drf" to "drf",
    "image/x-eip" to "eip",
    "image/x-erf" to "erf",
    "image/x-fff" to "fff",
    "image/x-fuji-raf" to "raf",
    "image/x-iiq" to "iiq",
    "image/x-k25" to "k25",
    "image/x-kdc" to "kdc",
    "image/x-mef" to "mef",
    "image/x-minolta-mrw" to "mrw",
    "image/x-mos" to "mos",
    "image/x-nikon-nef" to "nef",
    "image/x-nrw" to "nrw",
    "image/x-olympus-orf" to "orf",
    "image/x-panasonic-raw" to "raw",
    "image/x-pef" to "pef",
    "image/x-pentax-pef" to "pef",
    "image/x-ptx" to "ptx",
    "image/x-r3d" to "r3d",
    "image/x-raf" to "raf",
    "image/x-rw2" to "rw2",
    "image/x-rwl" to "rwl",
    "image/x-rwz" to "rwz",
    "image/x-sigma-x3f" to "x3f",
    "image/x-sony-arw" to "arw",
    "image/x-sony-sr2" to "sr2",
    "image/x-sony-srf" to "srf",
    "image/x-tga" to "tga",
    "image/x-vst" to "vst",
    "image/x-wal" to "wal",
    "image/x-xxf" to "xxf"
)
