/*
 * Member-less marker annotation kept only in source, never in bytecode.
 */
package com.torsavio.united.international.ads.adx.model

@Retention(AnnotationRetention.SOURCE)
annotation class AdType
