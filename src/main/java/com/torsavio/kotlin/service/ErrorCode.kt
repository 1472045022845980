package com.torsavio.kotlin.service

/**
 * 无错误值
 */
@Target(AnnotationTarget.FIELD,AnnotationTarget.PROPERTY_SETTER)
@Retention(AnnotationRetention.RUNTIME)
annotation class ErrorCode(val noError:Int)
