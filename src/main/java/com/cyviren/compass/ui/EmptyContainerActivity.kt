/*
 * Hosts a single fragment chosen by a tag in the launching intent. initView reads the tag from
 * EXTRA_TEXT and an argument bundle from EXTRA_RETURN_RESULT, then builds the matching fragment.
 * The activity finishes when the tag is empty or yields no fragment. A DialogFragment is shown as
 * a dialog, and any other fragment goes into the container view.
 */
package com.cyviren.compass.ui

import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import com.valnetec.drive.R
import com.torsavio.united.core.os.FragmentUtils
import com.cyviren.compass.BaseActivity
import com.cyviren.compass.network.search.ui.NetSearchEntryFragment

/**
 * 一个空壳 Activity，用来承载展示的Fragment，如文档打开、网盘搜索等
 */
open class EmptyContainerActivity : BaseActivity() {

    companion object {
        const val DOCUMENT_LOADING_PROGRESS = "PlayDocumentFragment" // 加载文档进度Dialog
        const val NET_SEARCH_TAG = "NetSearchEntryFragment" // 网盘搜索
    }

    // 根据tag获取 Fragment
    private fun getFragmentByTag(tag: String?, resultValue: Bundle?): Fragment? {
        return when (tag) {
            NET_SEARCH_TAG -> {
                NetSearchEntryFragment.newInstance(0, true)
            }
            DOCUMENT_LOADING_PROGRESS -> {
                // The document path sits inside the argument bundle under its own EXTRA_TEXT key.
                // A missing or empty path yields null, which makes initView finish.
                val path = resultValue?.getString(Intent.EXTRA_TEXT)
                if (!path.isNullOrEmpty()) {
                    setWindowTransparent()
                    PlayDocumentFragment.newInstance(path)
                } else {
                    null
                }
            }
            else -> {
                null
            }
        }
    }

    // 设置透明背景
    private fun setWindowTransparent() {
        findViewById<FrameLayout>(R.id.container).setBackgroundColor(
            resources.getColor(
                R.color.transparent
            )
        )
    }

    override fun initView() {
        val fragmentTag = intent.getStringExtra(Intent.EXTRA_TEXT)
        val fragmentParams = intent.getBundleExtra(Intent.EXTRA_RETURN_RESULT)
        if (fragmentTag.isNullOrEmpty()) {
            finish()
            return
        }
        val fragment = getFragmentByTag(fragmentTag, fragmentParams)
        if (fragment == null) {
            finish()
            return
        }
        // A dialog fragment is shown through the fragment manager rather than placed in the
        // container.
        if (fragment is DialogFragment) {
            fragment.show(supportFragmentManager, fragmentTag)
        } else {
            FragmentUtils.addFragmentWithTag(this, fragment, R.id.container, fragmentTag)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_container
    }
}
