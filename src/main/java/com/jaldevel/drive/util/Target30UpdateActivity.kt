/*
 * Runs an update through UpdateViewModel when the screen is created and lets the user continue to
 * MainActivity once a result arrives. When the result is observed, a flag is stored in AppConfig
 * and the confirm button is enabled. Throwables from lifecycle callbacks go to
 * GaeaExceptionCatcher rather than propagating.
 */
package com.jaldevel.drive.util

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.jaldevel.drive.BaseActivity
import com.jaldevel.drive.BaseApplication
import com.jaldevel.drive.R
import com.jaldevel.drive.crash.GaeaExceptionCatcher
import com.jaldevel.drive.kernel.architecture.config.AppConfig
import com.jaldevel.drive.ui.MainActivity
import com.jaldevel.drive.viewmodel.ViewModelFactories
import com.torsavio.kotlin.extension.d

class Target30UpdateActivity : BaseActivity() {
    /**
     * Built on first access, which is the update call in onCreate, so a non-BaseApplication
     * exception surfaces there and is caught by its handler.
     */
    private val viewModel by lazy {
        createViewModel()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        try {
            super.onCreate(savedInstanceState)
            // The result comes back through getUpdateResult, which initEvent observes.
            viewModel.update()
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
        }

    }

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

    override fun getLayoutId(): Int {
        return R.layout.activity_target30_update
    }


    override fun initView() {
        findViewById<Button>(R.id.btn_confirm).setOnClickListener {
            startActivity(Intent(this, MainActivity::class.java))
            // Finishing removes this screen, so going back from MainActivity does not return here.
            finish()
        }
    }

    override fun initEvent() {
        viewModel.getUpdateResult().observe(this, Observer {
            // Any emitted value, whatever its content, sets the flag and enables the button.
            AppConfig.getInstance().putBoolean("target30_update_tag", true)
            findViewById<Button>(R.id.btn_confirm).isEnabled = true
        })

    }

    // Back navigation is disabled on this screen; only logged
    override fun onBackPressed() {
        "onBackPressed".d()
    }

    private fun createViewModel(): UpdateViewModel {
        val curApplication = this.application
        if (curApplication is BaseApplication) {
            val viewModelFactory = ViewModelFactories.viewModelFactoryProvider
                    .createFactory(curApplication)
            // Scoped to this activity, so the same instance is returned across configuration
            // changes.
            return ViewModelProvider(this, viewModelFactory).get(UpdateViewModel::class.java)
        } else {
            throw IllegalStateException("curApplication(" + curApplication + ") is not " +
                    "BaseApplication")
        }
    }

}
