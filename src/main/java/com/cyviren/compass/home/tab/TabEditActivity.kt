/*
 * Screen for choosing which home tool tabs are shown and in what order. The tab list arrives in an
 * intent extra. Enabled tabs are split into an activated list, which TabDragHelper can reorder,
 * and a hidden list, while disabled tabs are set aside unchanged. Tapping a tab's select button
 * moves it to the other adapter and flips its activated flag. Every change an adapter reports
 * saves the combined list as JSON in GlobalConfig, and leaving by the title bar's right button or
 * by back returns that same list as the result.
 */
package com.cyviren.compass.home.tab

import android.app.Activity
import android.content.Intent
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import com.valnetec.drive.R
import com.jaldevel.drive.kernel.architecture.config.GlobalConfig
import com.jaldevel.drive.kernel.util.CollectionUtils
import com.google.gson.Gson
import com.torsavio.united.widget.gone
import com.torsavio.united.widget.show
import com.cyviren.compass.BaseActivity
import com.cyviren.compass.home.homecard.model.HomeToolTab
import com.cyviren.compass.ui.widget.titlebar.CommonTitleBar

class TabEditActivity : BaseActivity() {

    companion object {
        const val BUNDLE_TABS = "bundle_tabs"
    }

    /**
     * Both adapters are assigned in initView, and each one's opCallback touches the other, so both
     * must exist before any row can be tapped.
     */
    private lateinit var activatedAdapter: HomeToolTabAdapter
    private lateinit var hiddenAdapter: HomeToolTabAdapter

    // 保存tab时，若tab总数少于该值则不保存
    private var originTabSize = 0

    // 不可用（enabled为false）的tab。
    private var disabledTabs = mutableListOf<HomeToolTab>()

    /**
     * Lazy, so it is built once the activity has resources; the same instance is added to both
     * lists, and if the drawable is missing the default divider stays.
     */
    private val decoration by lazy {
        DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
            .apply {
                ResourcesCompat.getDrawable(resources, R.drawable.app_recommend_list_divider, null)
                    ?.let {
                        setDrawable(it)
                    }
            }
    }

    override fun getLayoutId() = R.layout.home_activity_edit_tab

    override fun initView() {
        // 拖动辅助类在已添加列表的adapter创建后才生成
        var dragHelper: TabDragHelper? = null
        // The click lambda reads dragHelper when it runs, not when it is created, so it uses the
        // helper assigned below; before that the null check skips the drag.
        activatedAdapter = HomeToolTabAdapter(this, 1,
            clickListener = { viewHolder ->
                dragHelper?.startDrag(viewHolder)
            },
            opCallback = { tabItem ->
                activatedAdapter.removeTab(tabItem)
                tabItem.activated = !tabItem.activated
                hiddenAdapter.insertTabFirst(tabItem)
                refreshHiddenTitle()
            })
        hiddenAdapter = HomeToolTabAdapter(this, 2,
            opCallback = { tabItem ->
                hiddenAdapter.removeTab(tabItem)
                tabItem.activated = !tabItem.activated
                activatedAdapter.addTab(tabItem)
                refreshHiddenTitle()
            })

        findViewById<RecyclerView>(R.id.activated_list).apply {
            adapter = activatedAdapter
        }

        findViewById<RecyclerView>(R.id.hidden_list).apply {
            adapter = hiddenAdapter
        }

        findViewById<RecyclerView>(R.id.activated_list).addItemDecoration(decoration)
        findViewById<RecyclerView>(R.id.hidden_list).addItemDecoration(decoration)

        dragHelper = TabDragHelper(activatedAdapter).also {
            it.attachToRecyclerView(findViewById(R.id.activated_list))
        }

        // home tool列表
        val tabs = intent?.getParcelableArrayListExtra<HomeToolTab>(BUNDLE_TABS)
        // If the extra is missing, both lists stay empty and the hidden title is not refreshed.
        tabs?.let { itemList ->
            // 添加用户已添加的
            val activatedList = itemList.filter { it.activated && it.enabled }
            activatedAdapter.setTabs(activatedList)

            val hiddenList = itemList.filter { !it.activated && it.enabled }
            hiddenAdapter.setTabs(hiddenList)

            // Disabled tabs appear in neither list but are kept so getTabs can still return them.
            disabledTabs.addAll(itemList.filter { it.enabled.not() })

            refreshHiddenTitle()
        }

        // These listeners are registered after the initial setTabs calls, so filling the lists at
        // startup does not write to storage.
        activatedAdapter.setOnChangedListener {
            saveData()
        }
        hiddenAdapter.setOnChangedListener {
            saveData()
        }

        findViewById<CommonTitleBar>(R.id.title_bar).setRightClickListener {
            returnWithData()
        }

        val addedTitleStr = SpannableStringBuilder().apply {
            val tabTitle = getString(R.string.home_added_subtitle)
            // Inside this apply, SpannableString has no append, so append resolves to the outer
            // builder and adds the bold subtitle before the plain drag tip.
            SpannableString(tabTitle).apply {
                setSpan(StyleSpan(Typeface.BOLD), 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                append(this)
            }
            append(getString(R.string.home_tab_drag_tips))
        }
        findViewById<TextView>(R.id.title_added)?.text = addedTitleStr
    }

    private fun refreshHiddenTitle() {
        // The hidden section's title is shown only while the hidden adapter has at least one
        // visible tab.
        if (CollectionUtils.isEmpty(hiddenAdapter.getVisibleTabs())) {
            findViewById<TextView>(R.id.title_hidden).gone()
        } else {
            findViewById<TextView>(R.id.title_hidden).show()
        }
    }

    private fun getTabs(): ArrayList<HomeToolTab> {
        // The order is activated, then hidden, then disabled; for example 3 activated, 2 hidden
        // and 1 disabled give 6 entries in that order.
        val tabs = arrayListOf<HomeToolTab>()
        tabs.addAll(activatedAdapter.getVisibleTabs())
        tabs.addAll(hiddenAdapter.getVisibleTabs())
        tabs.addAll(disabledTabs)
        return tabs
    }

    private fun returnWithData() {
        val intent = Intent()
        intent.putParcelableArrayListExtra(BUNDLE_TABS, getTabs())
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    /**
     * Back returns RESULT_OK with the edited list instead of cancelling.
     */
    override fun onBackPressed() {
        returnWithData()
    }

    private fun saveData() {
        // No write happens when the combined list is shorter than originTabSize; otherwise the
        // whole list is stored as a JSON array under key_home_tool_tab.
        if (getTabs().size < originTabSize) return
        GlobalConfig.getInstance().putString("key_home_tool_tab", Gson().toJson(getTabs()))
    }

    override fun onDestroy() {
        super.onDestroy()
        activatedAdapter.clearOnChangedListener()
    }
}
