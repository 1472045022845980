package com.jaldevel.drive.kernel.system.clipboard

import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

/**
 * The clipboard text that the app picked up when it came to the foreground, for the main screen
 * to check for links. The screen sets it back to null once the text was handled.
 */
object ClipboardMonitor {

    private val clipboardText = MutableLiveData<String?>()

    fun getClipboardText(): LiveData<String?> = clipboardText

    fun setClipboardText(text: String?) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            clipboardText.value = text
        } else {
            clipboardText.postValue(text)
        }
    }
}
