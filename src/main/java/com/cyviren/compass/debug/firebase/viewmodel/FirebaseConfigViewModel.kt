/*
 * Builds a cached, key-sorted list of all remote config entries, each paired with its locally
 * stored value. filterConfigs fills the cache on first use or on demand, narrows it by key, and
 * posts the result. The configs value stays null until filterConfigs is first called. That call
 * sets LiveData's value, so it must run on the main thread.
 */
package com.cyviren.compass.debug.firebase.viewmodel

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.jaldevel.drive.kernel.architecture.config.DebugConfig
import com.cyviren.compass.debug.firebase.model.FirebaseConfigItem
import com.cyviren.compass.remoteconfig.RemoteConfigHolder
import com.cyviren.compass.viewmodel.BaseViewModel

/**
 * 查看Firebase配置的VM层
 */
class FirebaseConfigViewModel(application: Application) : BaseViewModel(application) {

    private val items = mutableListOf<FirebaseConfigItem>()
    private val mutableConfigs = MutableLiveData<List<FirebaseConfigItem>>(null)
    val configs: LiveData<List<FirebaseConfigItem>> = mutableConfigs

    /**
     * 加载Firebase配置
     */
    private fun loadConfigs(): List<FirebaseConfigItem> {
        // If no remote config is held, the result is an empty list.
        return RemoteConfigHolder.getRemoteConfig()?.all?.map {
            FirebaseConfigItem(it.key, it.value, DebugConfig.getString(it.key, ""))
        }?.sortedWith(KeyComparator()) ?: listOf()
    }

    /**
     * 根据关键字过滤
     */
    fun filterConfigs(key: String = "", reload: Boolean = false) {
        // If the remote config has no entries, the cache stays empty. Every call then loads again,
        // even when reload is false.
        if (items.isEmpty() || reload) {
            items.clear()
            items.addAll(loadConfigs())
        }
        val result = if (key.isEmpty()) {
            items
        } else {
            items.filter {
                // The match is a case-sensitive substring test: "ab" matches "xabc" but not
                // "xABc".
                key in it.key
            }
        }
        mutableConfigs.value = result
    }

    /**
     * 排序规则
     */
    class KeyComparator : Comparator<FirebaseConfigItem> {
        override fun compare(item1: FirebaseConfigItem, item2: FirebaseConfigItem): Int {
            // The order is by String.compareTo, so it is case-sensitive and sorts uppercase first:
            // "B" comes before "a".
            return item1.key.compareTo(item2.key)
        }
    }
}
