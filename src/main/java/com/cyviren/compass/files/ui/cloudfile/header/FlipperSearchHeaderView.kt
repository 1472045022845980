/*
 * A fake search bar that rotates hint texts in a ViewFlipper and forwards any click on its root
 * view to the given listener. initView loads the hints and fills the two text views. With more
 * than two hints, an animation listener rewrites whichever text just moved out of view, cycling
 * through the list with takeNextIndex. The view is cached by createView, so getContentView
 * inflates it only once.
 */
package com.cyviren.compass.files.ui.cloudfile.header

import android.content.Context
import android.view.View
import android.view.animation.Animation
import android.widget.TextView
import android.widget.ViewFlipper
import androidx.lifecycle.LifecycleOwner
import com.valnetec.drive.R
import com.cyviren.compass.util.DeviceUtil

class FlipperSearchHeaderView(
    context: Context, position: Int,
    private val clickListener : View.OnClickListener?, owner : LifecycleOwner,
    private val isHomeTitleBar : Boolean = false
) : BaseHeaderView(context, position) {

    private var foregroundText : TextView? = null
    private var backgroundText : TextView? = null

    private var flipper : ViewFlipper? = null

    private var currentIndex : Int = 0

    /**
     * Wraps the shared counter before reading it. Example with 3 hints: initView leaves it at 2,
     * so the first call returns 2, and the next one sees 3, resets to 0 and returns 0.
     */
    private fun takeNextIndex(size : Int) : Int {
        if (currentIndex == size) {
            currentIndex = 0
        }
        return currentIndex++
    }

    override fun getLayoutResource() = if (isHomeTitleBar) R.layout.home_titlebar_search_layout else R.layout.search_title_bar_fake

    override fun initView(view: View) {
        view.setOnClickListener {
            onSearchClick(view, it)
        }
        foregroundText = view.findViewById(R.id.search_text_foreground)
        backgroundText = view.findViewById(R.id.search_text_background)
        flipper = view.findViewById(R.id.viewflipper)
        val textList = DeviceUtil.getSearchHints(context)
        // With no hints, or only one, rotation is stopped. With exactly two, the fixed texts
        // simply alternate, and no listener is needed.
        if (textList.isEmpty()) {
            flipper?.stopFlipping()
        } else {
            currentIndex = 0
            foregroundText?.text = textList[currentIndex++]
            if (textList.size == 1) {
                flipper?.stopFlipping()
            } else {
                backgroundText?.text = textList[currentIndex++]
                if (textList.size > 2) {
                    flipper?.inAnimation?.setAnimationListener(createAnimationListener(textList, textList.size))
                }
            }
        }
    }

    private fun createAnimationListener(textList : List<String>, size: Int) : Animation.AnimationListener
        = object : Animation.AnimationListener {

        override fun onAnimationEnd(animation : Animation?) {
            // When child 0 is showing, the background text is off screen, so it gets the next hint
            // before it flips back into view, and the same holds the other way round.
            if (flipper != null&& flipper!!.displayedChild == 0) {
                backgroundText?.text = textList[takeNextIndex(size)]
            } else {
                foregroundText?.text = textList[takeNextIndex(size)]
            }
        }

        override fun onAnimationRepeat(animation : Animation?) {
        }

        override fun onAnimationStart(animation : Animation?) {
        }
    }

    /**
     * Passes the root view, not the clicked view, to the listener.
     */
    private fun onSearchClick(view: View, v: View) {
        clickListener?.onClick(view)
    }

    /**
     * True stops the rotation and false starts it, which matches onHiddenChanged passing the
     * hidden flag straight through.
     */
    fun setFlipping(isFlipping : Boolean) {
        if (isFlipping) {
            flipper?.stopFlipping()
        } else {
            flipper?.startFlipping()
        }
    }

    /** The view made last, kept so that a title bar can host it. */
    private var contentView : View? = null

    override fun createView() : View = super.createView().also { contentView = it }

    /** The search bar's view, made on first use. */
    fun getContentView() : View = contentView ?: createView()

    /** A hidden page stops the hint rotation, a shown one resumes it ([setFlipping]). */
    fun onHiddenChanged(hidden : Boolean) = setFlipping(hidden)
}
