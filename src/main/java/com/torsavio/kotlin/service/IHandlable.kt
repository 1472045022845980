/*
 * Contract for handlers that act on an Intent given to onHandle.
 */
package com.torsavio.kotlin.service

import android.content.Intent

interface IHandlable<T> {
    fun onHandle(intent: Intent)
}
