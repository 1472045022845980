package com.torsavio.kotlin.service.extension

import com.torsavio.kotlin.service.ErrorCode
import com.torsavio.kotlin.service.ErrorMessage
import java.lang.reflect.Field

private fun Class<*>.allFields(): Sequence<Field> =
    generateSequence(this) { it.superclass }.flatMap { it.declaredFields.asSequence() }

/**
 * Reads the field of response that carries @ErrorCode: its value and the annotation's noError
 * value, or null when no such field stands in the class or its superclasses.
 */
fun findErrorNumber(clazz: Class<*>, response: Any): Pair<Int?, Int>? {
    val field = clazz.allFields().firstOrNull { it.isAnnotationPresent(ErrorCode::class.java) } ?: return null
    field.isAccessible = true
    return (field.get(response) as? Number)?.toInt() to field.getAnnotation(ErrorCode::class.java)!!.noError
}

/**
 * Reads the field of response that carries @ErrorMessage, or null.
 */
fun findErrorMessage(clazz: Class<*>, response: Any): String? {
    val field = clazz.allFields().firstOrNull { it.isAnnotationPresent(ErrorMessage::class.java) } ?: return null
    field.isAccessible = true
    return field.get(response)?.toString()
}
