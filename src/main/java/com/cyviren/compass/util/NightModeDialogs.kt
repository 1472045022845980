package com.cyviren.compass.util

import android.app.Dialog

/** [NightModeUtils.applyNightModeDialogForeground] with the corners not given left square. */
fun applyNightModeDialogForeground(
    dialog: Dialog?,
    tlRadius: Float = 0f,
    trRadius: Float = 0f,
    blRadius: Float = 0f,
    brRadius: Float = 0f
) = NightModeUtils.applyNightModeDialogForeground(dialog, tlRadius, trRadius, blRadius, brRadius)
