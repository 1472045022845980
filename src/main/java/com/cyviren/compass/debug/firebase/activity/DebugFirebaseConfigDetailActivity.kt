/*
 * A debug screen for viewing and overriding one remote config value. The key comes in as an intent
 * extra written by start, and an empty key closes the screen in onCreate. initView shows the key
 * and fills the edit box with the DebugConfig override if there is one, otherwise the remote
 * config value. Confirming stores the trimmed text as an override in DebugConfig and returns
 * RESULT_OK to the caller. Lifecycle overrides pass any throwable from super to
 * GaeaExceptionCatcher instead of letting it crash.
 */
package com.cyviren.compass.debug.firebase.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import android.widget.TextView
import com.valnetec.drive.R
import com.jaldevel.drive.kernel.architecture.config.DebugConfig
import com.jaldevel.drive.kernel.util.ToastUtils
import com.cyviren.compass.BaseActivity
import com.cyviren.compass.crash.GaeaExceptionCatcher
import com.cyviren.compass.remoteconfig.RemoteConfigHolder
import com.cyviren.compass.statistics.StatisticsReporter
import com.cyviren.compass.ui.widget.titlebar.CommonTitleBar

/**
 * firebase配置实验详情页
 */
class DebugFirebaseConfigDetailActivity : BaseActivity() {

    companion object {
        private const val DEBUG_FIREBASE_CONFIG_KEY = "debug_firebase_config_key"
        /**
         * Starts the screen for a result; the caller gets requestCode back with RESULT_OK only
         * after a successful setNewValue.
         */
        fun start(context: Activity, key: String, requestCode: Int) {
            val intent = Intent(context, DebugFirebaseConfigDetailActivity::class.java)
            intent.putExtra(DEBUG_FIREBASE_CONFIG_KEY, key)
            context.startActivityForResult(intent, requestCode)
        }
    }

    /**
     * Read once on first access; a missing intent or extra becomes "", which onCreate treats as
     * nothing to edit.
     */
    private val key: String by lazy {
        intent?.getStringExtra(DEBUG_FIREBASE_CONFIG_KEY) ?: ""
    }

    /**
     * Blank input such as "   " shows a toast and keeps the screen open; otherwise the override is
     * saved, RESULT_OK is set and the screen closes.
     */
    private fun setNewValue() {
        val newValue: String = findViewById<EditText>(R.id.et_new_value).text.toString().trim()
        if (newValue.isBlank()) {
            ToastUtils.showToast(R.string.share_keyword_illegal)
            return
        }
        DebugConfig.instance.setValue(key, newValue)
        ToastUtils.showToast(R.string.set_success)
        StatisticsReporter.reportEvent("my_test_switch_firebase_config_done")
        setResult(RESULT_OK)
        finish()
    }

    /**
     * 初始化view
     */
    override fun initView() {
        //标题栏
        findViewById<CommonTitleBar>(R.id.title_bar).setTitleTxtRes(R.string.firebase_config_set_value)
        //检查如果之前修改过就获取 上次修改的值
        findViewById<TextView>(R.id.tv_key).text = key
        // An existing override wins over the remote value, so reopening a key shows the last edit;
        // with neither, the box starts empty.
        val value = if (DebugConfig.instance.hasKey(key)) {
            DebugConfig.instance.getString(key)
        } else {
            RemoteConfigHolder.ConfigStore.getConfig()?.getValue(key)?.asString() ?: ""
        }
        findViewById<EditText>(R.id.et_new_value).setText(value)

        //确定修改点击事件
        findViewById<TextView>(R.id.tv_set_value).setOnClickListener {
            setNewValue()
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_debug_firebase_config_detail

    override fun onCreate(savedInstanceState: Bundle?) {
        try {
            super.onCreate(savedInstanceState)
            // super.onCreate has already run, so this only asks the activity to close when there
            // is no key.
            if (key.isEmpty()) {
                finish()
            }
        } catch (throwable: Throwable) {
            GaeaExceptionCatcher.handler(throwable)
        }
    }

    /**
     * Same guard as onCreate: exceptions from super are handed to the crash catcher.
     */
    override fun onPostCreate(savedInstanceState: Bundle?) {
        try {
            super.onPostCreate(savedInstanceState)
        } catch (throwable: Throwable) {
            GaeaExceptionCatcher.handler(throwable)
        }
    }

    override fun onPostResume() {
        try {
            super.onPostResume()
        } catch (throwable: Throwable) {
            GaeaExceptionCatcher.handler(throwable)
        }
    }

}
