/*
 * A RelativeLayout that relays its own animation start and end to an optional AnimationListener,
 * passing the view's current animation.
 */
package com.cyviren.compass.business.widget.pullrefresh

import android.content.Context
import android.view.animation.Animation
import android.widget.RelativeLayout

class HeadViewContainer(context: Context) : RelativeLayout(context) {

    private var mListener: Animation.AnimationListener? = null

    override fun onAnimationEnd() {
        super.onAnimationEnd()
        // The listener runs after the view's own handling, and nothing happens when no listener is
        // set.
        mListener?.onAnimationEnd(animation)
    }

    override fun onAnimationStart() {
        super.onAnimationStart()
        mListener?.onAnimationStart(animation)
    }

    fun setAnimationListener(listener: Animation.AnimationListener?) {
        this.mListener = listener
    }
}
