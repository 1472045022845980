/*
 * Shows a bottom-anchored dialog-style list of local media buckets and returns the one the user
 * picks. Callers launch it with start, which packs the selected bucket id, media type and
 * dark-mode flag into extras and starts it for a result. In initView the skin colours are applied,
 * the RecyclerView gets its adapter, and then GetLocalMediaBucketsUseCase's LiveData fills that
 * adapter. Picking a bucket sets RESULT_OK with the bucket under "param_selected_bucket_result"
 * and finishes. The close button finishes without setting any result. The window spans the full
 * screen width, and its height is the screen height less 48dp.
 */
package com.cyviren.compass.cloudimage.ui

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
import com.valnetec.drive.R
import com.jaldevel.drive.kernel.android.util.deviceinfo.DeviceInfoUtils
import com.torsavio.kotlin.extension.Tag
import com.cyviren.compass.BaseActivity
import com.cyviren.compass.cloudimage.domain.usecase.GetLocalMediaBucketsUseCase
import com.cyviren.compass.cloudimage.ui.adapter.SelectMediaBucketDialogAdapter
import com.cyviren.compass.crash.GaeaExceptionCatcher
import kotlin.math.roundToInt

@Tag("SelectMediaBucketDialogActivity")
class SelectMediaBucketDialogActivity : BaseActivity() {

    /**
     * Created on first use from the intent extras. A missing selected-bucket id falls back to
     * "-1". The click callback stores the chosen bucket as the result before finishing, so the
     * caller sees it with RESULT_OK.
     */
    private val adapter by lazy {
        SelectMediaBucketDialogAdapter(
            this,
            intent.getStringExtra(PARAM_SELECTED_BUCKET_ID) ?: "-1",
            isDark
        ) { bucket ->
            setResult(
                Activity.RESULT_OK,
                Intent().putExtra("param_selected_bucket_result", bucket)
            )
            finish()
        }
    }

    /**
     * Without the extra this is false, which gives the light skin.
     */
    private val isDark by lazy { intent.getBooleanExtra(PARAM_IS_DARK, false) }

    override fun getLayoutId(): Int {
        return R.layout.cloud_image_activity_select_media_bucket_dialog
    }

    private fun initData() {
        // If the media type extra is absent, -1 is passed to the use case.
        val useCase =
            GetLocalMediaBucketsUseCase(
                this, this,
                intent.getIntExtra(PARAM_MEDIA_TYPE, -1)
            )
        useCase.action()
            .observe(this) { buckets ->
                adapter.updateData(buckets ?: listOf())
            }
    }

    private fun initSkinMode() {
        // Only the dark skin tints the close icon white; the light branch leaves its tint
        // unchanged.
        if (isDark) {
            findViewById<ConstraintLayout>(R.id.clContentView).setBackgroundResource(R.drawable.shape_rect_rt10_09162e)
            findViewById<TextView>(R.id.tv_select_bucket)
                .setTextColor(resources.getColor(R.color.white))
            findViewById<ImageView>(R.id.img_close).imageTintList = ColorStateList.valueOf(Color.WHITE)
        } else {
            findViewById<ConstraintLayout>(R.id.clContentView).setBackgroundResource(R.drawable.background_radius_10_top_white)
            findViewById<TextView>(R.id.tv_select_bucket)
                .setTextColor(resources.getColor(R.color.black))
        }
    }

    override fun initView() {
        initSkinMode()
        findViewById<RecyclerView>(R.id.recycler_view)
            .layoutManager = LinearLayoutManager(
            this, RecyclerView.VERTICAL, false
        )
        findViewById<RecyclerView>(R.id.recycler_view)
            .adapter = adapter

        // Loading starts after the adapter is attached, so the first bucket list goes into a list
        // that is already on screen.
        initData()

        findViewById<ImageView>(R.id.img_close)
            .setOnClickListener { finish() }
    }

    // Exceptions thrown in lifecycle callbacks are reported instead of crashing the app
    override fun onCreate(savedInstanceState: Bundle?) {
        try {
            super.onCreate(savedInstanceState)
            // The window is sized after super.onCreate. For example, a 2400 px screen at density 3
            // loses 144 px, which leaves a height of 2256 px.
            window.setGravity(Gravity.BOTTOM)
            window.attributes.width = DeviceInfoUtils.getScreenWidth()
            window.attributes.height = DeviceInfoUtils.getScreenHeight() -
                    resources.displayMetrics.density.times(48).roundToInt()

            // Sets the bottom enter/exit animations for opening. finish applies the same pair when
            // closing.
            overridePendingTransition(
                R.anim.activity_bottom_enter_anim_duration_accelerate_200,
                R.anim.activity_bottom_exit_anim_duration_accelerate_200
            )
        } catch (t: Throwable) {
            GaeaExceptionCatcher.handler(t)
        }
    }

    override fun finish() {
        super.finish()
        overridePendingTransition(
            R.anim.activity_bottom_enter_anim_duration_accelerate_200,
            R.anim.activity_bottom_exit_anim_duration_accelerate_200
        )
    }

    override fun onPostCreate(bundle: Bundle?) {
        try {
            super.onPostCreate(bundle)
        } catch (t: Throwable) {
            GaeaExceptionCatcher.handler(t)
        }
    }

    override fun onPostResume() {
        try {
            super.onPostResume()
        } catch (t: Throwable) {
            GaeaExceptionCatcher.handler(t)
        }
    }

    companion object {
        /**
         * The keys are private, so start is the only way to pass these values in.
         */
        private const val PARAM_MEDIA_TYPE = "param_media_type"
        private const val PARAM_SELECTED_BUCKET_ID = "param_selected_bucket_id"
        private const val PARAM_IS_DARK = "param_is_dark"

        fun start(
            context: Activity,
            selectedBucketId: String,
            mediaType: Int,
            requestCode: Int,
            isDark: Boolean
        ) {
            // Started for a result, so the chosen bucket comes back to the caller's
            // onActivityResult under the given requestCode.
            context.startActivityForResult(
                Intent(
                    context, SelectMediaBucketDialogActivity::class.java
                ).apply {
                    putExtra(PARAM_SELECTED_BUCKET_ID, selectedBucketId)
                    putExtra(PARAM_MEDIA_TYPE, mediaType)
                    putExtra(PARAM_IS_DARK, isDark)
                },
                requestCode
            )
        }
    }
}
