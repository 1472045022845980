/*
 * Downloads a jar in a background task, checks it against a fixed MD5, and on a match exposes a
 * DexClassLoader over a private copy of it. downloadPoiJar submits LoadPoiJarTask. Its
 * performStart starts a Downloader whose listener sends both the error and success callbacks into
 * onVerified. verifyAndLoad calls onFinish on every path that returns normally, whether or not the
 * jar loaded, so callers must check dexClassLoader for null afterwards.
 */
package com.cyviren.compass.poiconvert

import com.jaldevel.drive.common.scheduler.TaskSchedulerImpl
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.d
import com.torsavio.united.core.util.scheduler.BaseTask
import com.torsavio.united.international.dynamicso.download.DownloadProgressListener
import com.torsavio.united.international.dynamicso.download.Downloader
import com.cyviren.compass.BaseApplication
import com.cyviren.compass.util.ExternalStorageUtil

import dalvik.system.DexClassLoader

import java.io.File
import java.security.MessageDigest

@Tag("ExcelClassLoader")
object PoiJarLoader {

    /**
     * Stays null until a verified copy loads, and is never cleared on a later failed attempt.
     */
    var dexClassLoader: DexClassLoader? = null
        private set

    class LoadPoiJarTask(
        private val onFinish: () -> Unit,
    ) : BaseTask("loadPoiJar") {
        override fun performStart() {
            // The listener keeps onFinish so that the download callbacks, not performStart, end
            // the load.
            val downloadListener = PoiDownloadListener(onFinish)
            "开始下载".d()
            val downloader = Downloader(
                PoiConvertPaths.getPoiConvertJarPath(),
                ExternalStorageUtil().getAppCacheDirectory().absolutePath,
                "poi-convert.jar",
                downloadListener
            )
            downloader.download()
        }

        companion object {
            fun onVerified(onFinish: () -> Unit, file: File?, fileMd5: String?) {
                verifyAndLoad(onFinish, file, fileMd5)
            }

            private fun verifyAndLoad(
                onFinish: () -> Unit,
                file: File?,
                fileMd5: String?
            ) {
                // onError passes nulls, so a failed download ends here without a class loader.
                if (file == null || fileMd5.isNullOrEmpty()) {
                    onFinish()
                    return
                }
                // Only load the downloaded jar when its MD5 matches the expected one
                val assetMd5 = "93bf8093d347041b57954ead11831271"
                if (fileMd5 != assetMd5) {
                    "md5对不上".d()
                    onFinish()
                    return
                }
                "md5对上了".d()
                val application = BaseApplication.getInstance()
                // The jar is copied into app-private storage and its MD5 is checked on that copy
                val codeDirectory = File(application.codeCacheDir, "poi-convert")
                // Any exception from mkdirs, copyTo or hashing becomes null, so an I/O failure
                // takes the same path as a hash mismatch.
                val localJar = runCatching {
                    codeDirectory.mkdirs()
                    // overwrite = true lets a later run replace an earlier copy with the same file
                    // name.
                    val target = file.copyTo(File(codeDirectory, file.name), overwrite = true)
                    target.setReadOnly()
                    target.takeIf { md5Of(it) == assetMd5 }
                }.getOrNull()
                if (localJar == null) {
                    "md5对不上".d()
                    onFinish()
                    return
                }
                // Both the optimized directory and the native library path are the private code
                // directory, and the parent is the app's class loader, so lookups go to the app's
                // classes first.
                dexClassLoader = DexClassLoader(
                    localJar.absolutePath,
                    codeDirectory.absolutePath,
                    codeDirectory.absolutePath,
                    application.classLoader,
                )

                onFinish()
            }

            /**
             * Streams the file in 8192-byte chunks and renders each digest byte as two lowercase
             * hex digits, giving 32 characters in the same form as the expected value.
             */
            private fun md5Of(file: File): String {
                val digest = MessageDigest.getInstance("MD5")
                file.inputStream().use { input ->
                    val buffer = ByteArray(8192)
                    var read = input.read(buffer)
                    while (read != -1) {
                        digest.update(buffer, 0, read)
                        read = input.read(buffer)
                    }
                }
                return digest.digest().joinToString("") { "%02x".format(it) }
            }

        }

        class PoiDownloadListener(
            private val onFinish: () -> Unit
        ) : DownloadProgressListener {
            override fun onProgress(progress: Int) {
                "onProgress $progress".d()
            }

            override fun onError(error: Throwable) {
                "${error.message} onError".d()
                onVerified(onFinish, null, null)
            }

            override fun onSuccess(file: File, fileMd5: String) {
                "onSuccess  file=${file.absolutePath}  md5=$fileMd5".d()
                onVerified(onFinish, file, fileMd5)
            }

            /**
             * A pause only logs, so onFinish waits for a later success or error callback.
             */
            override fun onPause() {
                "onPause".d()
            }

        }
    }

    @JvmStatic
    fun downloadPoiJar(onFinish: () -> Unit) {
        // The task runs on the scheduler, so onFinish is called from the download callbacks rather
        // than from this call.
        TaskSchedulerImpl.submitHigh(LoadPoiJarTask(onFinish))
    }


}
