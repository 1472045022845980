package com.cyviren.compass.shareresource.viewmodel

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.torsavio.united.core.os.livedata.updateValue
import com.cyviren.compass.shareresource.model.ShareResourceDataItem
import com.cyviren.compass.viewmodel.BaseViewModel

/**
 * The feed item that the pager is switching to, shared by the pages of one activity: a page
 * whose item is not the current one does not start playing, and a page that reloads its source
 * clears it.
 */
class SwitchingItemViewModel(application: Application) : BaseViewModel(application) {

    private val current = MutableLiveData<ShareResourceDataItem?>()

    fun currentItemData(): LiveData<ShareResourceDataItem?> = current

    fun currentItem(): ShareResourceDataItem? = current.value

    /** Set at once on the main thread, posted from any other. */
    fun setCurrentItem(item: ShareResourceDataItem?) {
        current.updateValue(item)
    }
}
