/*
 * A RelativeLayout that passes its own animation start and end events to one optional
 * AnimationListener, together with the view's current animation.
 */
package com.torsavio.united.widget.pullrefresh

import android.content.Context
import android.view.animation.Animation
import android.widget.RelativeLayout

class HeadViewContainer(context: Context) : RelativeLayout(context) {

    override fun onAnimationEnd() {
        super.onAnimationEnd()
        mListener?.onAnimationEnd(animation)
    }

    override fun onAnimationStart() {
        super.onAnimationStart()
        mListener?.onAnimationStart(animation)
    }

    fun setAnimationListener(listener: Animation.AnimationListener?) {
        mListener = listener
    }

    /**
     * A single listener that each setter call replaces; setting it to null stops the forwarding.
     */
    private var mListener: Animation.AnimationListener? = null
}
