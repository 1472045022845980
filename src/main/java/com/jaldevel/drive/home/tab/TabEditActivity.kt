/*
 * Lets the user reorder, show and hide home tool tabs received through the intent. The tabs are
 * split into an activated list, a hidden list and a disabled list that is not shown. Tapping a tab
 * moves it to the other list and flips its activated flag, and only the activated list can be
 * dragged. Every adapter change saves the combined list to preferences. Back and the title bar's
 * right button both return that list as the result.
 */
package com.jaldevel.drive.home.tab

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
import com.jaldevel.drive.BaseActivity
import com.jaldevel.drive.R
import com.jaldevel.drive.home.homecard.model.HomeToolTab
import com.jaldevel.drive.kernel.architecture.config.AppConfig
import com.jaldevel.drive.kernel.util.CollectionUtils
import com.jaldevel.drive.ui.widget.DrawableDividerItemDecoration
import com.jaldevel.drive.ui.widget.titlebar.CommonTitleBar
import com.google.gson.Gson
import com.torsavio.united.widget.ViewVisibilityUtils

class TabEditActivity : BaseActivity(){

    companion object{
        const val BUNDLE_TABS = "bundle_tabs"
    }

    /**
     * Both adapters are created in initView, so every other method that touches them needs
     * initView to have run first.
     */
    private lateinit var activatedAdapter: TabAdapter
    private lateinit var hiddenAdapter: TabAdapter

    private var originTabSize = 0

    // Disabled tabs are not shown, but are kept so they are saved and returned unchanged
    private val disabledTabs = ArrayList<HomeToolTab>()

    private val decoration by lazy {
        val decoration = DrawableDividerItemDecoration(this, DividerItemDecoration.VERTICAL).apply {
            ResourcesCompat.getDrawable(resources, R.drawable.tab_item_divider, null)?.run {
                setDrawable(this)
            }
        }
        decoration
    }
    override fun getLayoutId() = R.layout.activity_tab_edit
    /**
     * Builds a new list on each call, ordered activated, then hidden, then disabled. Saving and
     * the returned result both use this order.
     */
    private fun getTabs():ArrayList<HomeToolTab>{
        val result = arrayListOf<HomeToolTab>()
        result.addAll(activatedAdapter.getItems())
        result.addAll(hiddenAdapter.getItems())
        result.addAll(disabledTabs)
        return result
    }

    override fun initView() {
        // Created after the adapter it drags for, so the drag callback reads it lazily
        var itemTouchHelper: TabItemTouchHelper? = null

        // The second lambda handles a tap: the tab leaves the activated list, its flag flips from
        // true to false, and it is appended to the hidden list.
        activatedAdapter = TabAdapter(this, 1, {
            holder -> itemTouchHelper?.startDrag(holder)
        }) { tab ->
            activatedAdapter.removeItem(tab)
            tab.activated = !tab.activated
            hiddenAdapter.addItem(tab)
            refreshHiddenTitle()
        }

        // Hidden tabs get no drag callback. A tap reverses the move, flipping the flag back to
        // true and inserting the tab into the activated list.
        hiddenAdapter = TabAdapter(this, 2) { tab ->
            hiddenAdapter.removeItem(tab)
            tab.activated = !tab.activated
            activatedAdapter.insertItem(tab)
            refreshHiddenTitle()
        }

        findViewById<RecyclerView>(R.id.rvActivated).adapter = activatedAdapter
        findViewById<RecyclerView>(R.id.rvHidden).adapter = hiddenAdapter

        findViewById<RecyclerView>(R.id.rvActivated).addItemDecoration(decoration)
        findViewById<RecyclerView>(R.id.rvHidden).addItemDecoration(decoration)
        itemTouchHelper = TabItemTouchHelper(activatedAdapter)
        itemTouchHelper.attachToRecyclerView(findViewById<RecyclerView>(R.id.rvActivated))

        // Without the extra, both lists stay empty. A tab with enabled false goes to disabledTabs
        // whatever its activated flag is.
        intent?.getParcelableArrayListExtra<HomeToolTab>(BUNDLE_TABS)?.run {
            activatedAdapter.setItems(filter { tab -> tab.activated && tab.enabled })
            hiddenAdapter.setItems(filter { tab-> !tab.activated && tab.enabled })
            disabledTabs.addAll(filter{tab -> !tab.enabled})
            refreshHiddenTitle()
        }

        activatedAdapter.setOnChangedListener {
            saveData()
        }

        hiddenAdapter.setOnChangedListener {
            saveData()
        }

        findViewById<CommonTitleBar>(R.id.titlebar).setRightClickListener {
            returnWithData()
        }

        // The description text is the first string in bold, followed by the second string in
        // normal weight.
        val span = SpannableStringBuilder()

        val boldSpan = SpannableString(getString(R.string.tab_first_title)).apply {

            setSpan(StyleSpan(Typeface.BOLD), 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        span.append(boldSpan)
            .append(getString(R.string.tab_second_title))

        findViewById<TextView>(R.id.tvToolDesc)?.text = span
    }

    /**
     * Back does not call super, because returnWithData sets the result and finishes the activity
     * itself.
     */
    override fun onBackPressed() {
        returnWithData()
    }

    override fun onDestroy() {
        super.onDestroy()
        activatedAdapter.release()
    }

    /**
     * The hidden-list header is visible only while that list holds at least one tab.
     */
    private fun refreshHiddenTitle() {
        if(CollectionUtils.isEmpty(hiddenAdapter.getItems())) {
            ViewVisibilityUtils.hide(findViewById<TextView>(R.id.title_hidden))
        } else {
            ViewVisibilityUtils.show(findViewById<TextView>(R.id.title_hidden))
        }
    }

    private fun saveData(){

        if(getTabs().size < originTabSize) return

        // Stores the full combined list as a JSON string, disabled tabs included.
        AppConfig.preferences().putString("key_home_tool_tab", Gson().toJson(getTabs()))
    }

    private fun returnWithData(){
        val resultIntent = Intent().apply {
            putParcelableArrayListExtra(BUNDLE_TABS, getTabs())
        }
        setResult(Activity.RESULT_OK, resultIntent)
        finish()
    }

}
