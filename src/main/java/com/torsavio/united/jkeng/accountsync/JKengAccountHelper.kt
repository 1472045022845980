/*
 * Registers one sync account of the app's own account type and turns on automatic and periodic
 * sync for it under the app's provider authority, or removes every account of that type. Both the
 * type and the authority are built from the package name. addAccount stores the account in a field
 * that enablePeriodicSync reads, so sync setup has to run after that field is set. Failures are
 * logged or, in debug builds, rethrown as DevelopException.
 */
package com.torsavio.united.jkeng.accountsync

import android.accounts.Account
import android.accounts.AccountManager
import android.content.ContentResolver
import android.content.Context
import android.os.Build
import android.os.Bundle
import com.torsavio.kotlin.extension.Logger
import com.torsavio.kotlin.extension.d
import com.torsavio.united.core.debug.DevelopException

object JKengAccountHelper {
    /**
     * Set by addAccount and read by enablePeriodicSync. It is null until addAccount first runs,
     * and removeAccounts does not clear it.
     */
    private var account: Account? = null

    private fun getAuthority(context: Context) = context.packageName + ".jkeng.accountsync.provider"
    private fun getAccountType(context: Context) = context.packageName + ".jkeng.account_type"
    /**
     * enables automatic sync and a periodic sync every $pollFrequency seconds
     */
    private fun enablePeriodicSync(context: Context, pollFrequency: Int) {
        val authority = getAuthority(context)
        //全局开关
        ContentResolver.setIsSyncable(account, authority, 1)
        //通知型
        ContentResolver.setSyncAutomatically(account, authority, true)
        // Calling this again for the same account, authority and extras updates the existing
        // period instead of adding a second one. For example, 3600 gives one sync per hour.
        ContentResolver.addPeriodicSync(account, authority, Bundle.EMPTY, pollFrequency.toLong())
    }

    /**
     * add/update the sync account with given poll interval
     */
    fun addAccount(context: Context, userName: String, pollFrequency: Int) {
        // Assigned before the AccountManager check, so the field changes even if the service
        // lookup does not return an AccountManager.
        account = Account(userName, getAccountType(context))
        val am = context.getSystemService(Context.ACCOUNT_SERVICE)
        if (am is AccountManager){
            // Only accounts[0] is compared or removed below. Any further accounts of this type are
            // left in place.
            val accounts = am.getAccountsByType(getAccountType(context))
            if (accounts.isNotEmpty()) {
                // Accounts compare by name and type, so the same user name returns early after
                // only the poll interval is updated.
                if (account == accounts[0]) {
                    //同一账号下，只更新同步间隔
                    ContentResolver.addPeriodicSync(account, getAuthority(context), Bundle.EMPTY, pollFrequency.toLong())
                    return
                } else {
                    // removeAccountExplicitly needs API 22. On older versions only a debug line is
                    // logged, and the old account stays next to the new one.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                        am.removeAccountExplicitly(accounts[0])
                    } else {
                        if (Logger.enable) {
                            d("暂未兼容5.0机型")
                        }
                    }
                    // Added whether or not the removal above succeeded. The boolean result is not
                    // checked on this path.
                    am.addAccountExplicitly(account, null, null)
                }
            } else {
                //without any account added.
                val result = am.addAccountExplicitly(account, null, null)
                if (result) {
                    if (Logger.enable) {
                        d("添加账号成功")
                    }
                } else {
                    if (Logger.enable) {
                        d("添加账号失败")
                    }
                }
            }
            // Runs on both the replace path and the first-add path. The same-name path returned
            // earlier, after changing only the interval.
            enablePeriodicSync(context, pollFrequency)
        }
    }

    /**
     * Below API 22 no account is removed. Exceptions are swallowed unless Logger.enable is set, in
     * which case they are rethrown wrapped in DevelopException.
     */
    fun removeAccounts(context: Context) {
        try {
            val am = context.getSystemService(Context.ACCOUNT_SERVICE)
            if (am is AccountManager) {
                val accounts = am.getAccountsByType(getAccountType(context))
                for (existingAccount in accounts) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                        am.removeAccountExplicitly(existingAccount)
                    }
                }
            }
        } catch (e:Exception) {
            if (Logger.enable) {
                throw DevelopException(e)
            }
        }
    }
}
