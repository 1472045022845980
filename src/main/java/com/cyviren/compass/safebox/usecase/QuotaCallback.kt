/*
 * Receives a quota lookup result, or null when the lookup failed.
 */
package com.cyviren.compass.safebox.usecase

import com.jaldevel.drive.cloudfile.io.model.Quota

fun interface QuotaCallback {
    fun onQuotaResult(quota: Quota?)
}
