/*
 * Provides a form for adding one host entry or renaming one. The screen is opened either empty or
 * with an existing entry's mockUrl as the key, which is prefilled in the text field. On confirm,
 * the trimmed text is validated and written through DebugServerHostPersistence, and then the
 * screen closes. The list screen picks up the result through its own observer on the persistence
 * change signal.
 */
package com.cyviren.compass.debug.sever.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import com.valnetec.drive.R
import com.jaldevel.drive.kernel.android.util.deviceinfo.DeviceInfoUtils
import com.jaldevel.drive.kernel.architecture.debug.sever.DebugServerHostPersistence
import com.jaldevel.drive.kernel.architecture.debug.sever.ServerConfigData
import com.jaldevel.drive.kernel.util.ToastUtils
import com.cyviren.compass.BaseActivity
import com.cyviren.compass.crash.GaeaExceptionCatcher
import com.cyviren.compass.ui.widget.titlebar.CommonTitleBar

class DebugSwitchServerHostDetailActivity : BaseActivity() {

    /**
     * If there is no intent or no extra, the key falls back to an empty string, the same default
     * that start uses for a new entry.
     */
    private val key by lazy {
        intent?.getStringExtra(DEBUG_SEVER_KEY) ?: ""
    }

    override fun initView() {
        hideSoftKeyboard()
        findViewById<CommonTitleBar>(R.id.title_bar).setTitleTxt("添加/修改host")
        findViewById<EditText>(R.id.et_path).setText(key)
        findViewById<TextView>(R.id.tv_set_value).apply {
            background = GradientDrawable().apply {
                setColor(Color.parseColor("#90006BF8"))
                cornerRadius = DeviceInfoUtils.dip2px(this@DebugSwitchServerHostDetailActivity.context, 24f).toFloat()
            }
            setOnClickListener {
                setNewValue()
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_debug_switvh_server_host_detail
    }

    private fun hideSoftKeyboard() {
        (getSystemService(INPUT_METHOD_SERVICE) as? InputMethodManager)
            ?.hideSoftInputFromWindow(findViewById<EditText>(R.id.et_path).windowToken, 0)
    }

    private fun setNewValue() {
        // The input is trimmed before the check, so text made only of whitespace counts as empty
        // and shows the toast without saving.
        findViewById<EditText>(R.id.et_path).text.trim().toString().let {
            if (it.isEmpty()) {
                ToastUtils.showToast("请添加转发配置")
                return
            }
            hideSoftKeyboard()
            // Editing the entry the screen was opened with replaces it and keeps its in-use state.
            val old = DebugServerHostPersistence.copyServerConfigs().find { c -> c.mockUrl == key }
            // For example, if the screen was opened with key "a" and the user enters "b", entry
            // "a" is deleted and "b" is saved with a's isUsed value. If the key matches no stored
            // entry, old is null, nothing is deleted, and the new entry is saved as not in use.
            if (old != null && it != key) DebugServerHostPersistence.deleteDatas(listOf(old))
            DebugServerHostPersistence.saveData(
                ServerConfigData(it, old?.isUsed ?: false)
            )
            // Closing the screen returns the user to the list.
            finish()
        }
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
            super.onPostResume()
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
        }
    }

    companion object {
        private const val DEBUG_SEVER_KEY = "debug_sever_key"
        /**
         * Leaving key empty opens a blank form for a new entry. Passing an existing mockUrl opens
         * that entry for editing.
         */
        fun start(context: Context, key: String = "") {
            val intent =
                Intent(context, DebugSwitchServerHostDetailActivity::class.java)
            intent.putExtra(DEBUG_SEVER_KEY, key)
            context.startActivity(intent)
        }
    }
}
