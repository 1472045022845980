/*
 * Sync adapter whose sync runs ignore account, extras and authority. Each run, on the adapter's
 * own sync thread, just invokes the callback stored in JKengController with the adapter's context
 * and the value 1.
 */
package com.torsavio.united.jkeng.accountsync

import android.accounts.Account
import android.content.AbstractThreadedSyncAdapter
import android.content.ContentProviderClient
import android.content.Context
import android.content.SyncResult
import android.os.Bundle
import com.torsavio.kotlin.extension.Logger
import com.torsavio.united.core.debug.DevelopException
import com.torsavio.united.jkeng.control.JKengController

internal class JKengSyncAdapter(context: Context, autoInitialize: Boolean) :
    AbstractThreadedSyncAdapter(context, autoInitialize) {

    override fun onPerformSync(account: Account, extras: Bundle, authority: String,
                               provider: ContentProviderClient, syncResult: SyncResult) {
        try {
            // The callback is null after JKengController disables sync, so the run then does
            // nothing. Callback exceptions are swallowed unless debug logging is on.
            JKengController.getSyncCallback()?.invoke(context, 1)
        } catch (e: Exception) {
            if (Logger.enable) {
                throw DevelopException(e)
            }
        }
    }
}
