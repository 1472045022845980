package com.cyviren.compass.home.homecard.fragment

/**
 * Remembers that the app was opened from the resource shortcut (set by MainActivity).
 */
object ResourceShortcutHelper {
    @JvmStatic
    var openFromShortcut: Boolean = false
}
