/*
 * Hosts OfflineUploadFragment in download_container. The fragment receives the tab key from the
 * launching intent and has its home-download-tab flag set to false. The fragment is added under a
 * fixed tag only when none exists, so a recreated activity keeps the instance restored by the
 * fragment manager instead of stacking a second one. Activity results are passed on to that tagged
 * fragment. The title bar offers back navigation and a transfer-list button whose badge follows
 * TransferNumMonitor counts.
 */
package com.cyviren.compass.offlinedownload.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import com.valnetec.drive.R
import com.jaldevel.drive.component.openTransferList
import com.torsavio.kotlin.extension.Tag
import com.cyviren.compass.BaseActivity
import com.cyviren.compass.backup.phoenix.transfer.TransferNumMonitor
import com.cyviren.compass.extension.activityViewModel
import com.cyviren.compass.ui.widget.titlebar.FileListTitleBar

@Tag("OfflineUploadActivity")
class OfflineUploadActivity : BaseActivity() {
    override fun getLayoutId(): Int = R.layout.activity_offline_upload

    override fun initView() {
        initTitleBar()
        val bundle = OfflineUploadFragment().apply {
            arguments = bundleOf(
                "key_home_download_tab" to false,
                KEY_DEFAULT_SELECT_TAB to this@OfflineUploadActivity.intent?.getStringExtra(KEY_DEFAULT_SELECT_TAB),
            )
        }
        if (supportFragmentManager.findFragmentByTag("offline_upload_fragment_tag") == null) {
            supportFragmentManager.beginTransaction()
                .add(R.id.download_container, bundle, "offline_upload_fragment_tag")
                .commitAllowingStateLoss()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results reach the activity, so forwarding lets the fragment act on them too.
        supportFragmentManager.findFragmentByTag("offline_upload_fragment_tag")
            ?.onActivityResult(requestCode, resultCode, data)
    }

    companion object {
        const val KEY_DEFAULT_SELECT_TAB = "key_default_select_tab"
        const val EXTRA_BT_TAB = "extra_bt_tab"
        const val EXTRA_LINK_TAB = "extra_link_tab"
        fun start(context: Context, selectTab: String) {
            val intent = Intent(
                context,
                OfflineUploadActivity::class.java
            )
            // initView reads this key back and hands it to the fragment.
            intent.putExtra(KEY_DEFAULT_SELECT_TAB, selectTab)
            context.startActivity(intent)
        }

        /**
         * A client that is neither a Fragment nor an Activity starts nothing. No tab extra is set
         * here.
         */
        fun startForResult(client: LifecycleOwner, requestCode: Int) {
            if (client is Fragment) {
                client.startActivityForResult(
                    Intent(client.context, OfflineUploadActivity::class.java),
                    requestCode
                )
            } else if (client is Activity) {
                client.startActivityForResult(
                    Intent(client, OfflineUploadActivity::class.java),
                    requestCode
                )
            }
        }
    }

    private fun initTitleBar() {
        mTitleBar = FileListTitleBar(this).apply {
            setBackVisible(true)
            setBackButtonClickListener { onBackPressed() }
            setTitle(2132283011)
            setRightTwoVisible(true)
            setRightTwoButton(R.drawable.main_tab_icon_transfer) {
                openTransferList(this@OfflineUploadActivity, 2)
            }
        }
        // The badge takes businessNum first and the other three counts summed as a Long. For
        // example, backup 2, phoenix 1 and offline 3 give 6.
        activityViewModel(TransferNumMonitor::class.java)
            .observeTransferNum(
                lifecycleOwner,
                callBack = { backupNum, phoenixNum, businessNum, offlineNum ->
                    (mTitleBar as? FileListTitleBar)?.getRightTwoButton()?.showIndicator(
                        businessNum,
                        phoenixNum.toLong() + backupNum + offlineNum,
                    )
                },
                15
            )
    }
}
