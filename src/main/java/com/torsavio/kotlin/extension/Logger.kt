/*
 * Android log helpers that tag each message with a name found by reflection on the calling code.
 * Logger.tag() walks the current stack, skipping Logger's own frames. For each frame it looks for
 * a Tag annotation on the outer class of a nested name, then on the class itself, then on its
 * methods named like the frame, and returns tag:line for the first hit, caching hits in an
 * LruCache. The e, w, i, d and v helpers check Logger.enable before calling tag().
 */
package com.torsavio.kotlin.extension

import android.util.Log
import android.util.LruCache

@PublishedApi
internal object Logger {
    @PublishedApi
    internal var enable = false

    internal fun tag(): String {
        val exception = Exception()
        val stackTrace = exception.stackTrace
        stackTrace.asSequence()
            .filterNot { it.className == Logger::class.java.name }
            .forEach { element ->
                val className = element.className
                // Keyed by the full frame class name, so each nested class caches its own entry
                // even when the tag came from the outer class.
                cache[className]?.let { tag ->
                    return "$tag:${element.lineNumber}"
                }
                if (className.contains("$")) {
                    // For example, com.app.Foo$bar$1 becomes com.app.Foo.
                    val newClassName = className.split("$")[0]
                    try {
                        val javaClazz = Class.forName(newClassName)
                        javaClazz.getAnnotation(Tag::class.java)?.let { tag ->
                            cache.put(className, tag.value)
                            return "${tag.value}:${element.lineNumber}"
                        } ?: run {
                            val methodName = element.methodName
                            javaClazz.declaredMethods.asSequence()
                                .filter { method -> method.name == methodName }
                                .forEach { method ->
                                    val tagKey = "${className}_$methodName"
                                    // Among overloads that share the frame's method name, the
                                    // first one carrying a Tag wins.
                                    cache[tagKey]?.let { tag ->
                                        return "$tag:${element.lineNumber}"
                                    }
                                    method.getAnnotation(Tag::class.java)?.let { tag ->
                                        cache.put(tagKey, tag.value)
                                        return "${tag.value}:${element.lineNumber}"
                                    }
                                }
                        }
                    } catch (e: Throwable) {
                        // the outer class cannot be inspected; fall back to the full class name
                    }
                }
                // Only hits are cached, so a frame whose class and methods carry no Tag is
                // inspected by reflection again on every call.
                try {
                    val javaClazz = Class.forName(className)
                    javaClazz.getAnnotation(Tag::class.java)?.let { tag ->
                        cache.put(className, tag.value)
                        return "${tag.value}:${element.lineNumber}"
                    } ?: run {
                        val methodName = element.methodName
                        javaClazz.declaredMethods.asSequence()
                            .filter { method -> method.name == methodName }
                            .forEach { method ->
                                val tagKey = "${className}_$methodName"
                                cache[tagKey]?.let { tag ->
                                    return "$tag:${element.lineNumber}"
                                }
                                method.getAnnotation(Tag::class.java)?.let { tag ->
                                    cache.put(tagKey, tag.value)
                                    return "${tag.value}:${element.lineNumber}"
                                }
                            }
                    }
                } catch (e: Throwable) {
                    // the class cannot be inspected; try the next stack frame
                }
            }
        // Reached when no frame yields a tag; it gives the Logger object's own toString().
        return this.toString()
    }
    private val cache = LruCache<String, String>(10000)
}


/**
 * A null receiver prints as null; with a prefix, 42.e("id") logs id:42.
 */
private fun <T> T.content(prefix: Any? = null) =
    (this?.toString() ?: "null").let { text -> prefix?.let { "$it:$text" } ?: text }

/**
 * Passes the receiver as the throwable when it is one, so Log prints its stack trace; apply
 * returns the receiver for chaining.
 */
fun <T> T.e(prefix: Any? = null) = apply {
    if (Logger.enable) Log.e(
        Logger.tag(),
        this.content(prefix),
        this as? Throwable
    )
}

fun <T> T.w(prefix: Any? = null) = apply {
    if (Logger.enable) Log.w(
        Logger.tag(),
        this.content(prefix),
        this as? Throwable
    )
}

/**
 * Unlike e and w, these never attach a throwable, even when the receiver is one.
 */
fun <T> T.i(prefix: Any? = null) =
    apply { if (Logger.enable) Log.i(Logger.tag(), this.content(prefix)) }

fun <T> T.d(prefix: Any? = null) =
    apply { if (Logger.enable) Log.d(Logger.tag(), this.content(prefix)) }

fun <T> T.v(prefix: Any? = null) =
    apply { if (Logger.enable) Log.v(Logger.tag(), this.content(prefix)) }
