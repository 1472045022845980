/*
 * Holds the state for the local album cleanup page: a filter LiveData that drives a paged list of
 * cleanup items, and a LiveData of cleanup info built from the account id. Both streams are
 * created lazily on first access.
 */
package com.cyviren.compass.cloudimage.ui.viewmodel

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.paging.PagedList
import com.cyviren.compass.account.Account
import com.cyviren.compass.business.widget.TimelineFilterLiveData
import com.cyviren.compass.business.widget.paging.PagingItem
import com.cyviren.compass.cloudimage.domain.usecase.GetLocalCleanupListDataUseCase
import com.cyviren.compass.cloudimage.domain.usecase.GetLocalMediaCleanInfoUseCase
import com.cyviren.compass.viewmodel.BaseViewModel

/**
 * 本地相册清理页面
 */
class LocalMediaCleanupViewModel(application: Application) : BaseViewModel(application) {

    /**
     * Read once when the view model is created, so later token changes do not reach the info use
     * case.
     */
    val accountId= Account.accessToken ?: ""

    val filter = TimelineFilterLiveData()

    val localCleanupMediaLiveData: LiveData<PagedList<PagingItem>> by lazy {
        GetLocalCleanupListDataUseCase(
            getApplication<Application>(),
            filter
        ).action()
    }

    val localCleanInfoLiveData : LiveData<Pair<Int, String>> by lazy {
        GetLocalMediaCleanInfoUseCase(
            getApplication<Application>(),accountId
        ).action()
    }
}
