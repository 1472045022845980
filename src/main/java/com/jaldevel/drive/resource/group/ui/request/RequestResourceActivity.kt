/*
 * Shows a portrait, bottom-anchored panel that hosts one of two resource-group fragments,
 * switching between them when the shared view model's currentFragment value changes. The group id,
 * owner name and assistant avatar are read from intent extras and passed to whichever fragment is
 * created. initView subscribes to currentFragment first and then requests the record fragment.
 * Most lifecycle callbacks run inside runCatching and pass any throwable to GaeaExceptionCatcher
 * instead of rethrowing it. The time between resume and pause is logged in seconds.
 */
package com.jaldevel.drive.resource.group.ui.request

import android.os.Bundle
import android.view.Gravity
import androidx.lifecycle.ViewModelProvider
import com.jaldevel.drive.BaseActivity
import com.jaldevel.drive.BaseApplication
import com.jaldevel.drive.R
import com.jaldevel.drive.crash.GaeaExceptionCatcher
import com.jaldevel.drive.kernel.android.util.deviceinfo.DeviceInfoUtils
import com.jaldevel.drive.resource.group.viewmodel.ResourceGroupViewModel2
import com.jaldevel.drive.statistics.StatisticsLogger
import com.jaldevel.drive.viewmodel.ViewModelFactories

class RequestResourceActivity : BaseActivity() {

    private var resumeTime = 0L

    private val viewModel by lazy {
        val app = application
        // Fails on first access unless the application is a BaseApplication, because the factory
        // lookup below takes the smart-cast value.
        if (app !is BaseApplication) {
            throw IllegalStateException("curApplication($app) is not BaseApplication")
        }
        ViewModelProvider(this, ViewModelFactories.getFactory(app))
            .get(ResourceGroupViewModel2::class.java)
    }

    private val groupId: String by lazy {
        // A missing intent or extra gives an empty string, never null; the two fields below follow
        // the same rule.
        intent?.getStringExtra("param_group_id") ?: ""
    }

    private val ownerName: String by lazy {
        intent?.getStringExtra("param_group_owner_name") ?: ""
    }

    private val assistantAvatar: String by lazy {
        intent?.getStringExtra("param_group_assistant_avatar") ?: ""
    }

    override fun getLayoutId() = R.layout.aty_request_resource

    override fun needSetPortrait() = true

    override fun onCreate(savedInstanceState: Bundle?) {
        runCatching {
            super.onCreate(savedInstanceState)

            window.setGravity(Gravity.BOTTOM)
            val lp = window.attributes
            lp.width = DeviceInfoUtils.getScreenWidth()
            // Width is the full screen width, and height is the screen height less 18dp converted
            // to pixels.
            lp.height = DeviceInfoUtils.getScreenHeight() - DeviceInfoUtils.dip2px(this, 18f)
            overridePendingTransition(R.anim.slide_up, R.anim.slide_down_hidden)
        }.getOrElse {
            // Any throwable from this block, including one from super.onCreate, is caught here and
            // reported to the catcher.
            GaeaExceptionCatcher.handler(it)
        }
    }

    override fun onResume() {
        runCatching {
            super.onResume()
            // Stored so that onPause can work out how long the screen was visible.
            resumeTime = System.currentTimeMillis()
        }.getOrElse {
            GaeaExceptionCatcher.handler(it)
        }
    }

    override fun onPause() {
        runCatching {
            super.onPause()
            // For example, resuming at 10000 ms and pausing at 12500 ms gives 2.5, which is logged
            // as "2.5".
            val viewTime = (System.currentTimeMillis() - resumeTime) / 1000f
            StatisticsLogger.logEvent("request_resource_view_time", viewTime.toString())
        }.getOrElse {
            GaeaExceptionCatcher.handler(it)
        }
    }

    override fun initView() {
        // Each emitted class name builds a new transaction with slide animations. A name other
        // than the two below commits an empty transaction.
        viewModel.currentFragment.observe(lifecycleOwner) { className ->
            val transaction = supportFragmentManager.beginTransaction().setCustomAnimations(
                R.anim.slide_up, // enter
                R.anim.slide_left_hidden, // exit
                R.anim.slide_up, // popEnter
                R.anim.slide_left_hidden // popExit
            )
            when (className) {
                "RequestResourceRecordFragment" -> {
                    // Replace removes the current fragment in fl_container and adds a new
                    // instance, tagged with the same name.
                    transaction.replace(
                        R.id.fl_container,
                        RecordFragments.newInstance(groupId),
                        "RequestResourceRecordFragment"
                    )
                }
                "RequestResourceFragment" -> {
                    transaction.replace(
                        R.id.fl_container,
                        ResourceFragments.newInstance(groupId, ownerName, assistantAvatar),
                        "RequestResourceFragment"
                    )
                }
            }
            transaction.commit()
        }
        // Called after the observer is registered, so this value reaches it.
        viewModel.showFragment("RequestResourceRecordFragment")
    }

    override fun finish() {
        super.finish()
        // Runs after finishing so that this exit animation takes effect and the panel slides down.
        overridePendingTransition(R.anim.slide_down_hidden, R.anim.slide_left_hidden)
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        // Uses the same catch-and-report wrapper as the other lifecycle callbacks.
        runCatching {
            super.onPostCreate(savedInstanceState)
        }.getOrElse {
            GaeaExceptionCatcher.handler(it)
        }
    }

    override fun onPostResume() {
        runCatching {
            super.onPostResume()
        }.getOrElse {
            GaeaExceptionCatcher.handler(it)
        }
    }

}
