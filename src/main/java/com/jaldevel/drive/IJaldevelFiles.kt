/*
 * Declares one request call that takes a string and a ResultReceiver for its results.
 */
package com.jaldevel.drive

import android.os.ResultReceiver

interface IJaldevelFiles {
    fun requestFiles(request: String, resultReceiver: ResultReceiver)
}
