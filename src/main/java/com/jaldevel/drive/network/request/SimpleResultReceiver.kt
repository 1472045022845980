/*
 * Reads the result out of a Bundle under one fixed key and casts it to T; a null Bundle yields
 * null.
 */
package com.jaldevel.drive.network.request

import android.os.Bundle

import com.torsavio.kotlin.service.LiveResultReceiver

class SimpleResultReceiver<T : Any?> : LiveResultReceiver<T>() {

    @Suppress("UNCHECKED_CAST")
    override fun getData(resultData: Bundle?): T {
        return resultData?.get("com.torsavio.RESULT") as T
    }

}
