/*
 * Shows one of three states for a share list: a loading animation with text, an empty root, or an
 * empty folder, each empty state having an image, a message and upload and refresh buttons. Each
 * show method rewrites the same child views and then makes this view visible. showingLoading links
 * showLoading to its asynchronous composition callback, so that an empty state shown in the
 * meantime is not overwritten.
 */
package com.jaldevel.drive.share.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import com.jaldevel.drive.ui.lottie.DynamicHostLottieView
import com.jaldevel.drive.ui.widget.lottie.LottieCompositionLoader
import com.torsavio.united.widget.ViewVisibilityUtils

class ShareStateView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Exposed so callers can attach click handlers; it is resolved on first access, after init has
     * inflated the layout that contains it.
     */
    val uploadButton: TextView by lazy {
        findViewById<TextView>(R.id.btn_upload_file)
    }

    val refreshButton: TextView by lazy {
        findViewById<TextView>(R.id.btn_refresh)
    }

    /**
     * Set true only by showLoading and cleared by both empty-state methods; the loading callback
     * reads it to decide whether its result still applies.
     */
    private var showingLoading = false

    init {
        // Attaches the inflated layout to this view, so every later findViewById call searches the
        // children of share_state_view.
        LayoutInflater.from(context).inflate(R.layout.share_state_view, this, true)
        findViewById<DynamicHostLottieView>(R.id.empty_loading_lottie).setSafeMode(true)
    }

    fun showLoading() {
        showingLoading = true
        // Shrinks the animation to 60% of its size on each axis for the loading state.
        findViewById<DynamicHostLottieView>(R.id.empty_loading_lottie).scaleX = 0.6f
        findViewById<DynamicHostLottieView>(R.id.empty_loading_lottie).scaleY = 0.6f
        findViewById<DynamicHostLottieView>(R.id.empty_loading_lottie).imageAssetsFolder = "images"
        // While loading is still shown, the callback attaches the loaded composition and replays
        // it. The play call below starts whatever composition is already attached.
        LottieCompositionLoader
            .load(
                context.getString(R.string.lottie_loading_bg)
            ) {
                // If showRootEmpty or showDirEmpty ran before the composition finished loading,
                // the flag is false and the image they set stays in place.
                if (showingLoading) {
                    findViewById<DynamicHostLottieView>(R.id.empty_loading_lottie).composition = it
                    findViewById<DynamicHostLottieView>(R.id.empty_loading_lottie).setSafeMode(true)
                    findViewById<DynamicHostLottieView>(R.id.empty_loading_lottie).playAnimation()
                }
            }
        findViewById<DynamicHostLottieView>(R.id.empty_loading_lottie).setSafeMode(true)
        findViewById<DynamicHostLottieView>(R.id.empty_loading_lottie).playAnimation()
        findViewById<TextView>(R.id.empty_text).setText(R.string.common_loading)
        // Both buttons are hidden while loading, and both empty-state methods show them again.
        ViewVisibilityUtils.hide(findViewById<TextView>(R.id.btn_upload_file))
        ViewVisibilityUtils.hide(findViewById<TextView>(R.id.btn_refresh))
        ViewVisibilityUtils.show(findViewById<DynamicHostLottieView>(R.id.empty_loading_lottie))
        ViewVisibilityUtils.show(findViewById<TextView>(R.id.empty_text))
        ViewVisibilityUtils.show(this)
    }

    fun showRootEmpty() {
        showingLoading = false
        // Clearing showingLoading above keeps a composition that finishes loading later from
        // replacing the fixed image set on the next line.
        findViewById<DynamicHostLottieView>(R.id.empty_loading_lottie).clearAnimation()
        findViewById<DynamicHostLottieView>(R.id.empty_loading_lottie).setImageResource(2131559288)
        findViewById<TextView>(R.id.empty_text).setText(R.string.cloudfile_root_empty)
        // The root and folder empty states differ only in image, message and upload button text;
        // showDirEmpty labels the button with the plain upload string instead.
        findViewById<TextView>(R.id.btn_upload_file).setText(R.string.cloudp2p_no_file_share)
        ViewVisibilityUtils.show(findViewById<DynamicHostLottieView>(R.id.empty_loading_lottie))
        ViewVisibilityUtils.show(findViewById<TextView>(R.id.btn_upload_file))
        ViewVisibilityUtils.show(findViewById<TextView>(R.id.btn_refresh))
        ViewVisibilityUtils.show(findViewById<TextView>(R.id.empty_text))
        ViewVisibilityUtils.show(this)
    }

    fun showDirEmpty() {
        showingLoading = false
        findViewById<DynamicHostLottieView>(R.id.empty_loading_lottie).clearAnimation()
        findViewById<DynamicHostLottieView>(R.id.empty_loading_lottie).setImageResource(2131559287)
        findViewById<TextView>(R.id.empty_text).setText(R.string.cloudfile_folder_empty)
        findViewById<TextView>(R.id.btn_upload_file).setText(R.string.common_upload)
        ViewVisibilityUtils.show(findViewById<DynamicHostLottieView>(R.id.empty_loading_lottie))
        ViewVisibilityUtils.show(findViewById<TextView>(R.id.btn_upload_file))
        ViewVisibilityUtils.show(findViewById<TextView>(R.id.btn_refresh))
        ViewVisibilityUtils.show(findViewById<TextView>(R.id.empty_text))
        ViewVisibilityUtils.show(this)
    }
}
