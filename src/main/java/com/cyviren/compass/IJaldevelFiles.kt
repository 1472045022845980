/*
 * Contract for querying files under a filter path, with results delivered through a
 * ResultReceiver.
 */
package com.cyviren.compass

import android.os.ResultReceiver

interface IJaldevelFiles {

    fun queryFiles(filterPath:String,receiver:ResultReceiver)
}
