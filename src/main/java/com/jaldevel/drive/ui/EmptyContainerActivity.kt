/*
 * Hosts a single fragment chosen by a tag carried in the launching intent. initView reads the tag
 * from EXTRA_TEXT and an optional Bundle from EXTRA_RETURN_RESULT, then asks getFragmentByTag for
 * a fragment. It either shows that fragment as a dialog or adds it into fragment_container. A
 * missing tag or an unmatched fragment finishes the activity at once.
 */
package com.jaldevel.drive.ui

import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import com.jaldevel.drive.BaseActivity
import com.jaldevel.drive.R
import com.jaldevel.drive.network.search.ui.NetSearchEntryFragment
import com.torsavio.united.core.os.FragmentUtils

/**
 * 通用的，加载 Fragment 的空Activity容器
 */
open class EmptyContainerActivity : BaseActivity() {
    companion object {
        const val NET_SEARCH_TAG = "NetSearchEntryFragment"

        const val DOCUMENT_LOADING_PROGRESS = "PlayDocumentFragment"
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_empty_fragment_container
    }

    override fun initView() {
        val tag = intent.getStringExtra(Intent.EXTRA_TEXT)
        val fragmentData = intent.getBundleExtra(Intent.EXTRA_RETURN_RESULT)
        if (tag.isNullOrEmpty()) {
            finish()
            return
        }
        val fragment = getFragmentByTag(tag, fragmentData)
        if (fragment == null) {
            finish()
            return
        }
        // A DialogFragment is shown through the fragment manager rather than placed in the
        // container layout, and it uses the same tag.
        if (fragment is DialogFragment) {
            fragment.show(supportFragmentManager, tag)
        } else {
            FragmentUtils.addFragment(this, fragment, R.id.fragment_container, tag)
        }
    }

    private fun getFragmentByTag(tag: String?, fragmentData: Bundle?): Fragment? {
        var fragment: Fragment? = null
        if (tag == NET_SEARCH_TAG) {
            fragment = NetSearchEntryFragment.newInstance(0, true)
        } else if (tag == DOCUMENT_LOADING_PROGRESS) {
            // The document fragment needs a non-empty link under EXTRA_TEXT inside the Bundle.
            // Without it, null is returned and initView finishes the activity.
            val link = fragmentData?.getString(Intent.EXTRA_TEXT)
            if (!link.isNullOrEmpty()) {
                // The container background is changed only in the document case, and before that
                // fragment is created.
                setWindowTransparent()
                fragment = PlayDocumentFragment.newInstance(link)
            }
        }
        return fragment
    }

    private fun setWindowTransparent() {
        findViewById<FrameLayout>(R.id.fragment_container)
            .setBackgroundColor(resources.getColor(R.color.netdisk_loading_bg_trans))
    }
}
