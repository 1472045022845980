/*
 * Shows a pageable preview of the media list held in SelectedMediaStore and lets the user toggle
 * each item in or out of the shared selection list. Each toggle is reported through an optional
 * ResultReceiver from the intent: 800 when an item is added and 801 when it is removed, with the
 * file's local URL in the bundle. The store must be filled before this screen starts, because the
 * lazy fields read it on first use, and it is cleared once the screen finishes. Upload returns
 * RESULT_OK, but only while at least one item is selected.
 */
package com.jaldevel.drive.cloudimage.ui

import android.app.Activity
import android.os.Build
import android.os.Bundle
import android.os.ResultReceiver
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.ViewPager.OnPageChangeListener
import com.jaldevel.drive.BaseActivity
import com.jaldevel.drive.business.widget.viewpager.ViewPagerFixed
import com.jaldevel.drive.cloudimage.ui.adapter.MediaPagerAdapter
import com.jaldevel.drive.crash.GaeaExceptionCatcher
import com.jaldevel.drive.util.DisplayUtils

class SelectMediaUploadDetailActivity : BaseActivity() {
    private val adapter by lazy {
        MediaPagerAdapter(SelectedMediaStore.getMediaList() ?: arrayListOf())
    }

    /**
     * If the store has no list, an empty list local to this screen is used, so toggles are not
     * written back to the store.
     */
    private val selectImgs by lazy {
        SelectedMediaStore.getSelectedImgs() ?: arrayListOf<String>()
    }

    private val resultReceiver: ResultReceiver? by lazy {
        intent.getParcelableExtra<ResultReceiver>("key_result_receiver")
    }

    override fun getLayoutId() = R.layout.activity_media_upload_detail

    override fun initView() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Draw under a translucent status bar and push the title below it
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            val statusBarHeight = DisplayUtils.getStatusBarHeight(this)
            // The height grows by the status bar height and the same amount becomes top padding,
            // so the title content keeps its original height below the bar.
            findViewById<FrameLayout>(R.id.title_layout).layoutParams.height += statusBarHeight
            findViewById<FrameLayout>(R.id.title_layout).setPadding(0, statusBarHeight, 0, 0)
        }
        findViewById<ViewPagerFixed>(R.id.view_pager).adapter = adapter
        configUploadBtn()
    }

    /**
     * Returns false because initView already makes the status bar translucent and moves the title
     * below it.
     */
    override fun needSetStatusBar(): Boolean {
        return false
    }

    private fun configUploadBtn() {
        // For example, with 3 selected items the label is formatted with 3 and the button is
        // enabled; with 0 it is disabled.
        findViewById<TextView>(R.id.upload_btn).text = getString(R.string.upload_num, selectImgs.size)
        findViewById<TextView>(R.id.upload_btn).isEnabled = selectImgs.isNotEmpty()
    }

    override fun initEvent() {
        findViewById<ImageView>(R.id.back_btn).setOnClickListener {
            finish()
        }
        findViewById<FrameLayout>(R.id.select_btn).setOnClickListener {
            // Returns without doing anything if the adapter has no item at the current page.
            val curFile = adapter.getItem(findViewById<ViewPagerFixed>(R.id.view_pager).currentItem)
                ?: return@setOnClickListener
            val bundle = Bundle()
            bundle.putString("key_file_local_url", curFile.localUrl)
            // Selection is matched by local URL, so a second tap on the same page undoes the
            // first.
            if (selectImgs.contains(curFile.localUrl)) {
                findViewById<ImageView>(R.id.select_status).isSelected = false
                selectImgs.remove(curFile.localUrl)
                resultReceiver?.send(801, bundle)
            } else {
                findViewById<ImageView>(R.id.select_status).isSelected = true
                selectImgs.add(curFile.localUrl)
                resultReceiver?.send(800, bundle)
            }
            configUploadBtn()
        }
        findViewById<TextView>(R.id.upload_btn).setOnClickListener {
            // This repeats the enabled check, so a tap with nothing selected does nothing.
            if (selectImgs.size > 0) {
                setResult(Activity.RESULT_OK)
                finish()
            }
        }
        findViewById<ViewPagerFixed>(R.id.view_pager).addOnPageChangeListener(object : OnPageChangeListener {
            override fun onPageScrolled(p0: Int, p1: Float, p2: Int) {
            }

            override fun onPageSelected(position: Int) {
                val curFile = adapter.getItem(position)
                // A null local URL counts as not selected unless the list holds a null.
                findViewById<ImageView>(R.id.select_status).isSelected =
                    selectImgs.contains(curFile?.localUrl)
            }

            override fun onPageScrollStateChanged(p0: Int) {
            }
        })
        findViewById<ViewPagerFixed>(R.id.view_pager).currentItem =
            intent.getIntExtra("key_current_position", 0)
        // Sets the indicator directly so it matches the starting page even when no page-change
        // callback runs.
        findViewById<ImageView>(R.id.select_status).isSelected =
            selectImgs.contains(adapter.getItem(findViewById<ViewPagerFixed>(R.id.view_pager).currentItem)?.localUrl)
    }

    /**
     * Clears the shared media and selection lists once this screen is finishing; any failure goes to
     * the exception handler instead of crashing.
     */
    override fun onDestroy() {
        try {
            super.onDestroy()
            if (isFinishing) {
                SelectedMediaStore.setMediaList(null)
                SelectedMediaStore.setSelectedImgs(null)
            }
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
        }
    }

    /**
     * Any error from the framework's post-create step goes to the exception handler instead of
     * crashing the screen.
     */
    override fun onPostCreate(savedInstanceState: Bundle?) {
        try {
            super.onPostCreate(savedInstanceState)
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
        }
    }

    /**
     * Uses the same handling for the post-resume step.
     */
    override fun onPostResume() {
        try {
            super.onPostResume()
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
        }
    }
}
