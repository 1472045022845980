package com.torsavio.united.record.model

/** The play-time counter of a feed video: a DurationTracker. */
typealias VideoPlayedTimeRecord = DurationTracker
