/*
 * Hosts the offline download screen: a title bar plus one OfflineUploadFragment, added under a
 * fixed tag, that receives the requested tab key. Callers open it with start and a tab key, or
 * with startForResult from a Fragment or an Activity. Activity results are passed on to the tagged
 * fragment. Several lifecycle callbacks run inside runCatching so their exceptions reach
 * GaeaExceptionCatcher instead of crashing.
 */
package com.jaldevel.drive.offlinedownload.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import com.jaldevel.drive.BaseActivity
import com.jaldevel.drive.R
import com.jaldevel.drive.backup.phoenix.transfer.TransferViewModel
import com.jaldevel.drive.component.ComponentNavigator
import com.jaldevel.drive.crash.GaeaExceptionCatcher
import com.jaldevel.drive.extension.obtainViewModel
import com.jaldevel.drive.ui.widget.titlebar.TitleBar
import com.torsavio.kotlin.extension.Tag

/**
 * 离线下载界面
 */
@Tag("OfflineUploadActivity")
internal class OfflineUploadActivity : BaseActivity() {

    override fun initView() {
        initTitleBar()
        // A new fragment is built on every call but added only when none with the tag exists, so
        // after recreation the restored fragment is kept and this one is discarded.
        val fragment = OfflineUploadFragment()
        // When the screen is launched through startForResult no tab extra is set, so the value
        // passed to the fragment is null.
        fragment.arguments = bundleOf(
            "key_home_download_tab" to false,
            KEY_DEFAULT_SELECT_TAB to intent?.getStringExtra(KEY_DEFAULT_SELECT_TAB)
        )
        if (supportFragmentManager.findFragmentByTag("offline_upload_fragment_tag") == null) {
            // commitAllowingStateLoss lets the add go ahead even if the activity state has already
            // been saved.
            supportFragmentManager.beginTransaction()
                .add(R.id.layout_container, fragment, "offline_upload_fragment_tag")
                .commitAllowingStateLoss()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // super runs first and the result is then forwarded to the fragment; an exception from
        // either is handled rather than rethrown.
        runCatching {
            super.onActivityResult(requestCode, resultCode, data)
            val fragment = supportFragmentManager.findFragmentByTag("offline_upload_fragment_tag")
            fragment?.onActivityResult(requestCode, resultCode, data)
        }.onFailure {
            GaeaExceptionCatcher.handler(it)
        }
    }

    private fun initTitleBar() {
        mTitleBar = TitleBar(this).apply {
            setBackVisible(true)
            setBackClickListener {
                onBackPressed()
            }
            setTitleRes(R.string.offline_upload_server_list_title)
            setMenuVisible(true)
            // The menu button opens the transfer list activity.
            setMenuButton(R.drawable.ic_transfer) {
                ComponentNavigator.openTransferListTabActivity(this@OfflineUploadActivity, 2)
            }
        }

        // The badge combines the four observed values, e.g. values 1, 2, 3 and 4 call
        // showIndicator(3, 2 + 1 + 4 = 7).
        obtainViewModel(this, TransferViewModel::class.java).observeIndicator(lifecycleOwner, { fInt0, int1, int2, fInt3 ->
            val redRemindButton = (mTitleBar as? TitleBar)?.redRemindButton()
            redRemindButton?.showIndicator(int2, int1.toLong() + fInt0 + fInt3)
        }, 15)
    }

    override fun getLayoutId(): Int {
        return R.layout.offline_upload_activity
    }

    /**
     * Any exception thrown by the superclass here is passed to the handler.
     */
    override fun onPostCreate(savedInstanceState: Bundle?) {
        runCatching {
            super.onPostCreate(savedInstanceState)
        }.onFailure(GaeaExceptionCatcher::handler)
    }

    /**
     * As in onPostCreate, exceptions from the superclass are caught and handled.
     */
    override fun onPostResume() {
        runCatching {
            super.onPostResume()
        }.onFailure(GaeaExceptionCatcher::handler)
    }

    companion object {
        const val KEY_DEFAULT_SELECT_TAB = "key_default_select_tab"

        const val EXTRA_LINK_TAB = "extra_link_tab"
        const val EXTRA_BT_TAB = "extra_bt_tab"

        /**
         * The given tab key is read back in initView and passed to the fragment.
         */
        fun start(context: Context, selectTab: String) {
            val intent = Intent(context, OfflineUploadActivity::class.java)
            intent.putExtra(KEY_DEFAULT_SELECT_TAB, selectTab)
            context.startActivity(intent)
        }

        /**
         * An owner that is neither a Fragment nor an Activity starts nothing.
         */
        fun startForResult(lifecycleOwner: LifecycleOwner, requestCode: Int) {
            when (lifecycleOwner) {
                is Fragment -> {
                    val intent = Intent(lifecycleOwner.context, OfflineUploadActivity::class.java)
                    lifecycleOwner.startActivityForResult(intent, requestCode)
                }

                is Activity -> {
                    val intent = Intent(lifecycleOwner, OfflineUploadActivity::class.java)
                    lifecycleOwner.startActivityForResult(intent, requestCode)
                }
            }
        }
    }
}
