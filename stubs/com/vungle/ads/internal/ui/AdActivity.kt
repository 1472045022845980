// Stand-in for the Vungle (Liftoff) SDK's ad activity (com.vungle:vungle-ads is not served).
// There is no ad to show here, so the activity closes as soon as it is created.
package com.vungle.ads.internal.ui

import android.app.Activity
import android.os.Bundle

abstract class AdActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        finish()
    }

    protected open fun canRotate(): Boolean = false
}
