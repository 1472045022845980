/*
 * Test screen and service that exercise GaeaExceptionCatcher. Each lifecycle callback runs inside
 * an inner try that hands any Throwable to GaeaExceptionCatcher.handler, so the error does not
 * propagate from that block. The outer catch only rethrows. The thread button calls
 * handlerWildThread both before and after creating the worker thread, then starts the thread.
 */
package com.cyviren.compass.crash

import android.app.Service
import android.content.Intent
import android.os.Bundle
import android.os.IBinder
import android.widget.Button
import androidx.fragment.app.FragmentActivity
import com.valnetec.drive.R
import kotlin.concurrent.thread

class GaeaDebugActivity : FragmentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        try {
            try {
                super.onCreate(savedInstanceState)
                setContentView(R.layout.activity_gaea_debug_test)
                findViewById<Button>(R.id.btn_click_crash).setOnClickListener {
                    throwException()
                }
                findViewById<Button>(R.id.btn_thread_crash).setOnClickListener {
                    GaeaExceptionCatcher.handlerWildThread("com.cyviren.compass.crash.GaeaDebugActivity#onCreate\$lambda-1#25")
                    // start = false creates the thread without starting it; it is started below.
                    val worker = thread(start = false) {
                        throwException()
                    }
                    GaeaExceptionCatcher.handlerWildThread("com.cyviren.compass.crash.GaeaDebugActivity#onCreate\$lambda-1#27")
                    worker.start()
                }
                findViewById<Button>(R.id.btn_start_service).setOnClickListener {
                }
                findViewById<Button>(R.id.btn_safe_mode).setOnClickListener {
                    // Opens SafeModeActivity from this screen.
                    startActivity(Intent(this, SafeModeActivity::class.java))
                }
            } catch (throwable: Throwable) {
                GaeaExceptionCatcher.handler(throwable)
            }
        } catch (th: Throwable) {
            throw th
        }
    }

    override fun onPostResume() {
        try {
            try {
                // Only the super call is guarded, so failures inside the framework callback reach
                // the handler.
                super.onPostResume()
            } catch (throwable: Throwable) {
                GaeaExceptionCatcher.handler(throwable)
            }
        } catch (th: Throwable) {
            throw th
        }
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        try {
            try {
                super.onPostCreate(savedInstanceState)
            } catch (throwable: Throwable) {
                GaeaExceptionCatcher.handler(throwable)
            }
        } catch (th: Throwable) {
            throw th
        }
    }

    private fun throwException() {
    }

    /**
     * A nested class rather than an inner one, so the service holds no reference to the activity.
     */
    class GaeaTestService : Service() {
        override fun onCreate() {
            try {
                try {
                    super.onCreate()
                    // Runs after super.onCreate so that the base service is set up first.
                    triggerTest()
                } catch (throwable: Throwable) {
                    GaeaExceptionCatcher.handler(throwable)
                }
            } catch (th: Throwable) {
                throw th
            }
        }

        override fun onDestroy() {
            try {
                try {
                    super.onDestroy()
                    // Called after super.onDestroy, so it runs once the base teardown has
                    // finished.
                    triggerTest()
                } catch (throwable: Throwable) {
                    GaeaExceptionCatcher.handler(throwable)
                }
            } catch (th: Throwable) {
                throw th
            }
        }

        /**
         * Both paths return null, so clients cannot bind to this service.
         */
        override fun onBind(intent: Intent?): IBinder? {
            try {
                triggerTest()
                return null
            } catch (throwable: Throwable) {
                GaeaExceptionCatcher.handler(throwable)
                return null
            }
        }

        override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
            try {
                triggerTest()
                return super.onStartCommand(intent, flags, startId)
            } catch (throwable: Throwable) {
                GaeaExceptionCatcher.handler(throwable)
                // Returns 0, which is Service.START_STICKY_COMPATIBILITY, instead of the value
                // super would have given.
                return 0
            }
        }

        private fun triggerTest() {
        }
    }
}
