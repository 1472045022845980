/*
 * Declares a source-only marker annotation with no members, gone after compilation.
 */
package com.jaldevel.drive.home.homecard.domain

import kotlin.annotation.AnnotationRetention

@Retention(AnnotationRetention.SOURCE)
annotation class OperationType
