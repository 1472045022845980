package com.cyviren.compass.shareresource.domain.job.server

import kotlin.properties.ReadOnlyProperty

/**
 * A request function of this package, read as a property: `val xServer by nullableServer { args -> ... }`.
 * The function runs the blocking request and returns the parsed body, or null when there is none;
 * exceptions (IOException for network faults) reach the calling job.
 */
internal fun <F : Function<*>> nullableServer(request: F): ReadOnlyProperty<Any?, F> =
    ReadOnlyProperty { _, _ -> request }

/**
 * Like [nullableServer], for a request function that returns the raw retrofit2.Response, so the
 * caller reads status and body itself.
 */
internal fun <F : Function<*>> httpServer(request: F): ReadOnlyProperty<Any?, F> =
    ReadOnlyProperty { _, _ -> request }
