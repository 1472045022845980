/*
 * Debug screen whose buttons call a local throwException helper, either on the main thread or on a
 * newly made thread, or open the safe-mode screen. A nested test Service calls its own helper from
 * each of its lifecycle callbacks. Every lifecycle override runs inside try/catch, so any
 * Throwable goes to GaeaExceptionCatcher.handler instead of propagating.
 */
package com.jaldevel.drive.crash

import android.app.Service
import android.content.Intent
import android.os.Bundle
import android.os.IBinder
import android.widget.Button
import androidx.fragment.app.FragmentActivity
import kotlin.concurrent.thread

class GaeaDebugActivity : FragmentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        try {
            // super.onCreate sits inside the try, so a failure while creating or inflating the
            // layout is also handed to the catcher.
            super.onCreate(savedInstanceState)
            setContentView(R.layout.activity_gaea_debug)

            // throw exception in main thread
            findViewById<Button>(R.id.btn_throw_main_exception).setOnClickListener {
                throwException()
            }

            // throw wild thread
            findViewById<Button>(R.id.btn_throw_wild_exception).setOnClickListener {
                // handlerWildThread is called with a string naming this class and lambda once
                // before the thread is made and once before it is started; the thread is created
                // unstarted so the second call can come first.
                GaeaExceptionCatcher.handlerWildThread("com.jaldevel.drive.crash.GaeaDebugActivity#onCreate\$lambda-1#25")
                val t = thread(start = false) {
                    throwException()
                }
                GaeaExceptionCatcher.handlerWildThread("com.jaldevel.drive.crash.GaeaDebugActivity#onCreate\$lambda-1#27")
                t.start()
            }

            findViewById<Button>(R.id.btn_throw_oom_exception).setOnClickListener {
            }

            // SafeModeTest
            findViewById<Button>(R.id.btn_throw_safe_mode_exception).setOnClickListener {
                startActivity(Intent(this, TeraBoxSafeModeActivity::class.java))
            }
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
        }
    }

    private fun throwException() {
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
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

    /**
     * Test service that mirrors the activity: every callback calls throwException inside
     * try/catch, in onCreate and onDestroy after super.
     */
    class GaeaTestService : Service() {
        override fun onCreate() {
            try {
                super.onCreate()
                throwException()
            } catch (e: Throwable) {
                GaeaExceptionCatcher.handler(e)
            }
        }

        override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
            return try {
                throwException()
                super.onStartCommand(intent, flags, startId)
            } catch (e: Throwable) {
                GaeaExceptionCatcher.handler(e)
                // 0 equals Service.START_STICKY_COMPATIBILITY, returned when the start command
                // fails.
                0
            }
        }

        override fun onBind(intent: Intent?): IBinder? {
            return try {
                throwException()
                null
            } catch (e: Throwable) {
                GaeaExceptionCatcher.handler(e)
                // null is returned both normally and on failure, so this service never offers a
                // binder.
                null
            }
        }

        override fun onDestroy() {
            try {
                super.onDestroy()
                throwException()
            } catch (e: Throwable) {
                GaeaExceptionCatcher.handler(e)
            }
        }

        private fun throwException() {
        }
    }

}
