package com.cyviren.compass.server

/** The hot-order keys stand once, in com.jaldevel.drive.server; this package's callers reach them here. */
typealias HotOrderType = com.jaldevel.drive.server.HotOrderType
