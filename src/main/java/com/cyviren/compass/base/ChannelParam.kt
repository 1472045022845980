package com.cyviren.compass.base

/** The distribution channel as a request parameter: its name and the channel the build came from. */
data class ChannelParam(val key: String, val value: String?)
