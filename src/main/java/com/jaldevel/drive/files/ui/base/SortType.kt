/*
 * Declares a marker annotation that is kept in source only and dropped from compiled classes.
 */
package com.jaldevel.drive.files.ui.base

@Retention(AnnotationRetention.SOURCE)
annotation class SortType
