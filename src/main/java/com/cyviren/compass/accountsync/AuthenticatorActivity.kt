/*
 * Opens, shows its layout, logs one line and closes itself at once, sending any exception from its
 * lifecycle callbacks to GaeaExceptionCatcher.handler instead of letting it propagate.
 */
package com.cyviren.compass.accountsync

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.WindowManager
import androidx.fragment.app.FragmentActivity
import com.valnetec.drive.R
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.v
import com.cyviren.compass.crash.GaeaExceptionCatcher

@Tag("AuthenticatorActivity")
class AuthenticatorActivity : FragmentActivity() {

    /**
     * The super call sits inside runCatching, so the lint check is suppressed; if super.onCreate
     * throws, the rest of the block is skipped.
     */
    @SuppressLint("MissingSuperCall")
    override fun onCreate(savedInstanceState: Bundle?) {
        runCatching {
            super.onCreate(savedInstanceState)
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            setContentView(R.layout.jkeng_activity_authenticator)
            v("AuthenticatorActivity oncreate...do something..")
            // The activity finishes during creation whenever no earlier step throws.
            finish()
        }.getOrElse { GaeaExceptionCatcher.handler(it) }
    }

    @SuppressLint("MissingSuperCall")
    override fun onPostCreate(savedInstanceState: Bundle?) {
        runCatching { super.onPostCreate(savedInstanceState) }
            .getOrElse { GaeaExceptionCatcher.handler(it) }
    }

    @SuppressLint("MissingSuperCall")
    override fun onPostResume() {
        runCatching { super.onPostResume() }.getOrElse { GaeaExceptionCatcher.handler(it) }
    }
}
