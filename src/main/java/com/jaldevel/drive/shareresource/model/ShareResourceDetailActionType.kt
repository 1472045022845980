/*
 * Marker annotation with SOURCE retention, so it is dropped at compile time.
 */
package com.jaldevel.drive.shareresource.model

@Retention(AnnotationRetention.SOURCE)
annotation class ShareResourceDetailActionType
