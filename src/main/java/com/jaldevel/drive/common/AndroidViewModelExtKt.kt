/*
 * Shortcuts on AndroidViewModel for getting the Application, its Resources, and strings or string
 * arrays by resource id, each built on the previous one.
 */
package com.jaldevel.drive.common

import android.app.Application
import android.content.res.Resources
import androidx.annotation.ArrayRes
import androidx.annotation.StringRes
import androidx.lifecycle.AndroidViewModel

fun AndroidViewModel.applicationOf(): Application = getApplication<Application>()

fun AndroidViewModel.resourcesOf(): Resources = applicationOf().resources

fun AndroidViewModel.stringOf(@StringRes idRes: Int): String = resourcesOf().getString(idRes)

fun AndroidViewModel.stringArrayOf(@ArrayRes idRes: Int): Array<String> = resourcesOf().getStringArray(idRes)
