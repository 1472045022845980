/*
 * Edits a single front-end host entry chosen by key. The caller starts this screen for a result,
 * and the entry's current value from FEHostRepository is shown in an editable field. Confirming
 * stores the trimmed new value, reports RESULT_OK and closes the screen. If no key is passed,
 * onCreate closes the screen at once.
 */
package com.jaldevel.drive.debug.fe.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import android.widget.TextView
import com.jaldevel.drive.BaseActivity
import com.jaldevel.drive.R
import com.jaldevel.drive.kernel.architecture.debug.fe.FEHostData
import com.jaldevel.drive.kernel.architecture.debug.fe.FEHostRepository
import com.jaldevel.drive.kernel.util.ToastUtils
import com.jaldevel.drive.statistics.StatisticsLogger
import com.jaldevel.drive.ui.widget.titlebar.CommonTitleBar

class DebugSwitchFEHostDetailActivity : BaseActivity() {

    companion object {
        private const val KEY_FE_HOST_KEY = "debug_fe_host_key"

        /**
         * Uses startActivityForResult so the caller can react to a successful save; requestCode
         * defaults to 0 when not given.
         */
        fun launch(context: Activity, key: String, requestCode: Int = 0) {
            val intent = Intent(context, DebugSwitchFEHostDetailActivity::class.java).putExtra(KEY_FE_HOST_KEY, key)
            context.startActivityForResult(intent, requestCode)
        }
    }

    /**
     * Read once, on first access; a missing extra becomes an empty string, which onCreate treats
     * as a reason to close.
     */
    private val key by lazy {
        intent?.getStringExtra(KEY_FE_HOST_KEY) ?: ""
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_debug_fe_host_detail
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (key.isEmpty()) {
            finish()
            return
        }
    }

    override fun initView() {
        findViewById<CommonTitleBar>(R.id.common_titlebar)
                .setTitleTxtRes(R.string.debug_switch_fe_host_detail_title)
        findViewById<TextView>(R.id.tv_host_key).text = key
        val hostUrl = FEHostRepository.getValue(key)
        findViewById<EditText>(R.id.et_new_value).setText(hostUrl)

        findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
            setNewValue()
        }
    }

    private fun setNewValue() {
        // Surrounding whitespace is trimmed, so input made only of spaces is rejected by the blank
        // check below.
        val value = findViewById<EditText>(R.id.et_new_value)
                .text.trim().toString()
        if (value.isBlank()) {
            ToastUtils.showToast(R.string.debug_switch_fe_host_detail_should_fill_host_url)
            return
        }

        // The third FEHostData argument is false for every save made from this screen.
        FEHostRepository.saveHost(FEHostData(key, value, false))
        ToastUtils.showToast(R.string.debug_switch_fe_host_detail_host_saved)
        StatisticsLogger.logEvent("synetor_test_switch_single_server_host_done")
        // Lets a caller that checks the result, such as the list screen's onActivityResult, rerun
        // its search.
        setResult(Activity.RESULT_OK)
        finish()
    }
}
