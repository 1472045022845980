/*
 * Base activity that wraps onPostCreate and onPostResume in try/catch. Any Throwable from the
 * superclass goes to GaeaExceptionCatcher.handler and the lifecycle call returns normally.
 * attachBaseContext only delegates.
 */
package com.cyviren.compass.dynamic.base

import android.content.Context
import android.os.Bundle
import com.cyviren.compass.BaseActivity
import com.cyviren.compass.crash.GaeaExceptionCatcher

abstract class BaseDynamicActivity : BaseActivity() {
    override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(newBase)
    }
    
    override fun onPostCreate(savedInstanceState: Bundle?) {
        // Catching Throwable also intercepts Error subclasses, not just exceptions.
        try {
            super.onPostCreate(savedInstanceState)
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
        }
    }
    
    override fun onPostResume() {
        try {
            super.onPostResume()
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
        }
    }
}
