package com.jaldevel.drive.kernel.system.clipboard

/** Hands the clipboard text read on a foreground switch to the screens that watch for it. */
object ClipboardContentHandler {

    @JvmStatic
    fun handle(text: String?) {
        if (text.isNullOrEmpty()) return
        ClipboardMonitor.setClipboardText(text)
    }
}
