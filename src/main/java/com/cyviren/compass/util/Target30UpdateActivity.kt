/*
 * A screen shown while a data transfer runs. onCreate starts the check through the view model;
 * when updateState emits, a flag is saved and the OK button is enabled, which opens MainActivity.
 * Back presses are only logged and do not close the screen. Throwables from the overridden
 * lifecycle callbacks go to GaeaExceptionCatcher.handler instead of propagating.
 */
package com.cyviren.compass.util

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import androidx.lifecycle.ViewModelProvider
import com.valnetec.drive.R
import com.jaldevel.drive.kernel.architecture.config.ConfigManager3
import com.torsavio.kotlin.extension.d
import com.cyviren.compass.BaseActivity
import com.cyviren.compass.BaseApplication
import com.cyviren.compass.crash.GaeaExceptionCatcher
import com.cyviren.compass.ui.MainActivity
import com.cyviren.compass.viewmodel.AppViewModelFactory

class Target30UpdateActivity : BaseActivity() {
    /**
     * Created lazily on first use. If the application is not a BaseApplication, check throws
     * IllegalStateException, which onCreate's catch passes to the handler.
     */
    private val viewModel: Target30UpdateViewModel by lazy {
        val app = application
        check(app is BaseApplication) { "curApplication($app) is not BaseApplication" }

        ViewModelProvider(this, AppViewModelFactory.getInstance(app))
            .get(Target30UpdateViewModel::class.java)
    }

    override fun getLayoutId() = R.layout.activity_target30_update

    override fun initView() {
        findViewById<Button>(R.id.btn_ok).setOnClickListener {
            startActivity(Intent(this, MainActivity::class.java))
            // finish removes this screen, so going back from MainActivity does not return here.
            finish()
        }
    }

    override fun initEvent() {
        viewModel.updateState.observe(this) {
            // The flag is written on every emission, before the button is enabled.
            ConfigManager3.getInstance().putBoolean("target30_update_tag", true)
            //更新完成后启用按钮
            findViewById<Button>(R.id.btn_ok).isEnabled = true
        }
    }

    override fun onBackPressed() {
        d("onBackPressed")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        try {
            super.onCreate(savedInstanceState)
            // Runs after super.onCreate, and this first access creates the view model.
            viewModel.checkUpdate()
        } catch (t: Throwable) {
            GaeaExceptionCatcher.handler(t)
        }
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        try {
            super.onPostCreate(savedInstanceState)
        } catch (t: Throwable) {
            GaeaExceptionCatcher.handler(t)
        }
    }

    override fun onPostResume() {
        try {
            super.onPostResume()
        } catch (t: Throwable) {
            GaeaExceptionCatcher.handler(t)
        }
    }
}
