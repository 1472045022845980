/*
 * A debug form for entering one host config string. It can be opened with an optional key that
 * prefills the input. Submitting trims the text and rejects an empty value with a toast. Otherwise
 * it hides the keyboard, adds a new ServerConfigData with isUsed false to ServerConfigManager, and
 * closes the screen.
 */
package com.jaldevel.drive.debug.sever.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import com.jaldevel.drive.BaseActivity
import com.jaldevel.drive.R
import com.jaldevel.drive.kernel.android.util.deviceinfo.DeviceInfoUtils
import com.jaldevel.drive.kernel.architecture.debug.sever.ServerConfigData
import com.jaldevel.drive.kernel.architecture.debug.sever.ServerConfigManager
import com.jaldevel.drive.kernel.util.ToastUtils
import com.jaldevel.drive.ui.widget.titlebar.CommonTitleBar

class DebugSwitchServerHostDetailActivity : BaseActivity() {

    companion object {

        private const val DEBUG_SEVER_KEY = "debug_sever_key"

        /**
         * The default empty key means the field opens blank, which is how the list screen's add
         * action starts it.
         */
        fun start(context: Context, key: String = "") {
            val intent = Intent(context, DebugSwitchServerHostDetailActivity::class.java)
            intent.putExtra(DEBUG_SEVER_KEY, key)
            context.startActivity(intent)
        }
    }

    /**
     * Read lazily from the launching intent. A missing extra or null intent falls back to "".
     */
    private val key by lazy { intent?.getStringExtra(DEBUG_SEVER_KEY) ?: "" }

    override fun initView() {
        hideSoftKeyboard()
        val titleBar = findViewById<CommonTitleBar>(R.id.title_bar)
        titleBar.setTitleTxt("添加/修改host")

        findViewById<EditText>(R.id.et_path).setText(key)

        val setValueView = findViewById<TextView>(R.id.tv_set_value)
        val style = GradientDrawable()
        style.setColor(Color.parseColor("#90006BF8"))
        style.cornerRadius = DeviceInfoUtils.dip2px(getContext(), 24f)
        setValueView.background = style
        findViewById<TextView>(R.id.tv_set_value).setOnClickListener {
            setNewValue()
        }
    }

    private fun setNewValue() {
        // Trimming makes whitespace-only input count as empty. For example, "  " becomes "" and
        // triggers the toast.
        val newValue = findViewById<EditText>(R.id.et_path).text.toString().trim()
        if (newValue.isEmpty()) {
            ToastUtils.showToast("请添加转发配置")
            return
        }
        hideSoftKeyboard()
        // Each submit creates a fresh entry that starts not in use. The key it was opened with is
        // only used for the prefill.
        val config = ServerConfigData(
            config = newValue,
            isUsed = false
        )
        ServerConfigManager.addConfig(config)
        finish()
    }

    private fun hideSoftKeyboard() {
        // The safe cast and ?. skip hiding when no InputMethodManager is returned.
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        imm?.hideSoftInputFromWindow(findViewById<EditText>(R.id.et_path).windowToken, 0)
    }

    override fun getLayoutId() = R.layout.activity_server_host_edit_add
}
