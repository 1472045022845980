/*
 * A bottom-anchored, dialog-like screen that lists media buckets and returns the tapped one to its
 * caller as an activity result. Callers launch it through start, which puts the selected bucket
 * id, the media type and the dark-mode flag into extras. The screen reads these back lazily.
 * LoadMediaBucketsUseCase supplies a LiveData of buckets that fills BucketAdapter. A tap sets
 * RESULT_OK with the bucket and finishes, and both opening and closing use the slide animations.
 */
package com.jaldevel.drive.cloudimage.ui

import android.app.Activity
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jaldevel.drive.BaseActivity
import com.jaldevel.drive.R
import com.jaldevel.drive.cloudimage.domain.usecase.LoadMediaBucketsUseCase
import com.jaldevel.drive.cloudimage.ui.adapter.BucketAdapter
import com.jaldevel.drive.kernel.android.util.deviceinfo.DeviceInfoUtils
import com.torsavio.kotlin.extension.Tag
import kotlin.math.roundToInt

@Tag("SelectMediaBucketDialogActivity")
class SelectMediaBucketDialogActivity : BaseActivity() {
    private val adapter by lazy { createAdapter() }
    /**
     * Defaults to false when the caller passes no flag, which selects the light colours in
     * initSkinMode.
     */
    private val isDark by lazy { intent.getBooleanExtra(PARAM_IS_DARK, false) }

    private fun createAdapter() = BucketAdapter(
        this,
        intent.getStringExtra(PARAM_SELECTED_BUCKET_ID) ?: "-1",
        isDark
    ) { bucket ->
        setResult(RESULT_OK, Intent().putExtra("param_selected_bucket_result", bucket))
        finish()
    }

    override fun getLayoutId() = R.layout.activity_select_media_bucket

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Shown at the bottom, leaving 48dp of the screen uncovered at the top
        window.setGravity(Gravity.BOTTOM)
        window.attributes.width = DeviceInfoUtils.getScreenWidth()
        // Example: a 2400 px tall screen at density 3 gives 2400 - 144 = 2256 px of height.
        window.attributes.height = DeviceInfoUtils.getScreenHeight() -
                (resources.displayMetrics.density * 48f).roundToInt()
        overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_out_from_bottom)
    }

    override fun initView() {
        // Colours are applied before the adapter is attached and data is loaded.
        initSkinMode()
        findViewById<RecyclerView>(R.id.list).layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(R.id.list).adapter = adapter
        initData()
        findViewById<ImageView>(R.id.iv_close).setOnClickListener { finish() }
    }

    private fun initSkinMode() {
        if (isDark) {
            findViewById<ConstraintLayout>(R.id.layout_title).setBackgroundResource(R.color.fafafa_15_FFFFFF)
            findViewById<TextView>(R.id.tv_title).setTextColor(resources.getColor(R.color.c_fafafa))
            // Only the dark branch tints the close icon; the light branch leaves its default tint.
            findViewById<ImageView>(R.id.iv_close).imageTintList = ColorStateList.valueOf(Color.WHITE)
        } else {
            findViewById<ConstraintLayout>(R.id.layout_title).setBackgroundResource(R.color.c_ffffff)
            findViewById<TextView>(R.id.tv_title).setTextColor(resources.getColor(R.color.c_2a2b2d))
        }
    }

    private fun initData() = LoadMediaBucketsUseCase(
        this,
        this,
        intent.getIntExtra(PARAM_MEDIA_TYPE, -1)
    ).action.invoke().observe(this) {
        // A null emission clears the list rather than being skipped.
        adapter.updateData(it ?: emptyList())
    }

    override fun finish() {
        super.finish()
        // Because this is in finish, both the close button and a bucket pick leave with the slide
        // animation.
        overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_out_from_bottom)
    }

    companion object {
        private const val PARAM_SELECTED_BUCKET_ID = "param_selected_bucket_id"
        private const val PARAM_MEDIA_TYPE = "param_media_type"
        private const val PARAM_IS_DARK = "param_is_dark"

        /**
         * The requestCode comes back with the result, so the caller can tell this picker's reply
         * apart from other results.
         */
        fun start(
            context: Activity,
            selectedBucketId: String,
            mediaType: Int,
            requestCode: Int,
            isDark: Boolean
        ) = context.startActivityForResult(
            Intent(context, SelectMediaBucketDialogActivity::class.java)
                .putExtra(PARAM_SELECTED_BUCKET_ID, selectedBucketId)
                .putExtra(PARAM_MEDIA_TYPE, mediaType)
                .putExtra(PARAM_IS_DARK, isDark),
            requestCode
        )
    }
}
