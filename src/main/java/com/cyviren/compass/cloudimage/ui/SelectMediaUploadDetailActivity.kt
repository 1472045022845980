/*
 * Shows a pager of files from selectedCloudFiles and lets the user toggle each one in or out of a
 * selection list seeded from selectedImagePaths. initView binds the adapter to the pager and sizes
 * the title bar, and initEvent wires the clicks and page changes. Each toggle updates the local
 * list, the check icon and the upload button, and sends the file's local URL to an optional
 * ResultReceiver from the intent. Upload returns RESULT_OK when the selection is not empty, and
 * when the activity finishes both shared lists are cleared.
 */
package com.cyviren.compass.cloudimage.ui

import android.os.Build
import android.os.Bundle
import android.os.ResultReceiver
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.valnetec.drive.R
import com.cyviren.compass.BaseActivity
import com.cyviren.compass.business.widget.viewpager.ViewPagerFixed
import com.cyviren.compass.cloudimage.ui.adapter.SelectMediaUploadDetailAdapter
import com.cyviren.compass.crash.GaeaExceptionCatcher
import com.cyviren.compass.util.StatusBarUtils

class SelectMediaUploadDetailActivity : BaseActivity() {

    /**
     * Built on first use from selectedCloudFiles with null entries dropped, so a null list gives
     * an empty pager.
     */
    private val adapter: SelectMediaUploadDetailAdapter by lazy {
        SelectMediaUploadDetailAdapter(selectedCloudFiles.orEmpty().filterNotNull())
    }

    /**
     * A new list holding the non-null paths, so toggles change this copy and not
     * selectedImagePaths. The caller learns of each change only through resultReceiver.
     */
    private val selectImgs: ArrayList<String> by lazy {
        selectedImagePaths?.filterNotNullTo(arrayListOf()) ?: arrayListOf()
    }

    /**
     * Null when the launcher passes no receiver. Every send is then skipped by the safe call.
     */
    private val resultReceiver: ResultReceiver? by lazy {
        intent.getParcelableExtra("key_result_receiver")
    }

    /**
     * Formats the label with the selection count and disables the button at zero. For example,
     * removing the only selected file greys it out.
     */
    private fun configUploadBtn() {
        findViewById<TextView>(R.id.tvUpload).text =
            getString(2132282951, selectImgs.size)
        findViewById<TextView>(R.id.tvUpload).isEnabled = selectImgs.isNotEmpty()
    }

    override fun initEvent() {
        findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            finish()
        }
        findViewById<FrameLayout>(R.id.flSelectContainer).setOnClickListener {
            // Takes the file on the visible page. If the adapter returns null, the click does
            // nothing.
            val file = adapter.getFile(findViewById<ViewPagerFixed>(R.id.pager).currentItem) ?: return@setOnClickListener
            val bundle = Bundle()
            bundle.putString("key_file_local_url", file.localUrl)

            // Toggle the selection of the current file and report it back to the caller
            if (selectImgs.contains(file.localUrl)) {
                findViewById<ImageView>(R.id.ivSelect).isSelected = false
                selectImgs.remove(file.localUrl)
                // Code 801 reports a removal and 800 below reports an addition. Both carry the URL
                // under key_file_local_url.
                resultReceiver?.send(801, bundle)
            } else {
                findViewById<ImageView>(R.id.ivSelect).isSelected = true
                selectImgs.add(file.localUrl)
                resultReceiver?.send(800, bundle)
            }
            configUploadBtn()
        }
        findViewById<TextView>(R.id.tvUpload).setOnClickListener {
            if (selectImgs.size > 0) {
                // RESULT_OK carries no extras, because each change was already sent through
                // resultReceiver.
                setResult(RESULT_OK)
                finish()
            }
        }
        findViewById<ViewPagerFixed>(R.id.pager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                val file = adapter.getFile(position)
                // Keeps the check icon in step with the page. contains(null) is false, so a
                // missing file shows as unselected.
                findViewById<ImageView>(R.id.ivSelect).isSelected = selectImgs.contains(file?.localUrl)
            }
        })
        findViewById<ViewPagerFixed>(R.id.pager).currentItem = intent.getIntExtra("key_current_position", 0)
        // Sets the icon directly because the listener may not fire when the start page is already
        // the current item, such as position 0.
        findViewById<ImageView>(R.id.ivSelect).apply {
            val file = adapter.getFile(this@SelectMediaUploadDetailActivity.findViewById<ViewPagerFixed>(R.id.pager).currentItem)
            isSelected = selectImgs.contains(file?.localUrl)
        }
    }

    override fun initView() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Draw under a translucent status bar and push the title below it
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            val statusBarHeight: Int = StatusBarUtils.getStatusBarHeight(this)
            // Grows the title container by the status bar height and pads its top by the same
            // amount, so the title sits below the translucent bar.
            findViewById<FrameLayout>(R.id.flTitleContainer).layoutParams.height += statusBarHeight
            findViewById<FrameLayout>(R.id.flTitleContainer).setPadding(0, statusBarHeight, 0, 0)
        }
        findViewById<ViewPagerFixed>(R.id.pager).adapter = adapter
        configUploadBtn()
    }

    override fun onDestroy() {
        try {
            super.onDestroy()
            // Clears the shared inputs only on a real finish and not on recreation, so a rebuilt
            // instance can still read them.
            if (isFinishing) {
                selectedCloudFiles = null
                selectedImagePaths = null
            }
        } catch (e: Throwable) {
            // Throwables from the superclass teardown go to GaeaExceptionCatcher instead of
            // crashing the app.
            GaeaExceptionCatcher.handler(e)
        }
    }

    override fun getLayoutId() = R.layout.cloud_image_activity_select_media_upload_detail

    /**
     * Returns false, because initView sets up the translucent status bar itself.
     */
    override fun needSetStatusBar() = false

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
