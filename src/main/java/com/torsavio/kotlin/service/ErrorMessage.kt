package com.torsavio.kotlin.service

/**
 * 错误信息
 */
@Target(AnnotationTarget.FIELD,AnnotationTarget.PROPERTY_SETTER)
@Retention(AnnotationRetention.RUNTIME)
annotation class ErrorMessage
