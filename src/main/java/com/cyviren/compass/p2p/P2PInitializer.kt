/*
 * Sets P2P library logging and loads its native library once DynamicP2pSoManager reports the
 * dynamic library loaded. On construction, logging follows the debug mode and a listener is
 * registered. onLoaded first tries a library path stored in config, then the jni-kservice library,
 * and installs a P2pFileCallback on whichever succeeds. After any success, the shared initialized
 * flag makes both loaders return true without loading again.
 */
package com.cyviren.compass.p2p

import android.text.TextUtils
import com.telravo.library.P2P
import com.jaldevel.drive.kernel.architecture.config.ConfigManager2
import com.jaldevel.drive.kernel.util.debug.DebugConfig
import com.torsavio.united.international.dynamicso.DynamicSoLauncher
import com.cyviren.compass.BaseApplication
import com.cyviren.compass.DynamicP2pSoManager
import com.cyviren.compass.DynamicSoLoadListener
import java.io.File

class P2PInitializer {
    private var initialized = false

    init {
        if (DebugConfig.isDebugMode()) {
            P2P.getInstance().logOn()
        } else {
            P2P.getInstance().logOff()
        }
        DynamicP2pSoManager.forApplication(BaseApplication.getInstance())
            .addListener("javaClass", object : DynamicSoLoadListener {
                override fun onLoaded() {
                    loadAndSetCallback()
                }

                override fun onError(error: Throwable) {
                }
            })
    }

    private fun loadAndSetCallback(): Boolean {
        if (loadFromFilePath()) {
            P2P.getInstance().setFileCallbackImpl(P2pFileCallback())
            return true
        } else if (loadJniKservice()) {
            P2P.getInstance().setFileCallbackImpl(P2pFileCallback())
            return true
        }
        return false
    }

    private fun loadJniKservice(): Boolean {
        if (initialized) return true
        initialized = runCatching {
            DynamicSoLauncher.loadLibrary("jni-kservice")
            true
        }.getOrDefault(false)
        return initialized
    }

    private fun loadFromFilePath(): Boolean {
        if (initialized) return true
        initialized = runCatching {
            val key = "key_p2p_service_file_path"
            val pathName = ConfigManager2.getInstance().getString(key, "")
            // Loads only for a non-empty path to an existing file; an empty or missing path yields
            // null, which isTrue turns into false.
            File(pathName).takeIf { !TextUtils.isEmpty(pathName) }?.takeIf { it.exists() }?.let {
                System.load(pathName)
                true
            }.isTrue()
        }.getOrElse {
            false
        }

        return initialized
    }
}

/**
 * Treats null as false, so only an explicit true passes.
 */
internal fun Boolean?.isTrue() = this == true
