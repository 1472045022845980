/*
 * Holds debug-only settings in an unencrypted store kept as DebugConfig.mmkv under a debug_prefs
 * folder in the app's data directory. init must run before values are read or written; it builds
 * the storage once from the given context, and later calls leave it untouched.
 */
package com.jaldevel.drive.kernel.architecture.config

import android.content.Context
import com.jaldevel.drive.kernel.system.util.file.PathUtils
import com.torsavio.kotlin.extension.Tag

@Tag("DebugConfig")
object DebugConfig : ConfigStore() {

    /** Callers reach the store as DebugConfig.instance. */
    @JvmStatic
    val instance: DebugConfig
        get() = this

    @JvmStatic
    fun init(context: Context) {
        // A second init keeps the first storage and the context it was built with.
        if (storage == null) {
            val param = object : IParameter {
                override fun getFolderPath(): String {
                    return PathUtils.getFilePath(context.applicationInfo.dataDir, "debug_prefs")
                }

                override fun getContext(): Context {
                    return context
                }

                override fun getName(): String {
                    return "DebugConfig"
                }

                override fun isEncrypted(): Boolean {
                    return false
                }

                override fun getFileName(): String {
                    return "DebugConfig.mmkv"
                }
            }
            storage = MmkvStorage(null, param)
        }
    }
}
