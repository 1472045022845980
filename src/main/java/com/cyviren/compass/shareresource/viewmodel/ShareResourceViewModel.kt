/*
 * Holds the currently chosen share-resource item and republishes every assignment through LiveData
 * so observers see the new selection.
 */
package com.cyviren.compass.shareresource.viewmodel

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.jaldevel.drive.kernel.BaseShellApplication
import com.cyviren.compass.shareresource.model.ShareResourceDataItem
import com.cyviren.compass.viewmodel.BaseViewModel

class ShareResourceViewModel(application: Application = BaseShellApplication.getContext()) :
    BaseViewModel(application) {
    val itemLiveData = MutableLiveData<ShareResourceDataItem?>()
    var selectedItem: ShareResourceDataItem? = null
        set(value) {
            field = value
            // postValue lets the setter run off the main thread, and observers get the value later
            // on the main thread. If several assignments come fast, observers may see only the
            // last one.
            itemLiveData.postValue(value)
        }
}
