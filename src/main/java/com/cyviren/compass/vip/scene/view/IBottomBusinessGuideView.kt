/*
 * Base frame for bottom guide panels, holding callbacks that a host sets and a subclass invokes;
 * unset callbacks default to no-ops.
 */
package com.cyviren.compass.vip.scene.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

abstract class IBottomBusinessGuideView(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = -1) : FrameLayout(context, attrs, defStyle) {

    var clickBuyListener: () -> Unit = {}

    var clickCancelListener: () -> Unit = {}

    var sceneId: Int = -1
}
