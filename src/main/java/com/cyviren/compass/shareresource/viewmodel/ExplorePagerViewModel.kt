/*
 * Derives a single icon state for the explore tab from three inputs: the selected tab index, a
 * per-tab refreshing flag and a per-tab scroll offset. The setters write into maps whose put
 * override pokes a trigger LiveData on the main thread, and a MediatorLiveData then recomputes the
 * state for the selected tab only. Refreshing wins over a scroll of at least 20, which wins over
 * Default. A separate LiveData carries force-refresh requests, independent of the icon.
 */
package com.cyviren.compass.shareresource.viewmodel

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.jaldevel.drive.kernel.BaseShellApplication
import com.cyviren.compass.util.DeviceUtil
import com.cyviren.compass.viewmodel.BaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 探索页面的 ViewModel
 * 用于处理探索页面的tab切换和状态管理
 *
 * 1. 当前选择的tab
 * 2. tab是否有在刷新
 * 3. tab滑动了多少
 * 4. 当前tab icon样式
 */
class ExplorePagerViewModel(
    application: Application = BaseShellApplication.getInstance()
) :
    BaseViewModel(application) {

    /*
    * 1.当前选择的tab
    *
    * 选择了那个tab，然后用于对比就行。
    */
    private val selectedTabIndex = MutableLiveData<Int>()

    /*
    * 2.tab是否有在刷新
    *
    * viewModel里面不能存在相关的view，避免内存泄露
    */
    private val refreshTrigger = MutableLiveData<Boolean>()
    /**
     * Every put schedules trigger = true. The value itself is always true; only the emission
     * matters, because LiveData dispatches again even when the same value is set.
     */
    private val tabRefreshStateMap = object : HashMap<Int, Boolean>() {
        override fun put(key: Int, value: Boolean): Boolean? {
            val put = super.put(key, value)
            // LiveData.value may only be set on the main thread, so the poke is launched there.
            // This lets put run from any thread, but the recompute happens later.
            viewModelScope.launch(Dispatchers.Main) {
                refreshTrigger.value = true
            }
            return put
        }
    }

    /*
    * 3.tab滑动了多少
    */
    private val scrollYTrigger = MutableLiveData<Boolean>()
    private val tabScrollYMap =
        object : HashMap<Int, Int>() {

            override fun put(key: Int, value: Int): Int? {
                val put = super.put(key, value)
                viewModelScope.launch(Dispatchers.Main) {
                    scrollYTrigger.value = true
                }
                return put
            }

        }

    /*
    * 4.当前tab icon样式
    * 1.默认样式
    * 2.刷新样式
    * 3.滑动后的样式
    */
    val tabIconState: LiveData<ExploreTabIconState>

    /*
    * 每个tab都有自己的独立的逻辑和状态，根据当前选择的tab确定显示什么UI
    *
    * 刷新：当前tab在刷新
    * 滚动：不是刷新状态，当前tab滑动了一段距离
    * 默认：不是刷新状态，当前tab滑动的距离不够
    */
    init {
        // 初始化 MediatorLiveData，用于监听用户点击 tab、下拉刷新状态、滑动距离 三个状态
        val mediatorLiveData = MediatorLiveData<ExploreTabIconState>()
        // The flags record which source fired and matter only below the scroll threshold. For
        // example, a tab scrolled to 50 shows View; scrolling back to 10 fires only the scroll
        // source, so nothing is posted and View stays until a tab switch or refresh change posts
        // Default. When DeviceUtil disables the feature, nothing is posted at all.
        val updateValue = { isTabIndexChanged: Boolean, isRefreshChanged: Boolean, isScrollYChanged: Boolean ->
            if(DeviceUtil.isExploreTabIconEnabled()){
                // 当前打开的tab的index
                val selectedTabIndexValue = selectedTabIndex.value
                if (selectedTabIndexValue==null) { // 没有用户选择tab，快速退出
                    mediatorLiveData.postValue(ExploreTabIconState.Default)
                }else{
                    // 当前页面，下拉刷新是否在转圈
                    val tabRefreshState = tabRefreshStateMap[selectedTabIndexValue]
                    if (tabRefreshState == true) { //正在刷新中，快速退出
                        mediatorLiveData.postValue(ExploreTabIconState.Refreshing)
                    }else{
                        // 当前页面，有没有滚动过
                        val tabScrollYValue = tabScrollYMap[selectedTabIndexValue]
                        if (tabScrollYValue == null) { // 如果没有滑动过，显示默认的图标
                            mediatorLiveData.postValue(ExploreTabIconState.Default)
                        } else {
                            // The threshold is inclusive: 20 gives View, while 19 falls through to
                            // the flag check.
                            if (tabScrollYValue >= 20) { // 滑动了20，显示回到顶部
                                mediatorLiveData.postValue(ExploreTabIconState.View)
                            }else{
                                // tab切换或刷新状态变化时，恢复默认样式
                                if(isTabIndexChanged || isRefreshChanged){
                                    mediatorLiveData.postValue(ExploreTabIconState.Default)
                                }
                            }
                        }
                    }
                }
            }
        }
        // MediatorLiveData observes these sources only while tabIconState has an active observer.
        mediatorLiveData.addSource(selectedTabIndex){ updateValue.invoke(true, false, false) }
        mediatorLiveData.addSource(refreshTrigger){ updateValue.invoke(false, true, false) }
        mediatorLiveData.addSource(scrollYTrigger){ updateValue.invoke(false, false, true) }
        tabIconState = mediatorLiveData
    }


    /*
    * 1.用户选择页签
    */
    fun updateSelectedTabIndex(tabIndex: Int) {
        // The compare-and-set runs on the main thread. Re-selecting the current tab leaves the
        // value untouched, so no recompute fires.
        viewModelScope.launch(Dispatchers.Main) {
            val selectedTabIndexValue = selectedTabIndex.value
            if(selectedTabIndexValue==null || selectedTabIndexValue!=tabIndex){ // 选择了不同的的tab
                selectedTabIndex.value = tabIndex
            }
        }
    }

    /*
    * 2.tab是否有在刷新
    * 如果值没有变动的话，快速退出，因为指标会一直变动
    */
    fun setTabRefreshing(tabIndex: Int, refreshing: Boolean) {
        // An unseen tab reads as null, so a first call with false still stores the flag and
        // triggers a recompute. Only a true repeat is skipped.
        if(tabRefreshStateMap[tabIndex]==refreshing) { // 状态相同，快速退出
            return
        }
        tabRefreshStateMap[tabIndex] = refreshing
    }

    /*
    * 3.tab滑动了多少
    * 如果值没有变动的话，快速退出，因为指标会一直变动
    */
    fun setTabScrollY(tabIndex: Int, scrollY: Int) {
        // 这里不断变动会多次触发observe事件
        val tabScrollYMapValue = tabScrollYMap[tabIndex]
        // The null check is subsumed by the inequality. Repeated identical offsets are dropped
        // here so they do not flood the trigger.
        if(tabScrollYMapValue==null || tabScrollYMapValue!=scrollY) {
            tabScrollYMap[tabIndex] = scrollY
        }
    }


    /*
    *  --------------------------下面逻辑与UI结合相关-----------------------------
    */

    /*
    * 4.1 首页页签是否强制刷新
    */
    private val mutableRefreshLiveData = MutableLiveData<Boolean>()
    val refreshLiveData: LiveData<Boolean>
        get() = mutableRefreshLiveData

    /**
     * postValue is callable from any thread; rapid posts before dispatch collapse to the last
     * value.
     */
    fun postRefresh(refresh: Boolean) {
        mutableRefreshLiveData.postValue(refresh)
    }


}
