/*
 * Shows a portrait screen, anchored to the bottom, for requesting resources of a group, and hosts
 * one of two fragments in fl_container. The group id, owner name and assistant avatar come from
 * intent extras, read lazily with empty-string fallbacks. initView observes the view model's
 * toFragmentLive and swaps the fragment matching each tag string, then asks for the record
 * fragment. Lifecycle overrides pass any Throwable to GaeaExceptionCatcher, and onResume and
 * onPause bracket a view-time measurement that is reported on each pause.
 */
package com.cyviren.compass.resource.group.ui.request

import android.os.Bundle
import android.view.Gravity
import androidx.lifecycle.ViewModelProvider
import com.valnetec.drive.R
import com.jaldevel.drive.kernel.android.util.deviceinfo.DeviceInfoUtils
import com.cyviren.compass.BaseActivity
import com.cyviren.compass.BaseApplication
import com.cyviren.compass.crash.GaeaExceptionCatcher
import com.cyviren.compass.resource.group.viewmodel.RequestResourceViewModel
import com.cyviren.compass.statistics.StatisticsReporter
import com.cyviren.compass.viewmodel.AppViewModelFactory

class RequestResourceActivity : BaseActivity() {

    /**
     * Resolved on first access, so the application check and factory lookup run only then; an
     * application that is not a BaseApplication makes that first access throw
     * IllegalStateException.
     */
    private val viewModel: RequestResourceViewModel by lazy {
        val app = application
        if (app !is BaseApplication) {
            throw IllegalStateException("curApplication($app) is not BaseApplication")
        }
        ViewModelProvider(
            this,
            AppViewModelFactory.getInstance(app)
        )[RequestResourceViewModel::class.java]
    }
    /**
     * Empty string when the intent or the extra is missing; the value is fixed after the first
     * read.
     */
    private val groupId: String by lazy {
        intent?.getStringExtra("param_group_id") ?: ""
    }
    private val ownerName: String by lazy {
        intent?.getStringExtra("param_group_owner_name") ?: ""
    }
    private val assistantAvatar: String by lazy {
        intent?.getStringExtra("param_group_assistant_avatar") ?: ""
    }

    /**
     * Written in onResume and read in onPause; it stays 0 until the first resume.
     */
    private var resumeTime = 0L

    override fun needSetPortrait(): Boolean {
        return true
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_request_resource
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        // Anything thrown during creation, including by super.onCreate, goes to the catcher
        // instead of crashing the activity.
        try {
            super.onCreate(savedInstanceState)

            // Bottom-aligned window, full width, screen height minus 18dp
            window.setGravity(Gravity.BOTTOM)
            window.attributes.width = DeviceInfoUtils.getScreenWidth()
            window.attributes.height =
                DeviceInfoUtils.getScreenHeight() - DeviceInfoUtils.dip2px(this, 18f)

            // Pairs with finish, which plays the bottom exit animation on the way out.
            overridePendingTransition(
                R.anim.activity_bottom_enter_anim,
                R.anim.activity_no_anim
            )
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
        }
    }

    override fun finish() {
        super.finish()
        overridePendingTransition(
            R.anim.activity_no_anim,
            R.anim.activity_bottom_exit_anim
        )
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        try {
            super.onPostCreate(savedInstanceState)
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
        }
    }

    override fun initView() {
        // Any string other than the two known tags still commits a transaction that contains no
        // operations.
        viewModel.toFragmentLive.observe(lifecycleOwner) {
            supportFragmentManager
                .beginTransaction()
                .setCustomAnimations(
                    R.anim.activity_bottom_enter_anim,
                    R.anim.activity_bottom_exit_anim,
                    R.anim.activity_bottom_enter_anim,
                    R.anim.activity_bottom_exit_anim
                )
                .apply {
                    if ("RequestResourceRecordFragment" == it) {
                        // The fragment factory is called again on each matching emission, and
                        // replace removes whatever fragment is currently in the container.
                        replace(
                            R.id.fl_container,
                            newInstance(groupId),
                            "RequestResourceRecordFragment"
                        )
                    } else if ("RequestResourceFragment" == it) {
                        replace(
                            R.id.fl_container,
                            getRequestResourceFragment(
                                groupId,
                                ownerName,
                                assistantAvatar
                            ),
                            "RequestResourceFragment"
                        )
                    }
                }
                .commit()
        }

        // Requests the record fragment as the starting screen; the observer above is already
        // registered by this point.
        viewModel.navigateTo("RequestResourceRecordFragment")
    }

    override fun onPostResume() {
        try {
            super.onPostResume()
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
        }
    }

    override fun onPause() {
        try {
            super.onPause()

            // Seconds since the matching resume: a resume at 1000 ms and a pause at 4500 ms gives
            // (4500 - 1000) / 1000f, reported as "3.5".
            StatisticsReporter.reportEvent(
                "request_resource_view_time",
                ((System.currentTimeMillis() - resumeTime) / 1000f).toString()
            )
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
        }
    }

    override fun onResume() {
        try {
            super.onResume()

            // If super.onResume throws, this line is skipped, so the next pause measures from the
            // earlier timestamp.
            resumeTime = System.currentTimeMillis()
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
        }
    }
}
