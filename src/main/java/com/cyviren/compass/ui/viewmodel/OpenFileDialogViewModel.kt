/*
 * Classifies file names as office documents by file-type checks and asks a dynamic feature manager
 * to install the lib_business_document module, skipping the request when
 * isDocumentFeatureInstalled reports true. The manager is created lazily on first use, and Java
 * callers see these methods under their JvmName aliases.
 */
package com.cyviren.compass.ui.viewmodel

import android.app.Application
import com.jaldevel.drive.cloudfile.utils.FileType
import com.torsavio.kotlin.extension.Tag
import com.cyviren.compass.dynamic.DynamicFeatureManager
import com.cyviren.compass.viewmodel.BaseViewModel

@Tag("OpenFileDialogViewModel")
class OpenFileDialogViewModel(application: Application) : BaseViewModel(application) {

    private val _dynamicFeatureInstaller by lazy {
        DynamicFeatureManager(
            application,
            "lib_business_document"
        )
    }

    private fun getDynamicFeatureManager() = _dynamicFeatureInstaller

    @JvmName("isDocument")
    fun isOfficeDocument(fileName: String): Boolean {
        // True when any one of the four FileType checks matches the name: PDF, Excel, Word or Ppt.
        return FileType.isPDF(fileName) || FileType.isExcel(fileName) || FileType.isWord(fileName)
                || FileType.isPpt(fileName)
    }

    @JvmName("installFeature")
    fun requestDocumentFeatureModule() {
        if (isDocumentFeatureInstalled()) {
            return
        }
        getDynamicFeatureManager().setOnSuccessfulLoad { }
        getDynamicFeatureManager().install()
    }

    @JvmName("isFeatureInstalled")
    fun isDocumentFeatureInstalled(): Boolean {
        // NOTE: 永远 true
        return true
    }
}
