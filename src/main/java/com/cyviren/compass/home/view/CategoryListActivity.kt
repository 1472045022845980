/*
 * Shows one file category in a full-screen list: start() puts the category number in the launch
 * intent, and initView reads it back, builds the title bar and installs a CategoryFileFragment set
 * up for that category. The activity keeps that fragment so activity results and back presses can
 * be handed to it. Several lifecycle callbacks wrap their super call and pass any Throwable to
 * GaeaExceptionCatcher instead of letting it propagate.
 */
package com.cyviren.compass.home.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.valnetec.drive.R
import com.cyviren.compass.BaseActivity
import com.cyviren.compass.crash.GaeaExceptionCatcher
import com.cyviren.compass.files.ui.cloudfile.CategoryFileFragment
import com.cyviren.compass.ui.widget.titlebar.FileListTitleBar

class CategoryListActivity : BaseActivity() {
    /**
     * Null until initView commits the fragment; onActivityResult and onBackPressed skip forwarding
     * while it is null.
     */
    private var fragment: CategoryFileFragment? = null

    override fun backFragment(): Boolean {
        finish()
        return true
    }

    override fun initView() {
        // finish() does not return from initView, so the setup below still runs and the category
        // read falls back to 6.
        if (!intent.hasExtra(BUNDLE_CATEGORY)) {
            finish()
        }
        FileListTitleBar(this).also { mTitleBar = it }.setEditBackgroundColor(R.color.bg_dn_home_page)
        mTitleBar.setTitleBarEnabled(true)
        val category = intent.getIntExtra(BUNDLE_CATEGORY, 6)
        val ft = supportFragmentManager.beginTransaction()
        val categoryFragment = CategoryFileFragment()
        val args = Bundle()
        // The category reaches the fragment twice: through its arguments and through
        // setCurrentCategory.
        args.putInt("category_extra", category)
        args.putBoolean("extra_no_bottom_empty_bar", true)
        categoryFragment.arguments = args
        categoryFragment.setCurrentCategory(category)
        fragment = categoryFragment
        // commitAllowingStateLoss does not throw if the activity state was already saved, at the
        // cost of the transaction possibly not being restored.
        ft.replace(R.id.fragment, categoryFragment).commitAllowingStateLoss()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        try {
            super.onActivityResult(requestCode, resultCode, data)
            fragment?.onActivityResult(requestCode, resultCode, data)
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
        }
    }

    override fun onBackPressed() {
        val fragment = fragment
        // back() returning true means the fragment consumed the press; with no fragment yet, the
        // press does nothing.
        if (fragment != null && !fragment.back()) {
            finish()
        }
    }

    override fun getLayoutId(): Int = R.layout.home_activity_file_list

    companion object {
        private const val BUNDLE_CATEGORY = "bundle_category"

        /**
         * 启动分类文件夹页面
         */
        fun start(context: Context, category: Int) {
            val intent = Intent(context, CategoryListActivity::class.java).apply {
                putExtra(BUNDLE_CATEGORY, category)
            }
            context.startActivity(intent)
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
}
