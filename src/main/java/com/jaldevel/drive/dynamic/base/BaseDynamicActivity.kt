/*
 * Base activity that wraps the framework's post-create and post-resume callbacks in try/catch. Any
 * Throwable they raise is passed to GaeaExceptionCatcher.handler rather than being rethrown here.
 * attachBaseContext only delegates to the superclass.
 */
package com.jaldevel.drive.dynamic.base

import android.content.Context
import android.os.Bundle
import com.jaldevel.drive.BaseActivity
import com.jaldevel.drive.crash.GaeaExceptionCatcher

abstract class BaseDynamicActivity : BaseActivity() {

    override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(newBase)
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        try {
            super.onPostCreate(savedInstanceState)
        } catch (t: Throwable) {
            GaeaExceptionCatcher.handler(t)
        }
    }

    override fun onPostResume() {
        try {
            super.onPostResume()
        } catch (t: Throwable) {
            GaeaExceptionCatcher.handler(t)
        }
    }
}
