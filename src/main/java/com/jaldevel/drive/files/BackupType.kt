/*
 * Marker annotation with no members; SOURCE retention drops it from compiled classes.
 */
package com.jaldevel.drive.files

import kotlin.annotation.AnnotationRetention

@Retention(AnnotationRetention.SOURCE)
annotation class BackupType
