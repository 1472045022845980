/*
 * Shows a list of tags and opens a tag's media screen when a row is tapped. The screen starts with
 * a loading placeholder. A TagViewModel, obtained through the application's factory, exposes an
 * observable tagList. Its observer switches between the empty view and the list, and hands
 * non-empty results to the adapter.
 */
package com.jaldevel.drive.cloudimage.tag.ui

import android.content.Context
import android.content.Intent
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jaldevel.drive.BaseActivity
import com.jaldevel.drive.BaseApplication
import com.jaldevel.drive.R
import com.jaldevel.drive.cloudimage.tag.ui.adapter.TagAdapter
import com.jaldevel.drive.business.widget.customrecyclerview.OnRefreshListener
import com.jaldevel.drive.business.widget.customrecyclerview.PullWidgetRecyclerView
import com.jaldevel.drive.business.widget.customrecyclerview.RefreshHeaderView
import com.jaldevel.drive.viewmodel.ViewModelFactories
import com.jaldevel.drive.statistics.StatisticsLogger
import com.jaldevel.drive.ui.widget.EmptyView
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.d
import com.torsavio.united.widget.ViewVisibilityUtils

@Tag("TagListActivity")
class TagListActivity: BaseActivity() {

    companion object {
        /**
         * Only builds the explicit intent; this screen reads no extras.
         */
        fun getIntent(context: Context): Intent {
            return Intent(context, TagListActivity::class.java)
        }
    }

    /**
     * Created on first access in initView, with this activity as its context.
     */
    private val adapter by lazy {
        TagAdapter(this)
    }

    override fun initView() {
        // The loading state stays until the first emission. If tagList is null, no observer is
        // attached and the loading state is never replaced.
        findViewById<EmptyView>(R.id.empty_view).setLoading(R.string.loading)
        findViewById<PullWidgetRecyclerView>(R.id.recycler_view).run {
            // Item animations are turned off, so data updates redraw rows without change
            // animations.
            itemAnimator = null
            layoutManager = LinearLayoutManager(this@TagListActivity.context, RecyclerView.VERTICAL, false)
            adapter = this@TagListActivity.adapter
            setRefreshHeaderView(RefreshHeaderView(this@TagListActivity))
            setOnRefreshListener(object : OnRefreshListener {
                override fun onRefresh() {
                    // Pull-to-refresh only ends the indicator; the list content changes only
                    // through the tagList observer below.
                    setRefreshing(false)
                }

                override fun onLocalRefresh() {
                    "onLocalRefresh".d()
                }
            })
        }

        adapter.setOnItemClickListener {
            startActivity(TagMediaActivity.createIntent(this, it.tagId, it.tagName))
        }

        val curApplication = application
        // Fails fast because the view-model factory needs a BaseApplication.
        if (curApplication !is BaseApplication) {
            throw IllegalStateException("curApplication($curApplication) is not BaseApplication")
        }
        val vm = ViewModelProvider(
            this,
            ViewModelFactories.provideFactory(curApplication)
        )[TagViewModel::class.java]
        vm.tagList?.observe(this) { resource ->
            if (resource.isNullOrEmpty()) {
                findViewById<EmptyView>(R.id.empty_view).apply {
                    setEmptyText(R.string.local_file_no_data)
                    setEmptyImage(R.drawable.file_list_no_data_bg)
                }
                ViewVisibilityUtils.show(findViewById<EmptyView>(R.id.empty_view))
                ViewVisibilityUtils.hide(findViewById<PullWidgetRecyclerView>(R.id.recycler_view))
            } else {
                ViewVisibilityUtils.hide(findViewById<EmptyView>(R.id.empty_view))
                ViewVisibilityUtils.show(findViewById<PullWidgetRecyclerView>(R.id.recycler_view))
                adapter.updateData(resource)
            }
        }

        StatisticsLogger.logEvent("view_tag_list")
    }

    override fun getLayoutId(): Int = R.layout.tag_list_activity
}
