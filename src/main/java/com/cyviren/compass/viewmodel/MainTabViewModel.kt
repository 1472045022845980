/*
 * Shares tab selection between screens through two LiveData tags, the main tab and the inner tab.
 * It also carries one-off back-press events through a SharedFlow.
 */
package com.cyviren.compass.viewmodel

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.cyviren.compass.ui.widget.BaseFragment
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch

class MainTabViewModel(application: Application) : BaseViewModel(application) {
    private val _secondaryTab = MutableLiveData<String>()
    private val _currentTab = MutableLiveData<String>()
    /**
     * No replay and no buffer, so an event emitted with no active collector is lost, and emit
     * suspends until every collector has taken it.
     */
    private val _eventFlow = MutableSharedFlow<com.cyviren.compass.viewmodel.MainTabViewModel.TabEvent>()
    val secondaryTab: LiveData<String> = _secondaryTab
    val currentTab: LiveData<String> = _currentTab
    val sharedEventFlow: SharedFlow<com.cyviren.compass.viewmodel.MainTabViewModel.TabEvent> =
        _eventFlow.asSharedFlow()

    /** The main tab's tag (e.g. "TAB_VIDEO"). */
    fun currentTab(): LiveData<String> = currentTab

    /** The tag of the tab selected inside the main tab. */
    fun currentInnerTab(): LiveData<String> = secondaryTab

    fun setCurrentTab(tab: String) {
        // postValue may be called from any thread. Several posts made before the main thread runs
        // keep only the last value.
        _currentTab.postValue(tab)
    }

    fun notifyFirstBack(fragment: BaseFragment?) {
        // Emitting in viewModelScope keeps a suspended emit off the caller, and the emit is
        // cancelled once the view model is cleared.
        viewModelScope.launch {
            _eventFlow.emit(TabEvent.BackEvent(fragment))
        }
    }

    fun setSecondaryTab(tab: String) {
        _secondaryTab.postValue(tab)
    }

    sealed class TabEvent {
        class BackEvent(val fragment: BaseFragment?) : com.cyviren.compass.viewmodel.MainTabViewModel.TabEvent()
    }

}
