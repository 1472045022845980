package com.torsavio.united.widget.smartrefresh

import android.os.Looper
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import com.torsavio.united.widget.smartrefresh.constant.RefreshState
import com.torsavio.united.widget.smartrefresh.impl.RefreshHeaderWrapper
import java.time.Duration

// The app's Application joins the build with the import cycle; these rules need none of it.
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class SmartRefreshLayoutTest {

    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    private fun layout(): SmartRefreshLayout {
        val context = RuntimeEnvironment.getApplication()
        return SmartRefreshLayout(context).apply {
            addView(View(context))
            setRefreshHeader(RefreshHeaderWrapper(View(context)))
        }
    }

    @Test
    fun autoRefreshCallsTheListenerOnceUntilTheOwnerFinishes() {
        val layout = layout()
        var refreshes = 0
        layout.setOnRefreshListener { refreshes++ }

        assertTrue(layout.autoRefresh())
        settle()
        assertEquals(RefreshState.Refreshing, layout.state)
        // A second request while refreshing is refused.
        assertFalse(layout.autoRefresh())
        settle()
        assertEquals(1, refreshes)

        layout.finishRefresh()
        settle()
        assertEquals(RefreshState.None, layout.state)
    }

    @Test
    fun refreshIsRefusedWhileDisabled() {
        val layout = layout()
        var refreshes = 0
        layout.setOnRefreshListener { refreshes++ }
        layout.setEnableRefresh(false)

        assertFalse(layout.autoRefresh())
        settle()
        assertEquals(0, refreshes)
        assertEquals(RefreshState.None, layout.state)
    }
}
