/*
 * Marks the first-entry guidance as shown by clearing the fragment's isFirstEntry flag and
 * recording the shown state in its page view model, then logs the flag.
 */
package com.cyviren.compass.shareresource.ui

import com.torsavio.kotlin.extension.d

internal class FirstEntryGuidanceAction(private val self: SearchWebResultFragment) {
    operator fun invoke() {
        self.isFirstEntry = false
        self.pageVm.setFirstEntryGuidanceShown(true)
        d(
            "onShowFirstEntryGuidance: set - isFirstEntry: ${self.isFirstEntry}",
            TAG
        )
    }

    companion object { private const val TAG = "\u641c\u7d22\u7ed3\u679c\u9875_\u5168\u7f51\u641c\u7d22" }
}
