// Stand-in for Firebase Remote Config's fetch handler (firebase-config is not served): only the
// default minimum fetch interval that the app reads.
package com.google.firebase.remoteconfig.internal

object ConfigFetchHandler {
    /** Twelve hours. */
    const val DEFAULT_MINIMUM_FETCH_INTERVAL_IN_SECONDS = 43200L
}
