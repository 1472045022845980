/*
 * A FrameLayout that inflates its own layout and switches one animation view, one message and two
 * buttons between a loading state and two empty-folder states. showLoading sets a flag and asks
 * for an animation composition that arrives later; showDirEmpty and showRootEmpty clear that flag,
 * so a composition arriving after them is dropped instead of replacing their static image. Each
 * state method also makes the whole view visible.
 */
package com.cyviren.compass.share.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import com.valnetec.drive.R
import com.torsavio.united.widget.fGone
import com.torsavio.united.widget.fVisible
import com.cyviren.compass.ui.lottie.DynamicHostLottieView
import com.cyviren.compass.ui.widget.lottie.LottieLoader

class ShareStateView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Looked up lazily on first access, which can only happen after init has inflated the layout,
     * so the id resolves inside this view's own children.
     */
    val refreshButton: TextView by lazy {
        findViewById<TextView>(R.id.btn_refresh)
    }

    val uploadButton: TextView by lazy {
        findViewById<TextView>(R.id.btn_upload_file)
    }

    /**
     * Read by the LottieLoader callback in showLoading, so a composition that finishes loading
     * after an empty state was shown does not overwrite it.
     */
    private var showingLoading = false

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_share_state_view, this, true)
        // Safe mode is set once at inflation, and showLoading sets it again before each
        // playAnimation call.
        findViewById<DynamicHostLottieView>(R.id.empty_loading_lottie).setSafeMode(true)
    }

    fun showLoading() {
        showingLoading = true
        // The 0.6 scale is applied only on the loading path; the two empty-state methods do not
        // set scale.
        findViewById<DynamicHostLottieView>(R.id.empty_loading_lottie).scaleX = 0.6f
        findViewById<DynamicHostLottieView>(R.id.empty_loading_lottie).scaleY = 0.6f
        findViewById<DynamicHostLottieView>(R.id.empty_loading_lottie).setImageAssetsFolder("images")
        // While loading is still shown, the callback applies the loaded composition and starts
        // playback again; the calls after it cover the time before a composition arrives.
        LottieLoader.load(context.getString(R.string.lottie_loading_bg)) {
            if (showingLoading) {
                findViewById<DynamicHostLottieView>(R.id.empty_loading_lottie)
                    .setComposition(it)
                findViewById<DynamicHostLottieView>(R.id.empty_loading_lottie).setSafeMode(true)
                findViewById<DynamicHostLottieView>(R.id.empty_loading_lottie).playAnimation()
            }
        }
        findViewById<DynamicHostLottieView>(R.id.empty_loading_lottie).setSafeMode(true)
        findViewById<DynamicHostLottieView>(R.id.empty_loading_lottie).playAnimation()
        findViewById<TextView>(R.id.empty_text).setText(R.string.loading)
        // Both buttons are hidden while loading; the two empty states show them again.
        findViewById<TextView>(R.id.btn_upload_file).fGone()
        findViewById<TextView>(R.id.btn_refresh).fGone()
        findViewById<DynamicHostLottieView>(R.id.empty_loading_lottie).fVisible()
        findViewById<TextView>(R.id.empty_text).fVisible()
        fVisible()
    }

    fun showDirEmpty() {
        showingLoading = false
        // Replaces the animation view's content with a static drawable, so nothing of the loading
        // animation stays on screen in the empty state.
        findViewById<DynamicHostLottieView>(R.id.empty_loading_lottie).clearAnimation()
        findViewById<DynamicHostLottieView>(R.id.empty_loading_lottie).setImageResource(R.drawable.empty_folder_new)
        findViewById<TextView>(R.id.empty_text).setText(R.string.no_data_to_show)
        findViewById<TextView>(R.id.btn_upload_file).setText(R.string.upload)
        findViewById<DynamicHostLottieView>(R.id.empty_loading_lottie).fVisible()
        findViewById<TextView>(R.id.btn_upload_file).fVisible()
        findViewById<TextView>(R.id.btn_refresh).fVisible()
        findViewById<TextView>(R.id.empty_text).fVisible()
        fVisible()
    }

    /**
     * Differs from showDirEmpty only in drawable, message and the upload button's text, which
     * becomes back; a click handler on uploadButton therefore has to know which of the two states
     * is showing.
     */
    fun showRootEmpty() {
        showingLoading = false
        findViewById<DynamicHostLottieView>(R.id.empty_loading_lottie).clearAnimation()
        findViewById<DynamicHostLottieView>(R.id.empty_loading_lottie).setImageResource(R.drawable.empty_folder_root)
        findViewById<TextView>(R.id.empty_text).setText(R.string.share_may_have_cancel)
        findViewById<TextView>(R.id.btn_upload_file).setText(R.string.back)
        findViewById<DynamicHostLottieView>(R.id.empty_loading_lottie).fVisible()
        findViewById<TextView>(R.id.btn_upload_file).fVisible()
        findViewById<TextView>(R.id.btn_refresh).fVisible()
        findViewById<TextView>(R.id.empty_text).fVisible()
        fVisible()
    }
}
