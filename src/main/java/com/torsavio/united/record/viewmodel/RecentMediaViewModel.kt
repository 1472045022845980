/*
 * Backs a screen of recent images or videos, filtered by a date value or by a record id, and by a
 * media type. setup must run before any of the four list properties is read. Each list is lazy, so
 * it captures dateValue, recordId and mediaType at its first read and ignores later setup calls.
 * The by-date lists pass dateValue and the by-record lists pass recordId, each together with
 * mediaType, and null filters are passed on unchanged. Deletion sends a
 * RecentRecordDeleteWithFsIds to DeleteRecordUseCase and returns its LiveData.
 */
package com.torsavio.united.record.viewmodel

import android.app.Application
import android.app.Dialog
import android.content.Context
import android.database.MatrixCursor
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.jaldevel.drive.common.database.CursorLiveData
import com.valnetec.drive.R
import com.cyviren.compass.ui.widget.LoadingDialog
import com.cyviren.compass.viewmodel.BaseViewModel
import com.torsavio.united.record.domain.usecase.DeleteRecordUseCase
import com.torsavio.united.record.domain.usecase.GetRecentImagesByDateUseCase
import com.torsavio.united.record.domain.usecase.GetRecentImagesByRecordCase
import com.torsavio.united.record.domain.usecase.GetRecentVideosByDateUseCase
import com.torsavio.united.record.domain.usecase.GetRecentVideosByRecordCase
import com.torsavio.united.record.model.RecentMediaDataItem
import com.torsavio.united.record.model.RecentRecordDeleteWithFsIds

class RecentMediaViewModel(application: Application) : BaseViewModel(application) {
    var loadingDialog: Dialog? = null
        private set

    val loadingState: MutableLiveData<Boolean> = MutableLiveData()
    var dateValue: Int? = null
        private set
    var recordId: Long? = null
        private set
    var mediaType: Int? = null
        private set

    /**
     * Builds a new loading dialog from the given context on every call, replacing any earlier one,
     * and stores the three filters, any of which may be null.
     */
    fun setup(context: Context, dateValue: Int?, recordId: Long?, mediaType: Int?) {
        loadingDialog = LoadingDialog.build(context, context.getString(R.string.loading_dialog_default_content))
        this.dateValue = dateValue
        this.recordId = recordId
        this.mediaType = mediaType
    }

    fun deleteRecords(
        context: Context,
        lifecycleOwner: LifecycleOwner,
        deleteData: RecentRecordDeleteWithFsIds
    ): LiveData<Boolean>? {

        // Only the fs-id form of the delete data is filled and the plain form is null; the
        // returned LiveData may be null.
        return DeleteRecordUseCase(context, lifecycleOwner, null, deleteData).action.invoke()
    }

    /**
     * Reads dateValue and mediaType once, so a setup call made after this is first read has no
     * effect on it.
     */
    val imageListByDate: LiveData<List<RecentMediaDataItem>>? by lazy {

        GetRecentImagesByDateUseCase(application, dateValue, mediaType).action.invoke()
    }

    /**
     * Uses recordId instead of dateValue and is otherwise fixed at first read in the same way.
     */
    val imageListByRecord: LiveData<List<RecentMediaDataItem>>? by lazy {

        GetRecentImagesByRecordCase(application, recordId, mediaType).action.invoke()
    }

    val videoListByDate: LiveData<List<RecentMediaDataItem>>? by lazy {

        GetRecentVideosByDateUseCase(application, dateValue, mediaType).action.invoke()
    }

    val videoListByRecord: LiveData<List<RecentMediaDataItem>>? by lazy {

        GetRecentVideosByRecordCase(application, recordId, mediaType).action.invoke()
    }

    /**
     * Returns false until loadingState is first given a value.
     */
    fun isLoading(): Boolean = loadingState.value ?: false

    private val scrollBarLiveData = CursorLiveData<Pair<Int, LinkedHashMap<Int, String>>>(
        { Pair(0, LinkedHashMap()) }
    ) { MatrixCursor(arrayOf<String>()) }
    /**
     * Posts the year with an empty map, for example Pair(3, {}).
     */
    fun updateScrollBar(year: Int) {
        scrollBarLiveData.postValue(Pair(year, LinkedHashMap()))
    }
}
