/*
 * Backs the recent-images screen: it exposes grouped image sections, a loading flag, an optional
 * loading dialog and a delete call. The section list comes from GetRecentImagesAllDataUseCase. It
 * is built on first read and reused for the life of the view model. Deletion passes a
 * RecentRecordDelete to DeleteRecordUseCase and returns that use case's LiveData for the caller to
 * observe.
 */
package com.torsavio.united.record.viewmodel

import com.valnetec.drive.R
import android.app.Application
import android.app.Dialog
import android.content.Context
import android.database.MatrixCursor
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.jaldevel.drive.common.database.CursorLiveData
import com.cyviren.compass.ui.widget.LoadingDialog
import com.cyviren.compass.viewmodel.BaseViewModel
import com.torsavio.united.record.domain.usecase.DeleteRecordUseCase
import com.torsavio.united.record.domain.usecase.GetRecentImagesAllDataUseCase
import com.torsavio.united.record.model.RecentImagesSection
import com.torsavio.united.record.model.RecentRecordDelete

class RecentImageSectionViewModel(application: Application) : BaseViewModel(application) {

    /**
     * Only showLoadingDialog assigns this, and each call replaces the reference with a newly built
     * dialog.
     */
    var loadingDialog: Dialog? = null
        private set

    val loadingState: MutableLiveData<Boolean> = MutableLiveData()
    val imagesAllData: LiveData<List<RecentImagesSection>>? by lazy {
        GetRecentImagesAllDataUseCase(application).action.invoke()
    }

    fun showLoadingDialog(context: Context) {
        loadingDialog = LoadingDialog.build(context, context.getString(R.string.loading_dialog_default_content))
    }

    fun deleteRecords(
        context: Context,
        lifecycleOwner: LifecycleOwner,
        deleteData: RecentRecordDelete
    ): LiveData<Boolean>? {

        // The plain record goes in the third argument and the fourth is null, the reverse of the
        // other delete calls here; the result may be null, so callers must check it.
        return DeleteRecordUseCase(context, lifecycleOwner, deleteData, null).action.invoke()
    }

    /**
     * A fresh MutableLiveData holds null, so this reads false until something sets loadingState.
     */
    fun isLoading(): Boolean = loadingState.value ?: false

    private val scrollBarLiveData = CursorLiveData<Pair<Int, LinkedHashMap<Int, String>>>(
        { Pair(0, LinkedHashMap()) }
    ) { MatrixCursor(arrayOf<String>()) }
    /**
     * Posts the year with an empty map, so 5 becomes Pair(5, {}).
     */
    fun updateScrollBar(year: Int) {
        scrollBarLiveData.postValue(Pair(year, LinkedHashMap()))
    }
}
