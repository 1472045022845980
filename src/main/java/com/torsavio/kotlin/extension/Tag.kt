package com.torsavio.kotlin.extension

/**
 * 日志标签
 */
@Target(AnnotationTarget.FUNCTION, AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class Tag(val value:String)
