/*
 * Shows the files of one category in a single CategoryFileFragment. launch() puts the category
 * number into the intent, and initView() reads it back. initView() then passes it to a new
 * fragment and places that fragment in main_container. Activity results and back presses are
 * forwarded to the fragment it keeps.
 */
package com.jaldevel.drive.home.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.jaldevel.drive.BaseActivity
import com.jaldevel.drive.R
import com.jaldevel.drive.crash.GaeaExceptionCatcher
import com.jaldevel.drive.files.ui.cloudfile.CategoryFileFragment
import com.jaldevel.drive.ui.widget.titlebar.TitleBar

class CategoryListActivity : BaseActivity() {
    /**
     * Set only in initView(). Until then, onActivityResult() and onBackPressed() skip the
     * fragment.
     */
    private var fragment: CategoryFileFragment? = null

    // Exceptions are passed to the crash catcher instead of being rethrown
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        try {
            super.onActivityResult(requestCode, resultCode, data)
            fragment?.onActivityResult(requestCode, resultCode, data)
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
        }
    }

    /**
     * A Throwable from the base class here goes to GaeaExceptionCatcher and is not rethrown, so
     * the activity keeps running. onPostResume() works the same way.
     */
    override fun onPostCreate(bundle: Bundle?) {
        try {
            super.onPostCreate(bundle)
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

    override fun initView() {
        if (!intent.hasExtra("bundle_category")) {
            finish()
        }
        mTitleBar = TitleBar(this)
        mTitleBar.setTitleText(R.string.category_files_in_storage)
        mTitleBar.setBackVisible(true)

        // Falls back to 6 when the intent has no "bundle_category" extra.
        val category =
            intent.getIntExtra("bundle_category", 6)
        val transaction = supportFragmentManager.beginTransaction()
        val fragment = CategoryFileFragment()
        val args = Bundle()
        // The category reaches the fragment twice, through its arguments and through
        // setCurrentCategory().
        args.putInt("category_extra", category)
        args.putBoolean("extra_no_bottom_empty_bar", true)
        fragment.arguments = args
        fragment.setCurrentCategory(category)
        this.fragment = fragment
        // commitAllowingStateLoss() commits even after the activity's state was saved, but this
        // transaction is not kept if the activity is recreated from that saved state.
        transaction.replace(R.id.main_container, fragment).commitAllowingStateLoss()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_single_fragment
    }

    /**
     * The fragment handles back first. When back() returns false, the activity closes. With no
     * fragment set, nothing happens.
     */
    override fun onBackPressed() {
        fragment?.let {
            if (!it.back()) {
                finish()
            }
        }
    }

    /**
     * Always closes the activity and reports the back action as handled.
     */
    override fun backFragment(): Boolean {
        finish()
        return true
    }

    companion object {
        /**
         * The category travels as the "bundle_category" extra, which initView() reads.
         */
        fun launch(context: Context, category: Int) {
            val intent = Intent(context, CategoryListActivity::class.java)
            intent.putExtra("bundle_category", category)
            context.startActivity(intent)
        }
    }
}
