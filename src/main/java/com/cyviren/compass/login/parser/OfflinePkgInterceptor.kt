/*
 * Serves login web resources from files bundled in the app's assets. A list of URL-fragment to
 * asset-path pairs is filled from a manifest item given to the constructor, or lazily from a
 * manifest file, and intercept matches each requested URL against that list. A match opens the
 * asset as a WebResourceResponse. For URLs containing .js, when a preference switch is on, it also
 * compares the asset's MD5 with an expected value from OfflineH5PkgFileMapping. Each outcome comes
 * back as an InterceptStatus paired with the response or null, and failures are logged and
 * reported to statistics.
 */
package com.cyviren.compass.login.parser

import android.content.Context
import android.text.TextUtils
import android.webkit.MimeTypeMap
import android.webkit.WebResourceResponse

import com.jaldevel.drive.kernel.util.encode.EncodeUtil
import com.torsavio.kotlin.extension.e
import com.cyviren.compass.log.AppLogger
import com.cyviren.compass.login.model.InterceptStatus
import com.cyviren.compass.login.model.OfflineH5PkgFileMapping
import com.cyviren.compass.login.model.OfflinePkgManifestItem
import com.cyviren.compass.statistics.StatisticsReporter
import com.cyviren.compass.util.PreferenceHelper

import java.io.File
import java.io.FileNotFoundException
import java.security.NoSuchAlgorithmException

class OfflinePkgInterceptor private constructor(private val context: Context, private val rootPath: String) {

    private var manifestFile: File? = null

    /**
     * Maps URL fragments to asset paths relative to rootPath. Order matters, because intercept
     * serves the first fragment found in the URL.
     */
    private val interceptPairs = arrayListOf<Pair<String, String>>()

    private val jsSuffix = ".js"

    /**
     * The preference is read at most once per instance, at the first verification check, so later
     * changes do not affect this interceptor.
     */
    private val verifyLazy = lazy { readH5VerifySwitch() }

    /**
     * Null items and items without files add nothing. Duplicates are kept, and the earlier pair
     * wins during matching.
     */
    private fun addManifestItems(item: OfflinePkgManifestItem?) {
        if (item == null) {
            return
        }
        if (item.files == null) {
            return
        }

        item.files.forEach {
            interceptPairs.add(it.url to it.filePath)
        }
    }

    constructor(context: Context, rootPath: String, tradeManifestItem: OfflinePkgManifestItem) : this(
        context,
        rootPath
    ) {
        addManifestItems(tradeManifestItem)
    }

    private fun loadManifest() {
        addManifestItems(OfflinePkgManifestParser().parseManifestFile(manifestFile))
    }

    /**
     * Matches ".js" anywhere in the URL, ignoring case, so both "/a/app.JS" and "/a/data.json"
     * qualify.
     */
    private fun needsMd5Check(url: String): Boolean {
        return url.contains(jsSuffix, ignoreCase = true) && isVerifyEnabled()
    }

    private fun isVerifyEnabled(): Boolean {
        return verifyLazy.value
    }

    /**
     * A missing or non-Boolean stored value counts as off.
     */
    private fun readH5VerifySwitch(): Boolean {
        return (PreferenceHelper.getValue(context, "H5VerifyJS") as? Boolean) ?: false
    }

    fun intercept(url: String?): Pair<InterceptStatus, WebResourceResponse?> {
        if (url == null || url.isEmpty()) {
            return InterceptStatus.VERIFY_INVALID to null
        }

        // The manifest file is parsed only while no pairs exist, so pairs supplied through the
        // constructor keep it from being read.
        if (interceptPairs.isEmpty() && manifestFile != null) {
            loadManifest()
        }
        if (interceptPairs.isEmpty()) {
            StatisticsReporter.report("login_on_manifest_parse_error", url)
        }

        // The return inside this forEach leaves intercept itself, so only the first matching pair
        // is handled.
        interceptPairs.forEach {
            if (url.contains(it.first)) {
                // The expected MD5 entry is the first one whose name occurs in the URL. It may be
                // null, which later fails verification.
                val serverMd5 = OfflineH5PkgFileMapping().loginMD5List.firstOrNull { item ->
                    item.name?.let { name -> url.contains(name) } ?: false
                }
                // The asset stream opened here becomes the response body. A missing file yields a
                // null response, which leads to DO_NOT_INTERCEPT.
                val response = try {
                    WebResourceResponse(
                        getMimeType(it.second),
                        "UTF-8",
                        context.assets.open(rootPath + File.separator + it.second)
                    )
                } catch (e: FileNotFoundException) {
                    e.e()
                    null
                }

                return if (response == null) {
                    InterceptStatus.DO_NOT_INTERCEPT to null
                } else if (needsMd5Check(url)) {
                    // The asset is opened a second time and read fully as text for hashing, so the
                    // stream held by response stays unread.
                    val contentMd5 = try {
                        val content = context.assets
                            .open(rootPath + File.separator + it.second)
                            .bufferedReader()
                            .use {
                                it.readText()
                            }
                        EncodeUtil.md5(content)
                    } catch (e: NoSuchAlgorithmException) {
                        e.e()
                        AppLogger.event(
                            "login_event_verify_failed",
                            "url $url exception:${e.message}"
                        )
                        StatisticsReporter.report(
                            "login_event_verify_failed",
                            "url $url exception:${e.message}"
                        )
                        // The already open response stream is closed before returning, because the
                        // response is dropped.
                        response.data?.close()
                        return InterceptStatus.VERIFY_INVALID to null
                    }
                    // A blank or missing expected MD5 fails the same way as a mismatch, so a
                    // verified URL needs a named entry in loginMD5List.
                    if (serverMd5?.md5.isNullOrBlank() || contentMd5 != serverMd5?.md5) {
                        AppLogger.event(
                            "login_event_verify_failed",
                            "url $url serverMd5?.md5=${serverMd5?.md5} contentMd5=$contentMd5"
                        )
                        StatisticsReporter.report(
                            "login_h5_url_md5_verify_failed",
                            "url=$url serverMd5.md5=${serverMd5?.md5} contentMd5=$contentMd5"
                        )
                        response.data?.close()
                        InterceptStatus.VERIFY_INVALID to null
                    } else {
                        InterceptStatus.VERIFY_VALID to response
                    }
                } else {
                    InterceptStatus.DO_NOT_VERIFY to response
                }
            }
        }
        // Reached only when no pair matched or no pairs exist. The no-match statistic is sent only
        // in the first case.
        if (interceptPairs.isNotEmpty()) {
            StatisticsReporter.report("login_on_manifest_items_no_match", url)
        }
        return InterceptStatus.DO_NOT_INTERCEPT to null
    }

    /**
     * Derives the type from the asset path's extension, so "login/main.css" gives "css" and
     * text/css. A missing or unknown extension falls back to text/html.
     */
    private fun getMimeType(url: String?): String {
        val mimeTypeMap = MimeTypeMap.getSingleton()
        val extension = getFileExtension(url)
        if (extension != null) {
            val type = mimeTypeMap.getMimeTypeFromExtension(extension)
            if (!TextUtils.isEmpty(type) && type != null) {
                return type
            }
        }
        return "text/html"
    }

    /**
     * Returns null when there is no dot or the dot is the last character, as in "page." or
     * "README".
     */
    private fun getFileExtension(file: String?): String? {
        if (file == null) return null
        val i = file.lastIndexOf(".")
        return if (i < 0 || i >= file.length - 1) {
            null
        } else {
            file.substring(i + 1)
        }
    }
}
