/*
 * Shows one remote config key and lets the user override its value. The key arrives as an Intent
 * extra set by launch, and onCreate closes the screen when it is missing. initView fills the
 * editor with the locally stored override if one exists, otherwise with the Firebase remote value.
 * The OK button stores the trimmed text in ConfigStore, logs an event and returns RESULT_OK to the
 * caller.
 */
package com.jaldevel.drive.debug.firebase.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import android.widget.TextView
import com.jaldevel.drive.BaseActivity
import com.jaldevel.drive.R
import com.jaldevel.drive.kernel.architecture.config.ConfigStore
import com.jaldevel.drive.kernel.util.ToastUtils
import com.jaldevel.drive.statistics.StatisticsLogger
import com.jaldevel.drive.ui.widget.titlebar.CommonTitleBar
import com.jaldevel.drive.firebase.FirebaseConfigHolder

class DebugFirebaseConfigDetailActivity : BaseActivity() {
    /**
     * Falls back to an empty string when the intent or the extra is absent, and onCreate treats
     * that as a reason to finish.
     */
    private val key: String by lazy {
        intent?.getStringExtra(DEBUG_FIREBASE_CONFIG_KEY) ?: ""
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (key.isEmpty()) {
            finish()
        }
    }

    override fun initView() {
        findViewById<CommonTitleBar>(R.id.title_bar).setTitleTxtRes(R.string.debug_firebase_config_title)
        val tvKey = findViewById<TextView>(R.id.config_key_name)
        tvKey.text = key

        // A stored override takes precedence over the remote value. With no remote config, or no
        // value for the key, the field starts empty.
        val value = if (ConfigStore.has(key)) {
            ConfigStore.getString(key)
        } else {
            val remoteConfig = FirebaseConfigHolder.getRemoteConfig()
            remoteConfig?.getValue(key)?.asString() ?: ""
        }
        val etValue = findViewById<EditText>(R.id.et_new_value)
        etValue.setText(value)

        val btnOk = findViewById<TextView>(R.id.btn_ok)
        btnOk.setOnClickListener {
            setNewValue()
        }
    }

    private fun setNewValue() {
        val etValue = findViewById<EditText>(R.id.et_new_value)
        val etValueTxt = etValue.text.toString().trim()
        // Blank or whitespace-only input is rejected, so an override can't be cleared here;
        // clearing is done by the list screen's reset button.
        if (etValueTxt.isBlank()) {
            ToastUtils.showToast(R.string.debug_firebase_config_value_hint)
            return
        }
        ConfigStore.putString(key, etValueTxt)
        ToastUtils.showToast(R.string.debug_firebase_config_edit_done)
        StatisticsLogger.logEvent("synetor_test_switch_firebase_config_done")

        // RESULT_OK is what makes the list screen reload its entries when it gets this result
        // back.
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_debug_firebase_config_detail
    }

    companion object {
        private const val DEBUG_FIREBASE_CONFIG_KEY = "debug_firebase_config_key"

        fun launch(context: Activity, key: String, requestCode: Int) {
            val intent = Intent(context, DebugFirebaseConfigDetailActivity::class.java).apply {
                putExtra(DEBUG_FIREBASE_CONFIG_KEY, key)
            }
            context.startActivityForResult(intent, requestCode)
        }
    }
}
