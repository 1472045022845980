/*
 * Shows "+N" badges for image, video, document and music counts that grew since the last stored
 * snapshot. updateFileCounts compares the counts kept in ConfigManager3 with the new Bounds,
 * stores the new values, and plays a fade-in-and-rise animation on each badge whose count went up.
 * The isAnimating flag blocks new runs from the start until 500 ms after the animation set ends,
 * when the badges are hidden again. A run happens only while the home_fragment_hide_to_user flag
 * is set, and that flag is cleared once an animation starts.
 */
package com.cyviren.compass.home.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import com.jaldevel.drive.kernel.architecture.config.ConfigManager3
import com.torsavio.united.core.util.mainthread.MainHandlerHolder
import com.cyviren.compass.home.bounds.Bounds
import kotlin.math.roundToInt

class FileCountIncreaseAnimator {

    /**
     * Set when an animation set starts and cleared by the delayed reset after it ends.
     */
    private var isAnimating = false

    private fun addAnimators(animators: MutableList<ObjectAnimator>, view: View, maxTranslationY: Float) {
        animators.add(createTranslationAnimator(view, maxTranslationY))
        animators.add(createAlphaAnimator(view))
    }

    private fun createAlphaAnimator(view: View): ObjectAnimator =
        ObjectAnimator.ofFloat(view, "alpha", 0F, 1F).apply { duration = 1000 }

    private fun createTranslationAnimator(view: View, maxTranslationY: Float): ObjectAnimator =
        ObjectAnimator.ofFloat(view, "translationY", 0F, maxTranslationY).apply { duration = 1000 }

    /**
     * Bounds fields map to categories: right is music, bottom is video, left is documents, top is
     * images; the loads in updateFileCounts use the same keys.
     */
    private fun saveFileCounts(config: ConfigManager3, homeFileCount: Bounds) {
        config.putInt("file_music_count", homeFileCount.right)
        config.putInt("file_video_count", homeFileCount.bottom)
        config.putInt("file_document_count", homeFileCount.left)
        config.putInt("file_img_count", homeFileCount.top)
    }

    private fun playIncreaseAnimations(
        animators: List<ObjectAnimator>, tvImgIncreaseNum: TextView, tvVideoIncreaseNum: TextView,
        tvDocIncreaseNum: TextView, tvMusicIncreaseNum: TextView
    ) {
        val animatorSet = AnimatorSet().apply {
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    // The reset waits 500 ms after the set ends, so the badges stay visible
                    // briefly and further updates are still ignored meanwhile.
                    MainHandlerHolder.getMainHandler().postDelayed({
                        isAnimating = false
                        tvImgIncreaseNum.alpha = 0F
                        tvVideoIncreaseNum.alpha = 0F
                        tvDocIncreaseNum.alpha = 0F
                        tvMusicIncreaseNum.alpha = 0F
                    }, 500)
                }
            })
            playTogether(animators)
        }
        animatorSet.start()
    }

    fun updateFileCounts(
        tvImgIncreaseNum: TextView, tvVideoIncreaseNum: TextView,
        tvDocIncreaseNum: TextView, tvMusicIncreaseNum: TextView,
        homeFileCount: Bounds
    ) {
        val config = ConfigManager3.getInstance()

        if (!config.getBoolean("home_fragment_hide_to_user", false)) {
            return
        }

        if (isAnimating) {
            return
        }

        val imgCount = config.getInt("file_img_count", 0)
        val videoCount = config.getInt("file_video_count", 0)
        val docCount = config.getInt("file_document_count", 0)
        val musicCount = config.getInt("file_music_count", 0)
        // Old counts are read before this overwrite, and the new ones are stored even when no
        // badge ends up animating.
        saveFileCounts(config, homeFileCount)

        val animators = mutableListOf<ObjectAnimator>()
        // Negative so the badges rise: 10 dp at density 3 gives -30 px.
        val translationYPx = -TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            10F,
            tvImgIncreaseNum.context.resources.displayMetrics
        ).roundToInt().toFloat()

        // A stored count of 0 shows no badge, so the first snapshot never animates; e.g. a stored
        // 10 and a right of 13 shows +3.
        if (musicCount != 0 && homeFileCount.right - musicCount > 0) {
            tvMusicIncreaseNum.text = "+${homeFileCount.right - musicCount}"
            addAnimators(animators, tvMusicIncreaseNum, translationYPx)
        }

        if (videoCount != 0 && homeFileCount.bottom - videoCount > 0) {
            tvVideoIncreaseNum.text = "+${homeFileCount.bottom - videoCount}"
            addAnimators(animators, tvVideoIncreaseNum, translationYPx)
        }

        if (docCount != 0 && homeFileCount.left - docCount > 0) {
            tvDocIncreaseNum.text = "+${homeFileCount.left - docCount}"
            addAnimators(animators, tvDocIncreaseNum, translationYPx)
        }

        if (imgCount != 0 && homeFileCount.top - imgCount > 0) {
            tvImgIncreaseNum.text = "+${homeFileCount.top - imgCount}"
            addAnimators(animators, tvImgIncreaseNum, translationYPx)
        }

        // With nothing to animate the method returns before the hide flag is cleared, so the next
        // call compares again.
        if (animators.isEmpty() || isAnimating) {
            isAnimating = false
            return
        }
        isAnimating = true

        playIncreaseAnimations(animators, tvImgIncreaseNum, tvVideoIncreaseNum, tvDocIncreaseNum, tvMusicIncreaseNum)
        config.putBoolean("home_fragment_hide_to_user", false)
    }
}
