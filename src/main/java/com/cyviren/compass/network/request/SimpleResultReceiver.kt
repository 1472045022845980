/*
 * Returns the "com.torsavio.RESULT" entry of the result Bundle, unchecked-cast to T; a null Bundle
 * gives null.
 */
package com.cyviren.compass.network.request

import android.os.Bundle
import com.torsavio.kotlin.service.LiveResultReceiver

class SimpleResultReceiver<T> : LiveResultReceiver<T>() {
    override fun getData(resultData: Bundle?): T {
        return resultData?.get("com.torsavio.RESULT") as T
    }
}
