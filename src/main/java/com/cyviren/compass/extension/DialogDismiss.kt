package com.cyviren.compass.extension

import android.app.Dialog

/** [DialogExtKt.dismissDialog] in the extension form that Kotlin callers use. */
fun Dialog?.dismissDialog() = DialogExtKt.dismissDialog(this)
