/*
 * Holds the tag of the fragment currently shown, starting at "JaldevelFileFragment", and reports a
 * statistics event whenever the offline fragment tag is set.
 */
package com.cyviren.compass.files.ui.cloudfile.viewmodel

import android.app.Application
import android.text.TextUtils
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.cyviren.compass.statistics.StatisticsReporter
import com.cyviren.compass.viewmodel.BaseViewModel

class FragmentTagViewModel(application: Application) : BaseViewModel(application) {
    private val fragmentTag: MutableLiveData<String> = MutableLiveData("JaldevelFileFragment")

    @get:JvmName("getFragmentTag")
    val fragmentTagData: LiveData<String>
        get() = fragmentTag

    fun setFragmentTag(tag: String) {
        // A repeated tag leaves the LiveData untouched, so its observers are not notified again
        // for the same value.
        if (!TextUtils.equals(tag, fragmentTag.getValue())) {
            fragmentTag.value = tag
        }
        // The event fires on every call with this tag, even when it was already the current one.
        if (TextUtils.equals(tag, "OfflineFileFragment")) {
            StatisticsReporter.reportEvent("offline_tab_show")
        }
    }
}
