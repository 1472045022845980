/*
 * A debug screen that lists server host configs from ServerConfigManager and lets the user delete
 * the selected ones or open the add screen. The list is not filled in initView. It is filled by
 * the observer in initEvent, which rereads the whole config list each time updateLiveData emits
 * and pushes it into the shared adapter. The same emission also decides whether the delete button
 * is visible.
 */
package com.jaldevel.drive.debug.sever.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.jaldevel.drive.BaseActivity
import com.jaldevel.drive.R
import com.jaldevel.drive.business.widget.dragselect.singledragselect.DragSelectRecyclerView
import com.jaldevel.drive.debug.sever.adapter.ServerHostAdapter
import com.jaldevel.drive.kernel.android.util.deviceinfo.DeviceInfoUtils
import com.jaldevel.drive.kernel.architecture.debug.sever.ServerConfigManager
import com.jaldevel.drive.statistics.StatisticsLogger
import com.jaldevel.drive.ui.widget.titlebar.CommonTitleBar

class DebugSwitchServerHostActivity : BaseActivity() {

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, DebugSwitchServerHostActivity::class.java))
        }
    }

    /**
     * One lazily created adapter serves the recycler view, the observer that updates its data, and
     * the delete handler that reads its selection.
     */
    private val adapter by lazy { ServerHostAdapter() }

    override fun initView() {
        initViewData()
        StatisticsLogger.logEvent("synetor_test_switch_single_server_host_show")
    }

    override fun initEvent() {
        super.initEvent()
        // The emitted value is ignored, and getConfigList() is read fresh on every change.
        ServerConfigManager.updateLiveData().observe(this) {
            val list = ServerConfigManager.getConfigList()
            adapter.updateData(list)
            val deleteView = findViewById<TextView>(R.id.tv_delete)
            // The delete button shows only when at least one config has isUsed set, and is gone
            // otherwise.
            val isHasUsed = list.filter { it.isUsed }.isNotEmpty()
            deleteView.visibility = if (isHasUsed) View.VISIBLE else View.GONE
        }
    }

    private fun initViewData() {
        findViewById<CommonTitleBar>(R.id.title_bar)
            .setTitleTxt("设置接口Host")
            .setRightTxt("添加")
            .setRightClickListener {
                // Opens the detail screen without a key, so its input field starts empty.
                DebugSwitchServerHostDetailActivity.start(this@DebugSwitchServerHostActivity)
            }
        val deleteView = findViewById<TextView>(R.id.tv_delete)
        val style = GradientDrawable()
        // A rounded 24dp pill background. The dp value is converted to pixels for the current
        // device.
        style.setColor(Color.parseColor("#60006BF8"))
        style.cornerRadius = DeviceInfoUtils.dip2px(getContext(), 24f)
        deleteView.background = style
        deleteView.setOnClickListener {
            val selected = adapter.getSelectedItems()
            // A click with nothing selected does nothing. The visible list changes only after
            // updateLiveData emits again.
            if (selected.isNotEmpty()) {
                ServerConfigManager.deleteConfigList(selected)
            }
        }
        findViewById<DragSelectRecyclerView>(R.id.host_rv).apply {
            val linearLayoutManager = LinearLayoutManager(this@DebugSwitchServerHostActivity)
            linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
            layoutManager = linearLayoutManager
        }
        findViewById<DragSelectRecyclerView>(R.id.host_rv).adapter = adapter
    }

    override fun getLayoutId() = R.layout.activity_server_host_setting
}
