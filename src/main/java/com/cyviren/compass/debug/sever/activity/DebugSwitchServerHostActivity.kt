/*
 * Shows the stored server host entries in a list, with a title-bar action that opens the detail
 * screen to add an entry and a button that deletes the entries marked as in use. The list is never
 * refreshed directly. initEvent observes the change signal from DebugServerHostPersistence, and
 * each time it fires the observer reloads the configs into the adapter and updates the delete
 * button. The delete click only calls the persistence layer and relies on that observer to redraw
 * the screen.
 */
package com.cyviren.compass.debug.sever.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.valnetec.drive.R
import com.jaldevel.drive.kernel.android.util.deviceinfo.DeviceInfoUtils
import com.jaldevel.drive.kernel.architecture.debug.sever.DebugServerHostPersistence
import com.cyviren.compass.BaseActivity
import com.cyviren.compass.business.widget.dragselect.singledragselect.DragSelectRecyclerView
import com.cyviren.compass.crash.GaeaExceptionCatcher
import com.cyviren.compass.debug.serverhost.adapter.ServerHostAdapter
import com.cyviren.compass.statistics.StatisticsReporter
import com.cyviren.compass.ui.widget.titlebar.CommonTitleBar

class DebugSwitchServerHostActivity : BaseActivity() {

    /**
     * The lazy delegate gives the observer in initEvent and the RecyclerView in initViewData the
     * same adapter instance, whichever of them reaches it first.
     */
    private val adapter by lazy { ServerHostAdapter() }

    override fun getLayoutId() = R.layout.activity_debug_switch_server_host

    override fun initEvent() {
        super.initEvent()
        // The activity is the lifecycle owner here. Each emission re-reads a fresh copy of all
        // configs instead of using the emitted value, so the adapter always receives the full
        // list.
        DebugServerHostPersistence.getChanged()
            .observe(this) {
                val list = DebugServerHostPersistence.copyServerConfigs()
                adapter.setDataList(list)
                // The delete button is only shown while some host is in use
                findViewById<TextView>(R.id.tv_delete)
                    .visibility = if (list.any { it.isUsed }) View.VISIBLE else View.GONE
            }
    }

    override fun initView() {
        initViewData()
        StatisticsReporter.reportEvent("my_test_switch_single_server_host_show")
    }

    private fun initViewData() {
        findViewById<CommonTitleBar>(R.id.title_bar).setTitleTxt("设置接口Host")
            .setRightTxt("添加")
            .setRightClickListener {
                // No key is passed, so the detail screen opens empty and saves a new entry.
                DebugSwitchServerHostDetailActivity.start(this)
            }
        findViewById<TextView>(R.id.tv_delete).apply {
            background = GradientDrawable().apply {
                setColor(Color.parseColor("#60006BF8"))
                // The corner radius is 24dp, converted to pixels for this device's density.
                cornerRadius = DeviceInfoUtils.dip2px(this@DebugSwitchServerHostActivity.context, 24f).toFloat()
            }
            setOnClickListener {
                // Only the items the adapter reports as in use are deleted. An empty selection
                // skips the persistence call. Neither the adapter nor the button visibility is
                // updated here; both change only through the observer set up in initEvent.
                val selectedList = adapter.getUsedItems()
                if (selectedList.isNotEmpty()) {
                    DebugServerHostPersistence.deleteDatas(selectedList)
                }
            }
        }
        findViewById<DragSelectRecyclerView>(R.id.recycler_view).apply {
            layoutManager = LinearLayoutManager(this@DebugSwitchServerHostActivity).apply {
                orientation = LinearLayoutManager.VERTICAL
            }
        }.adapter = adapter
    }

    // Exceptions thrown here are reported instead of crashing the app
    override fun onPostCreate(savedInstanceState: Bundle?) {
        try {
            super.onPostCreate(savedInstanceState)
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
        }
    }

    override fun onPostResume() {
        try {
            // This uses the same reporting as onPostCreate, so a failure while resuming is handed
            // to the catcher instead of propagating.
            super.onPostResume()
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
        }
    }

    companion object {
        /**
         * The intent is a plain explicit intent with no extras. From a non-activity context,
         * Android requires FLAG_ACTIVITY_NEW_TASK, which this does not add.
         */
        fun start(context: Context) {
            context.startActivity(
                Intent(
                    context,
                    DebugSwitchServerHostActivity::class.java
                )
            )
        }
    }
}
