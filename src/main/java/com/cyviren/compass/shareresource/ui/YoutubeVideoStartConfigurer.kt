package com.cyviren.compass.shareresource.ui

import android.content.Intent

/**
 * Leaves the given intent unmodified, so callers can invoke it unconditionally.
 */
internal fun configureYoutubeVideoStart(intent: Intent) {
    // No extra intent configuration by default.
}
