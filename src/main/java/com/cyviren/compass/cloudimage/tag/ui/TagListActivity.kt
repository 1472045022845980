/*
 * Screen that lists tag groups. initView sets up the recycler view with TagListAdapter, gets
 * TagViewModel through AppViewModelFactory and observes its tagList LiveData. Until the first
 * emission, the empty view shows a loading message. Each emission then either switches to the
 * empty state, or hides the empty view, shows the list and hands the data to the adapter. Tapping
 * a row opens TagMediaActivity with that tag's id and name, and each initView sends one page-view
 * statistics event.
 */
package com.cyviren.compass.cloudimage.tag.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.valnetec.drive.R
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.d
import com.torsavio.united.widget.hide
import com.torsavio.united.widget.show
import com.cyviren.compass.BaseActivity
import com.cyviren.compass.BaseApplication
import com.cyviren.compass.business.widget.customrecyclerview.OnRefreshListener
import com.cyviren.compass.business.widget.customrecyclerview.PullWidgetRecyclerView
import com.cyviren.compass.business.widget.customrecyclerview.RefreshHeaderView
import com.cyviren.compass.cloudimage.tag.ui.adapter.TagListAdapter
import com.cyviren.compass.crash.GaeaExceptionCatcher
import com.cyviren.compass.statistics.StatisticsReporter
import com.cyviren.compass.ui.widget.EmptyView
import com.cyviren.compass.viewmodel.AppViewModelFactory

@Tag("TagListActivity")
class TagListActivity : BaseActivity() {
    companion object {
        /**
         * 启动标签列表页面
         */
        fun createIntent(context: Context): Intent {
            return Intent(context, TagListActivity::class.java)
        }
    }

    private val adapter by lazy {
        TagListAdapter(this)
    }

    override fun initView() {
        findViewById<EmptyView>(R.id.empty_view).setLoading(R.string.emptyPager_loading_msg)
        // Item animations are off, so the full list replacements done through updateItems redraw
        // without change animations.
        findViewById<PullWidgetRecyclerView>(R.id.recycler_view).itemAnimator = null
        findViewById<PullWidgetRecyclerView>(R.id.recycler_view).layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        findViewById<PullWidgetRecyclerView>(R.id.recycler_view).adapter = adapter
        findViewById<PullWidgetRecyclerView>(R.id.recycler_view).refreshHeaderView =
            RefreshHeaderView(this)
        findViewById<PullWidgetRecyclerView>(R.id.recycler_view).onRefreshListener =
            object : OnRefreshListener {
                override fun onRefresh() {
                    // Pull-to-refresh only ends the refresh indicator at once and triggers no
                    // reload; the list changes only through the LiveData observer below.
                    findViewById<PullWidgetRecyclerView>(R.id.recycler_view).isRefreshing = false
                }

                override fun onLocalRefresh() {
                    d("onLocalRefresh")
                }
            }
        adapter.onClickItemListener = {
            startActivity(TagMediaActivity.getIntent(context = this, tagId = it.tagId, tagName = it.tagName))
        }

        val curApplication = application
        // The factory needs a BaseApplication, so any other Application type fails here before the
        // view model is requested.
        if (curApplication !is BaseApplication) throw IllegalStateException("curApplication($curApplication) is not BaseApplication")

        val viewModel = ViewModelProvider(
            this,
            AppViewModelFactory.getInstance(curApplication)
        )[TagViewModel::class.java]
        // If the use case returned no LiveData, no observer is attached and the empty view stays
        // in its loading state.
        viewModel.tagList?.observe(this){
            // A null or empty list replaces the loading message with the empty text and image. A
            // non-empty list goes to the adapter as a whole, and the adapter then rebinds every
            // row.
            if (it.isNullOrEmpty()) {
                findViewById<EmptyView>(R.id.empty_view).setEmptyText(R.string.full_screen_empty_tips)
                findViewById<EmptyView>(R.id.empty_view).setEmptyImage(R.drawable.record_ic_timeline_image_empty)
                findViewById<EmptyView>(R.id.empty_view).show()
                findViewById<PullWidgetRecyclerView>(R.id.recycler_view).hide()
            } else {
                findViewById<EmptyView>(R.id.empty_view).hide()
                findViewById<PullWidgetRecyclerView>(R.id.recycler_view).show()
                adapter.updateItems(it)
            }
        }

        StatisticsReporter.reportEvent("view_tag_list")
    }

    override fun getLayoutId(): Int {
        return R.layout.cloud_image_activity_tag_list
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        // Exceptions thrown by the superclass callback go to GaeaExceptionCatcher instead of
        // escaping the lifecycle call; onPostResume below does the same.
        try {
            super.onPostCreate(savedInstanceState)
        } catch (t: Throwable) {
            GaeaExceptionCatcher.handler(t)
        }
    }

    override fun onPostResume() {
        try {
            super.onPostResume()
        } catch (t: Throwable) {
            GaeaExceptionCatcher.handler(t)
        }
    }
}
