package com.cyviren.compass.switchconfig

import com.cyviren.compass.config.RemoteConfigReader

/** The feature switches of the remote config (see [RemoteConfigReader]). */
object RemoteConfigHolder : RemoteConfigReader()
