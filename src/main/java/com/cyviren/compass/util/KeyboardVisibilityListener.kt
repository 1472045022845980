/*
 * Infers soft-keyboard visibility from layout passes. After each global layout, the visible window
 * frame is compared with the root view height, and the callback fires only when the inferred state
 * flips.
 */
package com.cyviren.compass.util

import android.graphics.Rect
import android.view.View

class KeyboardVisibilityListener {
    private var keyboardShown: Boolean = false

    fun observeKeyboardVisibility(contentView: View, onKeyboardVisibilityChanged: (Boolean) -> Unit) {
        contentView.viewTreeObserver?.addOnGlobalLayoutListener {
            val rect = Rect()
            contentView.getWindowVisibleDisplayFrame(rect)

            val screenHeight = contentView.rootView.height
            val keypadHeight = screenHeight - rect.bottom
            // For example, on a 2000 px root view the threshold is 300 px, so a 600 px gap below
            // the visible frame counts as shown.
            val heightThreshold = screenHeight * 0.15f

            if (keypadHeight > heightThreshold) {
                if (!keyboardShown) {
                    keyboardShown = true
                    onKeyboardVisibilityChanged(true)
                }
            } else {
                if (keyboardShown) {
                    keyboardShown = false
                    onKeyboardVisibilityChanged(false)
                }
            }
        }
    }
}
