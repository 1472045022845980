/*
 * A no-argument function that returns the held host's ViewModelStore, reading it again on every
 * call instead of capturing it at construction.
 */
package com.cyviren.compass.shareresource.ui

import androidx.lifecycle.ViewModelStore
import com.cyviren.compass.extension.VMStore
import kotlin.jvm.internal.Lambda

internal class SearchRecommendViewModelStore(private val host: VMStore) :
    Lambda<ViewModelStore>(0), () -> ViewModelStore {
    override fun invoke(): ViewModelStore = host.viewModelStore
}
