package com.torsavio.kotlin.database.extension

import android.content.Context
import androidx.lifecycle.LifecycleOwner

/** The same as getContext() in Loader.kt. */
val LifecycleOwner.context: Context?
    get() = getContext()
