/*
 * Declares a marker annotation that is kept only in source and dropped by the compiler.
 */
package com.jaldevel.drive.home.tab

@kotlin.annotation.Retention(AnnotationRetention.SOURCE)
annotation class AdapterType
