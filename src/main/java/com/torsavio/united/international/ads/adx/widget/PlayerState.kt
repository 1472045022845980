package com.torsavio.united.international.ads.adx.widget

/**
 * SOURCE retention strips this annotation at compile time, so nothing can read it at runtime.
 */
@Retention(AnnotationRetention.SOURCE)
annotation class PlayerState

/* The states an AdxVideoView moves through, as android.widget.VideoView numbers them. */
const val STATE_ERROR = -1
const val STATE_IDLE = 0
const val STATE_PREPARING = 1
const val STATE_PREPARED = 2
const val STATE_PLAYING = 3
const val STATE_PAUSED = 4
const val STATE_COMPLETE = 5
