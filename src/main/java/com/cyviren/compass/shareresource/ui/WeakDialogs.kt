package com.cyviren.compass.shareresource.ui

import com.jaldevel.drive.kernel.android.ext.WeakReferenceProperty

/** The dialog held weakly by this property, or null once it has been collected. */
internal fun <T> WeakReferenceProperty<T>.dialogOf(): T? = get()
