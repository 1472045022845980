/*
 * Abstract FrameLayout base for the bottom guide view. It holds a scene id that is -1 until set,
 * and buy and cancel callbacks that default to no-ops, so subclasses can call them
 * unconditionally.
 */
package com.jaldevel.drive.vip.scene.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

abstract class IBottomBusinessGuideView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = -1
) : FrameLayout(context, attrs, defStyle) {

    var sceneId = -1

    var clickBuyListener: () -> Unit = {}

    var clickCancelListener: () -> Unit = {}

}
