package com.cyviren.compass.document.statistics

import dalvik.system.DexClassLoader
import java.lang.reflect.Constructor
import java.lang.reflect.Field
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method

/**
 * Obtain a [Constructor] instance with the given parameter types.
 *
 * @param cl The class loader used to load the class.
 * @param className The fully-qualified class name.
 * @param parameterTypes The list of parameters by their types.
 */
@Throws(ClassNotFoundException::class, NoSuchMethodException::class)
fun findConstructor(
    cl: DexClassLoader?,
    className: String?,
    vararg parameterTypes: Class<*>?
): Constructor<*>? {
    // A null loader returns null. An empty className throws IllegalArgumentException, and an
    // unknown class throws ClassNotFoundException.
    if (cl == null) return null
    loadClassSafely(className ?: "", cl)
    if (className.isNullOrEmpty()) {
        throw IllegalArgumentException("className can not be null")
    }
    val clazz = cl.loadClass(className)
    return clazz.getConstructor(*parameterTypes)
}

/**
 * Obtain a [Method] instance with the given parameter types.
 * @param obj The object to call the method on.
 * @param methodName The name of the method you want to access.
 * @param parameterTypes Parameters by their types.
 */
@Throws(NoSuchMethodException::class)
fun findMethod(obj: Any?, methodName: String?, vararg parameterTypes: Class<*>?): Method? {
    // A null obj gives null. getMethod finds only public methods, including inherited ones, whose
    // parameter types match exactly.
    return obj?.javaClass?.getMethod(methodName ?: "", *parameterTypes)
}

/**
 * Obtain a value [T] of a static field.
 * @param className The fully-qualified class name.
 * @param cl The class loader used to load the class.
 * @param fieldName The name of the field you want to access.
 */
@Suppress("UNCHECKED_CAST")
fun <T> getStaticField(className: String?, cl: DexClassLoader?, fieldName: String?): T? {
    // If the class cannot be loaded this returns null, but an unknown field name still throws
    // NoSuchFieldException. get(null) works only for static fields.
    val clazz = loadClassSafely(className ?: "", cl)
    var field: Field?
    if (clazz?.getField(fieldName ?: "").also { field = it } == null) return null
    if (field?.isAccessible == false) {
        field?.isAccessible = true
    }
    return field?.get(null) as T?
}

/**
 * Invoke method [T] by name with the given parameters.
 * @param obj The object to call the method on.
 * @param args An array of argument values.
 * @param methodName The name of the method you want to call.
 */
@Throws(
    NoSuchMethodException::class,
    InvocationTargetException::class, IllegalAccessException::class
)
@Suppress("UNCHECKED_CAST")
fun <T> invokeMethod(obj: Any?, methodName: String?, vararg args: Any?): T? {
    // Parameter types come from the runtime argument classes. A method declared with a supertype
    // of an argument will not be found.
    val method = findMethod(obj, methodName, *getParamTypes(*args))
    return invokeMethodOn(obj, method, *args)
}

/**
 * Invoke method [T] with the given parameters.
 * @param obj The object to call the method on.
 * @param args An array of argument values.
 * @param method The method you want to call.
 */
@Throws(
    NoSuchMethodException::class, IllegalAccessException::class,
    IllegalArgumentException::class, InvocationTargetException::class
)
@Suppress("UNCHECKED_CAST")
fun <T> invokeMethodOn(obj: Any?, method: Method?, vararg args: Any?): T? {
    // A null method gives null. The cast to T is unchecked, so a wrong T fails where the caller
    // uses the result.
    if (method?.isAccessible == false) {
        method?.isAccessible = true
    }
    return method?.invoke(obj, *args) as T?
}

/**
 * Invoke static method [T] by name with the given parameters.
 * @param c The class declaring the method.
 * @param args An array of argument values.
 * @param methodName The method you want to call.
 */
