/*
 * Holds the cloud folder where saved status files go. It is LiveData, created on first access with
 * a fixed default folder that callers may replace.
 */
package com.cyviren.compass.offlinedownload.ui.viewmodel

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.cyviren.compass.viewmodel.BaseViewModel

class WhatsFileSaveViewModel(application: Application) : BaseViewModel(application) {

    val cloudSaveDirLiveData: MutableLiveData<CloudFile> by lazy {
        MutableLiveData(CloudFile("/From\uff1aWhatsApp Status/"))
    }
}
