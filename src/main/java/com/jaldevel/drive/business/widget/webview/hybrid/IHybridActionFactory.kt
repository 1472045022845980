/*
 * Produces an ActionHandler for a named action bound to a FragmentActivity, or null when none is
 * created.
 */
package com.jaldevel.drive.business.widget.webview.hybrid

import androidx.fragment.app.FragmentActivity
import com.jaldevel.drive.business.widget.webview.ActionHandler

interface IHybridActionFactory {
    fun createAction(action: String, activity: FragmentActivity): ActionHandler?
}