@Suppress("UNCHECKED_CAST")
fun <T> invokeStaticMethod(c: Class<*>?, methodName: String?, vararg args: Any?): T? {
    // Lookup follows the same exact-type matching as invokeMethod. Passing null as the receiver
    // works only for static methods.
    val method = c?.getMethod(methodName ?: "", *getParamTypes(*args))
    if (method?.isAccessible == false) {
        method.isAccessible = true
    }
    return method?.invoke(null, *args) as T?
}

/**
 * Invoke static method [T] by name with the given parameters.
 * @param className The fully-qualified class name.
 * @param cl The class loader used to load the class.
 * @param args An array of argument values.
 * @param methodName The method you want to call.
 */
@Suppress("UNCHECKED_CAST")
fun <T> invokeStaticMethodByName(
    className: String?, cl: DexClassLoader?, methodName: String?, vararg args: Any?
): T? {
    val c = loadClassSafely(className ?: "", cl)
    val method = c?.getMethod(methodName ?: "", *getParamTypes(*args))
    if (method?.isAccessible == false) {
        method.isAccessible = true
    }
    return method?.invoke(null, *args) as T?
}

/**
 * A null loader and any loadClass failure, including ClassNotFoundException, both become null.
 */
fun loadClassSafely(className: String, cl: DexClassLoader?): Class<*>? {
    return cl?.let {
        runCatching {
            cl.loadClass(className)
        }.getOrNull()
    }
}

/**
 * Get params type with the given parameters.
 * @param args An array of argument values.
 */
private fun getParamTypes(vararg args: Any?): Array<Class<*>?> {
    // Boxed primitives map to primitive classes. For example, args (1, "a") look up f(int,
    // String), so a parameter declared as Integer would not match.
    val result = arrayOfNulls<Class<*>>(args.size)
    var index = 0
    for (arg in args) {
        val paramType: Class<*>? = when (arg) {
            is Int -> Int::class.javaPrimitiveType
            is Long -> Long::class.javaPrimitiveType
            is Float -> Float::class.javaPrimitiveType
            is Double -> Double::class.javaPrimitiveType
            is Boolean -> Boolean::class.javaPrimitiveType
            is Char -> Char::class.javaPrimitiveType
            is Byte -> Byte::class.javaPrimitiveType
            is Short -> Short::class.javaPrimitiveType
            else -> arg?.javaClass
        }
        result[index++] = paramType
    }
    return result
}

/** The callers' name for the functions of this file; results come back untyped for the caller to cast. */
object ReflectUtils {
    @JvmStatic
    fun findConstructor(cl: DexClassLoader?, className: String?, vararg parameterTypes: Class<*>?): Constructor<*>? =
        com.cyviren.compass.document.statistics.findConstructor(cl, className, *parameterTypes)

    @JvmStatic
    fun findMethod(obj: Any?, methodName: String?, vararg parameterTypes: Class<*>?): Method? =
        com.cyviren.compass.document.statistics.findMethod(obj, methodName, *parameterTypes)

    @JvmStatic
    fun getStaticFieldValue(className: String?, cl: DexClassLoader?, fieldName: String?): Any? =
        getStaticField<Any>(className, cl, fieldName)

    @JvmStatic
    fun invokeMethod(obj: Any?, methodName: String?, vararg args: Any?): Any? =
        com.cyviren.compass.document.statistics.invokeMethod<Any>(obj, methodName, *args)

    @JvmStatic
    fun invokeStaticMethod(c: Class<*>?, methodName: String?, vararg args: Any?): Any? =
        com.cyviren.compass.document.statistics.invokeStaticMethod<Any>(c, methodName, *args)

    @JvmStatic
    fun invokeStaticMethodByName(className: String?, cl: DexClassLoader?, methodName: String?, vararg args: Any?): Any? =
        com.cyviren.compass.document.statistics.invokeStaticMethodByName<Any>(className, cl, methodName, *args)

    @JvmStatic
    fun loadClassSafely(className: String, cl: DexClassLoader?): Class<*>? =
        com.cyviren.compass.document.statistics.loadClassSafely(className, cl)
}
