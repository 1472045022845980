package com.cyviren.compass.business.widget.pullrefresh

import android.app.Application
import android.view.View
import android.widget.TextView
import com.valnetec.drive.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CustomPullToRefreshLayoutTest {

    @Test
    fun zeroHidesTheTipThatAStringShowed() {
        val layout = CustomPullToRefreshLayout(RuntimeEnvironment.getApplication())
        val tip = layout.findViewById<TextView>(R.id.refresh_tip)

        layout.setPullInfoTxt(R.string.cancel)
        assertEquals(View.VISIBLE, tip.visibility)

        layout.setPullInfoTxt(0)
        assertEquals(View.GONE, tip.visibility)
    }
}
