/*
 * Creates a hybrid action for a key; HybridActionManager consults it when no registered action
 * matches.
 */
package com.cyviren.compass.business.widget.webview.hybrid

import androidx.fragment.app.FragmentActivity
import com.cyviren.compass.business.widget.webview.BaseHybridAction

interface IHybridActionFactory {

    fun createAction(actionKey: String, activity: FragmentActivity?): BaseHybridAction?
}
