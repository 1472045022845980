package com.torsavio.united.international.ads.adx.widget

/**
 * SOURCE retention strips this annotation at compile time, so nothing can read it at runtime.
 */
@Retention(AnnotationRetention.SOURCE)
annotation class PlayerState
