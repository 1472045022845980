package com.cyviren.compass.statistics

import android.content.Intent

/**
 * Events of received pushes, logged like the other push events ([EventTracker]): each carries the
 * message id, its origin (push_from) and its type, as far as the push has them.
 */

/** A push message arrived (before it is checked); [this] is the message as an intent. */
fun Intent.reportReceivedMessage() {
    val extras = extras
    EventTracker.track(
        "push_receive",
        extras?.get("msg_id")?.toString().orEmpty(),
        extras?.get("push_from")?.toString().orEmpty(),
        extras?.get("msg_type")?.toString().orEmpty()
    )
}

/** A push's data passed the checks and is handled. */
fun Map<String, String>.reportPushData() = trackPush("push_receive_data")

/** A silent push (no notification) arrived. */
fun Map<String, String>.trackSilentPush() = trackPush("push_silent_receive")

/** A push started the album backup while auto backup is on. */
fun Map<String, String>.trackAlbumPush() = trackPush("push_album_backup")

private fun Map<String, String>.trackPush(event: String) {
    EventTracker.track(event, this["msg_id"].orEmpty(), this["push_from"].orEmpty(), this["msg_type"].orEmpty())
}
