/*
 * Receives the loaded quota, or null when loading fails.
 */
package com.jaldevel.drive.safebox.usecase

import com.jaldevel.drive.cloudfile.io.model.Quota

interface QuotaCallback {
    fun onQuotaLoaded(quota: Quota?)
}
