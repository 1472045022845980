/*
 * Lets a builder block write "key" - value to put an extra on the wrapped Intent. The minus
 * operator picks the putExtra overload by the value's runtime type, so branch order decides which
 * overload wins: String is matched before CharSequence. Serializable comes last because strings,
 * boxed primitives, arrays and ArrayList are all Serializable and would otherwise be caught there.
 * Null values are skipped without a trace, and unsupported types are only logged with e().
 */
package com.torsavio.kotlin.extension

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import java.io.Serializable

/**
 * Extras go straight onto the Intent passed in, so that object is changed in place.
 */
class IntentScope(private val values: Intent) {
    /**
     * The receiver String is the extra's key and may be null; the operator returns Unit, so the
     * expression is used only for its effect.
     */
    operator fun String?.minus(value: Any?) {
        when (value) {
            null -> {
            }
            is Boolean -> {
                // Each branch repeats putExtra because the smart cast fixes the overload at
                // compile time, and a single call on Any would not resolve. Char and Int stay
                // distinct: 'a' goes to the char overload, not the int one.
                values.putExtra(
                    this,
                    value
                )
            }
            is Char -> {
                values.putExtra(
                    this,
                    value
                )
            }
            is Int -> {
                values.putExtra(
                    this,
                    value
                )
            }
            is Byte -> {
                values.putExtra(
                    this,
                    value
                )
            }
            is Short -> {
                values.putExtra(
                    this,
                    value
                )
            }
            is Long -> {
                values.putExtra(
                    this,
                    value
                )
            }
            is Float -> {
                values.putExtra(
                    this,
                    value
                )
            }
            is Double -> {
                values.putExtra(
                    this,
                    value
                )
            }
            is String -> {
                values.putExtra(
                    this,
                    value
                )
            }
            is CharSequence -> {
                // Reached by CharSequences that are not a plain String, such as a StringBuilder or
                // spanned text.
                values.putExtra(
                    this,
                    value
                )
            }
            is Parcelable -> {
                values.putExtra(
                    this,
                    value
                )
            }
            is Bundle -> {
                values.putExtra(
                    this,
                    value
                )
            }
            is BooleanArray -> {
                values.putExtra(
                    this,
                    value
                )
            }
            is CharArray -> {
                values.putExtra(
                    this,
                    value
                )
            }
            is IntArray -> {
                values.putExtra(
                    this,
                    value
                )
            }
            is ByteArray -> {
                values.putExtra(
                    this,
                    value
                )
            }
            is ShortArray -> {
                values.putExtra(
                    this,
                    value
                )
            }
            is LongArray -> {
                values.putExtra(
                    this,
                    value
                )
            }
            is FloatArray -> {
                values.putExtra(
                    this,
                    value
                )
            }
            is DoubleArray -> {
                values.putExtra(
                    this,
                    value
                )
            }
            is Array<*> -> {
                // isArrayOf checks the array's element class, not its contents, so an Array<Any>
                // holding only strings falls through to else and is dropped without logging.
                when {
                    value.isArrayOf<String>() -> {
                        values.putExtra(
                            this,
                            value as Array<String>
                        )
                    }
                    value.isArrayOf<CharSequence>() -> {
                        values.putExtra(
                            this,
                            value as Array<CharSequence>
                        )
                    }
                    value.isArrayOf<Parcelable>() -> {
                        values.putExtra(
                            this,
                            value as Array<Parcelable>
                        )
                    }
                    else -> {
                    }
                }
            }
            // an empty ArrayList is stored as an Integer list
            is ArrayList<*> -> {
                if (value.isEmpty()) {
                    values.putIntegerArrayListExtra(
                        this,
                        value as ArrayList<Int>
                    )
                } else {
                    // The list's type is judged by its first element alone, and the whole list is
                    // cast unchecked with it; for example, [1, "a"] goes in as an Integer list.
                    when (value[0]) {
                        is Int -> {
                            values.putIntegerArrayListExtra(
                                this,
                                value as ArrayList<Int>
                            )
                        }
                        is String -> {
                            values.putStringArrayListExtra(
                                this,
                                value as ArrayList<String>
                            )
                        }
                        is CharSequence -> {
                            values.putCharSequenceArrayListExtra(
                                this,
                                value as ArrayList<CharSequence>
                            )
                        }
                        is Parcelable -> {
                            values.putParcelableArrayListExtra(
                                this,
                                value as ArrayList<Parcelable>
                            )
                        }
                        else -> {
                            "Intent cannot put $value".e()
                        }
                    }
                }
            }
            is Serializable -> {
                // Reached only by Serializable values that no earlier branch took, such as a
                // HashMap.
                values.putExtra(
                    this,
                    value
                )
            }
            else -> {
                "Intent cannot put $value".e()
            }
        }
    }
}
