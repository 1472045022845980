/*
 * Shows and edits the endpoint stored for one key passed in the launching Intent. The key is read
 * lazily from the extra, and the field is prefilled with the persistence layer's mock URL for that
 * key. The set button saves a trimmed, non-blank value, reports the event, returns RESULT_OK and
 * closes. Callers open it through start(), which launches it for a result.
 */
package com.cyviren.compass.debug.fe.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import android.widget.TextView
import com.valnetec.drive.R
import com.jaldevel.drive.kernel.architecture.debug.fe.DebugFEServerHostPersistence
import com.jaldevel.drive.kernel.architecture.debug.fe.FEHostData
import com.jaldevel.drive.kernel.util.ToastUtils
import com.cyviren.compass.BaseActivity
import com.cyviren.compass.statistics.StatisticsReporter
import com.cyviren.compass.ui.widget.titlebar.CommonTitleBar

/**
 * endpoint 设置页面
 * 输入新地址并进行设置
 */
class DebugSwitchFEHostDetailActivity : BaseActivity() {

    override fun initView() {
        findViewById<CommonTitleBar>(R.id.title_bar).setTitleTxtRes(R.string.server_host_set_title)
        findViewById<TextView>(R.id.tv_key).apply {
            text = key
        }
        val feServerHostPersistence = DebugFEServerHostPersistence
        val url = feServerHostPersistence.getMockUrl(key)
        findViewById<EditText>(R.id.et_new_value).apply {
            setText(url)
        }
        findViewById<TextView>(R.id.tv_set_value).apply {
            setOnClickListener {
                setNewValue()
            }
        }
    }

    /**
     * Resolves to an empty string when the intent or the extra is missing, and onCreate treats
     * that as invalid input and finishes.
     */
    private val key: String by lazy {
        intent?.getStringExtra("debug_fe_host_key") ?: ""
    }

    private fun setNewValue() {
        val newValue = findViewById<EditText>(R.id.et_new_value).text.toString().trim()
        // Whitespace-only input trims to blank, so it is rejected here and nothing is saved.
        if (newValue.isBlank()) {
            ToastUtils.showToast(R.string.tips_debug_fe_enter_server_host)
            return
        }
        val feServerHostPersistence = DebugFEServerHostPersistence
        feServerHostPersistence.saveHost(FEHostData(key, newValue, false))
        ToastUtils.showToast(R.string.set_succend)
        StatisticsReporter.report("my_test_switch_single_server_host_done")
        // RESULT_OK lets the caller refresh its list. The request code the caller receives is the
        // one it passed to start(), which is 0 by default.
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (key.isEmpty()) {
            finish()
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_debug_firebase_config_detail

    companion object {
        fun start(context: Activity, key: String, requestCode: Int = 0) {
            val starter = Intent(context, DebugSwitchFEHostDetailActivity::class.java)
            starter.putExtra("debug_fe_host_key", key)
            context.startActivityForResult(starter, requestCode)
        }
    }
}
