/*
 * Declares an annotation kept only in source and left out of class files.
 */
package com.torsavio.united.record.model

@Retention(AnnotationRetention.SOURCE)
annotation class RecordType
