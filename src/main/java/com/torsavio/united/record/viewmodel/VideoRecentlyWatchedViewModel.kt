/*
 * Backs the recently watched videos screen. startLoading builds a loading dialog and then runs a
 * lazily created query use case, whose section stream observeVideoSections exposes. Each
 * deleteRecord call creates a fresh delete use case. updateScrollBar pushes a count paired with an
 * empty position map into a scroll-bar LiveData.
 */
package com.torsavio.united.record.viewmodel

import android.app.Application
import android.app.Dialog
import android.content.Context
import android.database.Cursor
import android.database.MatrixCursor
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.jaldevel.drive.common.database.CursorLiveData
import com.torsavio.kotlin.extension.Tag
import com.torsavio.united.record.R
import com.torsavio.united.record.domain.usecase.DeleteRecordUseCase
import com.torsavio.united.record.domain.usecase.GetRecentlyWatchedVideosUseCase
import com.torsavio.united.record.model.RecentRecordDeleteWithFsIds
import com.torsavio.united.record.model.RecentlyVideoSection
import com.cyviren.compass.ui.widget.LoadingDialog
import com.cyviren.compass.viewmodel.BaseViewModel

@Tag("VideoRecentlyWatchedViewModel")
class VideoRecentlyWatchedViewModel(application: Application) : BaseViewModel(application) {

    /**
     * Built with the application context on first access, so whichever of startLoading or
     * observeVideoSections runs first creates the one shared instance.
     */
    private val useCase: GetRecentlyWatchedVideosUseCase by lazy {
        GetRecentlyWatchedVideosUseCase(getApplication())
    }

    val loadingLiveData = MutableLiveData<Boolean>()

    var loadingDialog: Dialog? = null
        private set

    private val scrollBarData = CursorLiveData(
        { _: Cursor -> Pair(0, LinkedHashMap<Int, String>()) }
    ) { MatrixCursor(arrayOf<String>()) }

    fun startLoading(context: Context) {
        loadingDialog = LoadingDialog.build(
            context,
            context.getString(R.string.recent_record_loading_title)
        )
        // The dialog is assigned before the query starts, so loadingDialog is already set when
        // action runs.
        useCase.action()
    }

    fun deleteRecord(context: Context, lifecycleOwner: LifecycleOwner, cancel: RecentRecordDeleteWithFsIds): LiveData<Boolean>? =
        DeleteRecordUseCase(
            context,
            lifecycleOwner,
            null,
            cancel
        ).action()

    val isLoading: Boolean
        get() = loadingLiveData.value ?: false

    fun observeVideoSections(lifecycleOwner: LifecycleOwner): LiveData<List<RecentlyVideoSection>> =
        useCase.observeSections(lifecycleOwner)

    fun updateScrollBar(count: Int) {
        val scrollBarMap = LinkedHashMap<Int, String>()
        // For example, updateScrollBar(12) posts the pair of 12 and an empty map; postValue hands
        // it to the main thread, so this may be called from any thread.
        scrollBarData.postValue(count to scrollBarMap)
    }


}
