/*
 * Favourite-related ViewModel built on BaseViewModel, using Boolean LiveData keyed by a pid
 * string.
 */
package com.cyviren.compass.embedded.player.viewmodel

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.torsavio.kotlin.extension.Tag
import com.cyviren.compass.viewmodel.BaseViewModel

/**
 * @description: 收藏相关的ViewModel
 */
@Tag("FavoriteViewModel")
class FavoriteViewModel(application: Application) : BaseViewModel(application) {

    /**
     * Each call returns a new MutableLiveData with no value set.
     */
    fun createFavoriteLiveData(pid: String): MutableLiveData<Boolean> {
        return MutableLiveData()
    }

    fun loadFavorite(pid: String, liveData: MutableLiveData<Boolean>) {
    }

    fun checkFavorite(pid: String, from: String, liveData: MutableLiveData<Boolean>) {
    }

}
