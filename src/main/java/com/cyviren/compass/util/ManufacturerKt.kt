/*
 * Exposes top-level flags that compare the lazily read device manufacturer with fixed brand names,
 * ignoring case, and a null manufacturer matches none.
 */
@file:JvmName("ManufacturerKt")

package com.cyviren.compass.util

import android.os.Build

private val manufacturerLazy = lazy { Build.MANUFACTURER }
private val manufacturer by manufacturerLazy

val isOnePlus: Boolean
    get() {
        return "OnePlus".equals(manufacturer ?: "", ignoreCase = true)
    }

val isOppo: Boolean
    get() {
        return "OPPO".equals(manufacturer ?: "", ignoreCase = true)
    }

//只是VIVO，没有含VIVO的代表
val isVivo: Boolean
    get() {
        return "VIVO".equals(manufacturer ?: "", ignoreCase = true)
    }
