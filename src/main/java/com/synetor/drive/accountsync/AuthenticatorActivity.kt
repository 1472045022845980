/*
 * Shows a loading layout under a translucent status bar and then closes itself straight away from
 * onCreate. Each lifecycle override wraps its work in try/catch and passes any Throwable to
 * GaeaExceptionCatcher.handler, so an exception is reported rather than thrown.
 */
package com.synetor.drive.accountsync

import android.os.Bundle
import android.view.WindowManager
import androidx.fragment.app.FragmentActivity
import com.jaldevel.drive.R
import com.cyviren.compass.crash.GaeaExceptionCatcher
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.v

@Tag("AuthenticatorActivity")
class AuthenticatorActivity : FragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        try {
            super.onCreate(savedInstanceState)
            // The window flag is added before setContentView so it applies to the first layout.
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            setContentView(R.layout.internet_load)
            v("AuthenticatorActivity oncreate...do something..")
            // finish() runs inside onCreate, so the activity closes once the layout is set.
            finish()
        } catch (t: Throwable) {
            GaeaExceptionCatcher.handler(t)
        }
    }

    override fun onPostCreate(bundle: Bundle?) {
        try {
            super.onPostCreate(bundle)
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
